package com.quaritro.android.allphotoframeapp.request;

/**
 * Reply model of getAdsData.
 */
public class AdResponse {
}
