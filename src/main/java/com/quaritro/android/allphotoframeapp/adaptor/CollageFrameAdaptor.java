/*
 * Shows one list of frame URLs at a time. The two typed add methods reduce frames or GIFs to their
 * URLs and pass them on together with the kind of list. A tap then reports the URL along with the
 * kind stored for the whole list.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;
import android.view.View;

import com.quaritro.android.allphotoframeapp.request.CollagegetFrameResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame picker grid, showing either the still frames or the GIF frames. A tap hands on the
 * frame's URL and whether it is a GIF.
 */
public class CollageFrameAdaptor extends ItemAdaptor<String> {
    private final OnItemClickListener listener;
    /**
     * One flag covers the whole list and is set by the most recent addAll. A tap therefore reports
     * the kind of the list being shown, not of any single item.
     */
    private boolean isGif;

    public interface OnItemClickListener {
        void onItemClick(String resId, boolean isGif);
    }

    public CollageFrameAdaptor(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public void addAllFrames(List<CollagegetFrameResponse.CollegeFrameList> frames) {
        List<String> urls = new ArrayList<>();
        for (CollagegetFrameResponse.CollegeFrameList frame : frames) {
            urls.add(frame.getCollegeFrameProfile());
        }
        // false marks these URLs as still frames.
        addAll(urls, false);
    }

    public void addAllGifs(List<CollagegetFrameResponse.CollegeGifList> gifs) {
        List<String> urls = new ArrayList<>();
        for (CollagegetFrameResponse.CollegeGifList gif : gifs) {
            urls.add(gif.getCollegeGifProfile());
        }
        // true marks these URLs as GIFs, so taps on them report isGif.
        addAll(urls, true);
    }

    public void addAll(List<String> urls, boolean isGif) {
        // The flag is set before the items are replaced, so taps after the refresh report the new
        // kind.
        this.isGif = isGif;
        addAll(urls);
    }

    @Override
    void bind(Holder holder, String item, int position) {
        // Frame tiles show only the image, so the name view is hidden.
        holder.name.setVisibility(View.GONE);
        loadImage(item, holder.image);
    }

    @Override
    void onItemClick(String item, int position) {
        listener.onItemClick(item, isGif);
    }
}
