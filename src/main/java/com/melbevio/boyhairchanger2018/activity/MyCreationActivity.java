/*
 * Lists the images saved in the app-named folder on external storage in a two-column grid, newest
 * first. It also supports deleting or sharing several of them and opening one in
 * CreationViewerActivity. onCreate loads ads, binds views and starts getAllImagesFromGallery,
 * which scans the folder off the UI thread and builds the grid when done. Selection lives in the
 * static selected_pos_list as positions into allImageList. mState switches the delete and share
 * menu items, with itemLongPress entering selection mode and manageDeselect leaving it. When an
 * interstitial closes, id and positionPhoto tell it which photo to open next.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.adapter.OpenMyCreationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@SuppressLint("Override")
public class MyCreationActivity extends TopParentActivity {

    private RecyclerView recyclerView;
    private OpenMyCreationAdapter openDraftImgAdapter;
    File[] listFile;
    /**
     * allImageList holds absolute paths in reversed name order, newest first. Grid positions and
     * selected_pos_list index into it.
     */
    public static ArrayList<String> imagePaths, allImageList;
    MenuItem delete, share;
    /**
     * Static, so it outlives this activity; back navigation and deletion both clear it.
     */
    static public ArrayList<Integer> selected_pos_list = new ArrayList<Integer>();
    /**
     * 0 means no selection and hides delete and share; 1 means selection mode and shows them.
     */
    public int mState = 0;
    Toolbar toolbar_myCreation;
    RelativeLayout rlNoimage;
    private InterstitialAd interstitial;
    /**
     * Code of the action waiting behind an interstitial; 102 means open positionPhoto when the ad
     * closes.
     */
    private int id;
    int positionPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadAd();
        bindview();
        init();
        addlistener();
    }

    private void bindview() {
        recyclerView = findViewById(R.id.recycler_view);
        toolbar_myCreation = findViewById(R.id.toolbar_myCreation);
        setSupportActionBar(toolbar_myCreation);
        rlNoimage = findViewById(R.id.rlNoImage);
    }

    /**
     * Depends on onCreateOptionsMenu having already set delete and share.
     */
    private void changeMenuVisiability(int state) {
        if (state == 0) {
            delete.setVisible(false);
            share.setVisible(false);

        } else {
            delete.setVisible(true);
            share.setVisible(true);

        }

    }

    private void init() {

        toolbar_myCreation.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar_myCreation);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
        TextView tvTextCreationToolbar = findViewById(R.id.toolbar_text_creation);
        tvTextCreationToolbar.setTypeface(tf);
        tvTextCreationToolbar.setTextSize(20);
        tvTextCreationToolbar.setGravity(Gravity.LEFT);
        // A new list per instance, so paths from an earlier instance held in the static field are
        // not shown.
        allImageList = new ArrayList<String>();
        allImageList.clear();
        // The folder scan runs off the UI thread; the grid is built in onPostExecute.
        new getAllImagesFromGallery().execute();
    }

    private void addlistener() {
        toolbar_myCreation.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.multi_select_option, menu);
        // Kept so changeMenuVisiability can show or hide them as selection changes.
        delete = menu.findItem(R.id.action_Detele);
        share = menu.findItem(R.id.action_Share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isAct;
        // This local id hides the field id, which tracks the action waiting behind an ad.
        int id = item.getItemId();

        if (id == R.id.action_Detele) {

            showDeleteDialog();
            isAct = true;

        } else if (id == R.id.action_Share) {

            shareMultipleImages();
            isAct = true;

        } else {

            isAct = super.onOptionsItemSelected(item);
        }
        return isAct;
    }

    /**
     * Files are removed only after Yes; No just closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyCreationActivity.this, R.style.AppDialogMain);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.are_you_sure_you_want_to_delete_);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        manageDeleteSelection();
                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void shareMultipleImages() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND_MULTIPLE);
        i.setType("image/*");
        File file;
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (int j = 0; j < selected_pos_list.size(); j++) {
            file = new File(allImageList.get(selected_pos_list.get(j)));
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(i, "Share Image using"));
    }

    /**
     * Deletes the selected files, then clears the list and scans the folder again, so the grid
     * shows what is actually on storage. The new adapter, the empty-state switch and leaving
     * selection mode all follow that scan, which runs on the UI thread here.
     */
    private void manageDeleteSelection() {
        Log.d("SSS", "B SIZ = " + allImageList.size());
        for (int i = 0; i < selected_pos_list.size(); i++) {
            File deletePath = new File(allImageList.get(selected_pos_list.get(i)));
            if (deletePath.exists()) {
                deletePath.delete();
                allImageList.remove(selected_pos_list.get(i));
            }
        }
        selected_pos_list.clear();
        allImageList.clear();
        getAllImage();
        openDraftImgAdapter = null;
        openDraftImgAdapter = new OpenMyCreationAdapter(MyCreationActivity.this, allImageList);
        recyclerView.setVisibility(View.VISIBLE);

        // An empty folder shows the placeholder and hides the grid.
        if (allImageList.size() == 0 && rlNoimage.getVisibility() == View.GONE) {
            rlNoimage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        if (allImageList.size() > 0) {
            if (rlNoimage.getVisibility() == View.VISIBLE) {
                rlNoimage.setVisibility(View.GONE);
            }
            recyclerView.setAdapter(openDraftImgAdapter);
        }
        manageDeselect();
    }

    /**
     * Opens the viewer at once, with no interstitial, and finishes this screen.
     */
    public void openViewer(int pos) {

        Intent intent = new Intent(MyCreationActivity.this, CreationViewerActivity.class);

        intent.putExtra("img_path", allImageList.get(pos));
        intent.putExtra("id", pos);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();

    }

    /**
     * Appends to allImageList, so callers clear it first. Only plain files ending in .jpg, .jpeg
     * or .png count, and the test is case-sensitive, so ".JPG" is skipped. If the folder is
     * missing or unreadable, listFiles returns null and the list is left unchanged.
     */
    private void getAllImage() {

        File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        File[] filelist = folder.listFiles();

        if (filelist != null) {
            // listFiles gives no order; saved names carry the time, so sorted by name and then
            // reversed they list newest first.
            Arrays.sort(filelist);
            for (File file : filelist) {
                if (file.isFile() &&
                        (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")
                                || file.getName().endsWith(".png"))) {
                    allImageList.add(file.getAbsolutePath());
                }
            }
            // Reverses the whole list; with callers clearing it first, that is just this scan.
            Collections.reverse(allImageList);
        }
    }

    /**
     * Turns on selection mode and the delete and share items only on the first long press.
     */
    public void itemLongPress(int pos) {

        if (mState != 1) {

            mState = 1;
            changeMenuVisiability(mState);

        }

    }

    public void manageDeselect() {
        mState = 0;
        changeMenuVisiability(mState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        manageDeselect();
        selected_pos_list.clear();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Loads a banner and an interstitial. When the interstitial closes, a pending 102 opens
     * positionPhoto, and another interstitial is requested so a later tap can show one.
     */
    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitial = new InterstitialAd(MyCreationActivity.this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
        interstitial.setAdListener(new AdListener() {

            public void onAdClosed() {
                switch (id) {
                    case 102:
                        openPosition(positionPhoto);
                        break;
                }
                requestNewInterstial();
            }
        });
    }

    /**
     * Records the photo first, so it can be opened either when the ad closes or right away if no
     * ad is loaded.
     */
    public void beforeNextActivity(int position) {
        id = 102;
        positionPhoto = position;
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            openPosition(positionPhoto);
        }
    }

    /**
     * Passes the same extras as openViewer and finishes this screen.
     */
    private void openPosition(int position) {
        Intent intent = new Intent(MyCreationActivity.this, CreationViewerActivity.class);

        intent.putExtra("img_path", allImageList.get(position));
        intent.putExtra("id", position);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    private void requestNewInterstial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * onPreExecute shows a progress dialog that cannot be cancelled, doInBackground fills
     * allImageList, and onPostExecute closes the dialog and builds the two-column grid.
     */
    public class getAllImagesFromGallery extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;

        @SuppressLint("InlinedApi")
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MyCreationActivity.this);
            pDialog.setTitle("Please wait");
            pDialog.setMessage("Preparing for Images");
            pDialog.setCancelable(false);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getAllImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("Size", "=>" + allImageList.size());
            if (pDialog != null && pDialog.isShowing())
                pDialog.cancel();

            openDraftImgAdapter = new OpenMyCreationAdapter(MyCreationActivity.this, allImageList);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MyCreationActivity.this, 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setVisibility(View.VISIBLE);

            // The same empty-state switch as after deletion: placeholder when no image is found,
            // grid with its adapter otherwise.
            if (allImageList.size() == 0 && rlNoimage.getVisibility() == View.GONE) {
                rlNoimage.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            if (allImageList.size() > 0) {
                if (rlNoimage.getVisibility() == View.VISIBLE) {
                    rlNoimage.setVisibility(View.GONE);
                }
                recyclerView.setAdapter(openDraftImgAdapter);
            }
            super.onPostExecute(result);
        }
    }

}
