/*
 * Shows single-frame categories in a two-column grid. The category list is kept as JSON in
 * preferences and fetched again from the API when its stored time stamp is older than
 * HOME_TIME_DIFF_MIN. onViewCreated attaches the adapter and calls setData, which either draws the
 * cached list or calls getCategoryResponse. A 200 reply is stored with a new time stamp, and
 * setData runs again to draw it from the cache, under a progress dialog shown for the request.
 * Tapping a category shows an interstitial and opens FrameEditActivity from the ad's close
 * callback.
 */
package com.quaritro.android.allphotoframeapp.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quaritro.android.allphotoframeapp.FrameEditActivity;
import com.quaritro.android.allphotoframeapp.R;
import com.quaritro.android.allphotoframeapp.adaptor.CategoryAdaptor;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.base.BaseFragment;
import com.quaritro.android.allphotoframeapp.request.CategoryResponse;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleFrameFragment extends BaseFragment {

    RecyclerView catRv;
    TextView norecordTv;
    /**
     * Filled only by setData, which clears it before adding, so a refetch replaces the grid
     * instead of appending a second copy.
     */
    CategoryAdaptor catAdap;
    /**
     * With catRv, these are the three screen states: each branch below that changes visibility
     * leaves exactly one of them shown.
     */
    RelativeLayout norecordlayout, error_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.singleframefragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        catRv = view.findViewById(R.id.catRv);
        norecordlayout = view.findViewById(R.id.norecordlayout);
        error_layout = view.findViewById(R.id.error_layout);
        norecordTv = view.findViewById(R.id.norecordTv);
        norecordTv.setTypeface(getSensationBold());

        // The tapped position and category name from the adapter are passed on as the cat_number
        // and cat_id extras.
        catAdap = new CategoryAdaptor(getActivity(), new CategoryAdaptor.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, String categoryName) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // firstTime is a single key in the default SharedPreferences that is shared with
                // the other tabs' fragments. Only the very first tap in any of those tabs passes
                // true to showInterstrialAd; all later taps pass false.
                if (!sp.getBoolean("firstTime", false)) {
                    InterstrialUtils.getSharedInstance().showInterstrialAd(getActivity(), true, new InterstrialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            // FrameEditActivity starts only inside onAdClosed, so opening the
                            // editor depends on the ad callback being invoked.
                            Intent i = new Intent(getActivity(), FrameEditActivity.class);
                            i.putExtra("cat_number", position);
                            i.putExtra("cat_id", categoryName);
                            startActivity(i);
                        }
                    });

                    // Set right after showInterstrialAd returns rather than when the ad closes;
                    // commit is synchronous, so the next tap sees the new value.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("firstTime", true);
                    editor.commit();
                } else {
                    InterstrialUtils.getSharedInstance().showInterstrialAd(getActivity(), false, new InterstrialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(getActivity(), FrameEditActivity.class);
                            i.putExtra("cat_number", position);
                            i.putExtra("cat_id", categoryName);
                            startActivity(i);
                        }
                    });
                }

            }
        });
        // Vertical grid of two columns; setHasFixedSize tells RecyclerView that adapter content
        // changes do not resize the view itself.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        catRv.setLayoutManager(layoutManager);
        catRv.setHasFixedSize(true);
        catRv.setAdapter(catAdap);

        // Called after setAdapter so that cached data put into catAdap is shown at once.
        setData();
    }


    private void setData() {
        // Cached categories are reused until they are older than HOME_TIME_DIFF_MIN minutes
        long savedTime = Utils.getPref(getActivity(), Constants.SINGLE_FRAME_HOME_TIME_DIFF_KEY, 0l);
        // The default 0 means no stored time; replacing it with now makes timeDiff 0, so the
        // cached JSON is tried first. Example: a stored minute of 500 and a current minute of 520
        // give 20, which triggers a fetch only if 20 exceeds HOME_TIME_DIFF_MIN.
        if (savedTime <= 0) {
            savedTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        }
        long currentTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        long timeDiff = currentTime - savedTime;
        if (timeDiff != 0 && timeDiff > Constants.HOME_TIME_DIFF_MIN) {
            getCategoryResponse();
        } else {
            String response = Utils.getPref(getActivity(), Constants.selectedCatResponse, "");
            // A null response body is stored by Gson as the text "null", so both that and an empty
            // string lead to a fetch instead of a parse.
            if (!response.equalsIgnoreCase("null") && !Utils.nullSafe(response).isEmpty()) {
                CategoryResponse result = new Gson().fromJson(response, CategoryResponse.class);
                if (result.getCategoryList().size() > 0) {
                    error_layout.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    catRv.setVisibility(View.VISIBLE);
                    // Insert a native ad entry every fifth position and move "Trending" to the top
                    for (int i = 0; i < result.getCategoryList().size(); i++) {
                        // An ad entry is inserted at each multiple of 5 the loop reaches before
                        // finding Trending. Example: [A,B,Trending,D,E,F,G] reaches Trending at 2,
                        // moves it to 0 and breaks before any ad is inserted, giving
                        // [Trending,A,B,D,E,F,G].
                        if (i > 0 && i % 5 == 0) {
                            CategoryResponse catResponse = new CategoryResponse();
                            CategoryResponse.CategoryList cat = catResponse.new CategoryList();
                            cat.setShowAds(1);
                            cat.setCategoryName("Native");
                            result.getCategoryList().add(i, cat);
                        }
                        // With no Trending entry, the loop walks the whole growing list. For
                        // example, 6 items gain one ad at 5 and end with 7.
                        if (result.getCategoryList().get(i).getCategoryName().equalsIgnoreCase("Trending")) {
                            CategoryResponse.CategoryList cat = result.getCategoryList().remove(i);
                            result.getCategoryList().add(0, cat);
                            break;
                        }

                    }
                    catAdap.clearAll();
                    catAdap.addAll(result.getCategoryList());
                } else {
                    error_layout.setVisibility(View.GONE);
                    catRv.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.VISIBLE);
                }
            } else {
                getCategoryResponse();
            }
        }
    }


    private void getCategoryResponse() {
        if (checkConnection()) {
            // While the tab is open, the dialog is dismissed on every outcome: status 200, any other
            // status, and failure.
            showDialog();
            // The request carries a map with a single device_token entry.
            Map<String, String> map = new HashMap<>();
            map.put("device_token", "");
            requestAPI.getCategoryResponse(map).enqueue(new Callback<CategoryResponse>() {
                @Override
                public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                    // The tab may have closed before the reply came; then there is nothing to show.
                    if (!isAdded()) {
                        return;
                    }
                    // Any status other than 200 is treated as an error, even another 2xx code.
                    if (response.code() == 200) {
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);
                        catRv.setVisibility(View.VISIBLE);
                        dismissDialog();
                        // Stored before setData so that setData finds a timeDiff of 0 and this
                        // JSON, and draws it rather than fetching again.
                        Utils.setPref(getActivity(), Constants.selectedCatResponse, new Gson().toJson(response.body()));
                        Utils.setPref(getActivity(), Constants.SINGLE_FRAME_HOME_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                        Utils.setPref(getActivity(), Constants.loadsingleframes, true);
                        setData();
                    } else {
                        dismissDialog();
                        catRv.setVisibility(View.GONE);
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<CategoryResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    dismissDialog();
                    catRv.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Try Again!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Without a connection, no progress dialog is shown and the current visibility is not
            // changed.
            showNoInternetDialog();
        }
    }
}
