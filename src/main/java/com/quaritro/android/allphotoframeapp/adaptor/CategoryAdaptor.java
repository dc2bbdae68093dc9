/*
 * Feeds the home categories into the shared tile grid. Each accessor maps one CategoryList getter
 * onto the tile's id, name, image or ad flag, and CategoryTileAdaptor does the colouring, binding
 * and tap routing with them.
 */
package com.quaritro.android.allphotoframeapp.adaptor;

import android.content.Context;

import com.quaritro.android.allphotoframeapp.request.CategoryResponse;

public class CategoryAdaptor extends CategoryTileAdaptor<CategoryResponse.CategoryList> {

    public CategoryAdaptor(Context context, OnRecyclerViewItemClickListener listener) {
        super(context, listener);
    }

    @Override
    String getId(CategoryResponse.CategoryList item) {
        return item.getCategoryId();
    }

    @Override
    String getName(CategoryResponse.CategoryList item) {
        return item.getCategoryName();
    }

    @Override
    String getImage(CategoryResponse.CategoryList item) {
        return item.getCategoryProfile();
    }

    @Override
    int getShowAds(CategoryResponse.CategoryList item) {
        return item.getShowAds();
    }
}
