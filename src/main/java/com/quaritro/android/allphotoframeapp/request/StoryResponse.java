/*
 * Holds the two-level reply of the poster request. The top-level PosterList array holds
 * categories, and each category carries its own PosterList array of image entries.
 * RequestAPI.getStoryList returns this type. Unlike the other responses, it maps only a status and
 * no message.
 */
package com.quaritro.android.allphotoframeapp.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoryResponse {

    @SerializedName("PosterList")
    @Expose
    private List<PosterList> posterList = null;

    public List<PosterList> getPosterList() {
        return posterList;
    }

    public void setPosterList(List<PosterList> posterList) {
        this.posterList = posterList;
    }

    @SerializedName("Status")
    @Expose
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * One poster category: its name, its image and the list of images inside it.
     */
    public class PosterList {

        @SerializedName("Poster_Category_Name")
        @Expose
        private String posterCategoryName;
        @SerializedName("Poster_Category_Image")
        @Expose
        private String Poster_Category_Image;

        @SerializedName("PosterList")
        @Expose
        private List<PosterList_> posterList = null;

        public String getPoster_Category_Image() {
            return Poster_Category_Image;
        }

        public void setPoster_Category_Image(String poster_Category_Image) {
            Poster_Category_Image = poster_Category_Image;
        }

        public String getPosterCategoryName() {
            return posterCategoryName;
        }

        public void setPosterCategoryName(String posterCategoryName) {
            this.posterCategoryName = posterCategoryName;
        }

        public List<PosterList_> getPosterList() {
            return posterList;
        }

        public void setPosterList(List<PosterList_> posterList) {
            this.posterList = posterList;
        }

    }

    /**
     * One poster image, with an id and two image strings: Original_Image and Half_Image.
     */
    public class PosterList_ {

        @SerializedName("Images_Id")
        @Expose
        private String imagesId;
        @SerializedName("Original_Image")
        @Expose
        private String originalImage;
        @SerializedName("Half_Image")
        @Expose
        private String halfImage;
        /**
         * Not annotated for Gson. As a primitive int it holds 0 until setShowAds changes it.
         */
        private int showAds;

        public int getShowAds() {
            return showAds;
        }

        public void setShowAds(int showAds) {
            this.showAds = showAds;
        }

        public String getImagesId() {
            return imagesId;
        }

        public void setImagesId(String imagesId) {
            this.imagesId = imagesId;
        }

        public String getOriginalImage() {
            return originalImage;
        }

        public void setOriginalImage(String originalImage) {
            this.originalImage = originalImage;
        }

        public String getHalfImage() {
            return halfImage;
        }

        public void setHalfImage(String halfImage) {
            this.halfImage = halfImage;
        }

    }
}
