/*
 * Window and screen helpers for activities.
 */
package com.quaritro.android.allphotoframeapp.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * Full-screen window without the status bar. Call before setContentView.
     */
    public static void hidestatusBar(Activity activity) {
        // FLAG_FULLSCREEN serves as both value and mask, so only that flag changes and the
        // window's other flags are kept.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Physical pixels, not dp: a screen 360dp wide at density 3 gives 1080.
     */
    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
