/*
 * A grid of posters. Each tile loads the poster's half image with no caption, and a tap passes the
 * whole poster item. StoryviewListAdaptar extends this class, turning the item into its half and
 * full image URLs and marking ads.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;
import android.view.View;

import com.quaritro.android.allphotoframeapp.request.StoryResponse;

/**
 * The grid of posters, each shown by its half image.
 */
public class StoryListAdaptor extends ItemAdaptor<StoryResponse.PosterList_> {
    private final OnClickListerner listener;

    public interface OnClickListerner {
        void onItemClick(StoryResponse.PosterList_ cat_id);
    }

    public StoryListAdaptor(Context context, OnClickListerner listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, StoryResponse.PosterList_ item, int position) {
        holder.name.setVisibility(View.GONE);
        // The half image is used as the preview. The full image is only reached through the item
        // passed on a tap.
        loadImage(item.getHalfImage(), holder.image);
    }

    @Override
    void onItemClick(StoryResponse.PosterList_ item, int position) {
        // The whole PosterList_ is passed on, so the listener can read any of its fields.
        listener.onItemClick(item);
    }
}
