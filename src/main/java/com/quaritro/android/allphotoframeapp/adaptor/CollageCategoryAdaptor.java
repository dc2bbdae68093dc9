/*
 * Feeds the collage categories into the shared tile grid. Each accessor maps one
 * CollegeCategoryList getter onto the tile's id, name, image or ad flag, and CategoryTileAdaptor
 * colours the tiles, binds them and passes on the colour index and category id of a tap.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;

import com.quaritro.android.allphotoframeapp.request.CollageCatResponse;

public class CollageCategoryAdaptor extends CategoryTileAdaptor<CollageCatResponse.CollegeCategoryList> {

    public CollageCategoryAdaptor(Context context, OnRecyclerViewItemClickListener listener) {
        super(context, listener);
    }

    @Override
    String getId(CollageCatResponse.CollegeCategoryList item) {
        return item.getCollegeCategoryId();
    }

    @Override
    String getName(CollageCatResponse.CollegeCategoryList item) {
        return item.getCollegeCategoryName();
    }

    @Override
    String getImage(CollageCatResponse.CollegeCategoryList item) {
        return item.getCollegeCategoryProfile();
    }

    @Override
    int getShowAds(CollageCatResponse.CollegeCategoryList item) {
        return item.getShowAds();
    }
}
