/*
 * Shows collage categories in a two-column grid. The category list is kept as JSON in preferences
 * and fetched again from the API once its stored time stamp is older than HOME_TIME_DIFF_MIN.
 * onViewCreated wires the views and the adapter, then calls setData. setData either draws the
 * cached list or calls getCategoryResponse, whose success path stores the new JSON and a fresh
 * time stamp and then calls setData again, so the grid is only ever filled from the cache. Tapping
 * a category shows an interstitial and opens CollageEditActivity from the ad's close callback.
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
import com.quaritro.android.allphotoframeapp.CollageEditActivity;
import com.quaritro.android.allphotoframeapp.R;
import com.quaritro.android.allphotoframeapp.adaptor.CollageCategoryAdaptor;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.base.BaseFragment;
import com.quaritro.android.allphotoframeapp.request.CollageCatResponse;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollageArtFragment extends BaseFragment {

    RecyclerView catRv;
    TextView norecordTv;
    /**
     * Built in onViewCreated before setData runs; setData is the only method here that fills it.
     */
    CollageCategoryAdaptor catAdap;
    /**
     * With catRv, these are the three screen states: each branch below that sets visibility shows
     * exactly one of them and hides the other two.
     */
    RelativeLayout norecordlayout, error_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collageartfragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        catRv = view.findViewById(R.id.catRv);
        norecordlayout = view.findViewById(R.id.norecordlayout);
        error_layout = view.findViewById(R.id.error_layout);
        norecordTv = view.findViewById(R.id.norecordTv);
        norecordTv.setTypeface(getSensationBold());

        // The listener receives the position and category name as the adapter reports them, and
        // both are forwarded unchanged as the cat_number and cat_id extras.
        catAdap = new CollageCategoryAdaptor(getActivity(), new CollageCategoryAdaptor.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, String categoryName) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // firstTime lives in the default SharedPreferences under a key the other tabs'
                // fragments also read and write. The first tap in any of those tabs takes this
                // branch once, and every later tap in any tab takes the else branch. The two
                // branches differ only in the boolean passed to showInterstrialAd.
                if (!sp.getBoolean("firstTime", false)) {
                    InterstrialUtils.getSharedInstance().showInterstrialAd(getActivity(), true, new InterstrialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            // CollageEditActivity is started only from onAdClosed, so the edit
                            // screen opens when the ad callback fires, not at the moment of the
                            // tap.
                            Intent i = new Intent(getActivity(), CollageEditActivity.class);
                            i.putExtra("cat_number", position);
                            i.putExtra("cat_id", categoryName);
                            startActivity(i);
                        }
                    });
                    // The flag is written as soon as showInterstrialAd returns, before the ad
                    // closes; commit writes synchronously, so a quick second tap already reads
                    // true.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("firstTime", true);
                    editor.commit();
                } else {
                    InterstrialUtils.getSharedInstance().showInterstrialAd(getActivity(), false, new InterstrialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(getActivity(), CollageEditActivity.class);
                            i.putExtra("cat_number", position);
                            i.putExtra("cat_id", categoryName);
                            startActivity(i);
                        }
                    });
                }
            }
        });
        // Two columns, scrolling vertically. setHasFixedSize tells RecyclerView that changes to
        // the adapter's contents do not change the view's own size.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        catRv.setLayoutManager(layoutManager);
        catRv.setHasFixedSize(true);

        // Up to 20 off-screen item views are kept before they are recycled, and the drawing cache
        // is set to high quality.
        catRv.setItemViewCacheSize(20);
        catRv.setDrawingCacheEnabled(true);
        catRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        catRv.setAdapter(catAdap);
        // Runs after the adapter is attached, because setData may fill catAdap straight away from
        // the cache.
        setData();
    }


    private void setData() {
        // Cached categories are reused until they are older than HOME_TIME_DIFF_MIN minutes
        long savedTime = Utils.getPref(getActivity(), Constants.CLG_FRAME_HOME_TIME_DIFF_KEY, 0l);
        // With no stored time, the default 0 is replaced by now, so timeDiff comes out 0 and the
        // cache branch runs; an empty cache then falls through to a fetch. Example: a saved minute
        // of 1000 and a current minute of 1030 give timeDiff 30, which fetches only if 30 exceeds
        // HOME_TIME_DIFF_MIN.
        if (savedTime <= 0) {
            savedTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        }
        long currentTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        long timeDiff = currentTime - savedTime;
        if (timeDiff != 0 && timeDiff > Constants.HOME_TIME_DIFF_MIN) {
            getCategoryResponse();
        } else {
            String response = Utils.getPref(getActivity(), Constants.selectedCollageCatResponse, "");
            // Gson writes a null body as the text "null", so that string is treated like an empty
            // cache and leads to a fetch.
            if (!response.equalsIgnoreCase("null") && !Utils.nullSafe(response).isEmpty()) {
                CollageCatResponse result = new Gson().fromJson(response, CollageCatResponse.class);
                if (result.getCollegeCategoryList().size() > 0) {
                    error_layout.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    catRv.setVisibility(View.VISIBLE);
                    // Insert a native ad entry every fifth position and move "Trending" to the top
                    for (int i = 0; i < result.getCollegeCategoryList().size(); i++) {
                        // The list grows as ad entries are inserted, and the new entry sits at i,
                        // so the item it pushed aside is checked on the next pass. The loop stops
                        // at Trending, so ads are only placed ahead of it. Example:
                        // [A,B,C,D,E,Trending,G] gets Native at 5, then Trending, now at 6, moves
                        // to 0, giving [Trending,A,B,C,D,E,Native,G].
                        if (i > 0 && i % 5 == 0) {
                            CollageCatResponse catResponse = new CollageCatResponse();
                            CollageCatResponse.CollegeCategoryList cat = catResponse.new CollegeCategoryList();
                            cat.setShowAds(1);
                            cat.setCollegeCategoryName("Native");
                            result.getCollegeCategoryList().add(i, cat);
                        }
                        // If no entry is named Trending, the loop runs over the growing list to
                        // its end. For example, 11 items get ads at 5 and 10 and finish as 13.
                        if (result.getCollegeCategoryList().get(i).getCollegeCategoryName().equalsIgnoreCase("Trending")) {
                            CollageCatResponse.CollegeCategoryList cat = result.getCollegeCategoryList().remove(i);
                            result.getCollegeCategoryList().add(0, cat);
                            break;
                        }

                    }
                    // clearAll before addAll makes each setData call replace the adapter's
                    // contents rather than extend them.
                    catAdap.clearAll();
                    catAdap.addAll(result.getCollegeCategoryList());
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
        // With no connection, only the no-internet dialog is shown and the current visibility is
        // left as it is.
        if (checkConnection()) {
            requestAPI.getCollageCategoryResponse().enqueue(new Callback<CollageCatResponse>() {
                @Override
                public void onResponse(Call<CollageCatResponse> call, Response<CollageCatResponse> response) {
                    // The tab may have closed before the reply came; then there is nothing to show.
                    if (!isAdded()) {
                        return;
                    }
                    // Only status 200 counts as success; any other status, including other 2xx
                    // codes, shows error_layout.
                    if (response.code() == 200) {
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);
                        catRv.setVisibility(View.VISIBLE);

                        // These three preference writes must come before setData. The fresh time
                        // stamp makes setData's timeDiff 0, so setData reads this JSON back from
                        // the cache and draws it instead of fetching again.
                        Utils.setPref(getActivity(), Constants.selectedCollageCatResponse, new Gson().toJson(response.body()));
                        Utils.setPref(getActivity(), Constants.CLG_FRAME_HOME_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                        Utils.setPref(getActivity(), Constants.loadcollageframes, true);
                        setData();
                    } else {
                        catRv.setVisibility(View.GONE);
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<CollageCatResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    catRv.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Try Again!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            showNoInternetDialog();
        }
    }
}
