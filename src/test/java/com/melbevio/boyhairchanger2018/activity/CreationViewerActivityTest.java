/*
 * Drives CreationViewerActivity under Robolectric with two JPEG files on external storage, listed
 * in MyCreationActivity's static image list the way the grid passes them on. setUp opens the
 * viewer on the second file. The helpers act as a user would: deleteAfterYes goes through the menu
 * and the confirm dialog, and shown reads which page the pager actually displays. The tests check
 * that the viewer opens on the tapped image, steps back to the earlier image after a delete,
 * shares the page in view, and returns to the list when the last image is deleted or Back is
 * pressed.
 */
package com.melbevio.boyhairchanger2018.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.melbevio.boyhairchanger2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreationViewerActivityTest {
    CreationViewerActivity a;
    ViewPager pager;
    File first, second;

    // Two creations listed as MyCreationActivity lists them; the second is tapped.
    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "creations");
        dir.mkdirs();
        first = save(new File(dir, "a.jpg"));
        second = save(new File(dir, "b.jpg"));
        // The selection list is static and outlives an activity, so it is emptied before the
        // viewer reads it.
        MyCreationActivity.selected_pos_list.clear();
        MyCreationActivity.allImageList = new ArrayList<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()));
        // id 1 is the tapped file's index in allImageList, so the pager is expected to open on
        // page 1.
        Intent intent = new Intent().putExtra("img_path", second.getAbsolutePath()).putExtra("id", 1).putExtra("isFromMain", true);
        a = Robolectric.buildActivity(CreationViewerActivity.class, intent).setup().get();
        // Runs what the viewer posted to the main looper during setup, so the pager's pages exist
        // before they are inspected.
        idle();
        pager = a.findViewById(R.id.pager);
    }

    private static File save(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Any decodable image will do; an 8×8 bitmap keeps the files small.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deleteAfterYes() {
        ((Toolbar) a.findViewById(R.id.toolbar_view_pager)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The first idle lets the confirm dialog appear; the second runs the work that the Yes
        // button posts.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // The page in view, tagged with its file's path.
    private Object shown() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager scrolls its pages instead of moving them, so the child whose left edge
            // equals the scroll offset is the one in view; null means no child lines up.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).getTag();
            }
        }
        return null;
    }

    private void assertListOpened() {
        // getNextStartedActivity is null when nothing was started, so a missing hand-off fails
        // here with a NullPointerException.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void opensAtTheTappedOneDeletesBackwardsAndSharesTheShownOne() {
        assertEquals(1, pager.getCurrentItem());
        assertEquals(second.getAbsolutePath(), shown());

        deleteAfterYes();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, pager.getAdapter().getCount());
        // Deleting page 1 of 2 leaves one page, and the pager falls back to index 0, the earlier
        // image.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(first.getAbsolutePath(), shown());

        a.findViewById(R.id.imgMoreShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The last one gone, the list opens in place of the viewer.
        deleteAfterYes();
        assertFalse(first.exists());
        assertListOpened();
    }

    @Test
    public void backReturnsToTheList() {
        a.onBackPressed();
        assertListOpened();
    }
}
