/*
 * A list of quote texts. Each tile shows one quote as text only, and a tap passes that quote
 * string to the listener.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;
import android.view.View;

/**
 * The list of quotes to put as text.
 */
public class QuoteListAdaptor extends ItemAdaptor<String> {
    private final OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(String quotes);
    }

    public QuoteListAdaptor(Context context, OnRecyclerViewItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void bind(Holder holder, String item, int position) {
        // Quote tiles have no image, so only the name view shows the text.
        holder.image.setVisibility(View.GONE);
        holder.name.setText(item);
    }

    @Override
    void onItemClick(String item, int position) {
        listener.onItemClick(item);
    }
}
