/*
 * Shows the saved creations, copied from MyCreationActivity.allImageList, as a swipeable
 * full-screen pager that opens on the image whose index arrives in the "id" extra. The pager
 * position is kept in pos2, which is one-based, so pos2 - 1 indexes data. The delete dialog, the
 * share buttons and the "more" chooser all act on that index. Deleting removes both the file and
 * the list entry, rebinds the adapter and returns to the list screen when nothing is left. Banner
 * and interstitial ads are loaded when the activity is created.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.adapter.OpenMyCreationAdapter;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CreationViewerActivity extends TopParentActivity implements View.OnClickListener {


    /**
     * Toolbar that becomes the action bar and whose navigation icon leads back to the list screen.
     */
    private Toolbar toolbar_view_pager;
    ViewPager viewpager;
    private ImageView imgWhatsAppShare, imgFbShare, imgInstashare, imgMoreShare;

    OpenMyCreationAdapter imageAdapter;
    File file;
    /**
     * Paths of the images, in pager order; mAdapter reads it for its count and for each page's
     * image.
     */
    ArrayList<String> data;
    /**
     * One-based number of the current page, so data.get(pos2 - 1) is the visible image; it is kept
     * in step by onPageSelected and by the delete handler.
     */
    int pos2 = 1;

    /**
     * Read only by the interstitial's close callback; no line here assigns it, so it keeps its
     * default of 0.
     */
    int id;
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must be filled before init() attaches mAdapter, because getCount() reads
        // data.size() and would fail on a null list.
        getAllImage();
        setContentView(R.layout.view_pager);

        loadAd();
        bindview();
        init();
        addlistener();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_preview, menu);
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:

                Deletedialog();
                break;


        }

        return true;
    }


    private void bindview() {
        toolbar_view_pager = findViewById(R.id.toolbar_view_pager);
        viewpager = findViewById(R.id.pager);
        imgFbShare = findViewById(R.id.imgFbShare);
        imgWhatsAppShare = findViewById(R.id.imgWhatsAppShare);
        imgInstashare = findViewById(R.id.imgInstashare);
        imgMoreShare = findViewById(R.id.imgMoreShare);

    }

    private void init() {
        // The extra holds a zero-based index, so an "id" of 0 gives pos2 = 1, and the pager is
        // then set to pos2 - 1 = 0.
        pos2 = getIntent().getExtras().getInt("id") + 1;
        // Keeps up to two pages on each side of the current one loaded, so nearby images need not
        // be reloaded when swiping.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(mAdapter);
        viewpager.setCurrentItem(pos2 - 1);
        toolbar_view_pager.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));

        setSupportActionBar(toolbar_view_pager);


        final Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Ubuntu-Regular.ttf");
        TextView tvTextEditToolbar = findViewById(R.id.toolbar_view_pager_text);
        tvTextEditToolbar.setTypeface(tf);
        tvTextEditToolbar.setTextSize(20);
        tvTextEditToolbar.setGravity(Gravity.LEFT);

    }

    private void getAllImage() {

        data = new ArrayList<>();

        // Copies the entries into a separate list, so removals made by the delete dialog change
        // only this activity's list.
        for (int i = 0; i < MyCreationActivity.allImageList.size(); i++) {
            data.add(MyCreationActivity.allImageList.get(i));
        }


    }

    private void addlistener() {

        imgFbShare.setOnClickListener(this);
        imgInstashare.setOnClickListener(this);
        imgMoreShare.setOnClickListener(this);
        imgWhatsAppShare.setOnClickListener(this);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Converts the pager's zero-based position to the one-based pos2; for example,
                // page 2 gives pos2 = 3.
                pos2 = pos + 1;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        toolbar_view_pager.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    private void Deletedialog() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this, R.style.AppDialogMain);
        // set dialog message
        alertdialogbuilder.setTitle("Delete");
        alertdialogbuilder.setMessage("Are you sure you want to Delete?");
        alertdialogbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                // The path is taken before the list entry is removed, so the media scan below
                // still gets the deleted file's path.
                file = new File(data.get(pos2 - 1));

                file.delete();
                data.remove(pos2 - 1);

                // Setting the adapter again makes the pager rebuild its pages from the shortened
                // list.
                viewpager.setAdapter(mAdapter);
                // Moves to the previous image. With three images and the third showing, pos2 goes
                // from 3 to 2, which selects index 1, the new last item.
                pos2--;


                // last image removed: go back to the creations list
                if (pos2 == 0 && data.size() < 1) {
                    dialog.dismiss();
                    try {
                        Thread.sleep(50);
                        Intent i = new Intent(CreationViewerActivity.this, MyCreationActivity.class);
                        startActivity(i);
                        finish();
                    } catch (InterruptedException nt) {
                        nt.printStackTrace();

                    }
                }
                // Deleting the first image drops pos2 to 0; resetting it to 1 shows the image that
                // is now at index 0.
                if (pos2 == 0) {

                    pos2 = 1;
                }


                viewpager.setCurrentItem(pos2 - 1);
                dialog.dismiss();
                // Tells the media store to scan the deleted path, so gallery apps stop listing the
                // removed image.
                MediaScannerConnection.scanFile(CreationViewerActivity.this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);

                dialog.dismiss();

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertdialog = alertdialogbuilder.create();
        alertdialog.show();


    }

    /**
     * Created as a field initializer, before onCreate runs; it only reads data when the pager asks
     * it for pages, by which time getAllImage() has filled the list.
     */
    PagerAdapter mAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object returned by instantiateItem is the page view itself, so comparing
            // the references is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);

        }

        @Override
        public Object instantiateItem(View container, final int position) {

            View view = LayoutInflater.from(CreationViewerActivity.this).inflate(R.layout.photo, null);
            // The tag records the page's file path on its view.
            view.setTag(data.get(position));
            ((ViewPager) container).addView(view);

            ImageViewTouch imageView = view.findViewById(R.id.photo);
            // Fits each image to the screen at first; the zoom view still lets the user pinch to
            // enlarge it.
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            // Glide shows the loading drawable as a thumbnail until the full image file has been
            // decoded.
            Glide.with(CreationViewerActivity.this).load(data.get(position)).
                    thumbnail(Glide.with(CreationViewerActivity.this).load(R.drawable.loading)).into(imageView);


            return view;
        }
    };

    @Override
    public void onBackPressed() {
        // Opens the list screen explicitly and finishes, rather than returning to whatever screen
        // was below this one.
        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivity(intent);
        finish();

    }


    private void loadAd() {
        //load banner ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        //load interstitial ad
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
        // Once an interstitial is closed it cannot be shown again, so the listener asks for a
        // fresh one.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // There is only a default branch, so every value of id leads to a new interstitial
                // request.
                switch (id) {
                    default:
                        requestNewInterstial();
                }
            }

        });


    }

    private void requestNewInterstial() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgWhatsAppShare:
                // Each named button passes the app's package name along with a display name used
                // in the "please install" message.
                shareImage("com.whatsapp", "Whatsapp");

                break;
            case R.id.imgFbShare:
                shareImage("com.facebook.katana", "Facebook");
                break;
            case R.id.imgInstashare:
                shareImage("com.instagram.android", "Instagram");
                break;
            case R.id.imgMoreShare:
                String appnameString = this.getResources().getString(R.string.app_name);
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
                // Shares the image currently shown through a file URI, and lets the user pick any
                // app that accepts images.
                Uri screenshotUri = Uri.fromFile(new File(data.get(pos2 - 1)));
                sharingIntent.setType("image/jpg");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(sharingIntent, "Share Image"));

                break;

        }

    }

    /**
     * Builds the same send intent as the "more" button, but limits it to one package when that app
     * is installed; otherwise it shows a toast naming the app.
     */
    public void shareImage(String pkg, String appName) {


        String appnameString = this.getResources().getString(R.string.app_name);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, appnameString);
        Uri screenshotUri = Uri.fromFile(new File(data.get(pos2 - 1)));
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_STREAM, screenshotUri);

        if (isPackageInstalled(pkg, CreationViewerActivity.this)) {
            // With a package set, the chooser lists only that app's activities that accept the
            // image.
            share.setPackage(pkg);
            startActivity(Intent.createChooser(share, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(),

                    "Please Install " + appName, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Looks the package up in the package manager; an app that is not installed throws
     * NameNotFoundException, and that is returned as false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
