/*
 * Gson model of the sticker reply, nested two levels deep. The CategoryWiseStickerList array holds
 * categories with id, name and profile strings, and each category's StickerList array holds
 * stickers that carry only a profile string. Both lists start null and stay null when their key is
 * missing from the JSON.
 */
package com.quaritro.android.allphotoframeapp.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the sticker reply: sticker categories, each with its stickers.
 */
public class StickerCatResponse {
    @SerializedName("CategoryWiseStickerList")
    @Expose
    private List<CategoryWiseStickerList> categoryWiseStickerList = null;

    public List<CategoryWiseStickerList> getCategoryWiseStickerList() {
        return categoryWiseStickerList;
    }

    public class CategoryWiseStickerList {

        @SerializedName("Category_Id")
        @Expose
        private String categoryId;
        @SerializedName("Category_Name")
        @Expose
        private String categoryName;
        @SerializedName("Category_Profile")
        @Expose
        private String categoryProfile;
        @SerializedName("StickerList")
        @Expose
        private List<StickerList> stickerList = null;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryProfile() {
            return categoryProfile;
        }

        public List<StickerList> getStickerList() {
            return stickerList;
        }

        /**
         * Only Sticker_Profile is mapped, so any other key of a sticker object is dropped:
         * {"Sticker_Profile":"a.png","x":1} keeps just a.png.
         */
        public class StickerList {

            @SerializedName("Sticker_Profile")
            @Expose
            private String stickerProfile;

            public String getStickerProfile() {
                return stickerProfile;
            }
        }
    }
}
