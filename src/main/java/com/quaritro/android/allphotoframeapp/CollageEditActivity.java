/*
 * Builds a two-photo collage: the user picks two images, which come back cropped from another
 * screen and are shown in two movable image views inside a square container together with a frame
 * image and a sticker layer for text and picture stickers. Frame lists for the category and the
 * sticker catalogue come either from the network or from JSON cached in preferences. Choosing a
 * GIF frame also downloads the GIF and decodes it into a list of frame bitmaps. On done, the
 * square container is snapshotted: with a static frame the one snapshot is written to private
 * storage and the filter screen is opened, while with a GIF frame each decoded frame is put into
 * the frame view in turn, snapshotted, and the snapshots are encoded into a GIF file that the
 * preview screen opens. The fields isGIFIMAGE, imgList and bitmaps carry state from frame
 * selection through download to saving, so a GIF frame's download must have finished before its
 * collage is saved.
 */
package com.quaritro.android.allphotoframeapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.quaritro.android.allphotoframeapp.adaptor.CollageFrameAdaptor;
import com.quaritro.android.allphotoframeapp.adaptor.ColorPickerAdapter;
import com.quaritro.android.allphotoframeapp.adaptor.FontAdaptor;
import com.quaritro.android.allphotoframeapp.adaptor.QuoteListAdaptor;
import com.quaritro.android.allphotoframeapp.adaptor.StickersAdaptor;
import com.quaritro.android.allphotoframeapp.adaptor.StickersCatAdaptor;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.base.BaseActivity;
import com.quaritro.android.allphotoframeapp.collageviews.MultiTouchListener;
import com.quaritro.android.allphotoframeapp.giflib.GifDecoder;
import com.quaritro.android.allphotoframeapp.request.CollagegetFrameResponse;
import com.quaritro.android.allphotoframeapp.request.StickerCatResponse;
import com.quaritro.android.allphotoframeapp.sqlite.DatabaseAccess;
import com.quaritro.android.allphotoframeapp.util.Config;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.DisplayUtil;
import com.quaritro.android.allphotoframeapp.util.MyInterface;
import com.quaritro.android.allphotoframeapp.util.SquareImageView;
import com.quaritro.android.allphotoframeapp.util.Utils;
import com.squareup.picasso.Picasso;
import com.waynejo.androidndkgif.GifEncoder;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the image picker's two callbacks, one receiving the chosen image Uris and one loading
 * the picker's thumbnails.
 */
public class CollageEditActivity extends BaseActivity implements BSImagePicker.OnMultiImageSelectedListener, BSImagePicker.ImageLoaderDelegate {
    /**
     * Index into the colorArr resource array for the bar colours, and passed on to the filter and
     * preview screens; it defaults to 0 when the extra is missing and must lie inside that array.
     */
    int cat_number;

    TextView txt_title;
    ImageView image1, image2;
    /**
     * Sent as the category parameter of the frame request and used to build the cache key
     * "collage_" plus this id, so each category caches its own frame list.
     */
    String cat_id;
    LinearLayout gallery_relative;
    RelativeLayout app_bar;
    LinearLayout relative_sticker;
    ImageView back_txt, txt_done;
    LinearLayout text_layout;
    LinearLayout frame_layout;
    LinearLayout sticker_layout;
    RelativeLayout relative_image;
    StickerView sticker_view;
    TextView gallTv,textTv,frameTv,stickrTV;
    SquareImageView frame_image;
    /**
     * Set as soon as a frame is tapped in the frame picker; saveCollage uses it to choose the GIF
     * or static save path, and it is forwarded as an extra to the next screen.
     */
    boolean isGIFIMAGE;
    CollageFrameAdaptor frameAda;
    /**
     * Decoded GIF frames; DownloadTask replaces the whole list when a download yields at least one
     * frame, and saveCollage makes one snapshot per entry.
     */
    public ArrayList<Bitmap> imgList = new ArrayList<>();
    List<CollagegetFrameResponse.CollegeFrameList> frameList = new ArrayList<>();
    List<CollagegetFrameResponse.CollegeGifList> gifList = new ArrayList<>();
    DatabaseAccess databaseAccess;
    /**
     * Quotes read from the local database in onCreate and listed by textListPopup.
     */
    List<String> statusArr;
    /**
     * Output GIF written by SaveImageTask; set to null when the file cannot be opened, which
     * onPostExecute reads as failure.
     */
    File file;
    /**
     * Snapshots built on the main thread in saveCollage and read by SaveImageTask on its worker
     * thread; the list is fully built before the task starts.
     */
    ArrayList<Bitmap> bitmaps;
    static final String TAG = "sticker_newactivity";

