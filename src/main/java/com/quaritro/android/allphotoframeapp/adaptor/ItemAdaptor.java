/*
 * Base RecyclerView adapter for every list in the app. It holds the items, gives each one a view
 * type, inflates either an ad layout or a tile layout, and leaves filling a tile and handling its
 * tap to a subclass. A subclass that marks some items as ads by overriding isAd gets a separate
 * layout for them, and those cells are never bound or made tappable. Images load through Glide
 * with a shared placeholder.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaritro.android.allphotoframeapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adaptors' common part: one tile (an image over a name) an item, or an ad cell that
 * takes no taps.
 */
public abstract class ItemAdaptor<T> extends RecyclerView.Adapter<ItemAdaptor.Holder> {
    private static final int TYPE_AD = 1;
    protected final Context context;
    /**
     * The list given to the constructor is held as it is, so addAll and clearAll also change that
     * caller's list.
     */
    protected final List<T> items;

    ItemAdaptor(Context context) {
        this(context, new ArrayList<>());
    }

    ItemAdaptor(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the shown items.
     */
    public void addAll(List<T> list) {
        items.clear();
        items.addAll(list);
        // notifyDataSetChanged redraws every row, because no finer change events are sent.
        notifyDataSetChanged();
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    boolean isAd(T item) {
        return false;
    }

    abstract void bind(Holder holder, T item, int position);

    abstract void onItemClick(T item, int position);

    void loadImage(String url, ImageView view) {
        Glide.with(context).load(url).placeholder(R.drawable.placeholder).into(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is worked out from the item on every call, so an item that changes its ad
        // flag moves to the other layout.
        return isAd(items.get(position)) ? TYPE_AD : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ads inflate item_ad and every other item inflates item_tile.
        int layout = viewType == TYPE_AD ? R.layout.item_ad : R.layout.item_tile;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        if (isAd(item)) {
            // Ads have their own view type, so a holder reaching here for an ad was inflated from
            // item_ad. It is never bound and never gets a click listener.
            return;
        }
        bind(holder, item, position);
        // The item is captured at bind time, but the position is read when the tap happens. It can
        // be RecyclerView.NO_POSITION (-1) while the list is changing.
        holder.itemView.setOnClickListener(v -> onItemClick(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        Holder(View itemView) {
            super(itemView);
            // Both views are looked up by id in whichever layout was inflated for this holder.
            image = itemView.findViewById(R.id.item_img);
            name = itemView.findViewById(R.id.item_name);
        }
    }
}
