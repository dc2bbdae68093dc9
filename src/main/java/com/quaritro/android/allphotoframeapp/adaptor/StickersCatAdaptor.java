/*
 * A row of sticker categories. Each tile shows a category's name and cover image, and a tap passes
 * that category's whole sticker list to the listener, which can show it in a sticker grid.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;

import com.quaritro.android.allphotoframeapp.request.StickerCatResponse;

import java.util.List;

/**
 * Row of sticker categories. A tap hands on the category's stickers.
 */
public class StickersCatAdaptor extends ItemAdaptor<StickerCatResponse.CategoryWiseStickerList> {
    private final OnClickListerner listener;

    public interface OnClickListerner {
        void onItemClick(List<StickerCatResponse.CategoryWiseStickerList.StickerList> stickerList);
    }

    public StickersCatAdaptor(Context context, OnClickListerner listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, StickerCatResponse.CategoryWiseStickerList item, int position) {
        holder.name.setText(item.getCategoryName());
        // Only the category's cover image is loaded here, not its stickers.
        loadImage(item.getCategoryProfile(), holder.image);
    }

    @Override
    void onItemClick(StickerCatResponse.CategoryWiseStickerList item, int position) {
        // The list comes straight from the response item, so the listener receives the category's
        // own list object.
        listener.onItemClick(item.getStickerList());
    }
}
