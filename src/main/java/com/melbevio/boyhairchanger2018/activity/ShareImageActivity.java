/*
 * Shows the final edited image with a banner ad and lets the user share it. onCreate loads ads,
 * binds views, fills them and attaches listeners, in that order, because init and addListner
 * dereference the views that bindview finds. The preview bitmap and the file to share both come
 * from static fields of AddTextAndStickerActivity, so those fields must be set before this screen
 * opens. Each share button sends one ACTION_SEND intent for the same file, aimed either at a fixed
 * package or at a chooser. Back and the toolbar arrow both lead to MyCreationActivity.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbevio.boyhairchanger2018.R;

import java.io.File;

public class ShareImageActivity extends TopParentActivity implements View.OnClickListener {

    ImageView llWhatsapp;
    private Toolbar toolbar_share;
    private ImageView imgFinalImg, llFacebook, llInstagram, llShareMore;
    /**
     * Created in loadAd and reloaded after every close, so a later show finds a freshly requested
     * ad.
     */
    private InterstitialAd interstitial;
    /**
     * Read only by the ad-close switch, whose single default branch ignores its value.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        loadAd();
        bindview();
        init();
        addListner();
    }

    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        interstitial = new InterstitialAd(ShareImageActivity.this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // With only a default branch, every close requests a new ad whatever id holds.
                switch (id) {
                    default:
                        requestNewInterstial();
                }
            }
        });
    }

    private void requestNewInterstial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }

    private void bindview() {

        toolbar_share = findViewById(R.id.toolbar_share);
        setSupportActionBar(toolbar_share);

        imgFinalImg = findViewById(R.id.imgFinalImg);
        llWhatsapp = findViewById(R.id.llWhatsapp);
        llFacebook = findViewById(R.id.llFacebook);
        llInstagram = findViewById(R.id.llInstagram);
        llShareMore = findViewById(R.id.llShareMore);

    }

    private void init() {
        imgFinalImg.setImageBitmap(AddTextAndStickerActivity.finalEditedImage);
        toolbar_share.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));

        // The font is read from assets each time the activity is created; setTextSize below takes
        // the value in sp.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
        TextView toolbar_text_share = findViewById(R.id.toolbar_text_share);
        toolbar_text_share.setTypeface(tf);
        toolbar_text_share.setTextSize(20);
        toolbar_text_share.setGravity(Gravity.LEFT);

    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ShareImageActivity.this, MyCreationActivity.class);
        // CLEAR_TASK needs NEW_TASK alongside it; together they empty the task, so
        // MyCreationActivity starts as its only activity and no earlier screen remains beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void addListner() {
        llWhatsapp.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        llInstagram.setOnClickListener(this);
        llShareMore.setOnClickListener(this);
        // Unlike back, this arrow starts MyCreationActivity without task flags, so whatever is
        // already on the stack stays there.
        toolbar_share.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
            }
        });


    }

    @Override
    public void onClick(View view) {
        // One intent serves all four buttons; only its target package differs between the cases.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AddTextAndStickerActivity.urlForShareImage)));

        switch (view.getId()) {
            case R.id.llWhatsapp:
                try {
                    // If no activity in that package handles the intent, startActivity throws
                    // ActivityNotFoundException, and the catch turns it into a toast.
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareImageActivity.this, R.string.whatsapp_doesnt_installed, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.llFacebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareImageActivity.this, R.string.facebook_doesnt_installed, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.llInstagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareImageActivity.this, R.string.instagram_doesnt_installed, Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.llShareMore:
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;

        }

    }


}
