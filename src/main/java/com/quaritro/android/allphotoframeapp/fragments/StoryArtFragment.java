/*
 * Shows story posters as a horizontal strip of categories above a three-column staggered grid
 * holding the selected category's posters, both inside one NestedScrollView. The poster data is
 * kept as JSON in preferences and fetched again once older than HOME_TIME_DIFF_MIN. setData draws
 * from that cache or calls getCategoryResponse, whose 200 path stores the reply and a new time
 * stamp and then calls setData again. Tapping a category shuffles its posters into the grid and
 * records its name in selectedCatName. Tapping a poster shows an interstitial and opens
 * StoryActivity with the poster's image URLs and that name from the ad's close callback.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.quaritro.android.allphotoframeapp.R;
import com.quaritro.android.allphotoframeapp.StoryActivity;
import com.quaritro.android.allphotoframeapp.adaptor.StoryCatAdaptor;
import com.quaritro.android.allphotoframeapp.adaptor.StoryListAdaptor;
import com.quaritro.android.allphotoframeapp.ads.InterstrialUtils;
import com.quaritro.android.allphotoframeapp.base.BaseFragment;
import com.quaritro.android.allphotoframeapp.request.StoryResponse;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.Utils;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryArtFragment extends BaseFragment {

    /**
     * list shows the categories; listRv shows the posters of the selected category.
     */
    RecyclerView list, listRv;
    StoryCatAdaptor storyCatAda;
    StoryListAdaptor storyListAda;
    RelativeLayout error_layout, norecordlayout;
    /**
     * Wraps both lists. Each branch that sets visibility shows exactly one of mainscroll,
     * norecordlayout and error_layout.
     */
    NestedScrollView mainscroll;
    /**
     * Name of the category whose posters are in the grid. setData sets it to the first category's
     * name, and each category tap overwrites it.
     */
    String selectedCatName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storyartfragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.list);
        mainscroll = view.findViewById(R.id.mainscroll);
        listRv = view.findViewById(R.id.listRv);
        error_layout = view.findViewById(R.id.error_layout);
        norecordlayout = view.findViewById(R.id.norecordlayout);

        // The listener receives the tapped category's poster list and name; the grid is refilled
        // from that list, and the name is kept for poster taps.
        storyCatAda = new StoryCatAdaptor(getActivity(), new StoryCatAdaptor.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, List<StoryResponse.PosterList_> storyItems, String catName) {
                selectedCatName = catName;
                // Collections.shuffle reorders the given list in place, so that category's posters
                // reach the grid in a new order on every tap.
                Collections.shuffle(storyItems);
                storyListAda.addAll(storyItems);
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        list.setLayoutManager(lm);
        list.setHasFixedSize(true);
        // Nested scrolling is off on both lists so that the enclosing NestedScrollView does all
        // the scrolling.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(storyCatAda);

        storyListAda = new StoryListAdaptor(getActivity(), new StoryListAdaptor.OnClickListerner() {
            @Override
            public void onItemClick(StoryResponse.PosterList_ poster) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // firstTime is one key in the default SharedPreferences that is shared with the
                // other tabs' fragments. Only the first tap in any of them passes true to
                // showInterstrialAd; every later poster tap passes false.
                if (!sp.getBoolean("firstTime", false)) {
                    InterstrialUtils.getSharedInstance().showInterstrialAd(getActivity(), true, new InterstrialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            // StoryActivity is started only from onAdClosed, so the story screen
                            // opens when the ad callback fires.
                            Intent i = new Intent(getActivity(), StoryActivity.class);
                            i.putExtra("halfImgURL", poster.getHalfImage());
                            i.putExtra("fullImgURL", poster.getOriginalImage());
                            // selectedCatName is the tapped category's name, the first
                            // category's until one is tapped.
                            i.putExtra("categoryname", selectedCatName);
                            startActivity(i);
                        }
                    });
                    // Written immediately after showInterstrialAd returns, not when the ad closes;
                    // commit is synchronous, so a second quick tap takes the else branch.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("firstTime", true);
                    editor.commit();
                } else {
                    InterstrialUtils.getSharedInstance().showInterstrialAd(getActivity(), false, new InterstrialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(getActivity(), StoryActivity.class);
                            i.putExtra("halfImgURL", poster.getHalfImage());
                            i.putExtra("fullImgURL", poster.getOriginalImage());
                            i.putExtra("categoryname", selectedCatName);
                            startActivity(i);
                        }
                    });
                }


            }
        });
        // Three vertical columns; with a staggered layout, items in each column can have different
        // heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        listRv.setLayoutManager(layoutManager);
        listRv.setHasFixedSize(true);
        listRv.setNestedScrollingEnabled(false);
        listRv.setAdapter(storyListAda);

        // Runs after both adapters are attached, because setData may fill both at once from the
        // cache.
        setData();

    }


    private void setData() {
        // Cached stories are reused until they are older than HOME_TIME_DIFF_MIN minutes
        long savedTime = Utils.getPref(getActivity(), Constants.STORY_FRAME_HOME_TIME_DIFF_KEY, 0l);
        // With no stored time, the default 0 becomes now, so timeDiff is 0 and the cached JSON is
        // tried first. Example: a stored minute of 200 and a current minute of 290 give 90, which
        // fetches only if 90 exceeds HOME_TIME_DIFF_MIN.
        if (savedTime <= 0) {
            savedTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        }
        long currentTime = Utils.convertMillToMinutes(System.currentTimeMillis());
        long timeDiff = currentTime - savedTime;
        if (timeDiff != 0 && timeDiff > Constants.HOME_TIME_DIFF_MIN) {
            getCategoryResponse();
        } else {
            String response = Utils.getPref(getActivity(), Constants.selectedStoryResponse, "");
            // Gson stores a null body as the text "null", so that string, like an empty one, leads
            // to a fetch instead of a parse.
            if (!response.equalsIgnoreCase("null") && !Utils.nullSafe(response).isEmpty()) {
                StoryResponse result = new Gson().fromJson(response, StoryResponse.class);
                if (result.getPosterList().size() > 0) {
                    error_layout.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    mainscroll.setVisibility(View.VISIBLE);
                    // The first category is the initial selection: its name goes to
                    // selectedCatName and its posters fill the grid in stored order, unshuffled,
                    // while the strip gets every category.
                    selectedCatName = result.getPosterList().get(0).getPosterCategoryName();
                    storyCatAda.addAll(result.getPosterList());
                    storyListAda.addAll(result.getPosterList().get(0).getPosterList());
                } else {
                    error_layout.setVisibility(View.GONE);
                    mainscroll.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.VISIBLE);
                }
            } else {
                getCategoryResponse();
            }
        }
    }

    private void getCategoryResponse() {
        if (checkConnection()) {
            // getStoryList returns every category together with its posters, all in one
            // StoryResponse.
            requestAPI.getStoryList().enqueue(new Callback<StoryResponse>() {
                @Override
                public void onResponse(Call<StoryResponse> call, Response<StoryResponse> response) {
                    // The tab may have closed before the reply came; then there is nothing to show.
                    if (!isAdded()) {
                        return;
                    }
                    // Only status 200 is accepted; any other status shows error_layout.
                    if (response.code() == 200) {
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);
                        mainscroll.setVisibility(View.VISIBLE);
                        // Stored before setData so that the fresh time stamp gives a timeDiff of
                        // 0, and setData draws this JSON from the cache instead of requesting it
                        // again.
                        Utils.setPref(getActivity(), Constants.selectedStoryResponse, new Gson().toJson(response.body()));
                        Utils.setPref(getActivity(), Constants.STORY_FRAME_HOME_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                        Utils.setPref(getActivity(), Constants.loadstoryframes, true);
                        setData();
                    } else {
                        mainscroll.setVisibility(View.GONE);
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<StoryResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    mainscroll.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Try Again!", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // With no connection, only the no-internet dialog appears and the current visibility
            // stays as it is.
            showNoInternetDialog();
        }
    }

}
