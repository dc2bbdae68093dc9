package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;

import com.quaritro.android.allphotoframeapp.request.StoryResponse;

/**
 * The story editor's poster list: posters with ad cells among them. A tap hands on the poster's
 * half and full images.
 */
public class StoryviewListAdaptar extends StoryListAdaptor {

    public interface OnClickListerner {
        void onItemClick(String halfUrl, String fullUrl);
    }

    public StoryviewListAdaptar(Context context, OnClickListerner listener) {
        super(context, item -> listener.onItemClick(item.getHalfImage(), item.getOriginalImage()));
    }

    @Override
    boolean isAd(StoryResponse.PosterList_ item) {
        return item.getShowAds() == 1;
    }
}
