/*
 * Tests the editor's save path end to end under Robolectric: AddTextAndStickerActivity writes the
 * frame as a JPEG into the app's folder and starts ShareImageActivity, which shows it. The save
 * finishes asynchronously, so both tests poll the main looper with short sleeps until the share
 * intent or a toast appears. The first test also checks that a later editor's effect button works
 * on that editor's own photo. The second makes the write fail and expects the editor to stay open
 * with a toast.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveImageTest {

    // Robolectric gives each test its own external storage, while Utils keeps the folder it took in
    // an earlier test of the same sandbox; on a device both are one folder.
    @Before
    public void storageOfThisTest() {
        // The trailing separator matters, because the app folder's name is appended directly to
        // this string.
        Utils.appFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    // Save writes the frame as a JPEG into the folder that MyCreationActivity lists, and the
    // share screen shows it.
    @Test
    public void saveWritesJpegAndOpensShareScreen() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The editor builds its frame from this static when it is created.
        Utils.imageHolder = photo;
        AddTextAndStickerActivity editor = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        // The click goes to the Save item's action view.
        toolbar.getMenu().findItem(R.id.action_save).getActionView().performClick();

        Intent share = null;
        // Up to 500 rounds of 10 ms, about five seconds; each round sleeps so the save can
        // progress, then idles the looper to run what the save posted.
        for (int i = 0; i < 500 && share == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(editor.isFinishing());

        String appName = editor.getString(R.string.app_name);
        File[] saved = new File(Environment.getExternalStorageDirectory(), appName).listFiles();
        assertEquals(1, saved.length);
        // Expected name: the app name, an eight-digit stamp, three two-digit fields, then .jpg.
        assertTrue(saved[0].getName().matches(appName + "_\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200, jpeg.getWidth());
        int pixel = jpeg.getPixel(100, 60);
        // JPEG is lossy, so the decoded red is checked within ranges instead of exactly.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 15 && Color.blue(pixel) < 15);

        ShareImageActivity shareScreen = Robolectric.buildActivity(ShareImageActivity.class, share).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) shareScreen.findViewById(R.id.imgFinalImg)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        // The share screen's bitmap is compared exactly; (100, 60) is the centre of 200×120.
        assertEquals(Color.RED, shown.getPixel(100, 60));

        // After the save, the next picture's effect button captures that picture, not the saved one.
        Bitmap next = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        next.eraseColor(Color.GREEN);
        Utils.imageHolder = next;
        AddTextAndStickerActivity second = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.ivEffect).performClick();
        // Both statics must hold the new green frame, not the red one saved before.
        assertEquals(Color.GREEN, Utils.imageHolder.getPixel(100, 60));
        assertEquals(Color.GREEN, Utils.bmpAddText.getPixel(100, 60));
    }

    // A save whose file can't be written says so and keeps the edited frame: no share screen opens.
    @Test
    public void failedWriteStaysOnTheEditor() throws Exception {
        Utils.imageHolder = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        AddTextAndStickerActivity editor = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A plain file stands where the app's folder goes.
        assertTrue(new File(Utils.appFolder + editor.getString(R.string.app_name)).createNewFile());
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_save).getActionView().performClick();

        // Polls like the save test, this time until any toast appears.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(editor.getString(R.string.image_not_saved), ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the share screen never opens after a failed write.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }
}
