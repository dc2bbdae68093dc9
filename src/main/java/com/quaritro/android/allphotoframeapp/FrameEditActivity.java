/*
 * Turns the collage editor into a one-photo frame editor. After the parent's setup it hides the
 * second photo slot, limits the gallery picker to a single image, and lets Done save only once the
 * first slot holds a drawable. The category's frames come either from a JSON copy kept in
 * preferences or from the getAllFrames request, which caches the response before showing it.
 * showFrames copies the still and GIF lists into the collage list types the parent's frame picker
 * works with. A photo returned under request code 1 fills the first slot, and every other result
 * goes to the parent.
 */
package com.quaritro.android.allphotoframeapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quaritro.android.allphotoframeapp.request.CollagegetFrameResponse;
import com.quaritro.android.allphotoframeapp.request.FrameResponse;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single-frame editor: one picked photo, moved and zoomed under a still or GIF frame of the tapped
 * category. It is the collage editor with the category's single frames, one photo, and a Done
 * that needs only that photo.
 */
public class FrameEditActivity extends CollageEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's setup runs first. Any click listener it set on gallery_relative or txt_done
        // is then replaced by the ones below, so these lines must stay after this call.
        super.onCreate(savedInstanceState);
        image2.setVisibility(View.GONE);
        // Minimum and maximum selection counts are both 1, so the picker hands back exactly one
        // photo.
        gallery_relative.setOnClickListener(v -> new BSImagePicker.Builder("com.yourdomain.yourpackage.fileprovider")
                .isMultiSelect()
                .setMinimumMultiSelectCount(1)
                .setMaximumMultiSelectCount(1)
                .build()
                .show(getSupportFragmentManager(), "picker"));
        txt_done.setOnClickListener(v -> {
            // A null drawable means no photo has been loaded yet, so Done only shows a toast and
            // nothing is saved.
            if (image1.getDrawable() != null) {
                saveCollage();
            } else {
                Toast.makeText(this, "Please select an image from gallery to proceed further", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop screen hands back one photo, which goes under the frame.
        if (requestCode == 1 && resultCode == RESULT_OK && !Constants.bitmapArray.isEmpty()) {
            // Only the first bitmap is used, because this editor has a single photo slot.
            Glide.with(this).load(Constants.bitmapArray.get(0)).into(image1);
        } else {
            // A cancelled result, any other request code or an empty bitmap list all fall through
            // to the collage editor's own handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the frames of cat_id: fetched once when loadsingleframes is set, else from the
     * response cached under "frame_" + cat_id.
     */
    @Override
    void getFrameData() {
        // The flag forces one network fetch and is cleared straight away. Later calls then read
        // the cached copy until something sets the flag again.
        if (Utils.getPref(this, Constants.loadsingleframes, false)) {
            Utils.setPref(this, Constants.loadsingleframes, false);
            getFrames();
        } else {
            String res = Utils.getPref(this, "frame_" + cat_id, "");
            // A cached value that is empty or the literal text "null" is treated as no cache, and
            // the frames are fetched instead.
            if (!res.equalsIgnoreCase("null") && !Utils.nullSafe(res).isEmpty()) {
                showFrames(new Gson().fromJson(res, FrameResponse.class));
            } else {
                getFrames();
            }
        }
    }

    private void getFrames() {
        showDialog();
        Map<String, String> map = new HashMap<>();
        // The request carries the category id under the key Category_Id.
        map.put("Category_Id", cat_id);
        requestAPI.getAllFrames(map).enqueue(new Callback<FrameResponse>() {
            @Override
            public void onResponse(Call<FrameResponse> call, Response<FrameResponse> response) {
                dismissDialog();
                // Retrofit gives a null body for an error response. In that case nothing is cached
                // or shown, and only the dialog closes.
                if (response.body() != null) {
                    // Storing the response as JSON under "frame_" + cat_id lets the next
                    // getFrameData show it without a request.
                    Utils.setPref(FrameEditActivity.this, "frame_" + cat_id, new Gson().toJson(response.body()));
                    showFrames(response.body());
                }
            }

            @Override
            public void onFailure(Call<FrameResponse> call, Throwable t) {
                dismissDialog();
                Toast.makeText(FrameEditActivity.this, "Try Again!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hands the still and GIF frames to the frame picker and shows the first still frame.
     */
    private void showFrames(FrameResponse response) {
        // The lists are cleared first, so loading again replaces the frames instead of appending
        // duplicates.
        frameList.clear();
        for (FrameResponse.FrameList frame : response.getFrameList()) {
            // CollegeFrameList is an inner class and needs an outer instance, so each item creates
            // a new CollagegetFrameResponse.
            CollagegetFrameResponse.CollegeFrameList item = new CollagegetFrameResponse().new CollegeFrameList();
            item.setCollegeFrameProfile(frame.getFrameProfile());
            frameList.add(item);
        }
        gifList.clear();
        for (FrameResponse.GifList gif : response.getGifList()) {
            CollagegetFrameResponse.CollegeGifList item = new CollagegetFrameResponse().new CollegeGifList();
            item.setCollegeGifProfile(gif.getGifProfile());
            gifList.add(item);
        }
        // With no still frames, frame_image keeps whatever it showed before.
        if (!frameList.isEmpty()) {
            Picasso.with(this).load(frameList.get(0).getCollegeFrameProfile()).into(frame_image);
        }
    }
}
