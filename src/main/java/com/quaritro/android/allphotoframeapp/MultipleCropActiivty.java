/*
 * Loads the images picked by the caller (URI strings in the "imgArr" extra) so the user can
 * preview and crop each one before returning. Each image is decoded in the background into the
 * shared Constants.bitmapArray at its picked index, and up to four thumbnails act as a selector
 * that sets selectedImg and shows that slot in the main preview. The crop button opens a
 * full-screen popup over the selected bitmap, and confirming writes the cropped bitmap back into
 * the same slot. Done finishes with RESULT_OK and "result" set to "ok", back finishes with
 * RESULT_CANCELED, and the edited bitmaps stay in Constants.bitmapArray for other code to read.
 */
package com.quaritro.android.allphotoframeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quaritro.android.allphotoframeapp.base.BaseActivity;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.DisplayUtil;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MultipleCropActiivty extends BaseActivity {
    /**
     * Index into both imgArrList and Constants.bitmapArray of the image being shown and cropped;
     * it starts at 0 to match image1 being pre-selected below.
     */
    int selectedImg = 0;
    ImageView txt_done,crop_img,back_txt;
    ImageView image1,image2,image3,image4,cropImageView;
    ArrayList<String> imgArrList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayUtil.hidestatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiedit_main);
        // The list is expected to be non-null and non-empty, because the preview load below reads
        // index 0 unconditionally.
        imgArrList = getIntent().getStringArrayListExtra("imgArr");
        txt_done = findViewById(R.id.txt_done);
        crop_img = findViewById(R.id.crop_img);
        back_txt = findViewById(R.id.back_txt);

        cropImageView = findViewById(R.id.cropImageView);

        image4 = findViewById(R.id.image4);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);

        image1.setSelected(true);

        // bitmapArray is static and shared, so it is emptied before this list's bitmaps are added.
        // It holds one entry for each picked image, null until that image has loaded.
        Constants.bitmapArray.clear();
        Constants.bitmapArray.addAll(Collections.nCopies(imgArrList.size(), null));
        for (int i=0; i<imgArrList.size(); i++){
            final int position = i;
            Glide.with(MultipleCropActiivty.this).
                    asBitmap().
                    load(Uri.parse(imgArrList.get(i))).
                    into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@Nullable Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Loads finish in any order; each bitmap goes in at its picked
                            // position, and a failed load leaves that entry null.
                            if(resource!=null){
                                Constants.bitmapArray.set(position, resource);
                            }
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        // The first preview is loaded straight from its URI rather than from bitmapArray, because
        // the background decodes started above may not have finished yet.
        Glide.with(MultipleCropActiivty.this).
                load(imgArrList.get(0))
                .placeholder(R.drawable.iconplace).into(cropImageView);


        // Each thumbnail handler follows the same pattern: set the index, show that slot, then
        // move the selected state so only one thumbnail is marked. If the slot has not loaded yet,
        // the null bitmap leaves the preview empty.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 0;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image2.setSelected(false);
                image3.setSelected(false);
                image4.setSelected(false);
                image1.setSelected(true);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 1;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image1.setSelected(false);
                image3.setSelected(false);
                image4.setSelected(false);
                image2.setSelected(true);
            }
        });
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 2;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image1.setSelected(false);
                image4.setSelected(false);
                image2.setSelected(false);
                image3.setSelected(true);
            }
        });
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 3;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image1.setSelected(false);
                image3.setSelected(false);
                image2.setSelected(false);
                image4.setSelected(true);
            }
        });
        // Only the result code and marker extra are returned; the images themselves travel through
        // the shared bitmapArray.
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "ok");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        back_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });

        crop_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to crop until the selected image has loaded.
                if (Constants.bitmapArray.get(selectedImg) != null) {
                    openCropView();
                }
            }
        });

        // Thumbnails are shown for the list size; for example, three picked images make image1 to
        // image3 visible and leave image4 as the layout set it.
        setImages(imgArrList.size());
    }

    /**
     * Each case makes the first size thumbnails visible and loads the matching URI into each.
     * Sizes outside 1 to 4 match no case and change nothing.
     */
    private void setImages(int size) {
        switch (size){
            case 1:
                image1.setVisibility(View.VISIBLE);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                break;
            case 2:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(1)).placeholder(R.drawable.placeholder).into(image2);
                break;
            case 3:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(1)).placeholder(R.drawable.placeholder).into(image2);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(2)).placeholder(R.drawable.placeholder).into(image3);
                break;
            case 4:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                image4.setVisibility(View.VISIBLE);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(1)).placeholder(R.drawable.placeholder).into(image2);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(2)).placeholder(R.drawable.placeholder).into(image3);
                Glide.with(MultipleCropActiivty.this).
                        load(imgArrList.get(3)).placeholder(R.drawable.placeholder).into(image4);
                break;
        }
    }

    /**
     * Shows a crop editor for the currently selected bitmap in a popup that fills the screen;
     * crop_img calls this only once that bitmap is non-null.
     */
    public void openCropView(){
        LayoutInflater li =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupview = li.inflate(R.layout.opencrop_view, null);

        // This local CropImageView shadows the activity's cropImageView field, which is why the
        // done handler reaches the preview through MultipleCropActiivty.this.
        CropImageView  cropImageView = popupview.findViewById(R.id.cropImageView);
        ImageView txt_back = popupview.findViewById(R.id.back_txt);
        ImageView txt_done = popupview.findViewById(R.id.txt_done);

        cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));

        final PopupWindow popupWindow = new PopupWindow(MultipleCropActiivty.this);
        popupWindow.setContentView(popupview);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the popup take key events, so the back key dismisses it instead of reaching
        // the activity.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored to its own content view and placed at the top with no offset, so
        // it covers the whole window.
        popupWindow.showAtLocation(popupview, Gravity.TOP, 0, 0);

        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing without confirming leaves the stored bitmap unchanged.
                popupWindow.dismiss();
            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the cropped result in the activity's preview and store it
                MultipleCropActiivty.this.cropImageView.setImageBitmap(cropImageView.getCroppedImage());
                // The cropped result replaces the slot at selectedImg, so reopening the crop
                // editor starts from the already-cropped image.
                Constants.bitmapArray.set(selectedImg,cropImageView.getCroppedImage());
                popupWindow.dismiss();
            }
        });
    }

}
