/*
 * Gson model of the single-frame category reply: the top-level CategoryList array becomes a list
 * of entries, each with an id, a name and a profile string, plus a showAds value that the JSON
 * annotations don't cover.
 */
package com.quaritro.android.allphotoframeapp.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the single-frame category list reply.
 */
public class CategoryResponse {
    @SerializedName("CategoryList")
    @Expose
    private List<CategoryList> categoryList = null;

    public List<CategoryList> getCategoryList() {
        return categoryList;
    }

    public class CategoryList {

        @SerializedName("Category_Id")
        @Expose
        private String categoryId;
        @SerializedName("Category_Name")
        @Expose
        private String categoryName;
        @SerializedName("Category_Profile")
        @Expose
        private String categoryProfile;
        private int showAds;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryProfile() {
            return categoryProfile;
        }

        public int getShowAds() {
            return showAds;
        }

        public void setShowAds(int showAds) {
            this.showAds = showAds;
        }
    }
}
