/*
 * Holds the parsed reply of the collage-category request: a status code, a message and a list of
 * category entries. Gson fills each field from the JSON key named in its @SerializedName.
 * RequestAPI.getCollageCategoryResponse returns this type, and the setters let callers change
 * fields after parsing.
 */
package com.quaritro.android.allphotoframeapp.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollageCatResponse {
    @SerializedName("CollegeCategoryList")
    @Expose
    private List<CollegeCategoryList> collegeCategoryList = null;

    public List<CollegeCategoryList> getCollegeCategoryList() {
        return collegeCategoryList;
    }

    public void setCollegeCategoryList(List<CollegeCategoryList> collegeCategoryList) {
        this.collegeCategoryList = collegeCategoryList;
    }

    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("Message")
    @Expose
    private String message;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * One category entry. As a non-static inner class, each instance is tied to an enclosing
     * CollageCatResponse.
     */
    public class CollegeCategoryList {

        @SerializedName("College_Category_Id")
        @Expose
        private String collegeCategoryId;
        @SerializedName("College_Category_Name")
        @Expose
        private String collegeCategoryName;
        @SerializedName("College_Category_Profile")
        @Expose
        private String collegeCategoryProfile;
        private int showAds;

        public String getCollegeCategoryId() {
            return collegeCategoryId;
        }

        public void setCollegeCategoryId(String collegeCategoryId) {
            this.collegeCategoryId = collegeCategoryId;
        }

        public String getCollegeCategoryName() {
            return collegeCategoryName;
        }

        public void setCollegeCategoryName(String collegeCategoryName) {
            this.collegeCategoryName = collegeCategoryName;
        }

        public String getCollegeCategoryProfile() {
            return collegeCategoryProfile;
        }

        public void setCollegeCategoryProfile(String collegeCategoryProfile) {
            this.collegeCategoryProfile = collegeCategoryProfile;
        }


        public int getShowAds() {
            return showAds;
        }

        public void setShowAds(int showAds) {
            this.showAds = showAds;
        }
    }
}
