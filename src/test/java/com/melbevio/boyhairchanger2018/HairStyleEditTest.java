/*
 * Drives HairStyleEdit under Robolectric as a user would. open puts a solid blue photo in
 * Utils.imageHolder and starts the activity. layTwo picks two hair styles through
 * StickerGridActivity and feeds the results back. touch sends motion events through the window, so
 * the views' own listeners handle them. Universal Image Loader decodes off the main thread, so the
 * tests wait until each sticker's image has a drawable. The checks cover ClipSticker gestures, the
 * frame handed to AddTextAndStickerActivity, and how photos of several aspect ratios are fitted.
 */
package com.melbevio.boyhairchanger2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.melbevio.boyhairchanger2018.activity.AddTextAndStickerActivity;
import com.melbevio.boyhairchanger2018.activity.HairStyleEdit;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;
import com.melbevio.boyhairchanger2018.newsticker.ClipSticker;
import com.melbevio.boyhairchanger2018.stickers.StickerGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HairStyleEditTest {
    HairStyleEdit edit;
    FrameLayout flEditor;
    /**
     * flEditor's size right after setup, read before the delayed fitting runs.
     */
    int frameW, frameH;

    @After
    public void tearDown() {
        // The loader is a singleton that would keep this test's context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    // Opens the editor on a blue w x h photo and runs its 100 ms delayed fitting.
    private void open(int w, int h) {
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // HairStyleEdit reads the photo from this static field as it starts, so the field is set
        // before the activity is built.
        Utils.imageHolder = photo;
        edit = Robolectric.buildActivity(HairStyleEdit.class).setup().get();
        flEditor = edit.findViewById(R.id.flEditor);
        frameW = flEditor.getWidth();
        frameH = flEditor.getHeight();
        // 150 ms covers the 100 ms delay with margin. idleFor advances the main looper's clock and
        // runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    // Picks grid item i in a StickerGridActivity started with the editor's own intent.
    private Intent pick(Intent grid, int i) {
        StickerGridActivity g = Robolectric.buildActivity(StickerGridActivity.class, grid).setup().get();
        GridView gv = g.findViewById(R.id.gvStickers);
        // performItemClick calls the grid's item listener directly. Child i is position i only
        // while the grid shows its first cell at the top.
        gv.performItemClick(gv.getChildAt(i), i, i);
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        // This is the intent the editor would receive in onActivityResult.
        return shadowOf(g).getResultIntent();
    }

    private ImageView image(ClipSticker c) {
        // ClipSticker always adds an ImageView child, so the search ends on it.
        for (int i = 0; ; i++) {
            if (((ViewGroup) c).getChildAt(i) instanceof ImageView) {
                return (ImageView) ((ViewGroup) c).getChildAt(i);
            }
        }
    }

    // The corner handle: the child that is not the image.
    private View handle(ClipSticker c) {
        View v = c.getChildAt(0);
        return v == image(c) ? c.getChildAt(1) : v;
    }

    // A touch at (x, y) in flEditor's coordinates, sent through the window as a finger would.
    private void touch(int action, float x, float y) {
        int[] loc = new int[2];
        flEditor.getLocationInWindow(loc);
        long t = SystemClock.uptimeMillis();
        // The window location turns flEditor coordinates into the window coordinates
        // dispatchTouchEvent expects; the last argument is metaState.
        MotionEvent e = MotionEvent.obtain(t, t, action, loc[0] + x, loc[1] + y, 0);
        edit.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
        // Runs anything the touch posted, such as click handlers, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A midpoint move comes first, so ClipSticker's 5 px slop is passed before the end point.
        // The end point then sets the final position, since the drag uses the total offset.
        touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private static float cx(View v) {
        // The centre in the parent. Scale and rotation about the default pivot leave this value
        // unchanged.
        return v.getX() + v.getWidth() / 2f;
    }

    private static float cy(View v) {
        return v.getY() + v.getHeight() / 2f;
    }

    // Universal Image Loader decodes on its own threads and posts the result to the main looper.
    private void waitForImages() throws InterruptedException {
        // A ten second limit makes a load that never finishes fail instead of hang.
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; i < flEditor.getChildCount(); i++) {
            if (flEditor.getChildAt(i) instanceof ClipSticker) {
                while (image((ClipSticker) flEditor.getChildAt(i)).getDrawable() == null) {
                    assertTrue("sticker image not loaded", System.currentTimeMillis() < end);
                    Thread.sleep(20);
                    // Idling the looper delivers the loader's posted display calls.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    // Lays the first two hair styles of the grid over the photo, as a user would.
    private void layTwo() throws Exception {
        // The first folder listed in assets/stickers is the one the sticker button opens, as the
        // assertion below checks.
        String folder = edit.getAssets().list("stickers")[0];
        edit.findViewById(R.id.btnEditSticker).performClick();
        Intent grid = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(folder, grid.getStringExtra("folderName"));
        for (int i = 0; i < 2; i++) {
            Intent result = pick(grid, i);
            String file = edit.getAssets().list("stickers/" + folder)[i];
            assertEquals("assets://stickers/" + folder + "/" + file, result.getStringExtra("nam"));
            // The grid intent is passed back as the request, matching what the editor started.
            shadowOf(edit).receiveResult(grid, Activity.RESULT_OK, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for the images means later sizes and pixels come from loaded art.
        waitForImages();
    }

    @Test
    public void hairStylesAreLaidMovedSizedRaisedAndDeselected() throws Exception {
        open(400, 300);
        layTwo();
        // Ids 1 and 2 are those the editor gives the first and second laid stickers.
        ClipSticker c1 = (ClipSticker) flEditor.findViewById(1);
        ClipSticker c2 = (ClipSticker) flEditor.findViewById(2);
        assertEquals(c1, flEditor.getChildAt(flEditor.getChildCount() - 2));
        assertEquals(c2, flEditor.getChildAt(flEditor.getChildCount() - 1));
        // The newest sticker shows its controls; laying it hid the older one's.
        assertEquals(View.GONE, handle(c1).getVisibility());
        assertEquals(View.VISIBLE, handle(c2).getVisibility());

        // A tap at (2, 2), far from both centred stickers, lands on the photo.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        touch(MotionEvent.ACTION_UP, 2, 2);
        assertEquals(View.GONE, handle(c1).getVisibility());
        assertEquals(View.GONE, handle(c2).getVisibility());

        // Both sit at the centre; the top one takes the drag.
        float x1 = c1.getX(), x2 = c2.getX(), y2 = c2.getY(), d = c2.getWidth() * 0.6f;
        drag(cx(c2), cy(c2), cx(c2) + d, cy(c2) + 20);
        // A 1 px tolerance allows for rounding of raw coordinates.
        assertEquals(x2 + d, c2.getX(), 1);
        assertEquals(y2 + 20, c2.getY(), 1);
        assertEquals(x1, c1.getX(), 0);
        assertEquals(View.VISIBLE, handle(c2).getVisibility());

        // A tap on the uncovered one raises it (ClipClick) and hides the controls.
        touch(MotionEvent.ACTION_DOWN, cx(c1), cy(c1));
        touch(MotionEvent.ACTION_UP, cx(c1), cy(c1));
        assertEquals(c1, flEditor.getChildAt(flEditor.getChildCount() - 1));
        assertEquals(x1, c1.getX(), 0);
        assertEquals(View.GONE, handle(c2).getVisibility());

        // A drag shows the handle; pulled a quarter turn round the centre to twice its distance,
        // it turns the sticker by 90 degrees and doubles its size, the centre staying put.
        drag(cx(c1), cy(c1), cx(c1), cy(c1) + 10);
        View h = handle(c1);
        float mx = cx(c1), my = cy(c1);
        // (vx, vy) is the handle's centre relative to the sticker's centre. (-2vy, 2vx) is that
        // vector turned 90 degrees clockwise on screen and doubled: for (100, 100) the target is
        // (-200, 200), so the angle goes from 45 to 135 and the distance from 141 to 283.
        float vx = c1.getX() + h.getX() + h.getWidth() / 2f - mx, vy = c1.getY() + h.getY() + h.getHeight() / 2f - my;
        drag(mx + vx, my + vy, mx - 2 * vy, my + 2 * vx);
        assertEquals(2, c1.getScaleX(), 0.01);
        assertEquals(2, c1.getScaleY(), 0.01);
        assertEquals(90, c1.getRotation(), 0.5);
        // Scale and rotation change neither getX nor the width, so the unscaled centre matches
        // exactly.
        assertEquals(mx, cx(c1), 0);
    }

    @Test
    public void nextHandsTheComposedFrameOn() throws Exception {
        open(400, 300);
        layTwo();
        Toolbar toolbar = edit.findViewById(R.id.toolbar_hair_edit);
        // The next item uses an action view, so a click on that view stands in for the menu press.
        View next = toolbar.getMenu().findItem(R.id.action_next).getActionView();
        next.performClick();

        Intent started = shadowOf(edit).getNextStartedActivity();
        assertEquals(AddTextAndStickerActivity.class.getName(), started.getComponent().getClassName());
        Bitmap frame = Utils.imageHolder;
        assertEquals(flEditor.getWidth(), frame.getWidth());
        assertEquals(flEditor.getHeight(), frame.getHeight());
        // Pixel (1, 1) is photo, not sticker, because the stickers sit at the centre.
        assertEquals(Color.BLUE, frame.getPixel(1, 1));
        // The sticker on top sits at the centre and shows the middle of its image.
        String name = edit.getAssets().list("stickers/" + edit.getAssets().list("stickers")[0])[1];
        Bitmap art = BitmapFactory.decodeStream(edit.getAssets().open("stickers/" + edit.getAssets().list("stickers")[0] + "/" + name));
        int expected = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        // A blue centre in the art could not tell the sticker from the photo, so that case is
        // ruled out first.
        assertNotEquals(Color.BLUE, expected);
        // Under FIT_CENTER the middle of the art lands at the middle of the frame, whatever its
        // scale.
        assertEquals(expected, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    @Test
    public void photosAreFittedInsideTheFrame() {
        // Wide, tall and square photos, each opened in a fresh activity.
        int[][] sizes = {{800, 200}, {200, 800}, {500, 500}};
        for (int[] s : sizes) {
            open(s[0], s[1]);
            ImageView photo = edit.findViewById(R.id.ivPhotoImage);
            Bitmap fitted = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            int w = fitted.getWidth(), h = fitted.getHeight();
            assertTrue(w + "x" + h + " in " + frameW + "x" + frameH, w <= frameW && h <= frameH);
            // One side fills the frame, so the fit is as large as it can be.
            assertTrue(w == frameW || h == frameH);
            // A 2% tolerance allows for rounding the fitted size to whole pixels.
            assertEquals((float) s[0] / s[1], (float) w / h, 0.02);
            // flEditor is resized to the fitted photo, so the frame holds no empty bars.
            assertEquals(w, flEditor.getLayoutParams().width);
            assertEquals(h, flEditor.getLayoutParams().height);
        }
    }
}
