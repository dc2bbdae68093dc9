/*
 * A row of font samples. Every tile shows the same text in one typeface from the list, and a tap
 * reports the position of that typeface.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import java.util.List;

/**
 * A row of font samples for text.
 */
public class FontAdaptor extends ItemAdaptor<Typeface> {
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public FontAdaptor(Context context, List<Typeface> fonts, OnItemClickListener listener) {
        super(context, fonts);
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, Typeface item, int position) {
        holder.image.setVisibility(View.GONE);
        // Each tile shows "Abc" in its own typeface, so the fonts can be compared side by side.
        holder.name.setText("Abc");
        holder.name.setTypeface(item);
    }

    @Override
    void onItemClick(Typeface item, int position) {
        // The listener gets the position rather than the Typeface, so it must look the font up in
        // the same list it passed in.
        listener.onItemClick(position);
    }
}
