/*
 * Shows the cropped photo passed in through the static Utils.imageHolder, scaled to fit the editor
 * frame, and lets the user place picked stickers over it as ClipSticker views. It then flattens
 * the frame into a new bitmap and hands it to the next screen through Utils.imageHolder. onCreate
 * binds views, and init reads the source bitmap and asset lists. addListner then posts the
 * fit-to-frame resize 100 ms later, once layout has given flEditor a size. Sticker picks return
 * through onActivityResult into ClipSticker, which adds a child to flEditor. DisableAll walks
 * those children before a touch on the photo, a new sticker or a capture.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.gms.ads.InterstitialAd;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;
import com.melbevio.boyhairchanger2018.newsticker.ClipSticker;
import com.melbevio.boyhairchanger2018.stickers.SingleFingerView;
import com.melbevio.boyhairchanger2018.stickers.StickerGridActivity;
import com.melbevio.boyhairchanger2018.stickerview.StickerView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"deprecation"})
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HairStyleEdit extends TopParentActivity implements OnClickListener {
    public static final int RESULT_FROM_GALLERY = 2;
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_CATEGORY = 555;
    public static final int BACK_FROM_ACTIVITY = 98;
    public static final int FROM_CROWN_EDIT = 456;
    // The only request code this screen starts an activity with; onActivityResult also accepts
    // RESULT_FROM_CATEGORY and ignores the other codes.
    public static final int RESULT_FROM_STICKER = 4;
    public static final int RESULT_FROM_BACK_GRID = 7;
    public static int selectedPos;
    static String destPath = "";
    public static ArrayList<SingleFingerView> viewsList = new ArrayList<>();
    public static Bitmap selectedImg;
    public static Uri mImageSavedUri;
    DisplayMetrics Dm;
    AppCompatTextView tvNext;
    SingleFingerView sfv;
    Matrix matrix;
    StickerView mCurrentView;
    Bitmap croppedImage, croppedEditImage;
    int BitHeight, BitWidth;
    Animation Anim;
    int height, width;
    FrameLayout.LayoutParams params;
    FrameLayout flEditor;
    ZoomControls ZoomControls;
    File mFileTemp, mFileTemp2;
    String applicationName;
    String[] colorArr, StickerFolder;
    LinearLayout Include_LL_Seekbar;
    List<String> colorList, colorlist;
    Uri selectedImageUri;
    File mGalleryFolder;
    Uri mImageUri;
    // Raised before each added sticker and used as its view id, so the first sticker gets id 1;
    // DisableAll finds stickers again by these ids.
    private int counter;
    private InterstitialAd interstitial;
    int id;
    Toolbar toolbar_hair_edit;
    ImageView ivPhotoImages;
    TextView tvHairStyle;
    Button btnEditSticker;
    ClipSticker clipSticker;
    private ArrayList<View> mViews;

    public DisplayImageOptions options;
    ArrayList<FrameLayout> ivId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hair_edit);
        bindView();
        init();
        addListner();
    }



    // Calls disableAll on every sticker first, so the captured frame shows the stickers in that
    // state.
    protected void AddStickerActivity() {
        DisableAll();
        // The same static holder that init reads as its input, so the source photo is replaced
        // here by the composed frame.
        Utils.imageHolder = getFrameBitmap();
        Intent intent = new Intent(HairStyleEdit.this, AddTextAndStickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    // Needs Utils.imageHolder to hold a bitmap set by the previous screen; a null there stops the
    // screen at getWidth.
    private void init() {
        toolbar_hair_edit.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar_hair_edit);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
        TextView tvTextEditToolbar = findViewById(R.id.toolbar_edit_text);
        tvTextEditToolbar.setTypeface(tf);
        tvTextEditToolbar.setTextSize(20);
        tvTextEditToolbar.setGravity(Gravity.LEFT);
        tvHairStyle.setTypeface(tf);
        tvHairStyle.setTextSize(16);
        tvHairStyle.setGravity(Gravity.CENTER);

        params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.CENTER;
        Dm = new DisplayMetrics();
        height = Dm.heightPixels;
        width = Dm.widthPixels;
        mViews = new ArrayList<View>();
        /**
         * Getting Application name
         */
        applicationName = getResources().getString(R.string.app_name);
        // Fills Dm with the real display size; Dm is empty before this call.
        getWindowManager().getDefaultDisplay().getMetrics(Dm);
        String[] files = null;
        croppedImage = Utils.imageHolder;
        // The original size is kept because bitmapResize takes its aspect ratio from BitWidth and
        // BitHeight, not from the screen.
        BitWidth = croppedImage.getWidth();
        BitHeight = croppedImage.getHeight();
        croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth, BitHeight, false);
        // Gives a mutable ARGB_8888 copy, so later work never changes the bitmap still held in
        // Utils.imageHolder.
        croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
        /**
         * Reading all available colors and adding into ArrayList (colorList)
         */
        try {
            // Names of the entries in the "color" asset folder.
            files = getAssets().list("color");
        } catch (IOException e) {
            e.printStackTrace();
        }
        colorList = Arrays.asList(files);
        // The temp file goes to shared external storage when it is mounted, and to the app's
        // private files folder otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp.jpg");
        }
        try {
            // Sticker folder names from assets; onClick opens the grid for the first of them.
            StickerFolder = getAssets().list("stickers");
        } catch (IOException e) {
        }
    }

    private void bindView() {
        toolbar_hair_edit = findViewById(R.id.toolbar_hair_edit);
        flEditor = findViewById(R.id.flEditor);
        ivPhotoImages = findViewById(R.id.ivPhotoImage);
        tvHairStyle = findViewById(R.id.tvHairStyle);
        btnEditSticker = findViewById(R.id.btnEditSticker);
    }

    private void addListner() {
        // Touching the photo switches every sticker off; returning false lets the touch go on to
        // other handlers.
        ivPhotoImages.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                DisableAll();
                return false;
            }
        });

        // Delayed because flEditor has width and height 0 until layout, and createScaledBitmap
        // throws on a size of 0. The frame is then shrunk to the scaled bitmap, so stickers and
        // the capture cover only the photo area.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = bitmapResize();
                flEditor.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                ivPhotoImages.setImageBitmap(bitmap);
            }
        }, 100);
        btnEditSticker.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        // The picked sticker comes back with the RESULT_FROM_STICKER code.
        switch (v.getId()) {
            case R.id.btnEditSticker:
                Intent it = new Intent(this, StickerGridActivity.class);
                it.putExtra("folderName", StickerFolder[0]);
                startActivityForResult(it, RESULT_FROM_STICKER);
                break;
        }
    }


    /**
     * this function is used to get frame bitmap;
     */
    public Bitmap getFrameBitmap() {
        // Draws flEditor with its photo and sticker children into the drawing cache. createBitmap
        // copies that cache, so the result still holds once the cache is destroyed on the next
        // lines.
        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.setDrawingCacheEnabled(false);
        flEditor.destroyDrawingCache();
        return bm;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing. Both accepted codes add the returned sticker the same
        // way.
        if (resultCode != RESULT_OK) {
            return;
        } else {

            switch (requestCode) {
                case RESULT_FROM_STICKER:
                    ClipSticker(data);
                    break;
                case RESULT_FROM_CATEGORY:
                    ClipSticker(data);
                    break;

            }
        }
    }

    /**
     * *Clip Image Via Sticker Activity*
     */
    public void ClipSticker(Intent data) {
        // Configures the global image loader each time a sticker is added: a 50 MB disk cache
        // (52,428,800 bytes) with MD5 file names, and LIFO order so the newest request loads
        // first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

        // The "nam" extra holds the sticker path that the new ClipSticker is built from.
        String str = data.getStringExtra("nam");
        DisableAll();
        counter++;
        Log.d("tag1", "Path In Clip Sticker=>" + str);
        ClipSticker ca = new ClipSticker(HairStyleEdit.this, options, str);
        ca.adjustOpacity(255);
        // Each sticker gets a distinct positive id from counter. Adding it last places it on top
        // of the earlier stickers.
        ca.setId(counter);
        flEditor.addView(ca);
        ca.setOnClickListener(new ClipClick(ca));
    }

    // Each ClipSticker child is looked up again by its id, so this depends on the unique ids set
    // from counter.
    private void DisableAll() {
        for (int i = 0; i < flEditor.getChildCount(); i++) {
            if (flEditor.getChildAt(i) instanceof ClipSticker) {
                ((ClipSticker) findViewById(flEditor.getChildAt(i).getId())).disableAll();
            }
        }
    }

    // Tap handler bound to one sticker. It records that sticker as clipSticker, moves it to the
    // end of flEditor's child order so it draws above the others, then switches all stickers off.
    class ClipClick implements OnClickListener {
        final ClipSticker clip_val;

        ClipClick(ClipSticker clipArt) {
            clip_val = clipArt;
        }

        @Override
        public void onClick(View v) {
            clipSticker = clip_val;
            clip_val.bringToFront();
            DisableAll();
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(HairStyleEdit.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();

    }

    // Fits the photo inside flEditor while keeping its aspect ratio, with integer division that
    // truncates. A 2000x1500 photo in a 1080x1500 frame becomes 1080 wide and 1080*1500/2000 = 810
    // high. A 1000x900 photo in a 1080x900 frame first gives 1080x972, which is too tall, so it
    // becomes 900*1080/972 = 1000 by 900.
    public Bitmap bitmapResize() {
        int layoutwidth = flEditor.getWidth();
        int layoutheight = flEditor.getHeight();
        int newwidth, newheight, imagewidth, imageheight;
        imagewidth = BitWidth;
        imageheight = BitHeight;
        if (imagewidth >= imageheight) {
            newwidth = layoutwidth;
            newheight = (newwidth * imageheight) / imagewidth;
            if (newheight > layoutheight) {
                newwidth = (layoutheight * newwidth) / newheight;
                newheight = layoutheight;
            }
        } else {
            newheight = layoutheight;
            newwidth = (newheight * imagewidth) / imageheight;
            if (newwidth > layoutwidth) {
                newheight = (newheight * layoutwidth) / newwidth;
                newwidth = layoutwidth;
            }
        }
        return Bitmap.createScaledBitmap(croppedImage, newwidth, newheight, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow acts like the back key; super still runs afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main_edit, menu);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
        // "Next" is a custom text action view, sized to the toolbar's current height.
        tvNext = (AppCompatTextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_next));
        tvNext.setHeight(toolbar_hair_edit.getHeight());
        tvNext.setTypeface(tf);
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setText(getString(R.string.next));
        tvNext.setTextSize(20);
        tvNext.setTextColor(ContextCompat.getColor(this, R.color.black));
        tvNext.setPadding(6, 6, 30, 6);
        tvNext.setBackgroundResource(R.drawable.tv_selector_next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the pending action as 101. A loaded interstitial is shown instead;
                // otherwise the frame is captured and the next screen opens at once.
                id = 101;
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    AddStickerActivity();
                }
            }
        });

        return true;
    }

    @Override
    protected void onStop() {
        // Drops the keep-screen-on flag once the screen is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
