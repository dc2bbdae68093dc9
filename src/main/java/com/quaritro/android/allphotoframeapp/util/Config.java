package com.quaritro.android.allphotoframeapp.util;

/**
 * Keys of the stored app configuration.
 */
public class Config {
    public static final String ADMOBBANNERID = "admob_banner_id";
}