    /**
     * Colour of the next text sticker, where -1 means none was picked; -1 is also the packed ARGB
     * value of opaque white, so a sticker added without picking a colour is drawn white.
     */
    private int colorCodeTextView = -1;
    /**
     * Last font chosen in any text popup; it carries over to later stickers and stays null until a
     * font is picked.
     */
    private Typeface tmpTypeface;
    /**
     * Positions match the font adapter's positions, so the adapter's click position indexes
     * straight into this list.
     */
    ArrayList<Typeface> fontStyleArr = new ArrayList<>();
    private ArrayList<Integer> colorPickerColors;
    /**
     * Sticker categories filled by setData from the cached response; openstickerPopup refuses to
     * open while it is empty.
     */
    List<StickerCatResponse.CategoryWiseStickerList> catList = new ArrayList<>();
    static {
        // Loads the native library once, when the class is initialised and before onCreate runs;
        // if loading fails, the class cannot be used.
        System.loadLibrary("NativeImageProcessor");
    }


    /**
     * Wires up the views, ads, fonts, colour palette and sticker icons, then starts loading frame
     * and sticker data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView.
        DisplayUtil.hidestatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collagedit_main);
        isGIFIMAGE = false;
        statusArr = new ArrayList<>();
        // The database is opened and the quotes are read once per creation; statusArr is replaced
        // by the returned list.
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        statusArr = databaseAccess.getQuotes();
        // The colour array is indexed with cat_number below, so a cat_number outside the array's
        // range would throw.
        int[] colorArr = getResources().getIntArray(R.array.colorArr);
        cat_number = getIntent().getIntExtra("cat_number", 0);
        // Without this extra cat_id is null, and the cache key becomes "collage_null".
        cat_id = getIntent().getStringExtra("cat_id");
        gallery_relative = findViewById(R.id.gallery_relative);
        text_layout = findViewById(R.id.text_layout);
        frame_layout = findViewById(R.id.frame_layout);
        sticker_layout = findViewById(R.id.sticker_layout);
        back_txt = findViewById(R.id.back_txt);
        txt_done = findViewById(R.id.txt_done);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        txt_title = findViewById(R.id.txt_title);
        relative_image = findViewById(R.id.relative_image);
        sticker_view = findViewById(R.id.sticker_view);
        frame_image = findViewById(R.id.frame_image);
        gallTv = findViewById(R.id.gallTv);
        textTv = findViewById(R.id.textTv);
        frameTv = findViewById(R.id.frameTv);
        stickrTV = findViewById(R.id.stickrTV);
        app_bar = findViewById(R.id.app_bar);
        relative_sticker = findViewById(R.id.relative_sticker);
        LinearLayout adViewLayout = findViewById(R.id.adViewLayout);
        // Display Banner ads
        AdView adView = new AdView(getActivity());
        // Banner ad whose unit id comes from the shared preferences held by the base class.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(pref.getString(Config.ADMOBBANNERID));
        adView.loadAd(new AdRequest.Builder().build());
        adViewLayout.addView(adView);
        txt_title.setTypeface(getSensationBold());
        gallTv.setTypeface(getSensationLight());
        textTv.setTypeface(getSensationLight());
        frameTv.setTypeface(getSensationLight());
        stickrTV.setTypeface(getSensationLight());
        app_bar.setBackgroundColor(colorArr[cat_number]);
        relative_sticker.setBackgroundColor(colorArr[cat_number]);
        // Width and height are both set to the display width, which makes the collage area square;
        // a 1080 px wide screen gives a 1080 x 1080 container and snapshot.
        relative_image.getLayoutParams().width = DisplayUtil.getDisplayWidthPixels(this);
        relative_image.getLayoutParams().height = DisplayUtil.getDisplayWidthPixels(this);
        //populate font style
        fontStyleArr.add(getSensationLight());
        // Together with the light typeface added just before, these asset fonts make a 34-entry
        // list, positions 0 to 33.
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font1.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font2.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font3.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font4.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font5.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font6.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font7.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font8.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font9.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font10.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font11.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font12.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font13.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font14.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font15.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font16.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font17.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font18.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font19.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font20.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font21.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font22.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font23.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font24.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font25.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font26.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font27.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font28.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font29.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font30.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font31.otf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font32.ttf"));
        fontStyleArr.add(Typeface.createFromAsset(getAssets(), "fonts/font33.otf"));
        //populate color pallete
        colorPickerColors = new ArrayList<>();
        // Twelve palette colours in this order, passed to the colour row of the text popup.
        colorPickerColors.add(getResources().getColor(R.color.black));
        colorPickerColors.add(getResources().getColor(R.color.blue_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.brown_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.green_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.orange_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.red_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.red_orange_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.sky_blue_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.violet_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.white));
        colorPickerColors.add(getResources().getColor(R.color.yellow_color_picker));
        colorPickerColors.add(getResources().getColor(R.color.yellow_green_color_picker));
        // Three sticker handles are set up: delete at the top left, zoom at the bottom right and
        // flip at the top right.
        Drawable deleteDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(deleteDrawable, BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        Drawable zoomDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp);
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(zoomDrawable, BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        Drawable flipDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp);
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(flipDrawable, BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        sticker_view.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        sticker_view.setLocked(false);
        sticker_view.setConstrained(true);
        // The listener mostly logs; only a click on a text sticker changes anything.
        sticker_view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // A clicked text sticker is passed to replace and the view redrawn; other sticker
                // types only log.
                if (sticker instanceof TextSticker) {
                    sticker_view.replace(sticker);
                    sticker_view.invalidate();
                }
                Log.d(TAG, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }
        });
        gallery_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly two images must be chosen, since the minimum and maximum counts are both
                // 2; the result arrives in onMultiImageSelected.
                new BSImagePicker.Builder("com.yourdomain.yourpackage.fileprovider")
                        .isMultiSelect()
                        .setMinimumMultiSelectCount(2)
                        .setMaximumMultiSelectCount(2)
                        .setMultiSelectBarBgColor(android.R.color.white)
                        .setMultiSelectTextColor(R.color.primary_text)
                        .setMultiSelectDoneTextColor(R.color.colorAccent)
                        .setOverSelectTextColor(R.color.error_text)
                        .disableOverSelectionMessage()
                        .build()
                        .show(getSupportFragmentManager(), "picker");
            }
        });
        text_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text popup opens prefilled with the app name and the last colour used.
                openAddTextPopupWindow(getResources().getString(R.string.app_name), colorCodeTextView);
            }
        });
        frame_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFrameWindow();
            }
        });
        sticker_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openstickerPopup();
            }
        });
        if (back_txt != null) {
            back_txt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Done saves only when both photo views already hold a drawable.
        if (txt_done != null) {
            txt_done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both photos must be placed before saving.
                    if (image1.getDrawable() != null && image2.getDrawable() != null) {
                        saveCollage();
                    } else {
                        Toast.makeText(CollageEditActivity.this, "Please select 2 images from gallery to processed further", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // Each photo gets its own touch listener, so the two can be moved independently.
        image1.setOnTouchListener(new MultiTouchListener());
        image2.setOnTouchListener(new MultiTouchListener());
        // Frame data is requested before sticker data; either call may go to the network and
        // finish later.
        getFrameData();
        setData();
    }

    /**
     * A GIF frame exports an animated file built from one snapshot per decoded frame, and a static
     * frame exports one PNG for the filter screen.
     */
    void saveCollage() {
        // The sticker view is locked in both branches before any snapshot is taken.
        if (isGIFIMAGE) {
            sticker_view.setLocked(true);
            bitmaps = new ArrayList<>();
            // Each decoded frame is shown in the frame view and the container is snapshotted at
            // once, on the main thread; ten GIF frames give ten snapshots of the container's size.
            for (int i = 0; i < imgList.size(); i++) {
                frame_image.setImageBitmap(imgList.get(i));
                Bitmap bitmap = getfinalBitmap();
                bitmaps.add(bitmap);
            }
            // The encoder task reads the bitmaps field filled by the loop above.
            new SaveImageTask().execute();
        } else {
            sticker_view.setLocked(true);
            new SaveTask().execute();
        }
    }

