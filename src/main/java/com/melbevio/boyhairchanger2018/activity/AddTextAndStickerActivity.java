/*
 * Lets the user lay stickers and styled text over the image held in Utils.imageHolder, then saves
 * the composed frame as a JPEG. Stickers come from asset folders, and text is drawn by a styled
 * preview TextView into a bitmap; both become StickerView layers added to flSticker and kept in
 * mViews, with mCurrentView pointing at the layer in edit mode. Saving starts from the custom Save
 * action view: when an interstitial is loaded it is shown first and its close callback starts
 * SaveImage, otherwise SaveImage starts at once. SaveImage captures flMain, writes the file and
 * opens the share screen. The effects button also captures flMain, into Utils, before opening the
 * effects screen.
 */
package com.melbevio.boyhairchanger2018.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.adapter.FontPatternAdapter;
import com.melbevio.boyhairchanger2018.adapter.FontStyleAdapter;
import com.melbevio.boyhairchanger2018.adapter.StickerAdapter;
import com.melbevio.boyhairchanger2018.bitmapUtils.Utils;
import com.melbevio.boyhairchanger2018.newsticker.ClipSticker;
import com.melbevio.boyhairchanger2018.stickerview.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is itself the click listener for the sticker, text and effect buttons, for flMain,
 * and for the six category images in the sticker dialog; onClick tells them apart by view id.
 */
