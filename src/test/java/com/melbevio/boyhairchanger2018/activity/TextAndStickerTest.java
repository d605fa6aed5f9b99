/*
 * Robolectric tests that drive AddTextAndStickerActivity through its own views and dialogs: the
 * sticker picker and the gestures on placed stickers, the text dialog with its styling tabs and
 * save, the blur radio group, and CropBitmapTransparency on hand-made bitmaps. setUp gives every
 * test a fresh activity over a 300 x 300 grey photo. The touch helpers send events through the
 * window and then idle the main looper, so work the activity posts has run before the next
 * assertion. Dialogs are found with ShadowDialog.getLatestDialog, so each lookup must follow the
 * click that opened that dialog.
 */
package com.melbevio.boyhairchanger2018.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;
import com.melbevio.boyhairchanger2018.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextAndStickerTest {
    /**
     * Rebuilt by setUp before every test, so no sticker, dialog or text carries over between
     * tests.
     */
    AddTextAndStickerActivity a;
    FrameLayout flSticker;

    @Before
    public void setUp() {
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        // Set before buildActivity so the photo is already in place when setup() runs the
        // activity's lifecycle.
        Utils.imageHolder = photo;
        // setup() takes the activity through create, start, resume and visible, so its views have
        // real sizes by the time the tests read flSticker's width and height.
        a = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        flSticker = a.findViewById(R.id.flSticker);
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as showing a dialog or a posted layout
        // step; without it, assertions could run before that work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A touch at (x, y) in flSticker's coordinates, sent through the window as a finger would.
    private void touch(int action, float x, float y) {
        // The event is dispatched from the decor view, so flSticker's offset in the window is
        // added to the local point; if flSticker sat at window (0, 56), a touch at (10, 10) would
        // go out as (10, 66).
        int[] loc = new int[2];
        flSticker.getLocationInWindow(loc);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, loc[0] + x, loc[1] + y, 0);
        // Going through the decor view lets normal hit-testing choose the receiver, so the topmost
        // sticker under the point gets the touch, as it would for a finger.
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch, since nothing here keeps it.
        e.recycle();
        idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private GridView openStickerGrid() {
        a.findViewById(R.id.ivSticker).performClick();
        idle();
        // Must come after the click and the idle, or the latest dialog would not yet be the
        // sticker dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.gvStickerList);
    }

    private void pick(GridView gv, int i) {
        // No item view is passed, and the position doubles as the id.
        gv.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void stickersAreListedLaidMovedSwitchedAndDeleted() throws Exception {
        GridView gv = openStickerGrid();
        String[] animals = a.getAssets().list("animalstickers");
        // By default the grid lists the animalstickers folder, and each item is the asset path
        // "folder/name".
        assertEquals(animals.length, gv.getAdapter().getCount());
        assertEquals("animalstickers/" + animals[0], gv.getAdapter().getItem(0));
        int[] ids = {R.id.imgC2, R.id.imgC3, R.id.imgC4, R.id.imgC5, R.id.imgC6};
        String[] folders = {"monsterstickers", "lovestickers", "weddingstickers", "mixstickers", "partystickers"};
        Dialog d = ShadowDialog.getLatestDialog();
        // Each category button refills the same grid, so gv, fetched once, stays valid throughout
        // the loop.
        for (int i = 0; i < ids.length; i++) {
            d.findViewById(ids[i]).performClick();
            String[] names = a.getAssets().list(folders[i]);
            assertEquals(names.length, gv.getAdapter().getCount());
            assertEquals(folders[i] + "/" + names[0], gv.getAdapter().getItem(0));
        }
        // Back to the animal set, so both stickers use the same art and the offsets computed below
        // fit both.
        d.findViewById(R.id.imgC1).performClick();
        pick(gv, 0);
        assertTrue(!d.isShowing());
        // A second dialog is opened for the second sticker, because picking closed the first one.
        pick(openStickerGrid(), 0);
        assertEquals(2, flSticker.getChildCount());
        StickerView s1 = (StickerView) flSticker.getChildAt(0), s2 = (StickerView) flSticker.getChildAt(1);

        // Both sit centred; the newer one, on top and in edit, takes the drag. The offsets below
        // suit the 200 px animal art on the 300 px photo.
        Bitmap art = BitmapFactory.decodeStream(a.getAssets().open("animalstickers/" + animals[0]));
        // x0 and y0 are the art's top-left corner when it is centred; if flSticker were 300 px
        // wide and the art 200 px, x0 would be (300 - 200) / 2 = 50.
        float x0 = (flSticker.getWidth() - art.getWidth()) / 2f, y0 = (flSticker.getHeight() - art.getHeight()) / 2f;
        // The drag starts at the art's centre (100, 100 into 200 px art) and moves s2 by 40 px
        // each way, which uncovers s1's upper-left corner.
        touch(MotionEvent.ACTION_DOWN, x0 + 100, y0 + 100);
        touch(MotionEvent.ACTION_MOVE, x0 + 120, y0 + 120);
        touch(MotionEvent.ACTION_MOVE, x0 + 140, y0 + 140);
        touch(MotionEvent.ACTION_UP, x0 + 140, y0 + 140);

        // s1's delete corner is now uncovered; s1 is not in edit, so the touch makes it the edited
        // one on top instead of deleting it.
        tap(x0 + 1, y0 + 1);
        assertEquals(2, flSticker.getChildCount());
        // Bringing s1 to the front moves it to the last child index.
        assertSame(s1, flSticker.getChildAt(1));
        // Now in edit, the same touch deletes it.
        tap(x0 + 1, y0 + 1);
        assertEquals(1, flSticker.getChildCount());
        assertSame(s2, flSticker.getChildAt(0));
        // s2 lost the edit to s1: a touch on its delete corner gives the edit back.
        tap(x0 + 41, y0 + 41);
        assertEquals(1, flSticker.getChildCount());
        // Its scale control, pulled to half its distance from the centre and a quarter turn back,
        // halves and turns it, which brings the delete corner to the lower left.
        touch(MotionEvent.ACTION_DOWN, x0 + 240, y0 + 240);
        touch(MotionEvent.ACTION_MOVE, x0 + 230, y0 + 160);
        touch(MotionEvent.ACTION_MOVE, x0 + 190, y0 + 90);
        touch(MotionEvent.ACTION_UP, x0 + 190, y0 + 90);
        tap(x0 + 90, y0 + 190);
        assertEquals(0, flSticker.getChildCount());
    }

    @Test
    public void textIsRefusedStyledAndSavedAsACroppedSticker() {
        a.findViewById(R.id.ivText).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tvMainText = d.findViewById(R.id.tvMainText);
        d.findViewById(R.id.imgBtnAddTextDone).performClick();
        // With no text applied, Done refuses with a toast.
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.llTextColor, R.id.llTextStyle, R.id.llTextPattern, R.id.llTextSize, R.id.llTextBlur}) {
            // Clearing toasts first means each assertion sees this click's toast, not the one left
            // by the previous click.
            ShadowToast.reset();
            d.findViewById(id).performClick();
            assertEquals(a.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        }
        d.findViewById(R.id.tvSaveText).performClick();
        assertEquals(a.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());

        ((EditText) d.findViewById(R.id.edtText)).setText("Hey");
        // Done copies the typed text into tvMainText, which unlocks the styling tabs.
        d.findViewById(R.id.imgBtnAddTextDone).performClick();
        idle();
        assertEquals("Hey", tvMainText.getText().toString());

        d.findViewById(R.id.llTextPattern).performClick();
        ((GridView) d.findViewById(R.id.gvTextPattern)).performItemClick(null, 3, 3);
        // Choosing a pattern puts a BitmapShader on the text paint.
        assertTrue(tvMainText.getPaint().getShader() instanceof BitmapShader);

        Typeface before = tvMainText.getTypeface();
        d.findViewById(R.id.llTextStyle).performClick();
        ((GridView) d.findViewById(R.id.gvFontstyle)).performItemClick(null, 2, 2);
        // assertNotSame compares references, so any Typeface object other than the previous one
        // passes.
        assertNotSame(before, tvMainText.getTypeface());

        d.findViewById(R.id.llTextSize).performClick();
        ((SeekBar) d.findViewById(R.id.skbTextSize)).setProgress(50);
        // The test expects progress 50 to give 80 sp, converted to pixels with the display
        // metrics; the 0.5 px tolerance allows for rounding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 80, a.getResources().getDisplayMetrics());
        assertEquals(px, tvMainText.getTextSize(), 0.5);

        // The picker: a touch at the wheel's right edge picks pure red; ok hands it to the text.
        d.findViewById(R.id.llTextColor).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView());
        // These are the wheel's own coordinates, sent straight to the wheel. With width w, dx = w
        // - 1 - w/2 is more than the radius w/2 - 8, and dy is 0. The stub therefore picks hue
        // atan2(0, dx) = 0 with saturation capped at 1, which is Color.RED.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0);
        wheel.dispatchTouchEvent(e);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, tvMainText.getCurrentTextColor());
        // Choosing a colour also clears the pattern shader, so the solid colour shows.
        assertNull(tvMainText.getPaint().getShader());

        d.findViewById(R.id.tvSaveText).performClick();
        idle();
        assertEquals(1, flSticker.getChildCount());
        assertTrue(flSticker.getChildAt(0) instanceof StickerView);
        // txtBitmap is the static field that holds the saved text image.
        Bitmap b = AddTextAndStickerActivity.txtBitmap;
        assertTrue(b.getWidth() < tvMainText.getWidth() && b.getHeight() < tvMainText.getHeight());
        // Each edge row and column of the crop holds a drawn pixel.
        int w = b.getWidth(), h = b.getHeight();
        boolean top = false, bottom = false, left = false, right = false;
        for (int x = 0; x < w; x++) {
            top |= Color.alpha(b.getPixel(x, 0)) > 0;
            bottom |= Color.alpha(b.getPixel(x, h - 1)) > 0;
        }
        for (int y = 0; y < h; y++) {
            left |= Color.alpha(b.getPixel(0, y)) > 0;
            right |= Color.alpha(b.getPixel(w - 1, y)) > 0;
        }
        assertTrue(top && bottom && left && right);
    }

    /**
     * Depth-first search over the dialog's view tree; it returns the first ColorPickerView it
     * finds, or null if there is none.
     */
    private static ColorPickerView find(View v) {
        if (v instanceof ColorPickerView) {
            return (ColorPickerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ColorPickerView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void blurChoicesSetAndClearTheMaskFilter() {
        a.findViewById(R.id.ivText).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tvMainText = d.findViewById(R.id.tvMainText);
        RadioGroup rg = d.findViewById(R.id.rg);
        for (int id : new int[]{R.id.rbNormal, R.id.rbInner, R.id.rbOuter, R.id.rbSolid}) {
            // Each round starts from rbNone, which also checks that rbNone clears the filter the
            // previous round set.
            rg.check(R.id.rbNone);
            assertNull(tvMainText.getPaint().getMaskFilter());
            rg.check(id);
            assertTrue(tvMainText.getPaint().getMaskFilter() instanceof BlurMaskFilter);
        }
    }

    @Test
    public void cropKeepsTheVisiblePixelsAndRefusesAClearBitmap() {
        Bitmap b = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888);
        // The blue block covers x 3 to 7 and y 2 to 5; with the pixel at (12, 8), the visible box
        // runs x 3 to 12 and y 2 to 8, which gives 10 x 7.
        for (int y = 2; y <= 5; y++) {
            for (int x = 3; x <= 7; x++) {
                b.setPixel(x, y, Color.BLUE);
            }
        }
        // A half-clear pixel (alpha 128) counts as visible too.
        b.setPixel(12, 8, 0x80FF0000);
        Bitmap c = a.CropBitmapTransparency(b);
        assertEquals(10, c.getWidth());
        assertEquals(7, c.getHeight());
        // The crop's (0, 0) is the source's (3, 2), and its (9, 6) is the source's (12, 8).
        assertEquals(Color.BLUE, c.getPixel(0, 0));
        assertEquals(0x80FF0000, c.getPixel(9, 6));
        // A bitmap with no visible pixel gives null rather than an empty crop.
        assertNull(a.CropBitmapTransparency(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }
}
