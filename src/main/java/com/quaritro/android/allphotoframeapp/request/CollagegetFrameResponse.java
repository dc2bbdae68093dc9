/*
 * Holds the reply of the category-wise collage frame request: a frame list, a GIF list, a status
 * code and a message. Each list entry wraps a single profile string that Gson reads from its JSON
 * key. RequestAPI.getCollageAllFrames returns this type.
 */
package com.quaritro.android.allphotoframeapp.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollagegetFrameResponse {
    @SerializedName("College_FrameList")
    @Expose
    private List<CollegeFrameList> collegeFrameList = null;
    @SerializedName("College_GifList")
    @Expose
    private List<CollegeGifList> collegeGifList = null;

    public List<CollegeFrameList> getCollegeFrameList() {
        return collegeFrameList;
    }

    public void setCollegeFrameList(List<CollegeFrameList> collegeFrameList) {
        this.collegeFrameList = collegeFrameList;
    }

    public List<CollegeGifList> getCollegeGifList() {
        return collegeGifList;
    }

    public void setCollegeGifList(List<CollegeGifList> collegeGifList) {
        this.collegeGifList = collegeGifList;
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
     * Entry for one GIF, carrying only its College_Gif_Profile string.
     */
    public class CollegeGifList {

        @SerializedName("College_Gif_Profile")
        @Expose
        private String collegeGifProfile;

        public String getCollegeGifProfile() {
            return collegeGifProfile;
        }

        public void setCollegeGifProfile(String collegeGifProfile) {
            this.collegeGifProfile = collegeGifProfile;
        }

    }

    /**
     * Entry for one frame, carrying only its College_Frame_Profile string.
     */
    public class CollegeFrameList {


        @SerializedName("College_Frame_Profile")
        @Expose
        private String collegeFrameProfile;

        public String getCollegeFrameProfile() {
            return collegeFrameProfile;
        }

        public void setCollegeFrameProfile(String collegeFrameProfile) {
            this.collegeFrameProfile = collegeFrameProfile;
        }

    }
}
