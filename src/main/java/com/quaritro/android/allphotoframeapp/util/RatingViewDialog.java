/*
 * Shows a two-button dialog. Either button records the current time in minutes under
 * RATE_TIME_DIFF_KEY, and Rate then also opens the app's store listing, found by its package name.
 */
package com.quaritro.android.allphotoframeapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app on its store page, or later.
 */
public class RatingViewDialog {

    public void showDialog(Activity activity) {
        // Closing the dialog with back or with a tap outside it runs neither handler, so no time
        // is stored in that case.
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    Utils.setPref(activity, Constants.RATE_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                    String id = activity.getPackageName();
                    try {
                        // The market scheme opens the store app; when no app handles it, the same
                        // listing opens over https instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                    }
                })
                .setNegativeButton("Later", (dialog, which) ->
                        Utils.setPref(activity, Constants.RATE_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis())))
                .show();
    }
}
