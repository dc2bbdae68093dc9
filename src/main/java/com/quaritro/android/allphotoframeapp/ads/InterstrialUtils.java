package com.quaritro.android.allphotoframeapp.ads;

import android.content.Context;

/**
 * Runs a guarded action once the interstitial before it has closed. The ads stand-in serves no
 * ad, so no interstitial shows and the action runs straight away.
 */
public class InterstrialUtils {
    private static InterstrialUtils sharedInstance;

    public interface AdCloseListener {
        void onAdClosed();
    }

    public static InterstrialUtils getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new InterstrialUtils();
        }
        return sharedInstance;
    }

    public void showInterstrialAd(Context context, boolean isFirst, AdCloseListener listener) {
        listener.onAdClosed();
    }
}
