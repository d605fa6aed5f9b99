/*
 * Shows the photo stored in Utils.imageHolder and lets the user lay a half-transparent image from
 * the "paper" or "design" asset folders over it. The user can then capture the combined frame as a
 * new bitmap and return it to AddTextAndStickerActivity. Two buttons open and close one shared
 * horizontal RecyclerView. Each open runs an AsyncTask that builds a fresh EffectAdapter over the
 * matching asset names and scrolls to the index last saved in EffectAdapter's static fields.
 * Thumbnail clicks decode the chosen asset, scale it to fit fl_edit and show it on the overlay
 * view. The Done action and the interstitial's close listener both lead to the same capture step,
 * and the static Utils fields carry state between screens.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.adapter.EffectAdapter;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectsActivity extends TopParentActivity implements View.OnClickListener {

    /**
     * design and paper are the buttons that toggle the thumbnail strip; ivPhotoImage holds the
     * base photo and ivPhotoImageEffect the overlay drawn above it inside fl_edit.
     */
    ImageView design, paper;
    ImageView ivPhotoImage, ivPhotoImageEffect;
    FrameLayout fl_edit;
    /**
     * Asset file names listed in init; a thumbnail's integer view tag is used as the index into
     * these lists.
     */
    List<String> paperlist, designlist;
    RecyclerView rvEffects;
    Toolbar toolbar_effect;
    EffectAdapter horizontalAdapter;
    DisplayMetrics dis;
    int widthpix, heightPix, BitWidth, BitHeight;
    /**
     * bit is the base photo and is used only for its size in bitmapResize; bmpEffect is the
     * current overlay, first as decoded and then as scaled.
     */
    Bitmap bit, bmpEffect;
    TextView tvBokeh, tvPaper;
    ProgressDialog pd;
    private InterstitialAd interstitial;
    Animation Anim;
    /**
     * Public listeners that read the clicked view's tag as a list position, one for each asset
     * folder.
     */
    public View.OnClickListener ThumbDesignClick = new ThumbDesignEffect();
    public View.OnClickListener ThumbPaperClick = new ThumbPaperEffect();
    ArrayList<LinearLayout> ll_design = new ArrayList<>();
    ArrayList<LinearLayout> ll_paper = new ArrayList<>();
    int pos = 0, pos1 = 0;
    /**
     * isVisible records whether the strip is open; the two first-time flags record whether each
     * list has been built once since this activity was created.
     */
    boolean isVisible = false, isFirsttime = true, isFirstTimePaper = true;
    /**
     * Set to 101 by the Done action so that onAdClosed knows to go on to the capture step.
     */
    int id;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);
        // loadAd needs the content view for the banner; bindView must run before init, because
        // init uses the views it finds.
        loadAd();
        bindView();
        init();
    }

    /**
     * Scales bmpEffect to the largest size that fits in fl_edit with the base photo's aspect
     * ratio, not the overlay's, so the overlay lines up with the photo. Example: a 1000x900 photo
     * in an 800x600 layout gives width 800 and height 720, which is over 600, so the width becomes
     * 600*800/720=666 and the height 600. fl_edit must already be laid out, because
     * createScaledBitmap throws on a zero width or height.
     */
    public Bitmap bitmapResize() {
        BitHeight = bit.getHeight();
        BitWidth = bit.getWidth();

        int layoutwidth = fl_edit.getWidth();
        int layoutheight = fl_edit.getHeight();
        int newwidth = 0;
        int newheight = 0;
        // Landscape or square photos are fitted to the layout width first, then clamped to its
        // height; integer division rounds the other side down.
        if (BitWidth >= BitHeight) {
            newwidth = layoutwidth;
            newheight = newwidth * BitHeight / BitWidth;
            if (newheight > layoutheight) {
                newwidth = layoutheight * newwidth / newheight;
                newheight = layoutheight;
            }
        } else {
            // Portrait photos are fitted to the height first; for example, a 500x1000 photo in an
            // 800x600 layout gives 300x600.
            newheight = layoutheight;
            newwidth = newheight * BitWidth / BitHeight;
            if (newwidth > layoutwidth) {
                newheight = newheight * layoutwidth / newwidth;
                newwidth = layoutwidth;
            }
        }
        return Bitmap.createScaledBitmap(bmpEffect, newwidth, newheight, true);
    }

    /**
     * Styles the toolbar, records the screen size, takes the base photo from Utils.imageHolder and
     * lists both asset folders so the lists exist before any thumbnail strip is built.
     */
    @SuppressLint("NewApi")
    private void init() {
        toolbar_effect.setTitle(getResources().getString(R.string.effects));
        toolbar_effect.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar_effect.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar_effect);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");

        dis = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dis);
        heightPix = dis.heightPixels;
        widthpix = dis.widthPixels;

        // bit must be non-null before any thumbnail click, since bitmapResize reads its size.
        bit = Utils.imageHolder;

        String[] files = null, files1 = null;
        try {
            files = getAssets().list("paper");
            files1 = getAssets().list("design");
        } catch (IOException e) {
            e.printStackTrace();
        }

        paperlist = Arrays.asList(files);
        designlist = Arrays.asList(files1);
        ivPhotoImage.setImageBitmap(Utils.imageHolder);

        // The toolbar draws its title through a child TextView, so the font is set by scanning the
        // children after setSupportActionBar has added the title.
        for (int i = 0; i < toolbar_effect.getChildCount(); i++) {
            View view = toolbar_effect.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(tf);
            }
        }
        tvBokeh.setTypeface(tf);
        tvPaper.setTypeface(tf);
    }

    /**
     * Looks up the views used elsewhere and sends both effect buttons to this activity's onClick.
     */
    public void bindView() {
        fl_edit = findViewById(R.id.fl_edit);
        ivPhotoImage = findViewById(R.id.ivPhotoImage);
        tvBokeh = findViewById(R.id.tvBokeh);
        tvPaper = findViewById(R.id.tvPaper);
        ivPhotoImageEffect = findViewById(R.id.ivPhotoImageEffect);
        paper = findViewById(R.id.ivPaperEffect);
        design = findViewById(R.id.ivBokehEffect);
        paper.setOnClickListener(this);
        design.setOnClickListener(this);
        toolbar_effect = findViewById(R.id.toolbar);
        rvEffects = findViewById(R.id.rvEffects);
    }

    /**
     * Copies the drawing cache of fl_edit, which holds the base photo and the overlay, into a new
     * bitmap. The cache is destroyed right after, and the copy is what keeps the result valid
     * afterwards.
     */
    public Bitmap getFrameBitmap() {
        fl_edit.postInvalidate();
        fl_edit.setDrawingCacheEnabled(true);
        fl_edit.buildDrawingCache();

        // creates immutable clone
        Bitmap bm = Bitmap.createBitmap(fl_edit.getDrawingCache());

        fl_edit.destroyDrawingCache();
        return bm;
    }

    private void applyPaperEffect() {
        new addPaperThumbToHs().execute();
    }

    private void applyLightEffect() {
        new addDesignThumbToHs().execute();
    }

    /**
     * Plays the open animation on the strip each time an adapter is attached.
     */
    private void loadOpenAnimation() {
        Animation rotation = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.open_menu);
        rotation.setDuration(200);
        rvEffects.startAnimation(rotation);
    }

    @Override
    public void onClick(View v) {
        // Each button follows the same pattern. A tap while the other folder's strip is open
        // switches the strip's contents. A tap while the strip is open for the same folder closes
        // it. Any other tap opens the strip and rebuilds the list.
        switch (v.getId()) {
            // Switching from design to paper keeps the strip visible and only swaps its list.
            case R.id.ivPaperEffect:
                if (Utils.effectType.equals("design") && rvEffects.getVisibility() == View.VISIBLE) {
                    rvEffects.setVisibility(View.VISIBLE);
                    Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.open_menu);
                    Anim.setDuration(200);
                    rvEffects.startAnimation(Anim);
                    applyPaperEffect();
                    isFirstTimePaper = false;
                    isVisible = true;
                    Utils.effectType = "paper";
                    break;
                }
                // effectType is set before the test, so the test below only depends on isVisible:
                // a second tap on the same button closes the strip.
                Utils.effectType = "paper";
                if (isVisible && Utils.effectType.equals("paper")) {
                    rvEffects.setVisibility(View.GONE);
                    Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.close_menu);
                    Anim.setDuration(200);
                    rvEffects.startAnimation(Anim);
                    isVisible = false;
                    break;
                }
                // Opening path: the strip is shown first, then filled by the AsyncTask.
                Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.open_menu);
                Anim.setDuration(200);
                rvEffects.startAnimation(Anim);
                rvEffects.setVisibility(View.VISIBLE);
                if (isFirstTimePaper) {
                    applyPaperEffect();
                    isFirstTimePaper = false;
                    isVisible = true;
                    break;
                } else if (!isFirstTimePaper && Utils.effectType.equals("paper")) {
                    Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.open_menu);
                    Anim.setDuration(200);
                    rvEffects.startAnimation(Anim);
                    rvEffects.setAdapter(null);
                    applyPaperEffect();
                    isFirstTimePaper = false;
                    isVisible = true;
                }

                break;

            case R.id.ivBokehEffect:
                // Same switch as the paper case, from the paper strip to the design strip.
                if (Utils.effectType.equals("paper") && rvEffects.getVisibility() == View.VISIBLE) {
                    applyLightEffect();
                    Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.open_menu);
                    Anim.setDuration(200);
                    rvEffects.startAnimation(Anim);
                    isFirsttime = false;
                    isVisible = true;
                    Utils.effectType = "design";
                    break;
                }
                // Like the paper case, a repeat tap while the strip is visible closes it.
                Utils.effectType = "design";
                if (isVisible && Utils.effectType.equals("design")) {
                    rvEffects.setVisibility(View.GONE);
                    Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.close_menu);
                    Anim.setDuration(200);
                    rvEffects.startAnimation(Anim);
                    isVisible = false;
                    break;
                }
                Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.open_menu);
                Anim.setDuration(200);
                rvEffects.startAnimation(Anim);
                rvEffects.setVisibility(View.VISIBLE);
                if (isFirsttime && Utils.effectType.equals("design")) {
                    applyLightEffect();
                    isFirsttime = false;
                    isVisible = true;
                    break;

                } else if (!isFirsttime && Utils.effectType.equals("design")) {
                    Anim = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.open_menu);
                    Anim.setDuration(200);
                    rvEffects.startAnimation(Anim);

                    rvEffects.setAdapter(null);
                    applyLightEffect();
                    isFirsttime = false;
                    isVisible = true;
                }

                break;
        }
    }

    /**
     * Builds the design strip. The background step does no work of its own; it posts the adapter
     * swap to the UI thread, and that post is queued ahead of onPostExecute, so the scroll there
     * finds the new layout manager.
     */
    private class addDesignThumbToHs extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled and stays until onPostExecute dismisses it.
            pd = new ProgressDialog(EffectsActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
            ll_design.clear();
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {

            runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    loadOpenAnimation();
                    horizontalAdapter = new EffectAdapter(EffectsActivity.this, designlist);
                    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(EffectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    rvEffects.setLayoutManager(horizontalLayoutManager);
                    rvEffects.setAdapter(horizontalAdapter);
                }
            });

            return null;
        }

        protected void onPostExecute(Bitmap result) {
            // Scrolls to the last picked design so that reopening the strip shows the earlier
            // choice.
            rvEffects.getLayoutManager().scrollToPosition(EffectAdapter.last_design_idx);
            pd.dismiss();
        }
    }

    /**
     * Handles a tap on a design thumbnail, whose tag must be an Integer position into designlist.
     */
    class ThumbDesignEffect implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                EffectAdapter.last_design_idx = (int) v.getTag();
                bmpEffect = getBitmapFromAsset("design", designlist.get((int) v.getTag()));
                bmpEffect = bitmapResize();
                // After the first effect, the base view is first reset to Utils.bmpAddText; the
                // new overlay then replaces the old one at half opacity.
                if (!Utils.tempEffect) {
                    ivPhotoImageEffect.setAlpha(0.5f);
                    ivPhotoImageEffect.setImageBitmap(bmpEffect);
                } else {
                    ivPhotoImage.setImageBitmap(Utils.bmpAddText);
                    ivPhotoImageEffect.setAlpha(0.5f);
                    ivPhotoImageEffect.setImageBitmap(bmpEffect);
                }
                // Marks that an overlay has been applied, so the next pick takes the reset branch
                // above.
                Utils.tempEffect = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs even when decoding threw, so the strip redraws after last_design_idx has
            // changed.
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Paper counterpart of addDesignThumbToHs, using paperlist and last_paper_idx.
     */
    private class addPaperThumbToHs extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EffectsActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
            ll_paper.clear();
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadOpenAnimation();
                    horizontalAdapter = new EffectAdapter(EffectsActivity.this, paperlist);
                    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(EffectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    rvEffects.setLayoutManager(horizontalLayoutManager);
                    rvEffects.setAdapter(horizontalAdapter);
                }
            });

            return null;
        }

        protected void onPostExecute(Bitmap result) {
            rvEffects.getLayoutManager().scrollToPosition(EffectAdapter.last_paper_idx);
            pd.dismiss();
        }
    }

    /**
     * Paper counterpart of ThumbDesignEffect; the tag indexes paperlist and last_paper_idx records
     * the pick.
     */
    class ThumbPaperEffect implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                EffectAdapter.last_paper_idx = (int) v.getTag();
                bmpEffect = getBitmapFromAsset("paper", paperlist.get((int) v.getTag()));
                bmpEffect = bitmapResize();
                // On the first pick the overlay is set directly; on later picks the base view is
                // first reset to Utils.bmpAddText.
                if (!Utils.tempEffect) {
                    ivPhotoImageEffect.setAlpha(0.5f);
                    ivPhotoImageEffect.setImageBitmap(bmpEffect);
                } else {
                    ivPhotoImage.setImageBitmap(Utils.bmpAddText);
                    ivPhotoImageEffect.setAlpha(0.5f);
                    ivPhotoImageEffect.setImageBitmap(bmpEffect);
                }
                Utils.tempEffect = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads name/strName from assets. An open failure is only printed, so decodeStream then
     * receives a null stream. An opened stream is closed once decoded.
     */
    private Bitmap getBitmapFromAsset(String name, String strName) throws IOException {
        AssetManager assetManager = getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(name + "/" + strName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null)
            istr.close();

        return bitmap;
    }

    /**
     * Returns to AddTextAndStickerActivity without writing Utils.imageHolder, so the overlay is
     * not kept. If that activity is in the back stack, CLEAR_TOP finishes the activities above it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AddTextAndStickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation arrow takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.effects_edit, menu);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
        AppCompatTextView tvDone = (AppCompatTextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_done));
        tvDone.setTypeface(tf);
        tvDone.setText(this.getString(R.string.done));
        tvDone.setTextSize(20);
        tvDone.setTextColor(ContextCompat.getColor(this, R.color.black));
        tvDone.setPadding(6, 6, 30, 6);
        tvDone.setGravity(Gravity.CENTER);
        tvDone.setBackgroundResource(R.drawable.tv_selector_next);
        tvDone.setHeight(toolbar_effect.getHeight());
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an interstitial is ready, capture is delayed until it closes; otherwise
                // capture happens at once.
                id = 101;
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    loadImageCreateActivity();
                }
            }
        });
        return true;
    }

    /**
     * Loads the banner and prepares the interstitial; its close listener finishes the action
     * recorded in id, then requests the next ad.
     */
    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitial = new InterstitialAd(EffectsActivity.this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                switch (id) {
                    case 101:
                        loadImageCreateActivity();
                        break;
                }
                // An interstitial can be shown only once, so a new request is made after each
                // close.
                requestNewInterstial();
            }
        });
    }

    private void requestNewInterstial() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
    }

    /**
     * Puts the captured frame into Utils.imageHolder before starting AddTextAndStickerActivity,
     * which is how the result reaches that screen.
     */
    private void loadImageCreateActivity() {
        Utils.imageHolder = getFrameBitmap();
        Intent intent = new Intent(this, AddTextAndStickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
