/*
 * Builds a framed overlay from an image path loaded through Universal Image Loader. One finger
 * moves it, and a corner handle scales and turns it. The image and the handle are children of this
 * FrameLayout, and touch listeners on each change the translation, scale and rotation of the whole
 * layout. Positions are read in raw screen coordinates, so the view's own changing transform does
 * not feed back into the gesture. Each gesture's down event stores the starting values that its
 * move events are measured from.
 */
package com.melbevio.boyhairchanger2018.newsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image laid over the photo. A finger on the image drags it; the corner handle scales and
 * rotates it about its centre. The border and the handle show while it is handled, until
 * disableAll hides them. A tap without a move is passed on as a click.
 */
public class ClipSticker extends FrameLayout {
    ImageView ivClip;
    View vHandle;
    GradientDrawable border;
    /**
     * Gesture state kept between events: the down point and start position for a drag; for the
     * handle, the screen centre and the start scale, rotation, distance and angle.
     */
    float downX, downY, startX, startY, centreX, centreY, startScale, startRotation, startDist, startAngle;
    /**
     * True once the finger has left a 5 px circle round its down point; it decides between a drag
     * and a click.
     */
    boolean moved;

    public ClipSticker(Context context, DisplayImageOptions options, String path) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Image box and handle size in px; at density 2.0 these are 300 and 48.
        int size = (int) (150 * density), handle = (int) (24 * density);
        // Sized here, so flEditor.addView keeps it at this size, centred on the photo.
        setLayoutParams(new FrameLayout.LayoutParams(size + handle, size + handle, Gravity.CENTER));
        ivClip = new ImageView(context);
        ivClip.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(size, size);
        // Half a handle of margin on each side means the handle, pinned to the bottom right of the
        // larger frame, is centred on the image's corner.
        lp.setMargins(handle / 2, handle / 2, handle / 2, handle / 2);
        addView(ivClip, lp);
        border = new GradientDrawable();
        // The stroke is 2 dp, but never thinner than 1 px.
        border.setStroke((int) Math.max(1, 2 * density), Color.WHITE);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        vHandle = new View(context);
        vHandle.setBackgroundDrawable(dot);
        addView(vHandle, new LayoutParams(handle, handle, Gravity.BOTTOM | Gravity.RIGHT));
        // A new sticker starts with its controls showing.
        showControls(true);
        // The image loads asynchronously; until it arrives, ivClip has no drawable.
        ImageLoader.getInstance().displayImage(path, ivClip, options);

        ivClip.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are on screen, so they do not shift as setX moves this
                        // view under the finger.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = getX();
                        startY = getY();
                        moved = false;
                        showControls(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // A move under 5 px counts as part of a tap. Once past that, moved stays
                        // true for the rest of the gesture, so at 8 px the sticker jumps to start
                        // plus 8 and then follows the finger, even back inside the circle.
                        if (Math.hypot(dx, dy) > 5) {
                            moved = true;
                        }
                        if (moved) {
                            // The new position is the start plus the total finger offset, not an
                            // increment, so a skipped event leaves no error behind.
                            setX(startX + dx);
                            setY(startY + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            // performClick here is the ClipSticker's own, so it runs the click
                            // listener set on this layout by its owner.
                            performClick();
                        }
                        break;
                }
                // Returning true keeps the rest of the gesture coming to this listener.
                return true;
            }
        });

        vHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The centre on screen; scale and rotation keep it where it is.
                        int[] loc = new int[2];
                        ((View) getParent()).getLocationOnScreen(loc);
                        // getX and getY are relative to the parent, so the parent's screen
                        // position is added. Scale and rotation act about the view's pivot, by
                        // default its centre, so this point stays fixed while the handle is used.
                        centreX = loc[0] + getX() + getWidth() / 2f;
                        centreY = loc[1] + getY() + getHeight() / 2f;
                        startDist = distance(event);
                        startAngle = angle(event);
                        startScale = getScaleX();
                        startRotation = getRotation();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The ratio of current to starting distance scales the starting scale: a
                        // handle pulled from 100 px to 200 px from the centre doubles it. The
                        // result is absolute, so successive moves do not compound.
                        float scale = startScale * distance(event) / startDist;
                        setScaleX(scale);
                        setScaleY(scale);
                        // Rotation adds the angle swept round the centre since the down event.
                        // Because screen y grows downward, a positive change is clockwise.
                        setRotation(startRotation + angle(event) - startAngle);
                        break;
                }
                return true;
            }
        });
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getRawX() - centreX, event.getRawY() - centreY);
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY() - centreY, event.getRawX() - centreX));
    }

    private void showControls(boolean show) {
        // The border is the image's background, so it follows the image's bounds.
        ivClip.setBackgroundDrawable(show ? border : null);
        vHandle.setVisibility(show ? VISIBLE : GONE);
    }

    public void disableAll() {
        // Hides both controls; a later touch on the image shows them again.
        showControls(false);
    }

    // 0 is fully transparent, 255 fully opaque.
    public void adjustOpacity(int opacity) {
        // Only the image fades; the border and handle keep their look.
        ivClip.setImageAlpha(opacity);
    }
}
