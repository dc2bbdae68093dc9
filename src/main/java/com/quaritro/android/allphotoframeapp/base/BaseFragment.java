/*
 * Base for the home tabs, the fragment counterpart of BaseActivity. It reuses the activity's
 * static helpers for the API client, the bold font and the progress dialog. It also checks for a
 * connected network before requests and shows a plain dialog when there is none.
 */
package com.quaritro.android.allphotoframeapp.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaritro.android.allphotoframeapp.retrofit.RequestAPI;

/**
 * Shared pieces of the home tabs: the backend API, the bold font, a progress dialog and the
 * connection check.
 */
public class BaseFragment extends Fragment {
    public RequestAPI requestAPI;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so requireContext does not throw here. The client
        // uses the main-thread callback executor set up in BaseActivity.
        requestAPI = BaseActivity.createRequestAPI(requireContext());
    }

    public Typeface getSensationBold() {
        return BaseActivity.getSensationBold(requireContext());
    }

    public void showDialog() {
        // The returned dialog is stored so that dismissDialog closes the same one.
        progressDialog = BaseActivity.showDialog(requireContext(), progressDialog);
    }

    public void dismissDialog() {
        BaseActivity.dismissDialog(progressDialog);
    }

    public boolean checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // below.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showNoInternetDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("No Internet")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
