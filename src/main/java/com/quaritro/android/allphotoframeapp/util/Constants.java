/*
 * The *_TIME_DIFF_KEY entries name preferences that hold a moment in minutes (RatingViewDialog
 * stores convertMillToMinutes of the current time under RATE_TIME_DIFF_KEY), and the *_DIFF_MIN
 * values are spans in that same unit.
 */
package com.quaritro.android.allphotoframeapp.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Preference keys, cache lifetimes in minutes, and the cropped bitmaps that the crop screen hands
 * back to the editors.
 */
public class Constants {
    public static final String IS_TOKEN_REGISTERED = "is_token_registered";

    public static final String selectedCatResponse = "selectedCatResponse";
    public static final String selectedCollageCatResponse = "selectedCollageCatResponse";
    public static final String selectedStoryResponse = "selectedStoryResponse";
    public static final String selectedStickerResponse = "selectedStickerResponse";

    public static final String SINGLE_FRAME_HOME_TIME_DIFF_KEY = "single_frame_home_time";
    public static final String CLG_FRAME_HOME_TIME_DIFF_KEY = "collage_frame_home_time";
    public static final String STORY_FRAME_HOME_TIME_DIFF_KEY = "story_frame_home_time";
    public static final String STICKER_TIME_DIFF_KEY = "sticker_time";
    public static final String RATE_TIME_DIFF_KEY = "rate_time";

    /**
     * Boolean preference keys. After the collage editor fetches its frames, loadcollageframes
     * reads false, and setting it to true makes the next editor fetch them again.
     */
    public static final String loadsingleframes = "loadsingleframes";
    public static final String loadcollageframes = "loadcollageframes";
    public static final String loadstoryframes = "loadstoryframes";

    public static final long HOME_TIME_DIFF_MIN = 60;
    public static final long STICKER_TIME_DIFF_MIN = 60;
    /**
     * 60 * 24 = 1440 minutes, one day; the two values above are one hour each.
     */
    public static final long RATE_TIME_DIFF_MIN = 60 * 24;

    /**
     * Slot i holds the bitmap of the i-th picked photo, and it stays null when that photo can't be
     * loaded.
     */
    public static ArrayList<Bitmap> bitmapArray = new ArrayList<>();
}
