/*
 * Shared base of the two category grids. A subclass supplies four accessors, and this class uses
 * them to mark ad cells, fill tiles, cycle background colours and report taps.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;

import com.quaritro.android.allphotoframeapp.R;

/**
 * Category tiles coloured from R.array.colorArr in turn. A tap hands on the colour index, which
 * the editors use for their bars, and the category id.
 */
public abstract class CategoryTileAdaptor<T> extends ItemAdaptor<T> {
    /**
     * Read once in the constructor. colorArr must hold at least one colour, because both the
     * background and the tap index take the position modulo its length.
     */
    private final int[] colors;
    private final OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int position, String categoryName);
    }

    CategoryTileAdaptor(Context context, OnRecyclerViewItemClickListener listener) {
        super(context);
        this.listener = listener;
        colors = context.getResources().getIntArray(R.array.colorArr);
    }

    abstract String getId(T item);

    abstract String getName(T item);

    abstract String getImage(T item);

    abstract int getShowAds(T item);

    @Override
    boolean isAd(T item) {
        // A flag value of exactly 1 makes the item an ad cell, and any other value gives a normal
        // tile.
        return getShowAds(item) == 1;
    }

    @Override
    void bind(Holder holder, T item, int position) {
        // Colours repeat in turn. With 5 colours, position 7 gets colors[7 % 5], which is
        // colors[2].
        holder.itemView.setBackgroundColor(colors[position % colors.length]);
        holder.name.setText(getName(item));
        loadImage(getImage(item), holder.image);
    }

    @Override
    void onItemClick(T item, int position) {
        // The first argument is the colour index, not the adapter position, so with 5 colours a
        // tap at position 7 sends 2. The second argument is the category id returned by getId.
        listener.onItemClick(position % colors.length, getId(item));
    }
}