@SuppressLint("NewApi")
public class AddTextAndStickerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * imgEditStickerText shows the base image; ivSticker, ivText and imgEffect are the three
     * bottom buttons, and their labels get the Ubuntu typeface in init.
     */
    private ImageView imgEditStickerText, ivSticker, ivText;
    private TextView tvSticker, tvText, tvEffect;
    private ImageView imgEffect;
    /**
     * flSticker is the parent of every sticker and text layer, while flMain is the view whose
     * drawing cache is captured for saving and for the effects screen.
     */
    private FrameLayout flSticker;
    private FrameLayout flMain;
    private Toolbar toolbar;
    private AppCompatTextView tvSave;

    /**
     * Null until the first layer is added; afterwards it holds the layer last put into edit mode,
     * and taps on flMain or a save take it out of edit mode.
     */
    private StickerView mCurrentView;
    /**
     * Layers in the order they were added; onTop moves a layer to the end of this list, and delete
     * removes it from both this list and flSticker.
     */
    private ArrayList<View> mViews;

    private StickerAdapter stickerAdapter;
    private String[] stickerlist;

    private int stickerId;

    TextView tvMainText;
    private ImageView imgBack;
    private InterstitialAd interstitial;
    /**
     * Set to 101 by the Save action so that closing the interstitial knows it must start a save;
     * no other value is acted on.
     */
    private int id;
    final Context context = this;
    /**
     * Text last confirmed in the add-text panel; the color, font and pattern handlers pass it back
     * to addTextView so the preview is set again after each change.
     */
    private String text = "";
    TextView tvBtnTextDone, tvBtnPatternDone, tvBtnFontStyleDone, tvBtnBlurDone, tvTextFinalSave;
    /**
     * Shadow radius and offsets passed unchanged to addTextView by every caller in this class.
     */
    float dx = 0, dy = 0, radious = 0, angle = 0;
    EditText edtText;
    RadioGroup mRadioGroup;
    private ImageView imgAddText, imgBtnAddTextDone;
    RelativeLayout rlAllDrawText, rlTextSize, rlTextPattern, rlTextStyle, rlTextBlur;
    RelativeLayout rlAddText;
    LinearLayout llAddText, llTextColor, llTextPattern, llTextSize, llTextStyle, llTextBlur, llSeekBar;
    SeekBar skbTextSize;
    Typeface type;
    Typeface tf;
    /**
     * Asset paths picked by position in the font grid: tapping grid item i loads fonts[i], so the
     * FontStyleAdapter order must match this array.
     */
    String[] fonts = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF", "font7.ttf", "font8.ttf", "font9.ttf", "font10.TTF", "font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF", "font17.ttf", "font18.ttf", "font19.ttf", "font20.ttf", "font21.ttf"};
    /**
     * Full-size pattern drawables applied as a tiled shader; index i here pairs with
     * thumb_pattern[i] in the grid, so both arrays must keep the same length (11) and order.
     */
    int pattern[] = {R.drawable.plain, R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03, R.drawable.pattern_04, R.drawable.pattern_05, R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10};
    /**
     * Thumbnails shown in the pattern grid; tapping the third thumbnail (i = 2) tiles pattern[2],
     * which is pattern_02.
     */
    int[] thumb_pattern = {
            R.drawable.ic_panel_none,
            R.drawable.thumb_pattern_01,
            R.drawable.thumb_pattern_02,
            R.drawable.thumb_pattern_03,
            R.drawable.thumb_pattern_04,
            R.drawable.thumb_pattern_05,
            R.drawable.thumb_pattern_06,
            R.drawable.thumb_pattern_07,
            R.drawable.thumb_pattern_08,
            R.drawable.thumb_pattern_09,
            R.drawable.thumb_pattern_10,};
    GridView gvStickerList, gvTextPattern, gvFontstyle;
    ClipSticker clipSticker;
    private Dialog mDialog;
    /**
     * Used as the shadow color in addTextView, not as the glyph color; the glyph color is set
     * directly on tvMainText by the color picker.
     */
    private int textColor = Color.BLACK;
    /**
     * Last size picked on the seek bar, in sp: progress plus 30.
     */
    private int textSize = 0;
    /**
     * Static bitmaps and path shared with other screens: finalEditedImage is the last flMain
     * capture, txtBitmap the last rendered text layer, and urlForShareImage the path of the last
     * saved JPEG.
     */
    public static Bitmap finalEditedImage;
    /**
     * Scratch bitmap and canvas for loadBitmapFromView; each call replaces them.
     */
    private static Bitmap viewBitmap;
    private static Canvas viewCanvas;
    public static Bitmap txtBitmap;
    public static String urlForShareImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_text_and_sticker);

        // loadAd needs only the inflated layout, so it may run before the other setup steps.
        loadAd();
        // bindView must come before init and addListner, since both dereference the views it looks
        // up.
        bindView();
        init();
        addListner();
    }

    private void bindView() {
        imgEditStickerText = findViewById(R.id.imgEditStickerText);
        ivSticker = findViewById(R.id.ivSticker);
        ivText = findViewById(R.id.ivText);
        tvSticker = findViewById(R.id.tvSticker);
        tvText = findViewById(R.id.tvText);
        imgEffect = findViewById(R.id.ivEffect);
        flSticker = findViewById(R.id.flSticker);
        flMain = findViewById(R.id.flMain);
        toolbar = findViewById(R.id.toolbar);
        tvEffect = findViewById(R.id.tvEffect);
    }

    private void init() {

        tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
        mViews = new ArrayList<>();
        tvSticker.setTypeface(tf);
        tvText.setTypeface(tf);
        tvEffect.setTypeface(tf);
        // The base picture comes from the shared holder filled by earlier screens.
        imgEditStickerText.setImageBitmap(Utils.imageHolder);

        toolbar.setTitle(getResources().getString(R.string.add_text_amp_sticker));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // setTitle above puts the title TextView among the toolbar's children, so this loop, which
        // gives every TextView child the Ubuntu typeface, must run after it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(tf);
            }
        }

        // Making the toolbar the action bar routes the menu and the navigation icon to
        // onCreateOptionsMenu and onOptionsItemSelected.
        setSupportActionBar(toolbar);
    }

    private void addListner() {
        ivSticker.setOnClickListener(this);
        ivText.setOnClickListener(this);
        imgEffect.setOnClickListener(this);
        flMain.setOnClickListener(this);
    }

    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // The interstitial is requested at start-up so that it may be loaded by the time the user
        // taps Save.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest1);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Only a close that follows the Save action (id 101) starts a save; the current
                // layer leaves edit mode first so the capture shows it in that state.
                switch (id) {
                    case 101:
                        if (mCurrentView != null)
                            mCurrentView.setInEdit(false);
                        new SaveImage().execute();
                        break;
                }
                // A fresh request is made after every close so that a later save can show an ad
                // again.
                requestNewInterstial();
            }
        });
    }

    private void requestNewInterstial() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at once; layers not yet saved are dropped along with it.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_text_sticker, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        // Save uses a custom action view, so its taps reach the listener set below and not
        // onOptionsItemSelected.
        tvSave = (AppCompatTextView) MenuItemCompat.getActionView(item);
        tvSave.setText(getString(R.string.save));
        tvSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvSave.setGravity(Gravity.CENTER);
        tvSave.setPadding(0, 0, 50, 0);
        tvSave.setTextColor(ContextCompat.getColor(this, R.color.black));
        tvSave.setTypeface(tf);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded ad the save is deferred to onAdClosed; without one the same two
                // steps run at once.
                id = 101;
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    if (mCurrentView != null)
                        mCurrentView.setInEdit(false);
                    new SaveImage().execute();
                }
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's navigation icon (android.R.id.home) is acted on; true is returned for
        // every item, marking it handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A tap on the frame outside any layer takes the current layer out of edit mode.
            case R.id.flMain:
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
                break;

            case R.id.ivSticker: {
                showStickerDialog();
            }
            break;

            case R.id.ivText: {
                addText();
            }
            break;

            case R.id.ivEffect:
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
                // Utils.temp acts as a once-only guard: the first trip to effects captures flMain
                // into imageHolder and bmpAddText (getMainFrameBitmap sets temp), and later trips
                // reuse that capture until SaveImage resets the flag.
                if (!Utils.temp) {
                    Utils.imageHolder = getMainFrameBitmap();
                    Utils.bmpAddText = Utils.imageHolder;
                }
                {
                    Intent intent = new Intent(context, EffectsActivity.class);
                    startActivity(intent);
                }
                break;

            // The six category images exist only in the sticker dialog; MySticker rebinds
            // gvStickerList, which showStickerDialog has set by the time these clicks arrive.
            case R.id.imgC1:
                MySticker("animalstickers");
                break;

            case R.id.imgC2:
                MySticker("monsterstickers");
                break;

            case R.id.imgC3:
                MySticker("lovestickers");
                break;

            case R.id.imgC4:
                MySticker("weddingstickers");
                break;

            case R.id.imgC5:
                MySticker("mixstickers");
                break;

            case R.id.imgC6:
                MySticker("partystickers");
                break;
        }
    }

    /**
     * Wraps the rendered text bitmap in a StickerView layer that fills flSticker, keeps it in
     * mViews and makes it the layer in edit mode.
     */
    private void addTextStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is set here because every layer goes through setCurrentEdit when it
                // is added.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // With layers [A, B, C], onTop on A gives [B, C, A]; a layer already last returns
                // early.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }

                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        // The new layer takes edit mode from the previous one.
        setCurrentEdit(stickerView);
    }

    private void setCurrentEdit(StickerView stickerView) {
        // The null check covers the first layer, when no layer has edit mode yet.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Builds and shows the full-screen text editor dialog; the fields bound here are replaced on
     * every call. Text flows from edtText to the tvMainText preview when the add-text done button
     * is tapped; the color, font, pattern, size and blur rows then restyle the preview's paint,
     * and the final save button renders the preview into a bitmap that becomes a new layer.
     */
    protected void addText() {

        mDialog = new Dialog(this, R.style.AppTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Pan mode moves the dialog so the focused edit field stays above the soft keyboard.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mDialog.setContentView(R.layout.dialog_text);
        TextView tvNavText = mDialog.findViewById(R.id.tvNavText);
        tvNavText.setTypeface(tf);
        tvMainText = mDialog.findViewById(R.id.tvMainText);
        tvMainText.setTextColor(getResources().getColor(R.color.black));
        mRadioGroup = mDialog.findViewById(R.id.rg);
        // This check runs before the change listener is attached below, so no blur handler fires
        // for the default.
        mRadioGroup.check(R.id.rbNone);
        imgAddText = mDialog.findViewById(R.id.imgAddText);
        imgAddText.setImageResource(R.drawable.btn_add_text);
        tvBtnTextDone = mDialog.findViewById(R.id.tvBtnTextDone);
        tvBtnBlurDone = mDialog.findViewById(R.id.tvBtnBlurDone);
        tvBtnPatternDone = mDialog.findViewById(R.id.tvBtnPatternDone);
        tvBtnFontStyleDone = mDialog.findViewById(R.id.tvBtnFontStyleDone);
        imgBtnAddTextDone = mDialog.findViewById(R.id.imgBtnAddTextDone);

        rlAllDrawText = mDialog.findViewById(R.id.rlAllDrawText);
        rlTextSize = mDialog.findViewById(R.id.rlTextSize);
        rlTextBlur = mDialog.findViewById(R.id.rlTextBlur);
        rlTextPattern = mDialog.findViewById(R.id.rlTextPattern);
        rlTextStyle = mDialog.findViewById(R.id.rlTextStyle);
        rlAddText = mDialog.findViewById(R.id.rlAddText);
        llAddText = mDialog.findViewById(R.id.llAddText);
        llTextSize = mDialog.findViewById(R.id.llTextSize);
        llTextColor = mDialog.findViewById(R.id.llTextColor);
        llTextPattern = mDialog.findViewById(R.id.llTextPattern);
        llTextStyle = mDialog.findViewById(R.id.llTextStyle);
        llTextBlur = mDialog.findViewById(R.id.llTextBlur);
        imgBack = mDialog.findViewById(R.id.imgBack);
        tvTextFinalSave = mDialog.findViewById(R.id.tvSaveText);
        skbTextSize = mDialog.findViewById(R.id.skbTextSize);
        gvTextPattern = mDialog.findViewById(R.id.gvTextPattern);
        gvFontstyle = mDialog.findViewById(R.id.gvFontstyle);
        edtText = mDialog.findViewById(R.id.edtText);


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        tvBtnTextDone.setTypeface(tf);

        llAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input panel opens only when it is hidden; it is prefilled with the current
                // preview text, and every styling panel is closed so only one panel shows.
                if (rlAddText.getVisibility() == View.GONE) {
                    // Starting the second animation replaces the first on the view, so push_up_in
                    // is the one that plays.
                    Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                    rlAddText.startAnimation(pushDownOut);
                    Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                    rlAddText.startAnimation(pushDownIn);
                    rlAddText.setVisibility(View.VISIBLE);
                    edtText.setText(tvMainText.getText());
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);
                }
            }
        });

        // On the preview, a double tap is consumed and other touches are passed on.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });

        tvMainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event))
                    return true;
                return false;
            }
        });

        // Each panel's done button only hides its own panel; the style it chose stays on the
        // preview.
        tvBtnTextDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                rlTextSize.startAnimation(pushDownIn);
                Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                rlTextSize.startAnimation(pushDownOut);
                rlTextSize.setVisibility(View.GONE);
            }
        });

        tvBtnPatternDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                rlTextPattern.startAnimation(pushDownIn);
                Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                rlTextPattern.startAnimation(pushDownOut);
                rlTextPattern.setVisibility(View.GONE);
            }
        });

        tvBtnFontStyleDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                rlTextStyle.startAnimation(pushDownIn);
                Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                rlTextStyle.startAnimation(pushDownOut);
                rlTextStyle.setVisibility(View.GONE);
            }
        });

        tvBtnBlurDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                rlTextBlur.startAnimation(pushDownIn);
                Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                rlTextBlur.startAnimation(pushDownOut);
                rlTextBlur.setVisibility(View.GONE);
            }
        });

        // An empty input shows a toast and changes nothing; otherwise the text goes to the preview
        // and the input panel closes.
        imgBtnAddTextDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tvBtnTextDone is passed only to supply the window token for hiding the keyboard.
                closeInput(tvBtnTextDone);
                if (edtText.getText().toString().equals("")) {
                    Toast.makeText(context, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    text = edtText.getText().toString();
                    addTextView(text, radious, dx, dy);
                    rlAddText.setVisibility(View.GONE);
                    Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                    rlAddText.startAnimation(pushDownIn);
                    Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                    rlAddText.startAnimation(pushDownOut);
                }
                // The input is cleared in both branches; reopening the panel fills it again from
                // the preview.
                edtText.setText("");
            }
        });

        llTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every styling row requires preview text and a closed input panel; otherwise it
                // shows a toast instead.
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    ColorPickerDialogBuilder
                            .with(context, R.style.AppAlertDialog)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.colorPrimary))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {
                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    // The shader is cleared because a paint shader takes over from
                                    // the paint color, so a chosen pattern would hide the new
                                    // color.
                                    tvMainText.getPaint().setShader(null);
                                    tvMainText.setTextColor(selectedColor);
                                    addTextView(text, radious, dx, dy);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .build()
                            .show();
                }
                // These hides run whether or not the picker opened, so the picker is never shown
                // over another panel.
                rlTextBlur.setVisibility(View.GONE);
                rlTextSize.setVisibility(View.GONE);
                rlTextStyle.setVisibility(View.GONE);
                rlTextPattern.setVisibility(View.GONE);
            }
        });

        llTextStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    // The row toggles its panel: it opens when hidden and closes when shown, while
                    // the other panels are hidden either way.
                    if (rlTextStyle.getVisibility() == View.GONE) {
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextStyle.startAnimation(pushDownOut);
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextStyle.startAnimation(pushDownIn);
                        rlTextStyle.setVisibility(View.VISIBLE);
                    } else {
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextStyle.startAnimation(pushDownIn);
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextStyle.startAnimation(pushDownOut);
                        rlTextStyle.setVisibility(View.GONE);
                    }
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    // The adapter and the item listener are set again on each open of the row.
                    gvFontstyle.setAdapter(new FontStyleAdapter(AddTextAndStickerActivity.this, fonts));
                    gvFontstyle
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> adapterView, View view,
                                        int i, long l) {
                                    // fonts[i] is loaded from the asset root; the new typeface
                                    // goes on the preview, and addTextView sets the stored text
                                    // again.
                                    type = Typeface.createFromAsset(getAssets(), fonts[i]);
                                    tvMainText.setTypeface(type);
                                    addTextView(text, radious, dx, dy);
                                }
                            });
                }
            }
        });

        llTextPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextPattern.getVisibility() == View.GONE) {
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextPattern.startAnimation(pushDownOut);
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextPattern.startAnimation(pushDownIn);
                        rlTextPattern.setVisibility(View.VISIBLE);
                    } else {
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextPattern.startAnimation(pushDownIn);
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextPattern.startAnimation(pushDownOut);
                        rlTextPattern.setVisibility(View.GONE);
                    }
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);
                    gvTextPattern.setAdapter(new FontPatternAdapter(AddTextAndStickerActivity.this, thumb_pattern));
                    gvTextPattern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView,
                                                View view, int i, long l) {
                            // Tapping thumbnail i decodes pattern[i] and tiles it across the
                            // glyphs in both directions; position 0 applies the plain drawable.
                            tvMainText
                                    .getPaint()
                                    .setShader(
                                            new BitmapShader(BitmapFactory
                                                    .decodeResource(getResources(),
                                                            pattern[i]),
                                                    Shader.TileMode.REPEAT,
                                                    Shader.TileMode.REPEAT));
                            addTextView(text, radious, dx, dy);
                        }
                    });
                }
            }
        });

        llTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextSize.getVisibility() == View.GONE) {
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextSize.startAnimation(pushDownOut);
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextSize.startAnimation(pushDownIn);
                        rlTextSize.setVisibility(View.VISIBLE);
                    } else {
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextSize.startAnimation(pushDownIn);
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextSize.startAnimation(pushDownOut);
                        rlTextSize.setVisibility(View.GONE);
                    }
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);
                }
            }
        });

        llTextBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvMainText.getText().toString().equalsIgnoreCase("") || rlAddText.getVisibility() != View.GONE) {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    if (rlTextBlur.getVisibility() == View.GONE) {
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextBlur.startAnimation(pushDownOut);
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextBlur.startAnimation(pushDownIn);
                        rlTextBlur.setVisibility(View.VISIBLE);
                    } else {
                        Animation pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                        rlTextBlur.startAnimation(pushDownIn);
                        Animation pushDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                        rlTextBlur.startAnimation(pushDownOut);
                        rlTextBlur.setVisibility(View.GONE);
                    }
                    rlTextSize.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);
                }
            }
        });

        // None clears the mask filter; each other choice applies the matching BlurMaskFilter style
        // through applyBlurMaskFilter.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbNone) {
                    // Blur mask filters are drawn only in software, so the preview is moved to a
                    // software layer in every branch.
                    tvMainText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    tvMainText.getPaint().setMaskFilter(null);
                }
                if (i == R.id.rbInner) {
                    applyBlurMaskFilter(tvMainText, BlurMaskFilter.Blur.INNER);
                }
                if (i == R.id.rbNormal) {
                    applyBlurMaskFilter(tvMainText, BlurMaskFilter.Blur.NORMAL);
                }
                if (i == R.id.rbOuter) {
                    applyBlurMaskFilter(tvMainText, BlurMaskFilter.Blur.OUTER);
                }
                if (i == R.id.rbSolid) {
                    applyBlurMaskFilter(tvMainText, BlurMaskFilter.Blur.SOLID);
                }
            }
        });

        // Progress is set before the listener is attached, so no callback fires and textSize stays
        // 0 until the user moves the bar.
        skbTextSize.setProgress(10);
        skbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The size runs from 30 sp upward: progress 25 gives 55, passed to setTextSize in
                // sp.
                textSize = i + 30;
                tvMainText.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The drawing cache must be enabled for buildDrawingCache to give the preview's bitmap on
        // final save.
        tvMainText.setDrawingCacheEnabled(true);

        tvTextFinalSave.setTypeface(tf);
        tvTextFinalSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs preview text; an empty preview only shows a toast.
                if (tvMainText.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {
                    // The preview's cached bitmap is wrapped in an unattached ImageView, drawn
                    // into a new ARGB bitmap by loadBitmapFromView, then trimmed to its visible
                    // pixels so the layer bounds fit the text.
                    ImageView img = new ImageView(getApplicationContext());
                    tvMainText.buildDrawingCache();
                    img.setImageBitmap(tvMainText.getDrawingCache());
                    img.setVisibility(View.GONE);
                    txtBitmap = AddTextAndStickerActivity.loadBitmapFromView(img);
                    txtBitmap = CropBitmapTransparency(txtBitmap);
                    addTextStickerView(txtBitmap);
                    mDialog.dismiss();
                }
            }
        });

        // Back on the dialog dismisses it only on key release that was not cancelled, and reports
        // the key as handled in that case alone.
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    mDialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Sets the preview text and its shadow; the shadow always uses textColor, whatever color the
     * glyphs have.
     */
    private void addTextView(String srt, float radious, float dx, float dy) {
        tvMainText.setText(srt);
        tvMainText.setShadowLayer(radious, dx, dy, textColor);
    }

    /**
     * Needs a view attached to a window, since the window token is read when the delayed hide
     * runs.
     */
    public static void closeInput(final View caller) {
        caller.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // The hide runs 100 ms after the call on the caller's thread and uses the caller's
                // window token.
                imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * The blur radius scales with the current text size in pixels: at 60 px the radius is 6 px.
     */
    private void applyBlurMaskFilter(TextView tvMain, BlurMaskFilter.Blur style) {
        float radius = tvMain.getTextSize() / 10;
        BlurMaskFilter filter = new BlurMaskFilter(radius, style);
        tvMain.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tvMain.getPaint().setMaskFilter(filter);
    }

    // Trims fully transparent borders; returns null when no pixel is visible.
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        // The bounds start past opposite edges (min at the size, max at -1), so the first visible
        // pixel tightens all four.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;

        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // The top byte of the ARGB pixel is its alpha; any pixel above 0 counts as
                // visible.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // With no visible pixel the max bounds stay below the min bounds, which is the null case.
        if ((maxX < minX) || (maxY < minY)) {
            return null;
        }
        // The +1 makes both ends inclusive: visible pixels at x 10..89 and y 5..34 of a 100x40
        // bitmap give an 80x30 crop starting at (10, 5).
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap, also kept in the static viewBitmap.
     */
    public static Bitmap loadBitmapFromView(View v) {
        // A view never measured, such as the unattached ImageView from the text dialog, is
        // measured, laid out at the origin at its measured size, then drawn.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(viewCanvas);
            return viewBitmap;
        }

        // A measured view is drawn at its current width and height.
        viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        viewCanvas = new Canvas(viewBitmap);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(viewCanvas);
        return viewBitmap;
    }

    @SuppressLint("NewApi")
    private Bitmap getMainFrameBitmap() {
        Utils.temp = true;
        Log.d("tag1", "Temp : " + Utils.temp);
        flMain.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(flMain.getDrawingCache());
        flMain.setDrawingCacheEnabled(false);
        finalEditedImage = bitmap;
        return bitmap;
    }

    /**
     * gvStickerList is bound before MySticker runs, since MySticker sets its adapter; the dialog
     * opens on the animal category, and the category images reload the grid through the activity's
     * onClick.
     */
    public void showStickerDialog() {

        final Dialog dial = new Dialog(this);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dial.setContentView(R.layout.dialog_sticker);
        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dial.setCanceledOnTouchOutside(true);
        ImageView imgC1 = dial.findViewById(R.id.imgC1);
        ImageView imgC2 = dial.findViewById(R.id.imgC2);
        ImageView imgC3 = dial.findViewById(R.id.imgC3);
        ImageView imgC4 = dial.findViewById(R.id.imgC4);
        ImageView imgC5 = dial.findViewById(R.id.imgC5);
        ImageView imgC6 = dial.findViewById(R.id.imgC6);
        gvStickerList = dial.findViewById(R.id.gvStickerList);
        MySticker("animalstickers");

        imgC1.setOnClickListener(this);
        imgC2.setOnClickListener(this);
        imgC3.setOnClickListener(this);
        imgC4.setOnClickListener(this);
        imgC5.setOnClickListener(this);
        imgC6.setOnClickListener(this);

        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapter);
        gvStickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the stickerlist of the category shown at tap time.
                stickerId = i;
                addStickerView(stickerId);
                dial.dismiss();
            }
        });
        dial.show();
    }

    /**
     * Lists the files in an asset folder and prefixes each with the folder so entries can be
     * opened directly: "a.png" in "lovestickers" becomes "lovestickers/a.png". If listing fails,
     * stickerlist stays null.
     */
    public void MySticker(String folderName) {
        stickerlist = null;
        try {
            stickerlist = getAssets().list(folderName);
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = folderName + "/" + stickerlist[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapter);
    }

    /**
     * Decodes the chosen asset into a StickerView layer with the same delete, edit and
     * bring-to-top handling as text layers.
     */
    private void addStickerView(final int id) {

        Bitmap bit = null;

        try {
            InputStream stream = getAssets().open(stickerlist[id]);
            bit = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bit);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }

                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }


    /**
     * Captures the frame, writes it as a JPEG under the app folder, has it scanned as an image,
     * then opens the share screen; a non-cancelable progress dialog covers the write.
     */
    public class SaveImage extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mProgressDialog;
        // Set only once the JPEG is wholly written; onPostExecute opens the share screen only then.
        private boolean saved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(AddTextAndStickerActivity.this, R.style.AppAlertDialog);
            mProgressDialog.setMessage("Saving image");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {

            // Capture runs first, before the flags below are reset.
            Bitmap bitmap = getMainFrameBitmap();

            // Both flags are reset after the capture, which sets Utils.temp, so that the next trip
            // to effects captures the frame again.
            Utils.tempEffect = false;
            Utils.temp = false;


            // The folder path is Utils.appFolder with the app name appended directly.
            String root = Utils.appFolder;
            File myDir = new File(root + getResources().getString(R.string.app_name));

            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            // File names carry the time to the second; two saves in the same second share a name,
            // and the older file is deleted before the new one is written.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
            Date date = new Date();
            String date1 = dateFormat.format(date);

            File file = new File(myDir, getResources().getString(R.string.app_name) + "_" + date1 + ".jpg");
            // The share path is set before writing; a failed write keeps the user on this screen.
            urlForShareImage = file.toString();
            String fileSavedPath = file.getAbsolutePath();
            if (file.exists())
                file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // The frame is stored as JPEG at quality 80. compress answers false when the
                    // stream fails, as on a full disk.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out))
                        throw new IOException("JPEG not written: " + file);
                    out.flush();
                } finally {
                    out.close();
                }

                // Scanning the saved path with the JPEG type makes the new file appear in media
                // queries.
                MediaScannerConnection.scanFile(
                        AddTextAndStickerActivity.this,
                        new String[]{fileSavedPath},
                        new String[]{"image/jpeg"},
                        null);
                saved = true;

            } catch (Exception e) {
                e.printStackTrace();
                // No broken file is left in the creations folder.
                file.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A failure while dismissing is logged and does not stop the steps below.
                mProgressDialog.dismiss();
                mProgressDialog = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // On a failed write the edited frame stays, so the user can save it again.
            if (!saved) {
                Toast.makeText(context, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
                return;
            }
            // After a successful save the share screen opens and this screen closes.
            startActivity(new Intent(getApplicationContext(), ShareImageActivity.class));
            finish();
        }
    }
}
