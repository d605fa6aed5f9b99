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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    MyCreationActivity a;
    RecyclerView rv;
    File dir;

    @Before
    public void setUp() {
        MyCreationActivity.selected_pos_list.clear();
        MyCreationActivity.allImageList = null;
        // The list loads in an AsyncTask: its background part runs at once, its result on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    // Two saves, named and dated as SaveImage names them, the second a day newer.
    private void saveTwo() throws Exception {
        dir.mkdirs();
        save("Boy Hair Changer_20240101_10_00_00.jpg", 1_704_103_200_000L);
        save("Boy Hair Changer_20240102_10_00_00.jpg", 1_704_189_600_000L);
    }

    private void save(String name, long time) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        f.setLastModified(time);
    }

    private void open() {
        a = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        idle();
        rv = a.findViewById(R.id.recycler_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cell(int i, int id) {
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    private boolean menuShown() {
        Menu m = ((Toolbar) a.findViewById(R.id.toolbar_myCreation)).getMenu();
        boolean d = m.findItem(R.id.action_Detele).isVisible();
        assertEquals(d, m.findItem(R.id.action_Share).isVisible());
        return d;
    }

    private void menu(int id) {
        ((Toolbar) a.findViewById(R.id.toolbar_myCreation)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void savedImagesFillTheGridAndATapOpensTheViewer() throws Exception {
        saveTwo();
        open();
        assertEquals(View.GONE, a.findViewById(R.id.rlNoImage).getVisibility());
        assertEquals(2, rv.getChildCount());
        // The grid follows the folder's listing order reversed; nothing sorts by name or time.
        List<String> listed = new ArrayList<>();
        for (File f : dir.listFiles()) {
            listed.add(f.getAbsolutePath());
        }
        Collections.reverse(listed);
        assertEquals(listed, MyCreationActivity.allImageList);

        cell(1, R.id.gallery_image_preview_item).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CreationViewerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("id", -1));
        assertEquals(listed.get(1), i.getStringExtra("img_path"));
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
        cell(0, R.id.gallery_image_preview_item).performLongClick();
        assertTrue(menuShown());
        cell(1, R.id.gallery_image_preview_item).performClick();
        assertEquals(View.VISIBLE, cell(1, R.id.imgbtn_select).getVisibility());

        menu(R.id.action_Share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> all = MyCreationActivity.allImageList;
        assertEquals(Arrays.asList(Uri.fromFile(new File(all.get(0))), Uri.fromFile(new File(all.get(1)))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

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
        String gone = MyCreationActivity.allImageList.get(0);
        cell(0, R.id.gallery_image_preview_item).performLongClick();
        menu(R.id.action_Detele);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(gone).exists());
        assertEquals(1, dir.listFiles().length);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getChildCount());
        assertFalse(MyCreationActivity.allImageList.contains(gone));
        assertFalse(menuShown());
    }
}
