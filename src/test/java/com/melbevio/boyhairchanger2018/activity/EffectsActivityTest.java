/*
 * Follows a photo from the text-and-sticker editor into EffectsActivity and back, under
 * Robolectric, starting from a blue 300×200 bitmap. setUp resets the Utils and EffectAdapter
 * statics that both screens share and makes their AsyncTasks run inline, so the thumbnails are
 * ready after each click. The single test presses the editor's effect button and checks the frame
 * it captures. It then opens the effects screen with the intent the editor started, picks paper
 * and bokeh overlays, and checks the composed frame that Done puts back into Utils.imageHolder.
 */
package com.melbevio.boyhairchanger2018.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.adapter.EffectAdapter;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    // The screens keep their state in statics, so each test starts from a fresh editor's state.
    @Before
    public void setUp() {
        Utils.effectType = "";
        Utils.temp = false;
        Utils.tempEffect = false;
        Utils.bmpAddText = null;
        EffectAdapter.row_index = 0;
        EffectAdapter.last_paper_idx = 0;
        EffectAdapter.last_design_idx = 0;
        // The thumbnail lists are filled by AsyncTasks; run them on the main thread, in order.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The editor starts from this static; the blue centre checked later comes from it.
        Utils.imageHolder = photo;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(View v) {
        // Assumes an ImageView holding a BitmapDrawable; anything else throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    private static int centre(Bitmap b) {
        // Samples the middle pixel, e.g. (150, 100) for a 300×200 bitmap, away from any edge or
        // band.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static ImageView thumb(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition is null for a position that is not bound, so such a
        // call fails here with a NullPointerException.
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.imgEffect);
    }

    @Test
    public void effectButtonOverlaysPaperAndBokehAndDoneHandsTheFrameBack() throws Exception {
        AddTextAndStickerActivity editor = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        idle();
        editor.findViewById(R.id.ivEffect).performClick();
        Bitmap frame = Utils.imageHolder;
        // The effect button captures the frame at flMain's width, not at the photo's own 300
        // pixels, and puts the same bitmap into both statics.
        assertEquals(editor.findViewById(R.id.flMain).getWidth(), frame.getWidth());
        assertEquals(Color.BLUE, centre(frame));
        assertSame(frame, Utils.bmpAddText);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());

        // The effects screen is built from the editor's own intent, so any extras the editor set
        // are kept.
        EffectsActivity a = Robolectric.buildActivity(EffectsActivity.class, next).setup().get();
        idle();
        assertSame(frame, shown(a.findViewById(R.id.ivPhotoImage)));
        // The screen asks for its ads, so Done can show an interstitial when one is ready.
        Field interstitial = EffectsActivity.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        assertNotNull(interstitial.get(a));
        RecyclerView rv = a.findViewById(R.id.rvEffects);

        // Paper opens the paper thumbnails, the first one marked as picked.
        a.findViewById(R.id.ivPaperEffect).performClick();
        idle();
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Three paper thumbnails; the first is recognised by its centre colour.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#D7C29E"), centre(shown(thumb(rv, 0))));

        // Bokeh while paper shows swaps in the design thumbnails.
        a.findViewById(R.id.ivBokehEffect).performClick();
        idle();
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(Color.parseColor("#FF4081"), centre(shown(thumb(rv, 0))));

        // A thumbnail lays its overlay at half opacity, fitted to the frame's proportions.
        thumb(rv, 1).performClick();
        idle();
        ImageView overlay = a.findViewById(R.id.ivPhotoImageEffect);
        View fl = a.findViewById(R.id.fl_edit);
        Bitmap fx = shown(overlay);
        assertEquals(0.5f, overlay.getAlpha(), 0f);
        assertEquals(Color.parseColor("#18FFFF"), centre(fx));
        // Fitted means that one side touches fl_edit's edge, neither side goes past it, and the
        // frame's aspect ratio is kept within 0.02.
        assertTrue(fx.getWidth() == fl.getWidth() || fx.getHeight() == fl.getHeight());
        assertTrue(fx.getWidth() <= fl.getWidth() && fx.getHeight() <= fl.getHeight());
        assertEquals((float) frame.getWidth() / frame.getHeight(), (float) fx.getWidth() / fx.getHeight(), 0.02f);

        // A second one replaces it over the same photo.
        thumb(rv, 2).performClick();
        idle();
        assertEquals(Color.parseColor("#FFEA00"), centre(shown(overlay)));
        assertSame(frame, shown(a.findViewById(R.id.ivPhotoImage)));

        // Bokeh again closes the list.
        a.findViewById(R.id.ivBokehEffect).performClick();
        assertEquals(View.GONE, rv.getVisibility());

        // Done hands the composed frame, photo under the overlay at half opacity, to the editor.
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_done)).performClick();
        // The frame is just the photo as shown, with no empty band around it.
        Bitmap out = Utils.imageHolder;
        View photo = a.findViewById(R.id.ivPhotoImage);
        assertEquals(photo.getWidth(), out.getWidth());
        assertEquals(photo.getHeight(), out.getHeight());
        assertEquals((float) frame.getWidth() / frame.getHeight(), (float) out.getWidth() / out.getHeight(), 0.02f);
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        for (int p : pixels) {
            // A fully opaque alpha on every pixel shows that no transparent margin is left around
            // the photo.
            assertEquals(0xFF, Color.alpha(p));
        }
        int c = centre(out);
        // Expected centre: the #FFEA00 overlay at half opacity over the blue photo gives red
        // 0xFF/2 ≈ 0x80, green 0xEA/2 = 0x75 and blue 0xFF/2 ≈ 0x80; the tolerance of 3 absorbs
        // rounding.
        assertEquals(0x80, Color.red(c), 3);
        assertEquals(0x75, Color.green(c), 3);
        assertEquals(0x80, Color.blue(c), 3);
        // Done returns to the editor by starting it again, with the composed frame left in the
        // static.
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(AddTextAndStickerActivity.class.getName(), back.getComponent().getClassName());
    }
}
