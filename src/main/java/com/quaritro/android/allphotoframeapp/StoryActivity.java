/*
 * Builds a photo story screen where the user picks one to four gallery photos, sends them through
 * a crop activity, and gets them back through the shared Constants.bitmapArray to tile inside
 * final_relative. A poster image loaded from the intent's halfImgURL sits alongside the photos.
 * Text and image stickers are layered on top through the StickerView. Sticker data is cached as
 * JSON in preferences and fetched again over Retrofit when stale or missing; the poster list is
 * read from a cached story response. Sharing to any app, sending to one app, and saving all pass a
 * storage permission check and then capture final_relative's drawing cache. shareImage locks the
 * sticker view for the capture, and onResume unlocks it again.
 */
package com.quaritro.android.allphotoframeapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.quaritro.android.allphotoframeapp.adaptor.ColorPickerAdapter;
import com.quaritro.android.allphotoframeapp.adaptor.StickersAdaptor;
import com.quaritro.android.allphotoframeapp.adaptor.StoryviewListAdaptar;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.base.BaseActivity;
import com.quaritro.android.allphotoframeapp.collageviews.MultiTouchListener;
import com.quaritro.android.allphotoframeapp.library.Helper;
import com.quaritro.android.allphotoframeapp.request.StickerCatResponse;
import com.quaritro.android.allphotoframeapp.request.StoryResponse;
import com.quaritro.android.allphotoframeapp.util.Config;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.DisplayUtil;
import com.quaritro.android.allphotoframeapp.util.Utils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the picker's result listener and its thumbnail loader, so the picker reports
 * selections and asks for thumbnails back into this activity.
 */
