/*
 * Checks MainActivity's two ways on under Robolectric: the creations button starts
 * MyCreationActivity, and a picked photo starts HairStyleEdit. fitsFrame walks the whole pick
 * path. It answers the gallery intent with a file Uri to a PNG it writes, builds the editor from
 * the intent MainActivity started, and measures the shown bitmap against the flEditor frame. A
 * cancelled pick must start nothing.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melbevio.boyhairchanger2018.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // The start screen shows both ways on.
    @Test
    public void startScreenOpensCreations() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pick = main.findViewById(R.id.btnPickPhoto);
        assertEquals(View.VISIBLE, pick.getVisibility());
        main.findViewById(R.id.btnMyCreation).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), next.getComponent().getClassName());
    }

    // A picked photo opens the hair editor, fitted to flEditor with its aspect ratio kept.
    @Test
    public void pickedPhotoOpensHairEditorFitted() throws Exception {
        // One landscape and one portrait size, so the fit is checked with the longer side in each
        // direction.
        fitsFrame(300, 200);
        fitsFrame(200, 300);
    }

    private void fitsFrame(int width, int height) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The size is part of the name, so the two calls write separate files in the app's cache
        // directory.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick as a gallery would, with the file's Uri as the result data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(HairStyleEdit.class.getName(), edit.getComponent().getClassName());

        HairStyleEdit editor = Robolectric.buildActivity(HairStyleEdit.class, edit).setup().get();
        FrameLayout flEditor = editor.findViewById(R.id.flEditor);
        int frameWidth = flEditor.getWidth(), frameHeight = flEditor.getHeight();
        // Advances the paused main looper's clock by 100 ms, so work the editor posted with a
        // delay up to that runs before the shown image is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) editor.findViewById(R.id.ivPhotoImage)).getDrawable()).getBitmap();
        assertTrue(shown.getWidth() <= frameWidth && shown.getHeight() <= frameHeight);
        assertTrue(shown.getWidth() == frameWidth || shown.getHeight() == frameHeight);
        // E.g. 300/200 = 1.5: the shown bitmap must keep that ratio within 0.02 after scaling.
        assertEquals((float) width / height, (float) shown.getWidth() / shown.getHeight(), 0.02f);
    }

    // A cancelled pick leaves the start screen where it is.
    @Test
    public void cancelledPickStartsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The pick intent also sits in the plain started-activities queue; clearing it means the
        // null check below sees only what the cancel started.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
