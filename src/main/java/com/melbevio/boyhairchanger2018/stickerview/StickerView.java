/*
 * Draws a single bitmap through a transform Matrix and edits that matrix from touches. A drag
 * moves the bitmap, the bottom right control scales and turns it about its centre, and the top
 * left control asks the listener to delete it. Hit tests map touches through the matrix: forward
 * to place the corner controls, and backward to test the bitmap itself. OperationListener is how
 * the view reaches its owner, and it must be set before a touch reaches a control or an unedited
 * bitmap.
 */
package com.melbevio.boyhairchanger2018.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker bitmap drawn through a Matrix. The view fills its parent, so only touches on the
 * bitmap or on its controls are taken; the rest fall through to the view below.
 * In edit it shows a border, a delete control at the top left corner and a scale/rotate control
 * at the bottom right corner.
 */
public class StickerView extends View {

    /**
     * What the current gesture does; set on down and cleared on up or cancel.
     */
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_SCALE = 2;

    private Bitmap mBitmap;
    /**
     * Maps bitmap coordinates to view coordinates; every move, scale and turn is posted onto it.
     */
    private final Matrix matrix = new Matrix();
    private boolean isInEdit;
    /**
     * Whether the bitmap has had its first centring. setBitmap clears it, so a new bitmap is
     * centred again.
     */
    private boolean isPlaced;
    private OperationListener operationListener;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the control circles in px (14 dp); touches count within 1.5 times this radius.
     */
    private final float controlRadius;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    // Distance and angle of the last scale touch from the bitmap centre.
    private float lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        controlRadius = 14 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Clearing isPlaced makes placeInCentre reset the matrix, dropping any earlier move, scale
        // or turn.
        isPlaced = false;
        placeInCentre();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean isInEdit) {
        // Only edit mode draws the border and controls and lets the controls take touches.
        this.isInEdit = isInEdit;
        invalidate();
    }

    // The view asks for no size of its own, so a wrap_content frame keeps the photo's size and
    // the sticker then fills that frame.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs when the first layout gives the view a size, so a bitmap set before that is centred
        // now.
        placeInCentre();
    }

    // The first placement waits until both the bitmap and the view size are known.
    private void placeInCentre() {
        if (isPlaced || mBitmap == null || getWidth() == 0) {
            return;
        }
        // setTranslate replaces the whole matrix. For a 100x50 bitmap in a 400x300 view the offset
        // is (150, 125).
        matrix.setTranslate((getWidth() - mBitmap.getWidth()) / 2f, (getHeight() - mBitmap.getHeight()) / 2f);
        isPlaced = true;
    }

    // Corners of the bitmap on screen: top left, top right, bottom right, bottom left.
    private float[] corners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        // mapPoints applies scale, rotation and translation, so the corners follow a turned
        // bitmap.
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, null);
        if (isInEdit) {
            float[] p = corners();
            // Each step joins one corner to the next. The modulo closes the outline: at i = 6 it
            // joins the bottom left corner back to the top left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            float c = controlRadius / 2;
            // The delete control sits at the top left corner and is crossed by two diagonals
            // reaching half the radius each way.
            canvas.drawCircle(p[0], p[1], controlRadius, deletePaint);
            canvas.drawLine(p[0] - c, p[1] - c, p[0] + c, p[1] + c, crossPaint);
            canvas.drawLine(p[0] - c, p[1] + c, p[0] + c, p[1] - c, crossPaint);
            // The scale control sits at the bottom right corner.
            canvas.drawCircle(p[4], p[5], controlRadius, scalePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // With no bitmap, every touch passes to the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Delete is tested before scale, so where both controls overlap on a tiny bitmap,
                // delete wins.
                if (isInEdit && isNear(x, y, p[0], p[1])) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (isInEdit && isNear(x, y, p[4], p[5])) {
                    mode = MODE_SCALE;
                    lastDistance = distanceFromCentre(x, y);
                    lastAngle = angleFromCentre(x, y);
                    return true;
                }
                // Returning false on the down event hands the whole gesture to the views beneath,
                // since this view fills its parent.
                if (!isOnBitmap(x, y)) {
                    return false;
                }
                // A touch on a sticker that is not edited makes it the edited one, on top.
                if (!isInEdit) {
                    // bringToFront reorders this view among its siblings, so it draws last and
                    // gets touches first.
                    bringToFront();
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                }
                mode = MODE_MOVE;
                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Each move posts only the step since the last event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_SCALE) {
                    float[] centre = centre();
                    float distance = distanceFromCentre(x, y);
                    float angle = angleFromCentre(x, y);
                    // A zero previous distance, a touch exactly on the centre, would divide by
                    // zero, so scaling skips that step.
                    if (lastDistance > 0) {
                        // Steps multiply: from 100 px to 150 px and then to 200 px gives 1.5 × 4/3
                        // = 2.
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, centre[0], centre[1]);
                    }
                    // atan2 wraps at ±180 degrees, so crossing that line gives a change near 360.
                    // Going from 179 to -179 rotates by -358, which is the same as +2.
                    matrix.postRotate(angle - lastAngle, centre[0], centre[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        // Other actions, such as a second finger, are consumed too.
        return true;
    }

    private boolean isNear(float x, float y, float px, float py) {
        // The hit area is 1.5 times the drawn radius, so 21 dp round each control's centre.
        return Math.hypot(x - px, y - py) <= controlRadius * 1.5f;
    }

    // The touch is mapped back into bitmap coordinates, so a rotated bitmap is hit exactly.
    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // For example, an unturned 100x50 bitmap translated by (150, 125) maps a touch at (200,
        // 150) back to (50, 25), which is inside.
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= mBitmap.getWidth() && pt[1] <= mBitmap.getHeight();
    }

    private float[] centre() {
        // The bitmap's centre in view coordinates. postScale and postRotate about this point leave
        // it where it is.
        float[] pt = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
        matrix.mapPoints(pt);
        return pt;
    }

    private float distanceFromCentre(float x, float y) {
        float[] c = centre();
        return (float) Math.hypot(x - c[0], y - c[1]);
    }

    private float angleFromCentre(float x, float y) {
        float[] c = centre();
        return (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
    }

    /**
     * Implemented by the owner. onDeleteClick serves the delete control; onEdit and then onTop run
     * when a sticker not in edit is touched.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