    /**
     * Shows a full-screen popup with a text field, a colour row, a font row and a quote list
     * button; Done adds a text sticker using the current colour field and the last picked font.
     */
    private void openAddTextPopupWindow(String text, int colorCode) {
        // Stored first so that Done uses this colour unless another one is picked in the popup.
        colorCodeTextView = colorCode;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_text_popup_window, null);
        final EditText addTextEditText = popupView.findViewById(R.id.add_text_edit_text);
        TextView addTextDoneTextView = popupView.findViewById(R.id.add_text_done_tv);
        ImageView lineImg = popupView.findViewById(R.id.line_img);
        // set style for custom create text
        RecyclerView addTextColorPickerRecyclerView = popupView.findViewById(R.id.add_text_color_picker_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorPickerColors);
        // A colour pick recolours the field as a preview and becomes the colour of the sticker.
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                addTextEditText.setTextColor(colorCode);
                colorCodeTextView = colorCode;
            }
        });

        addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);

        RecyclerView addTextFontPickerRecyclerView = popupView.findViewById(R.id.add_text_font_picker_recycler_view);
        // A font pick changes the field's typeface and is remembered in tmpTypeface for this and
        // later stickers.
        FontAdaptor fontPickerAdapter = new FontAdaptor(this, fontStyleArr, new FontAdaptor.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                addTextEditText.setTypeface(fontStyleArr.get(pos));
                tmpTypeface = fontStyleArr.get(pos);
            }
        });
        addTextFontPickerRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        addTextFontPickerRecyclerView.setHasFixedSize(true);
        addTextFontPickerRecyclerView.setAdapter(fontPickerAdapter);
        // With empty text nothing is prefilled; a -1 colour code shows the white colour resource.
        if (!text.isEmpty()) {
            addTextEditText.setText(text);
            addTextEditText.setTextColor(colorCode == -1 ? getResources().getColor(R.color.white) : colorCode);
        }
        final PopupWindow pop = new PopupWindow(this);
        pop.setContentView(popupView);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        // some other visual settings
        pop.setBackgroundDrawable(new BitmapDrawable());

        pop.showAtLocation(popupView, Gravity.TOP, 0, 0);

        // addText ignores empty text, so Done with an empty field only hides the keyboard and
        // closes the popup.
        addTextDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(addTextEditText.getText().toString(), colorCodeTextView, tmpTypeface);
                // The keyboard is hidden with the Done view's window token before the popup that
                // owns that view is dismissed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                pop.dismiss();
            }
        });

        lineImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen quote replaces the text in this popup's field; the quote list opens
                // as a second popup on top.
                MyInterface myInterface = new MyInterface() {
                    @Override
                    public void onSuccess(String quote) {
                        addTextEditText.setText(quote);
                    }
                };
                textListPopup( myInterface);
            }
        });
    }

    /**
     * Shows statusArr in a full-screen list; tapping a quote hands it back through MyInterface and
     * closes only this list, leaving the text popup open.
     */
    private void textListPopup(MyInterface myInterface) {
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.list_of_status_layout,null);
        final RecyclerView quoteListRv = popupView.findViewById(R.id.quoteListRv);
        ImageView backImg = popupView.findViewById(R.id.back_txt);
        TextView txTitle = popupView.findViewById(R.id.txt_title);
        txTitle.setTypeface(getSensationBold());
        PopupWindow pop = new PopupWindow(this);
        pop.setContentView(popupView);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(popupView,Gravity.TOP,0,0);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });

        // The item click delivers the quote first and then dismisses the list.
        QuoteListAdaptor quoteListAdaptor = new QuoteListAdaptor(this, new QuoteListAdaptor.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(String quotes) {
                myInterface.onSuccess(quotes);
                pop.dismiss();
            }
        });
        quoteListRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        quoteListRv.setHasFixedSize(true);
        quoteListRv.setAdapter(quoteListAdaptor);
        // Quotes are handed to the adapter after it is attached to the list.
        quoteListAdaptor.addAll(statusArr);

    }

    /**
     * Builds a centred text sticker from the given text, colour and typeface and adds it to the
     * sticker view; empty text adds nothing.
     */
    private void addText(String text, int colorCode, Typeface typeface) {
        if (!text.isEmpty()) {
            TextSticker textSticker = new TextSticker(this);
            textSticker.setText(text);
            textSticker.setTextColor(colorCode);
            textSticker.setTypeface(typeface);
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            // Called after the text, colour, typeface and alignment are set, so it works on the
            // final values.
            textSticker.resizeText();
            sticker_view.addSticker(textSticker);
        }
    }

    /**
     * Chooses between the network and the cached sticker JSON by how many minutes have passed
     * since the last successful fetch, and fills catList from the cache.
     */
    private void setData() {
        long lastst = Utils.getPref(this,Constants.STICKER_TIME_DIFF_KEY, 0L);
        // With no stored time the last fetch is taken as now, so the difference is 0 and the cache
        // is tried; an empty cache then leads to a fetch.
        if (lastst <= 0) {
            lastst = Utils.convertMillToMinutes(System.currentTimeMillis());
        }
        long currentst = Utils.convertMillToMinutes(System.currentTimeMillis());
        // For example, a fetch stored at minute 5000 and a current minute of 5000 plus the limit
        // plus 1 exceeds the limit and forces a refetch.
        long diff = currentst - lastst;

        if (diff != 0 && diff > Constants.STICKER_TIME_DIFF_MIN) {
            getAllStickers();
        } else {
            String res = Utils.getPref(this, Constants.selectedStickerResponse, "");
            // The literal string "null" is treated the same as a missing cache.
            if (!res.equalsIgnoreCase("null") && !Utils.nullSafe(res).isEmpty()) {
                StickerCatResponse stickerCatResponse = new Gson().fromJson(res, StickerCatResponse.class);
                // An empty category list only shows a toast, and catList keeps its previous
                // content.
                if (stickerCatResponse.getCategoryWiseStickerList().size() > 0) {
                    catList = stickerCatResponse.getCategoryWiseStickerList();
                } else {
                    Toast.makeText(this, "Please Try Again", Toast.LENGTH_LONG).show();
                }
            } else {
                // No usable cache, so the catalogue is fetched.
                getAllStickers();
            }
        }
    }

    /**
     * Fetches the sticker catalogue; on success it caches the JSON and the minute stamp and calls
     * setData again.
     */
    private void getAllStickers() {
        Call<StickerCatResponse> call = requestAPI.getAllStcikers();
        call.enqueue(new Callback<StickerCatResponse>() {
            @Override
            public void onResponse(Call<StickerCatResponse> call, Response<StickerCatResponse> response) {
                // An error status has no body; it is not cached, so setData does not ask again.
                if (response.body() == null) {
                    Log.e("getallstickererror", "" + response.code());
                    return;
                }
                // The body is cached as JSON under the same key that setData reads.
                Utils.setPref(CollageEditActivity.this,Constants.selectedStickerResponse, new Gson().toJson(response.body()));
                Utils.setPref(CollageEditActivity.this,Constants.STICKER_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                // The stamp was just written, so this setData sees a difference of 0, takes the
                // cache branch and fills catList without another request.
                setData();
            }

            // Network failure only logs; catList stays as it was and the sticker button shows its
            // toast while it is empty.
            @Override
            public void onFailure(Call<StickerCatResponse> call, Throwable t) {
                Log.e("getallstickererror", "" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Opens a full-screen sticker picker with a category row and a sticker grid; picking a sticker
     * shows an interstitial and then adds the sticker image to the sticker view.
     */
    private void openstickerPopup() {
        // Without any categories only a toast is shown.
        if (catList.size() > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.show_stiker_layout, null);
            PopupWindow pop = new PopupWindow(this);
            pop.setContentView(popupView);
            pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            pop.setFocusable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.showAtLocation(popupView, Gravity.TOP, 0, 0);
            RecyclerView sticker_Rv = popupView.findViewById(R.id.sticker_Rv);
            RecyclerView stickerCatRv = popupView.findViewById(R.id.stickerCatRv);
            ImageView back_txt = popupView.findViewById(R.id.back_txt);
            TextView txt_title = popupView.findViewById(R.id.txt_title);
            txt_title.setTypeface(getSensationBold());
            StickersAdaptor stickersAdaptor = new StickersAdaptor(this, new StickersAdaptor.OnClickListerner() {
                @Override
                public void onItemClick(String resId) {
                    // The sticker is loaded only after the ad's close callback fires.
                    InterstrialUtils.getSharedInstance().showInterstrialAd(getApplicationContext(), false, new InterstrialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            // Glide loads the sticker URL as a bitmap and adds it as a drawable
                            // sticker when it is ready.
                            Glide.with(CollageEditActivity.this)
                                    .asBitmap()
                                    .load(resId)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            sticker_view.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), resource)));
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                            // The popup closes as soon as the load starts, so the sticker appears
                            // later, when the bitmap arrives.
                            pop.dismiss();
                        }
                    });

                }
            });
            // A horizontal grid with 4 spans lays the stickers out in 4 rows that scroll sideways.
            GridLayoutManager manager = new GridLayoutManager(this, 4, RecyclerView.HORIZONTAL, false);
            sticker_Rv.setLayoutManager(manager);
            sticker_Rv.setAdapter(stickersAdaptor);

            stickerCatRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // Tapping a category passes that category's stickers to the grid adapter.
            StickersCatAdaptor stickersCatAdaptor = new StickersCatAdaptor(this, new StickersCatAdaptor.OnClickListerner() {
                @Override
                public void onItemClick(List<StickerCatResponse.CategoryWiseStickerList.StickerList> stickerList) {
                    stickersAdaptor.addAll(stickerList);
                }
            });
            stickerCatRv.setAdapter(stickersCatAdaptor);

            stickersCatAdaptor.addAll(catList);
            // The first category's stickers are shown initially; index 0 exists because the list
            // was checked to be non-empty.
            stickersAdaptor.addAll(catList.get(0).getStickerList());
            back_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pop.dismiss();

                }
            });
        }else {
            Toast.makeText(this, "Stickers not found", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens a connection to the URL, decodes the response stream into a bitmap and wraps it in a
     * drawable; it blocks, and Android forbids network access on the main thread, so it belongs on
     * a worker thread; I/O errors propagate to the caller.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        return new BitmapDrawable(BitmapFactory.decodeStream(input));
    }
    /**
     * Fills frameList and gifList and shows a starting frame, either from a network request or
     * from the JSON cached for this category.
     */
    void getFrameData() {
        // The flag forces a single network load and is cleared before the request, so later
        // openings use the cache.
        if (Utils.getPref(CollageEditActivity.this, Constants.loadcollageframes, false)) {
            Utils.setPref(getActivity(),Constants.loadcollageframes, false);
            getFramList();
        } else {
            // Cached frames are stored per category under "collage_" plus cat_id.
            String res = Utils.getPref(this, "collage_" + cat_id, "");
            if (!res.equalsIgnoreCase("null") && !Utils.nullSafe(res).isEmpty()) {
                CollagegetFrameResponse frameResponse = new Gson().fromJson(res, CollagegetFrameResponse.class);
                frameList.clear();
                // This local list shadows the field; the field is reached through this and gets
                // the shuffled entries.
                List<CollagegetFrameResponse.CollegeFrameList> frameList = frameResponse.getCollegeFrameList();
                // Shuffling makes the frame order in the picker different on each load.
                Collections.shuffle(frameList);
                this.frameList.addAll(frameList);
                gifList.clear();
                List<CollagegetFrameResponse.CollegeGifList> gifList = frameResponse.getCollegeGifList();
                Collections.shuffle(gifList);
                this.gifList.addAll(gifList);
                showDialog();
                // The progress dialog closes whether the starting frame loads or fails.
                Picasso.with(this).load(frameResponse.getCollegeFrameList().get(0).getCollegeFrameProfile())
                        .into(frame_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                dismissDialog();
                            }

                            @Override
                            public void onError() {
                                dismissDialog();
                            }
                        });
            } else {
                getFramList();
            }
        }
    }

    /**
     * Requests this category's frames and GIFs, shows the first frame, and caches the response for
     * getFrameData.
     */
    private void getFramList() {
        // The dialog is shown before the call and dismissed in every callback path.
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("Colloege_Category_Id", cat_id);
        Call<CollagegetFrameResponse> call = requestAPI.getCollageAllFrames(map);
        call.enqueue(new Callback<CollagegetFrameResponse>() {
            @Override
            public void onResponse(Call<CollagegetFrameResponse> call, Response<CollagegetFrameResponse> response) {
                // Closed here, then shown again below for the frame image load.
                dismissDialog();
                // An error status or an empty frame list has no starting frame, and is not cached.
                if (response.body() == null || response.body().getCollegeFrameList().isEmpty()) {
                    Log.e("getallframeeeeeerror", "" + response.code());
                    return;
                }
                // A non-empty frame list is ensured above, so get(0) below has an element to read.
                frameList.clear();
                List<CollagegetFrameResponse.CollegeFrameList> frameListt = response.body().getCollegeFrameList();
                Collections.shuffle(frameListt);
                frameList.addAll(frameListt);
                gifList.clear();
                List<CollagegetFrameResponse.CollegeGifList> gifListt = response.body().getCollegeGifList();
                Collections.shuffle(gifListt);
                gifList.addAll(gifListt);
                showDialog();
                Picasso.with(CollageEditActivity.this).load(response.body().getCollegeFrameList().get(0).getCollegeFrameProfile())
                        .into(frame_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                dismissDialog();
                            }

                            @Override
                            public void onError() {
                                dismissDialog();
                            }
                        });
                // The cache is written only for a response that passed the checks, after the image
                // load has started.
                Utils.setPref(CollageEditActivity.this,"collage_" + cat_id, new Gson().toJson(response.body()));
            }

            // On failure the lists keep their previous content and the frame view its previous
            // image.
            @Override
            public void onFailure(Call<CollagegetFrameResponse> call, Throwable t) {
                dismissDialog();
                Log.e("getallframeeeeeerror", "" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Opens a frame picker with a 2-column grid and tabs for static frames and GIFs; tapping a
     * frame shows an interstitial and then loads that frame into the frame view.
     */
    private void openFrameWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.add_framelayout, null);
        TextView txt_title = popupView.findViewById(R.id.txt_title);
        TextView normalTv = popupView.findViewById(R.id.normalTv);
        TextView gifTV = popupView.findViewById(R.id.gifTV);
        txt_title.setTypeface(getSensationBold());
        normalTv.setTypeface(getSensationBold());
        gifTV.setTypeface(getSensationBold());
        RecyclerView frame_Rv = popupView.findViewById(R.id.frame_Rv);
        ImageView back_txt = popupView.findViewById(R.id.back_txt);
        ImageView txt_done = popupView.findViewById(R.id.txt_done);

        PopupWindow pop = new PopupWindow(this);
        pop.setContentView(popupView);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        // some other visual settings
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(popupView, Gravity.TOP, 0, 0);

        // The adapter is recreated on every opening and kept in frameAda.
        frameAda = new CollageFrameAdaptor(this, new CollageFrameAdaptor.OnItemClickListener() {
            @Override
            public void onItemClick(String resId, boolean isGif) {
                // The GIF flag changes as soon as a frame is tapped, before the ad callback runs.
                isGIFIMAGE = isGif;
                InterstrialUtils.getSharedInstance().showInterstrialAd(getApplicationContext(), false, new InterstrialUtils.AdCloseListener() {

                    @Override
                    public void onAdClosed() {
                        // A GIF frame is shown animated and is also downloaded separately so its
                        // frames can be decoded for saving.
                        if (isGif) {
                            Glide.with(CollageEditActivity.this)
                                    .asGif()
                                    .load(resId)
                                    .into(frame_image);
                            // The animated display and the decoded frames come from two separate
                            // loads of the same URL.
                            new DownloadTask(resId).execute();
                            pop.dismiss();
                        } else {
                            // A static frame keeps the popup open until Picasso reports success or
                            // error.
                            showDialog();
                            Picasso.with(CollageEditActivity.this).load(resId).into(frame_image, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    dismissDialog();
                                    pop.dismiss();
                                }

                                @Override
                                public void onError() {
                                    dismissDialog();
                                    pop.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        });
        // Two columns; the static frame list is shown first.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        frame_Rv.setHasFixedSize(true);
        frame_Rv.setDrawingCacheEnabled(true);
        frame_Rv.setLayoutManager(manager);
        frame_Rv.setAdapter(frameAda);
        frameAda.addAllFrames(frameList);

        // The tabs pass a different list to the same adapter.
        normalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameAda.addAllFrames(frameList);

            }
        });
        gifTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameAda.addAllGifs(gifList);

            }
        });
        back_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
    }

    /**
     * Returns a copy of everything drawn inside the square container, including both photos, the
     * frame and the sticker layer, using the view's drawing cache.
     */
    private Bitmap getfinalBitmap() {
        // The cache is built from the view's current drawing, so a frame bitmap set just before is
        // part of the snapshot.
        relative_image.setDrawingCacheEnabled(true);
        relative_image.buildDrawingCache();
        Bitmap whole = relative_image.getDrawingCache();
        // The copy is made before the cache is destroyed, so the returned bitmap stays usable
        // after destroyDrawingCache.
        Bitmap bitmap = Bitmap.createBitmap(whole, 0, 0, whole.getWidth(), whole.getHeight());
        relative_image.destroyDrawingCache();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Writes the snapshot as PNG to the app-private file "filterimg" and opens the filter screen
     * with that file name instead of the bitmap itself.
     */
    private void gotofilter(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output; the whole encoded
        // image is held in memory before it is written.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        FileOutputStream fo;
        try {
            // MODE_PRIVATE overwrites the previous "filterimg" on each save.
            fo = openFileOutput("filterimg", Context.MODE_PRIVATE);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            dismissDialog();
            Toast.makeText(this, "Image could not be saved!", Toast.LENGTH_LONG).show();
            return;
        }
        // On a write error the method returns above after a toast, so the filter screen opens only
        // for a written file.
        dismissDialog();
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("isGIFIMAGE", isGIFIMAGE);
        // The filter screen receives the file name, which must match the name written above.
        intent.putExtra("CapturedFile", "filterimg");
        intent.putExtra("cat_number", cat_number);
        startActivity(intent);

    }

    /**
     * Forwards the picker's Uris to the crop screen; the tag is not used.
     */
    @Override
    public void onMultiImageSelected(List<Uri> uriList, String tag) {
        openCropImages(uriList);

    }

    /**
     * Lets the picker show its thumbnails through Glide.
     */
    @Override
    public void loadImage(File imageFile, ImageView ivImage) {
        Glide.with(this).load(imageFile).into(ivImage);
    }

    /**
     * Turns the Uris into strings for a string-list extra and starts the crop screen with request
     * code 1, which onActivityResult checks.
     */
    public void openCropImages(List<Uri> uriList) {
        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i < uriList.size(); i++) {
            urlList.add(uriList.get(i).toString());
        }
        Intent intent = new Intent(CollageEditActivity.this, MultipleCropActiivty.class);
        intent.putExtra("imgCount", uriList.size());
        intent.putStringArrayListExtra("imgArr", urlList);
        startActivityForResult(intent, 1);
    }

    /**
     * Receives the crop result; the cropped bitmaps come through the static Constants.bitmapArray
     * rather than the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from openCropImages is handled; other codes are passed to super
        // only.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // loadImages reads indexes 0 and 1 of this list.
                if (Constants.bitmapArray != null && Constants.bitmapArray.size() > 0) {
                    loadImages(Constants.bitmapArray);
                } else {
                    Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Puts the first cropped bitmap into image1 and the second into image2 through Glide.
     */
    private void loadImages(ArrayList<Bitmap> bitmapArray) {
        Glide.with(this).load(bitmapArray.get(0)).into(image1);
        Glide.with(this).load(bitmapArray.get(1)).into(image2);

    }
    /**
     * Encodes the snapshots in bitmaps into a GIF under an app-named folder in external storage,
     * then opens the preview screen once an interstitial closes.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until the preview starts or the failure toast is shown.
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // mkdirs creates the folder on first use; its result is not checked.
            final File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    getResources().getString(R.string.app_name));
            dir.mkdirs();
            // Named by the current time to the second with the pattern yyyyMMdd_HHmmss, so two
            // saves within one second share a name.
            String fileName =
                    new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".gif";
            file = new File(dir, fileName);
            GifEncoder gifEncoder = new GifEncoder();
            try {
                // The GIF takes the size of the first snapshot; all snapshots come from the same
                // container, so they share that size.
                gifEncoder.init(bitmaps.get(0).getWidth(), bitmaps.get(0).getHeight(),
                        file.getPath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
                for (int i = 0; i < bitmaps.size(); i++) {
                    // Every snapshot becomes one frame, with 100 passed as its delay.
                    gifEncoder.encodeFrame(bitmaps.get(i), 100);
                }
                gifEncoder.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Only FileNotFoundException is caught, and it leaves file null for onPostExecute.
                file = null;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A GIF that could not be written opens no preview.
            if (file == null) {
                dismissDialog();
                Toast.makeText(CollageEditActivity.this, "Image could not be saved!", Toast.LENGTH_LONG).show();
                return;
            }
            // The authority string must match the file provider declared for the app, or
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(CollageEditActivity.this,
                    "com.quaritro.android.allphotoframeapp.provider", file);
            InterstrialUtils.getSharedInstance().showInterstrialAd(CollageEditActivity.this.getApplicationContext(), false, new InterstrialUtils.AdCloseListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(CollageEditActivity.this, PreviewActivity.class);
                    intent.putExtra("isGif", isGIFIMAGE);
                    intent.putExtra("previewBitmap", photoURI);
                    intent.putExtra("cat_number", cat_number);
                    // The read grant lets the preview screen open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Downloads the GIF at the given URL, decodes it into one bitmap per frame, and stores the
     * result in imgList or closes the screen if no frame comes out.
     */
    private class DownloadTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

        /**
         * URL of the GIF frame chosen in the frame picker.
         */
        private final String mUrl;

        public DownloadTask(String url) {
            mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        /**
         * Runs on a worker thread: the whole file is read into memory by getByteData and then
         * decoded.
         */
        @Override
        protected ArrayList<Bitmap> doInBackground(Void... params) {
            ArrayList<Bitmap> arrBitmap = new ArrayList<>();
            // A malformed URL is only logged, and decoding goes on with whatever the decoder
            // holds.
            GifDecoder decoder = new GifDecoder();
            try {
                decoder.read(getByteData(new URL(mUrl)));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The loop runs once per frame count, calling advance before getNextFrame on each
            // pass.
            int n = decoder.getFrameCount();
            for (int i = 0; i < n; i++) {
                decoder.advance();

                // Each frame is copied with Bitmap.createBitmap before it is kept in the list.
                arrBitmap.add(Bitmap.createBitmap(decoder.getNextFrame()));
            }

            return arrBitmap;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            // An empty list closes the screen and shows a connection message; otherwise imgList is
            // replaced wholesale and the dialog closed.
            if (bitmaps.size() != 0) {
                imgList = bitmaps;
                dismissDialog();
            } else {
                CollageEditActivity.this.finish();
                Toast.makeText(CollageEditActivity.this, "Check your internet connection",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Reads the URL's whole content into a byte array in 4096-byte chunks, or returns null on any
     * I/O error.
     */
    private byte[] getByteData(URL url) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (InputStream is = url.openStream()) {
            byte[] chunk = new byte[4096];
            int bytesRead;
            // For example, a 10000-byte stream may arrive as reads of 4096, 4096 and 1808 bytes,
            // after which read returns -1 and the loop ends; the stream is closed by
            // try-with-resources.
            while ((bytesRead = is.read(chunk)) > 0) {
                os.write(chunk, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return os.toByteArray();
    }

    /**
     * Takes the snapshot on the main thread, after the progress dialog has been shown, and passes
     * it to gotofilter in onPostExecute.
     */
    private class SaveTask extends AsyncTask<Void, Void, Integer> {

        /**
         * The snapshot taken in onPreExecute on the main thread and used in onPostExecute.
         */
        private Bitmap finalbm;

        @Override
        protected void onPreExecute() {
            showDialog();
            super.onPreExecute();
            // The snapshot covers only the container view, so the dialog shown just before is not
            // part of it.
            finalbm = getfinalBitmap();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // gotofilter closes the dialog on both its success and failure paths.
            gotofilter(finalbm);
        }

        /**
         * No background work; the task only orders dialog, snapshot and navigation across
         * callbacks.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            return 0;
        }
    }

    /**
     * Back does not call super; what happens is left to showAdsOnBack from the base class, which
     * the back icon also reaches through onBackPressed.
     */
    @Override
    public void onBackPressed() {
        showAdsOnBack();
    }

}
