/*
 * Base activity for every screen. onCreate sets up the preference store and a Retrofit client for
 * RequestAPI. The static helpers (API, fonts, progress dialog) are shared with BaseFragment, so
 * both keep the same dialog and network behaviour. Back navigation goes through InterstrialUtils,
 * which calls finish from its close callback. A settings dialog sends the user to the app's system
 * details page after a permission is refused.
 */
package com.quaritro.android.allphotoframeapp.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quaritro.android.allphotoframeapp.R;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.retrofit.RequestAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared pieces of every screen: preferences, the backend API, the two app fonts, a progress
 * dialog, back through the interstitial and the permission settings dialog.
 */
public class BaseActivity extends AppCompatActivity {
    public Pref pref;
    public RequestAPI requestAPI;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        // Both fields are null until onCreate has run, so a subclass may use them only after
        // calling super.onCreate.
        requestAPI = createRequestAPI(this);
    }

    public static RequestAPI createRequestAPI(Context context) {
        // The main-thread callback executor makes Callback methods run on the UI thread, so they
        // can touch views and dialogs directly. The base URL comes from the base_url string
        // resource.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RequestAPI.class);
    }

    public static Typeface getSensationBold(Context context) {
        // A new Typeface is created from the asset on every call, and none is cached.
        return Typeface.createFromAsset(context.getAssets(), "fonts/Sensation_Bold.ttf");
    }

    public static Typeface getSensationLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Sensation_Light.ttf");
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. The caller must keep the returned
     * dialog and pass it back, or a new one is made each time.
     */
    public static ProgressDialog showDialog(Context context, ProgressDialog dialog) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
        }
        // The isShowing check keeps a second showDialog call from showing the dialog again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void dismissDialog(ProgressDialog dialog) {
        // Safe to call before any dialog exists or after it was already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Activity getActivity() {
        return this;
    }

    public Typeface getSensationBold() {
        return getSensationBold(this);
    }

    public Typeface getSensationLight() {
        return getSensationLight(this);
    }

    public void showDialog() {
        // The returned dialog is stored so that dismissDialog closes this same one.
        progressDialog = showDialog(this, progressDialog);
    }

    public void dismissDialog() {
        dismissDialog(progressDialog);
    }

    public void showAdsOnBack() {
        // InterstrialUtils.showInterstrialAd calls the listener straight away, so finish runs at
        // once.
        InterstrialUtils.getSharedInstance().showInterstrialAd(this, false, this::finish);
    }

    /**
     * Tells the user that a permission was refused for good and offers the app's settings page.
     */
    public void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Need Permissions")
                .setMessage("This app needs permission to use this feature. You can grant it in app settings.")
                .setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // The settings page comes back with request code 101, which onActivityResult
                    // implementations receive.
                    startActivityForResult(intent, 101);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * String preferences of the app, "" when unset.
     */
    public static class Pref {
        private final SharedPreferences preferences;

        public Pref(Context context) {
            // Every Pref instance reads the same private "app_pref" file.
            preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        }

        public String getString(String key) {
            return preferences.getString(key, "");
        }

        public void putString(String key, String value) {
            // apply writes in the background, but a following getString on the same preferences
            // already sees the new value.
            preferences.edit().putString(key, value).apply();
        }
    }
}