public class StoryActivity extends BaseActivity implements BSImagePicker.OnMultiImageSelectedListener,
        BSImagePicker.ImageLoaderDelegate {
    /**
     * Typefaces cycled by the text editor; index 0 is the font each editor session starts with, so
     * the order filled in onCreate matters.
     */
    ArrayList<Typeface> fontArr = new ArrayList<>();
    /**
     * Swatches handed to ColorPickerAdapter; the tapped value is applied to the text as an ARGB
     * int.
     */
    ArrayList<Integer> colorArr = new ArrayList<>();
    /**
     * Posters of the chosen category, with ad placeholder entries inserted by addData, shown by
     * viewStoryList.
     */
    List<StoryResponse.PosterList_> posterList = new ArrayList<>();
    /**
     * Stickers of the matching category taken from the cached response; openStickerView shuffles
     * this list in place.
     */
    List<StickerCatResponse.CategoryWiseStickerList.StickerList> stickerArr = new ArrayList<>();
    /**
     * Photo slots that setImagesLayout sizes, shows or hides by photo count; centerImg shows the
     * poster.
     */
    ImageView image1, image2, image3, image4, centerImg;
    RelativeLayout final_relative;
    FloatingActionButton list_fb;
    FloatingActionButton view_fab;
    /**
     * halfImgURL feeds the editor's poster and fullImgURL the full preview; picking a poster from
     * the list replaces both.
     */
    String fullImgURL = "", halfImgURL = "", catName = "";
    /**
     * Current font index into fontArr, reset to 0 each time openTextEdit runs.
     */
    int selectedPos = 0;
    /**
     * Last tapped text color. Because it is a field, it carries over into the next editor session.
     * The start value -1 is the int form of opaque white, 0xFFFFFFFF.
     */
    private int colorCodeTextView = -1;
    static final String TAG = "sticker_newactivity";
    StickerView sticker_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayUtil.hidestatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_main);
        LinearLayout backLayout, galleryLayout, editLayout, stickerLayout, uploadLayout;
        backLayout = findViewById(R.id.backLayout);
        galleryLayout = findViewById(R.id.galleryLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        editLayout = findViewById(R.id.editLayout);
        uploadLayout = findViewById(R.id.uploadLayout);
        list_fb = findViewById(R.id.list_fb);
        view_fab = findViewById(R.id.view_fab);
        final_relative = findViewById(R.id.final_relative);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        centerImg = findViewById(R.id.centerImg);
        sticker_view = findViewById(R.id.sticker_view);
        // These extras come from the starting intent; halfImgURL is loaded into the poster slot
        // straight away, with a placeholder until it arrives.
        fullImgURL = getIntent().getStringExtra("fullImgURL");
        halfImgURL = getIntent().getStringExtra("halfImgURL");
        catName = getIntent().getStringExtra("categoryname");
        Toast.makeText(this, "Please select images from gallery", Toast.LENGTH_LONG).show();
        Glide.with(this).load(halfImgURL).placeholder(R.drawable.storyplaceholder).into(centerImg);
        // Twelve swatch colors, in the order the picker row shows them.
        colorArr = new ArrayList<>();
        colorArr.add(getResources().getColor(R.color.black));
        colorArr.add(getResources().getColor(R.color.blue_color_picker));
        colorArr.add(getResources().getColor(R.color.brown_color_picker));
        colorArr.add(getResources().getColor(R.color.green_color_picker));
        colorArr.add(getResources().getColor(R.color.orange_color_picker));
        colorArr.add(getResources().getColor(R.color.red_color_picker));
        colorArr.add(getResources().getColor(R.color.red_orange_color_picker));
        colorArr.add(getResources().getColor(R.color.sky_blue_color_picker));
        colorArr.add(getResources().getColor(R.color.violet_color_picker));
        colorArr.add(getResources().getColor(R.color.white));
        colorArr.add(getResources().getColor(R.color.yellow_color_picker));
        colorArr.add(getResources().getColor(R.color.yellow_green_color_picker));
        // The base activity's bold face comes first, so the text editor starts with it; the 33
        // asset fonts follow, for 34 entries in all.
        fontArr.add(getSensationBold());
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font1.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font2.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font3.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font4.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font5.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font6.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font7.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font8.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font9.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font10.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font11.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font12.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font13.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font14.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font15.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font16.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font17.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font18.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font19.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font20.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font21.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font22.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font23.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font24.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font25.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font26.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font27.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font28.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font29.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font30.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font31.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font32.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(), "fonts/font33.otf"));
        // Each photo slot gets its own touch listener, so the photos can be moved and resized
        // independently.
        image1.setOnTouchListener(new MultiTouchListener());
        image2.setOnTouchListener(new MultiTouchListener());
        image3.setOnTouchListener(new MultiTouchListener());
        image4.setOnTouchListener(new MultiTouchListener());
        backLayout.setOnClickListener(v -> onBackPressed());
        // Multi-select picker limited to 1 to 4 photos, matching the four slots setImagesLayout
        // can fill; the picked URIs arrive in onMultiImageSelected.
        galleryLayout.setOnClickListener(v -> {
            new BSImagePicker.Builder("com.yourdomain.yourpackage.fileprovider")
                    .isMultiSelect()
                    .setMinimumMultiSelectCount(1)
                    .setMaximumMultiSelectCount(4)
                    .setMultiSelectBarBgColor(android.R.color.white)
                    .setMultiSelectTextColor(R.color.primary_text)
                    .setMultiSelectDoneTextColor(R.color.colorAccent)
                    .setOverSelectTextColor(R.color.error_text)
                    .disableOverSelectionMessage()
                    .build()
                    .show(getSupportFragmentManager(), "picker");
        });
        // Bottom bar actions: share dialog, sticker sheet, text editor, full preview and poster
        // list.
        uploadLayout.setOnClickListener(v -> finalDialoge());
        stickerLayout.setOnClickListener(v -> openStickerView());
        editLayout.setOnClickListener(v -> openTextEdit());
        view_fab.setOnClickListener(v -> openStoryView());
        list_fb.setOnClickListener(v -> viewStoryList());
        // Corner handles for the selected sticker: delete at top left, scale at bottom right,
        // horizontal flip at top right.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        sticker_view.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        // Unlocked so stickers can be edited; shareImage locks it before a capture and onResume
        // unlocks it.
        sticker_view.setLocked(false);
        // Constrained mode keeps dragged stickers within the view's bounds.
        sticker_view.setConstrained(true);
        sticker_view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

                // Only text stickers react to a click: the clicked sticker is passed to replace
                // and the view is redrawn; other sticker types just log.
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
        // Both loaders read cached JSON from preferences; addStickerDatca may also start a network
        // fetch that completes later.
        addData();
        addStickerDatca();
    }

    /**
     * Shows a full-screen popup for writing a text sticker. The font and color chosen there are
     * applied to the EditText as they change and are handed to addText when done is tapped.
     */
    public void openTextEdit() {
        selectedPos = 0;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.font_editor_sheet, null);
        EditText editText = customView.findViewById(R.id.add_text_edit_text);
        TextView doneTv = customView.findViewById(R.id.add_text_done_tv);
        TextView fontStyleTv = customView.findViewById(R.id.fontStyleTv);
        RecyclerView colorPickerRv = customView.findViewById(R.id.add_text_color_picker_recycler_view);
        colorPickerRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorPickerRv.setHasFixedSize(true);
        fontStyleTv.setTypeface(fontArr.get(selectedPos));
        editText.setTypeface(fontArr.get(selectedPos));
        fontStyleTv.setOnClickListener(view -> {
            // Wraps around: with 34 fonts, a tap at index 33 moves to 34, which is not below the
            // size, so the index goes back to 0.
            selectedPos++;
            if (selectedPos >= fontArr.size()) {
                selectedPos = 0;
            }
            fontStyleTv.setTypeface(fontArr.get(selectedPos));
            editText.setTypeface(fontArr.get(selectedPos));
        });
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorArr);
        colorPickerAdapter.setOnColorPickerClickListener(
                colorCode -> {
                    editText.setTextColor(colorCode);
                    colorCodeTextView = colorCode;
                });
        colorPickerRv.setAdapter(colorPickerAdapter);
        PopupWindow popupwindow = new PopupWindow(this);
        popupwindow.setContentView(customView);
        popupwindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupwindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the EditText inside the popup can take keyboard input.
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.showAtLocation(customView, Gravity.TOP, 0, 0);
        doneTv.setOnClickListener(v -> {
            // The color passed is the last tapped swatch, or the one left from an earlier session,
            // not read from the EditText; the typeface is whatever font cycling last set.
            addText(editText.getText().toString(), colorCodeTextView, editText.getTypeface());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the popup is dismissed so it does not stay up over the
            // activity.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            popupwindow.dismiss();
        });
    }

    /**
     * Empty text adds nothing. Otherwise resizeText fits the text size to the sticker before the
     * centered text is added to the view.
     */
    private void addText(String text, int colorCode, Typeface font) {
        if (!text.isEmpty()) {
            TextSticker textSticker = new TextSticker(this);
            textSticker.setText(text);
            textSticker.setTextColor(colorCode);
            textSticker.setTypeface(font);
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            textSticker.resizeText();
            sticker_view.addSticker(textSticker);
        }
    }

    /**
     * Uses the cached sticker response unless it is older than STICKER_TIME_DIFF_MIN minutes or is
     * missing; in either of those cases getAllStickers fetches it and calls back into this method.
     */
    private void addStickerDatca() {
        long savedLatestFetchedTime = Utils.getPref(StoryActivity.this, Constants.STICKER_TIME_DIFF_KEY, 0L);
        // No stored time is treated as fetched now, which gives a difference of 0, so the cache
        // branch runs; an empty cache there still triggers a fetch.
        if (savedLatestFetchedTime <= 0) {
            savedLatestFetchedTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        }
        // Minutes since the last fetch. For example, stored 1000 and now 1090 gives 90, which
        // refetches only if 90 exceeds STICKER_TIME_DIFF_MIN.
        long timeDiff = Utils.convertMillToMinutes(System.currentTimeMillis()) - savedLatestFetchedTime;
        if (timeDiff != 0 && timeDiff > Constants.STICKER_TIME_DIFF_MIN) {
            getAllStickers();
        } else {
            String res = Utils.getPref(StoryActivity.this, Constants.selectedStickerResponse, "");
            // The literal string "null" counts as no cache, as does a null or empty value.
            if (res.equalsIgnoreCase("null") || Utils.nullSafe(res).isEmpty()) {
                getAllStickers();
            } else {
                StickerCatResponse stickerCatResponse = new Gson().fromJson(res, StickerCatResponse.class);
                if (stickerCatResponse.getCategoryWiseStickerList().size() > 0) {
                    for (int i = 0; i < stickerCatResponse.getCategoryWiseStickerList().size(); i++) {
                        // The first category whose id equals "25", ignoring case, wins; if none
                        // matches, stickerArr keeps its previous contents.
                        if (stickerCatResponse.getCategoryWiseStickerList().get(i).getCategoryId().equalsIgnoreCase("25")) {
                            stickerArr.clear();
                            stickerArr.addAll(stickerCatResponse.getCategoryWiseStickerList().get(i).getStickerList());
                            break;
                        }
                    }

                } else {
                    Toast.makeText(this, "Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Fetches all sticker categories, then stores the JSON and the current minute before
     * re-entering addStickerDatca. The fresh timestamp gives a time difference of 0, so that
     * second call reads the stored cache instead of fetching again.
     */
    private void getAllStickers() {
        requestAPI.getAllStcikers().enqueue(new Callback<StickerCatResponse>() {

            @Override
            public void onResponse(Call<StickerCatResponse> call, Response<StickerCatResponse> response) {
                // An error status has no body; it is not cached, so addStickerDatca does not ask
                // again.
                if (response.body() == null) {
                    Log.e("getallstickererror", "" + response.code());
                    return;
                }
                Utils.setPref(StoryActivity.this, Constants.selectedStickerResponse, new Gson().toJson(response.body()));
                Utils.setPref(StoryActivity.this, Constants.STICKER_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                addStickerDatca();
            }

            @Override
            public void onFailure(Call<StickerCatResponse> call, Throwable t) {
                // A network failure is only logged; stickerArr stays as it was, and the sheet
                // shows nothing if it is empty.
                Log.e("getallstickererror", "" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Bottom sheet with a three-column grid of stickers. Choosing one first shows an interstitial;
     * only after the interstitial closes is the image loaded and added as a sticker.
     */
    private void openStickerView() {
        View layout = getLayoutInflater().inflate(R.layout.chooser_bottom_sheet, null);
        RecyclerView stickerRv = layout.findViewById(R.id.stickerRv);
        BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        sheetDialog.setContentView(layout);
        sheetDialog.show();
        StickersAdaptor adaptor = new StickersAdaptor(StoryActivity.this, new StickersAdaptor.OnClickListerner() {
            @Override
            public void onItemClick(String resId) {
                InterstrialUtils.getSharedInstance().showInterstrialAd(getApplicationContext(), false, new InterstrialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // Glide loads the sticker as a bitmap asynchronously while the sheet is
                        // dismissed right away, so the sticker appears after the sheet has gone.
                        Glide.with(StoryActivity.this)
                                .asBitmap()
                                .load(resId)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        sticker_view.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), resource)));
                                    }
                                });
                        sheetDialog.dismiss();

                    }
                });

            }
        });
        stickerRv.setLayoutManager(new GridLayoutManager(StoryActivity.this, 3, RecyclerView.VERTICAL, false));
        stickerRv.setAdapter(adaptor);
        if (stickerArr.size() > 0) {
            // The shuffle reorders the cached stickers in place, so each opening of the sheet
            // starts from the previous shuffled order.
            Collections.shuffle(stickerArr);
            adaptor.addAll(stickerArr);
        }

    }

    /**
     * Loads the posters for catName from the cached story response; with no cache, or no matching
     * category, posterList stays empty and the list popup shows nothing.
     */
    private void addData() {
        String res = Utils.getPref(getActivity(), Constants.selectedStoryResponse, "");
        if (!res.equalsIgnoreCase("null") && !Utils.nullSafe(res).isEmpty()) {
            StoryResponse response = new Gson().fromJson(res, StoryResponse.class);
            // An empty category name falls back to "Cute"; names are compared ignoring case, and
            // the first match is used.
            if (catName.isEmpty()) {
                catName = "Cute";
            }
            if (response.getPosterList().size() > 0) {
                for (int i = 0; i < response.getPosterList().size(); i++) {
                    if (response.getPosterList().get(i).getPosterCategoryName().equalsIgnoreCase(catName)) {
                        posterList.clear();
                        posterList.addAll(response.getPosterList().get(i).getPosterList());
                        break;
                    }
                }
            }
            if (posterList.size() > 0) {
                // every sixth slot is taken by an ad placeholder
                for (int i = 0; i < posterList.size(); i++) {
                    // posterList grows during this loop and its size is re-read on each pass, so
                    // ads land at the indices divisible by 6 in the final list. With 13 posters,
                    // an ad goes in at 6 (size 14), then at 12 (size 15), and the loop ends after
                    // index 14.
                    if (i > 0 && i % 6 == 0) {
                        // PosterList_ is an inner class, so the ad entry is created through an
                        // outer StoryResponse instance; only showAds is set on it.
                        StoryResponse.PosterList_ adItem = new StoryResponse().new PosterList_();
                        adItem.setShowAds(1);
                        posterList.add(i, adItem);
                    }

                }
            }
        }

    }

    /**
     * Full-screen popup listing posterList in a three-column staggered grid; picking a poster
     * swaps both URLs and reloads the editor's poster.
     */
    public void viewStoryList() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.openlist_view, null);
        RecyclerView listRv = customView.findViewById(R.id.listRv);
        PopupWindow popupwindow = new PopupWindow(this);
        popupwindow.setContentView(customView);
        popupwindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupwindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.showAtLocation(customView, Gravity.TOP, 0, 0);
        StoryviewListAdaptar adaptar = new StoryviewListAdaptar(StoryActivity.this, new StoryviewListAdaptar.OnClickListerner() {
            @Override
            public void onItemClick(String halfUrl, String fullUrl) {
                // The full URL is kept for openStoryView's preview, while the half URL is shown in
                // the editor.
                fullImgURL = fullUrl;
                halfImgURL = halfUrl;
                Glide.with(StoryActivity.this).load(halfImgURL).placeholder(R.drawable.storyplaceholder).into(centerImg);
                popupwindow.dismiss();
            }
        });

        listRv.setLayoutManager(new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL));
        listRv.setHasFixedSize(true);
        listRv.setNestedScrollingEnabled(false);
        listRv.setAdapter(adaptar);
        // The list handed to the adapter includes the ad placeholder entries that addData
        // inserted.
        adaptar.addAll(posterList);
    }

    /**
     * Full-screen preview of fullImgURL with a banner ad whose unit id comes from preferences; it
     * shows the poster alone, without the edited photos or stickers.
     */
    public void openStoryView() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.openstory_view, null);
        // This local ImageView belongs to the popup layout and hides the field of the same name.
        ImageView centerImg = customView.findViewById(R.id.centerImg);
        LinearLayout adViewLayout = customView.findViewById(R.id.adViewLayout);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(pref.getString(Config.ADMOBBANNERID));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adViewLayout.addView(adView);
        Glide.with(this).load(fullImgURL).placeholder(R.drawable.storyplaceholder).into(centerImg);
        PopupWindow popupwindow = new PopupWindow(this);
        popupwindow.setContentView(customView);
        popupwindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupwindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.showAtLocation(customView, Gravity.TOP, 0, 0);
    }

    /**
     * Converts the picked URIs to strings and starts the crop activity with request code 1, which
     * onActivityResult matches.
     */
    public void openCropImages(List<Uri> uriArray) {
        ArrayList<String> sampleImageArr = new ArrayList<>();
        for (int a = 0; a < uriArray.size(); a++) {
            sampleImageArr.add(uriArray.get(a).toString());
        }
        Intent cropActiivty = new Intent(this, MultipleCropActiivty.class);
        cropActiivty.putExtra("imgCount", uriArray.size());
        cropActiivty.putStringArrayListExtra("imgArr", sampleImageArr);
        startActivityForResult(cropActiivty, 1);
    }

    /**
     * The cropped bitmaps come back through the static Constants.bitmapArray rather than the
     * result intent, so an OK result with a null or empty array gets the same message as a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (Constants.bitmapArray != null && Constants.bitmapArray.size() > 0) {
                    setImagesLayout(Constants.bitmapArray);
                } else {
                    Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Lays out the photos inside final_relative from its measured size, so the container must
     * already have been laid out. For a 1080 by 1920 container: two photos get 1080 by 960 each,
     * with the second pushed down by a 960 top margin. Three photos put two 540 by 960 tiles side
     * by side above a 1080 by 960 tile. Four photos fill the 540 by 960 quadrants. Halving an odd
     * size drops a pixel through integer division.
     */
    private void setImagesLayout(ArrayList<Bitmap> bitmaps) {

        // One photo fills the story in image2, whose params an earlier three or four photos may
        // have changed. Sizes other than 1–4 leave the layout unchanged; the picker caps
        // selection at 4.
        if (bitmaps.size() == 1) {
            image2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            image2.setVisibility(View.VISIBLE);
            image1.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            Glide.with(this).load(bitmaps.get(0)).into(image2);
        } else if (bitmaps.size() == 2) {
            image1.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image3.setVisibility(View.GONE);
            // image2 is hidden here but keeps whatever layout params an earlier call gave it.
            image2.setVisibility(View.GONE);
            Glide.with(this).load(bitmaps.get(0)).into(image1);
            Glide.with(this).load(bitmaps.get(1)).into(image4);
            RelativeLayout.LayoutParams rel_img1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(),
                    final_relative.getMeasuredHeight() / 2);
            RelativeLayout.LayoutParams rel_img4 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(),
                    final_relative.getMeasuredHeight() / 2);
            rel_img4.setMargins(0, final_relative.getMeasuredHeight() / 2, 0, 0);
            image1.setLayoutParams(rel_img1);
            image4.setLayoutParams(rel_img4);

        } else if (bitmaps.size() == 3) {
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image3.setVisibility(View.GONE);
            Glide.with(this).load(bitmaps.get(0)).into(image1);
            Glide.with(this).load(bitmaps.get(1)).into(image2);
            Glide.with(this).load(bitmaps.get(2)).into(image4);
            RelativeLayout.LayoutParams rel_img1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2,
                    final_relative.getMeasuredHeight() / 2);
            RelativeLayout.LayoutParams rel_img2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2,
                    final_relative.getMeasuredHeight() / 2);
            RelativeLayout.LayoutParams rel_img4 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(),
                    final_relative.getMeasuredHeight() / 2);
            rel_img1.setMargins(0, 0, 0, 0);
            rel_img2.setMargins(final_relative.getMeasuredWidth() / 2, 0, 0, 0);
            rel_img4.setMargins(0, final_relative.getMeasuredHeight() / 2, 0, 0);
            image1.setLayoutParams(rel_img1);
            image2.setLayoutParams(rel_img2);
            image4.setLayoutParams(rel_img4);
        } else if (bitmaps.size() == 4) {
            // image3 is shown and placed only in the four-photo case; in all other cases it is
            // hidden.
            image1.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rel_img1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2,
                    final_relative.getMeasuredHeight() / 2);
            RelativeLayout.LayoutParams rel_img2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2,
                    final_relative.getMeasuredHeight() / 2);
            RelativeLayout.LayoutParams rel_img3 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2,
                    final_relative.getMeasuredHeight() / 2);
            RelativeLayout.LayoutParams rel_img4 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() / 2,
                    final_relative.getMeasuredHeight() / 2);
            rel_img1.setMargins(0, 0, 0, 0);
            rel_img2.setMargins(final_relative.getMeasuredWidth() / 2, 0, 0, 0);
            rel_img3.setMargins(0, final_relative.getMeasuredHeight() / 2, 0, 0);
            rel_img4.setMargins(final_relative.getMeasuredWidth() / 2, final_relative.getMeasuredHeight() / 2, 0, 0);
            Glide.with(this).load(bitmaps.get(0)).into(image1);
            Glide.with(this).load(bitmaps.get(1)).into(image2);
            Glide.with(this).load(bitmaps.get(2)).into(image3);
            Glide.with(this).load(bitmaps.get(3)).into(image4);
            image1.setLayoutParams(rel_img1);
            image2.setLayoutParams(rel_img2);
            image3.setLayoutParams(rel_img3);
            image4.setLayoutParams(rel_img4);
        }
    }

    /**
     * Unlocks the sticker view on returning from a share or the chooser, since shareImage locks it
     * before capturing.
     */
    @Override
    public void onResume() {
        super.onResume();
        sticker_view.setLocked(false);
    }

    /**
     * Thumbnail loader the picker calls for each gallery file it displays.
     */
    @Override
    public void loadImage(File imageFile, ImageView ivImage) {
        Glide.with(this).load(imageFile).into(ivImage);
    }

    /**
     * Picker result; the tag is ignored and the URIs go straight to cropping.
     */
    @Override
    public void onMultiImageSelected(List<Uri> uriList, String tag) {
        openCropImages(uriList);
    }

    /**
     * Centered share dialog with three rows, each of which dismisses it and calls shareImage. The
     * album row passes "other", which shareImage treats as a save; the second row sends to one
     * app; the last opens the system chooser.
     */
    public void finalDialoge() {
        Dialog shareDialog = new Dialog(this);
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.sharedialoge);
        shareDialog.setCanceledOnTouchOutside(true);
        // A transparent window background and full width let the layout's own shape show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView albumTxt = window.findViewById(R.id.album_txt);
        TextView instaTxt = window.findViewById(R.id.insta_txt);
        TextView otherTxt = window.findViewById(R.id.other_txt);
        TextView savetext = window.findViewById(R.id.save_txt);
        savetext.setTypeface(getSensationBold());
        albumTxt.setTypeface(getSensationLight());
        instaTxt.setTypeface(getSensationLight());
        otherTxt.setTypeface(getSensationLight());
        LinearLayout albumLayout = window.findViewById(R.id.album_layout);
        LinearLayout instaLayout = window.findViewById(R.id.insta_layout);
        LinearLayout otherLayout = window.findViewById(R.id.other_layout);
        albumLayout.setOnClickListener(v -> {
            shareDialog.dismiss();
            shareImage("other");
        });
        instaLayout.setOnClickListener(v -> {
            shareDialog.dismiss();
            shareImage("instagram");
        });
        otherLayout.setOnClickListener(v -> {
            shareDialog.dismiss();
            shareImage("share");
        });
        shareDialog.show();
    }

    /**
     * Every path first asks for WRITE_EXTERNAL_STORAGE through Dexter; nothing is shared or saved
     * until it is granted.
     */
    public void shareImage(final String type) {
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // Locked before getfinalBitmap runs; onResume is what unlocks it afterwards.
                sticker_view.setLocked(true);
                if (type.equalsIgnoreCase("share")) {
                    String shareBody = "Make personalized frames on your Android with Frame Maker. \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // Helper turns the capture into a URI, which is attached with a store link as
                    // the text.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Helper.convertbitmaptoUri(StoryActivity.this, getfinalBitmap()));
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                } else if (type.equalsIgnoreCase("instagram")) {
                    // A null launch intent means the target package is not installed, so its store
                    // listing opens instead.
                    boolean installed = getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null;
                    if (installed) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setPackage("com.instagram.android");
                        share.putExtra(Intent.EXTRA_STREAM, Helper.convertbitmaptoUri(StoryActivity.this, getfinalBitmap()));
                        share.setType("image/jpeg");
                        startActivity(share);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                        startActivity(intent);
                    }
                } else {
                    // Any other type saves the image; naming the file by the current millisecond
                    // gives each save a distinct name unless two fall in the same millisecond.
                    String mFileName = System.currentTimeMillis() + ".jpg";
                    // SaveTask captures the view in its constructor, on this thread, before the
                    // write moves to the background.
                    new SaveTask(getResources().getString(R.string.app_name), mFileName, null).execute();
                }
            }

            // A denial that is not permanent ends silently; a permanent one offers the settings
            // dialog.
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // check for permanent denial of permission
                if (response.isPermanentlyDenied()) {
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues straight to the system prompt without showing a rationale first.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Snapshot of final_relative from its drawing cache; createBitmap copies the pixels before
     * destroyDrawingCache releases the cache.
     */
    private Bitmap getfinalBitmap() {
        final_relative.setDrawingCacheEnabled(true);
        final_relative.buildDrawingCache();
        Bitmap screenshot = final_relative.getDrawingCache();
        Bitmap bmOverlay = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight());
        final_relative.destroyDrawingCache();
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmOverlay, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bmOverlay;
    }

    /**
     * Back is handed entirely to showAdsOnBack from the base activity.
     */
    @Override
    public void onBackPressed() {
        showAdsOnBack();
    }

    private class SaveTask extends AsyncTask<Void, Void, Integer> {
        private final String mFileName;
        private final String mFolderName;
        private final Bitmap finalbm;

        private final Handler mHandler;

        @Override
        protected void onPreExecute() {
            showDialog();
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The dialog closes as soon as the write returns, before the media scan callback shows
            // the success message.
            dismissDialog();
        }

        public SaveTask(String folderName, String fileName, Bitmap bitmap) {
            this(folderName, fileName, 0, 0, bitmap);
        }

        /**
         * Runs on the thread that creates the task, so the view capture and the Handler both
         * happen there; the Handler is tied to that thread's looper and later carries results back
         * to it.
         */
        public SaveTask(String folderName, String fileName, int width, int height, Bitmap bitmap) {
            mFolderName = folderName;
            mFileName = fileName;
            finalbm = getfinalBitmap();
            mHandler = new Handler();
        }


        @Override
        protected Integer doInBackground(Void... params) {
            // Returns 0 whatever happens; failures are reported by the toast inside saveImage.
            saveImage(mFolderName, mFileName, finalbm);
            return 0;

        }

        private void saveImage(String folderName, String fileName, Bitmap image) {
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            File file = new File(path, folderName + "/" + fileName);
            try {
                // Creates the app-named folder under Pictures if needed. The result of mkdirs is
                // not checked, so a failure surfaces as the IOException from opening the stream.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality setting.
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // Scanning makes the file visible to gallery apps. Its callback arrives on another
                // thread, so the success interstitial and toast are posted through mHandler.
                MediaScannerConnection.scanFile(StoryActivity.this, new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        InterstrialUtils.getSharedInstance().showInterstrialAd(getApplicationContext(), true, new InterstrialUtils.AdCloseListener() {
                                            @Override
                                            public void onAdClosed() {
                                                Toast.makeText(getBaseContext(), "Image saved successfully!", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                });
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                // The error toast is posted through mHandler because this runs on the background
                // thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), "Image could not be saved!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
