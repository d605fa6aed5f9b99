/*
 * Tests ShareImageActivity's share buttons and Back under Robolectric. setUp recreates what a
 * finished save leaves behind: it writes a small JPEG into the app folder and puts its path and
 * bitmap into AddTextAndStickerActivity's statics, then builds the share screen. The tests check
 * the targeted share both when the target app is missing and when it is installed, the general
 * chooser, and the return to the creations grid.
 */
package com.melbevio.boyhairchanger2018.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    ShareImageActivity a;
    File saved;

    // Stands where a save leaves things: a JPEG in the app folder, and its path and bitmap in the
    // editor's statics.
    @Before
    public void setUp() throws Exception {
        // Each test has its own external storage, while Utils keeps the first test's folder.
        Utils.appFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        File dir = new File(Utils.appFolder + RuntimeEnvironment.getApplication().getString(R.string.app_name));
        dir.mkdirs();
        saved = new File(dir, "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The share intents must carry this path; Uri.fromFile(saved) is checked against them
        // below.
        AddTextAndStickerActivity.urlForShareImage = saved.toString();
        AddTextAndStickerActivity.finalEditedImage = b;
        a = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
    }

    @Test
    public void whatsappToastsWhenMissingAndSendsTheFileWhenInstalled() throws Exception {
        // As on a device, starting an intent that nothing resolves throws.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.llWhatsapp).performClick();
        // With nothing to resolve the send, the screen shows the not-installed toast and starts
        // nothing.
        assertEquals(a.getString(R.string.whatsapp_doesnt_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        // Registers an activity in the target package, so the package manager has something to
        // resolve to.
        pm.addActivityIfNotPresent(wa);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        // Implicit starts match only filters with CATEGORY_DEFAULT, so without it the intent would
        // still not resolve.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter's type has to match the type the send intent declares for the intent to
        // resolve.
        f.addDataType("image/*");
        pm.addIntentFilterForActivity(wa, f);
        a.findViewById(R.id.llWhatsapp).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send goes straight to the target package, with no chooser around it.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreOpensAChooserAndBackOpensTheCreations() {
        a.findViewById(R.id.llShareMore).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.onBackPressed();
        // Back leads to the creations grid, not to the editor.
        assertEquals(MyCreationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
