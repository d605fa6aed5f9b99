/*
 * Exercises MyCreationActivity's grid of saved creations under Robolectric. Each test writes small
 * JPEGs, named and dated as saves are, into the folder named after the app on external storage. It
 * then opens the screen, lets the loading task deliver its result, and acts on grid cells and the
 * toolbar menu. The tests cover newest-first order and the hand-off to the viewer, the empty view,
 * selection by long press with a multi-file share, and deleting the selection after the confirm
 * dialog. The static image and selection lists are reset first because the screen keeps them
 * across instances.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.melbevio.boyhairchanger2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    MyCreationActivity a;
    RecyclerView rv;
    File dir;

    @Before
    public void setUp() {
        MyCreationActivity.selected_pos_list.clear();
        // With the list null, what the grid shows can only come from the screen's own load, not
        // from a list left by an earlier test.
        MyCreationActivity.allImageList = null;
        // The list loads in an AsyncTask: its background part runs at once, its result on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The folder the grid is expected to read: the app's name under external storage.
        dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    // Saves named and dated as SaveImage names them, on the given days of January 2024.
    private void save(int... days) throws Exception {
        dir.mkdirs();
        for (int d : days) {
            // %02d pads the day to two digits, so the names sort in the same order as the days.
            File f = new File(dir, String.format("Hair Style Editor_202401%02d_10_00_00.jpg", d));
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            // Adds d whole days in milliseconds to a fixed base, so modification times rise with
            // the day just as the names do; the expected order holds whichever of the two the
            // screen sorts by.
            f.setLastModified(1_704_103_200_000L + d * 86_400_000L);
        }
    }

    private void saveTwo() throws Exception {
        save(1, 2);
    }

    private void open() {
        a = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // Lets the loading task's result, posted to the main looper, reach the grid before its
        // RecyclerView is read.
        idle();
        rv = a.findViewById(R.id.recycler_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cell(int i, int id) {
        // The position must be bound; an unbound one gives a null holder and a
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    private Menu menu() {
        return ((Toolbar) a.findViewById(R.id.toolbar_myCreation)).getMenu();
    }

    private boolean menuShown() {
        // Delete and share are shown and hidden together; the check fails if they ever differ.
        boolean d = menu().findItem(R.id.action_Detele).isVisible();
        assertEquals(d, menu().findItem(R.id.action_Share).isVisible());
        return d;
    }

    @Test
    public void savedImagesFillTheGridAndATapOpensTheViewer() throws Exception {
        // The folder lists these out of order on ext4.
        save(1, 3, 5, 7, 9);
        open();
        assertEquals(View.GONE, a.findViewById(R.id.rlNoImage).getVisibility());
        assertEquals(5, rv.getAdapter().getItemCount());
        List<String> all = MyCreationActivity.allImageList;
        for (int i = 0; i < 5; i++) {
            // Newest first: index i holds day 9 - 2i, so the days run 9, 7, 5, 3, 1.
            assertTrue(all.get(i).endsWith(String.format("_202401%02d_10_00_00.jpg", 9 - 2 * i)));
        }

        cell(1, R.id.gallery_image_preview_item).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CreationViewerActivity.class.getName(), i.getComponent().getClassName());
        // The id extra is the tapped cell's index in allImageList, which is the page the viewer
        // opens on.
        assertEquals(1, i.getIntExtra("id", -1));
        assertEquals(all.get(1), i.getStringExtra("img_path"));
        // The grid finishes itself on the way to the viewer, which starts the grid again when it
        // is left.
        assertTrue(a.isFinishing());
    }

    @Test
    public void noSavedImagesShowsTheEmptyView() {
        open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlNoImage).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void aLongPressSelectsForSharingAndUnselectingTheLastEndsIt() throws Exception {
        saveTwo();
        open();
        assertFalse(menuShown());
        // A long press enters selection mode with cell 0 selected; after that a plain tap adds a
        // cell to the selection instead of opening the viewer.
        cell(0, R.id.gallery_image_preview_item).performLongClick();
        assertTrue(menuShown());
        cell(1, R.id.gallery_image_preview_item).performClick();
        assertEquals(View.VISIBLE, cell(1, R.id.imgbtn_select).getVisibility());

        menu().performIdentifierAction(R.id.action_Share, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> all = MyCreationActivity.allImageList;
        // Both selected files go out as file Uris in a single ACTION_SEND_MULTIPLE wrapped in a
        // chooser.
        assertEquals(Arrays.asList(Uri.fromFile(new File(all.get(0))), Uri.fromFile(new File(all.get(1)))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Tapping a select marker unselects that cell; the menu stays while one cell remains
        // selected and hides once none is.
        cell(1, R.id.imgbtn_select).performClick();
        idle();
        assertTrue(menuShown());
        cell(0, R.id.imgbtn_select).performClick();
        idle();
        assertFalse(menuShown());
    }

    @Test
    public void deleteAfterYesRemovesTheSelectedFileAndCell() throws Exception {
        saveTwo();
        open();
        String gone = MyCreationActivity.allImageList.get(0), kept = MyCreationActivity.allImageList.get(1);
        cell(0, R.id.gallery_image_preview_item).performLongClick();
        menu().performIdentifierAction(R.id.action_Detele, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after Yes, so the file, the list and the grid are updated before
        // the checks.
        idle();
        assertFalse(new File(gone).exists());
        assertEquals(Arrays.asList(kept), MyCreationActivity.allImageList);
        assertEquals(1, rv.getChildCount());
        // Nothing is selected after the delete, so selection mode ends and the menu hides.
        assertFalse(menuShown());
    }
}
