/*
 * A grid of the stickers in one category. Each tile loads the sticker's image URL, and a tap
 * passes that same URL on, so the image shown and the one handed over are always the same.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;
import android.view.View;

import com.quaritro.android.allphotoframeapp.request.StickerCatResponse;

/**
 * Sticker grid. A tap hands on the sticker's image URL.
 */
public class StickersAdaptor extends ItemAdaptor<StickerCatResponse.CategoryWiseStickerList.StickerList> {
    private final OnClickListerner listener;

    public interface OnClickListerner {
        void onItemClick(String resId);
    }

    public StickersAdaptor(Context context, OnClickListerner listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, StickerCatResponse.CategoryWiseStickerList.StickerList item, int position) {
        // Sticker tiles show only the image, so the name view is hidden.
        holder.name.setVisibility(View.GONE);
        loadImage(item.getStickerProfile(), holder.image);
    }

    @Override
    void onItemClick(StickerCatResponse.CategoryWiseStickerList.StickerList item, int position) {
        // The listener gets the same URL that the tile loaded.
        listener.onItemClick(item.getStickerProfile());
    }
}
