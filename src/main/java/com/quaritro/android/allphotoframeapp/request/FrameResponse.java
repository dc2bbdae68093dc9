/*
 * Holds the reply of the category-wise frame request: a frame list, a GIF list, a status code and
 * a message. RequestAPI.getAllFrames returns this type. Each nested entry holds one profile string
 * that Gson maps from the key named in @SerializedName.
 */
package com.quaritro.android.allphotoframeapp.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FrameResponse {
    @SerializedName("FrameList")
    @Expose
    private List<FrameList> frameList = null;
    @SerializedName("GifList")
    @Expose
    private List<GifList> GifList = null;

    public List<FrameList> getFrameList() {
        return frameList;
    }

    public void setFrameList(List<FrameList> frameList) {
        this.frameList = frameList;
    }

    public List<GifList> getGifList() {
        return GifList;
    }

    public void setGifList(List<GifList> gifList) {
        this.GifList = gifList;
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

    public class GifList {

        @SerializedName("Gif_Profile")
        @Expose
        private String gifProfile;

        public String getGifProfile() {
            return gifProfile;
        }

        public void setGifProfile(String gifProfile) {
            this.gifProfile = gifProfile;
        }

    }

    /**
     * Entry for one frame, read from the Frame_Profile key.
     */
    public class FrameList {

        @SerializedName("Frame_Profile")
        @Expose
        private String frameProfile;

        public String getFrameProfile() {
            return frameProfile;
        }

        public void setFrameProfile(String frameProfile) {
            this.frameProfile = frameProfile;
        }


    }
}
