/*
 * A row of poster categories. Each tile shows the category name and image, and a tap reports the
 * raw adapter position, the category's poster list and its name.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;

import com.quaritro.android.allphotoframeapp.request.StoryResponse;

import java.util.List;

/**
 * The row of poster categories. A tap hands on the category's posters and its name.
 */
public class StoryCatAdaptor extends ItemAdaptor<StoryResponse.PosterList> {
    private final OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int position, List<StoryResponse.PosterList_> storyItems, String catName);
    }

    public StoryCatAdaptor(Context context, OnRecyclerViewItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, StoryResponse.PosterList item, int position) {
        holder.name.setText(item.getPosterCategoryName());
        // Loads the category's own image, not one of its posters.
        loadImage(item.getPoster_Category_Image(), holder.image);
    }

    @Override
    void onItemClick(StoryResponse.PosterList item, int position) {
        // The position sent is the adapter position from the tap, so it matches this list's order.
        listener.onItemClick(position, item.getPosterList(), item.getPosterCategoryName());
    }
}
