/*
 * A row of filter previews. Each ThumbnailItem already holds a rendered bitmap and its filter, and
 * a tap passes that filter to the listener.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/**
 * Row of filter thumbnails, each with its filter's name.
 */
public class FilterAdaptor extends ItemAdaptor<ThumbnailItem> {
    private final filter_adaptorListener listener;

    public interface filter_adaptorListener {
        void onFilterSelected(Filter filter);
    }

    public FilterAdaptor(Context context, List<ThumbnailItem> thumbnails, filter_adaptorListener listener) {
        super(context, thumbnails);
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, ThumbnailItem item, int position) {
        holder.name.setText(item.filterName);
        // The thumbnail bitmap is set directly, so no network load or placeholder is involved.
        holder.image.setImageBitmap(item.image);
    }

    @Override
    void onItemClick(ThumbnailItem item, int position) {
        // Hands on the Filter object itself, so the listener can apply it to the full image.
        listener.onFilterSelected(item.filter);
    }
}
