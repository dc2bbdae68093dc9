/*
 * Presents a home screen whose three art categories (single, story and collage) are fragment pages
 * in a ViewPager driven by a TabLayout, and restyles the tab titles with the bold app font once
 * the tabs exist. Until one subscribe succeeds, each launch subscribes the device to a Firebase
 * Cloud Messaging topic and records the outcome in the inherited pref store. A more icon opens a
 * small top-right dialog whose rows lead to the Play Store page or a share chooser. Back presses
 * are handed to the base class.
 */
package com.quaritro.android.allphotoframeapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quaritro.android.allphotoframeapp.base.BaseActivity;
import com.quaritro.android.allphotoframeapp.fragments.CollageArtFragment;
import com.quaritro.android.allphotoframeapp.fragments.SingleFrameFragment;
import com.quaritro.android.allphotoframeapp.fragments.StoryArtFragment;
import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    String TAG = "categoryActivity";
    RecyclerView catRv;
    ImageView more_icon;
    ViewPager homePager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DisplayUtil.hidestatusBar(CategoryActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_main);
        catRv = findViewById(R.id.catRv);
        more_icon = findViewById(R.id.more_icon);
        homePager = findViewById(R.id.homePager);
        tabLayout = findViewById(R.id.tabLayout);

        TextView title = findViewById(R.id.title);
        title.setTypeface(getSensationBold());

        // All pages must be added before setAdapter, because the adapter never calls
        // notifyDataSetChanged; the order of these calls is the tab order, with Single Art at
        // index 0.
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        myFragmentAdapter.addFragment(new SingleFrameFragment(),"Single Art");
        myFragmentAdapter.addFragment(new StoryArtFragment(),"Story Art");
        myFragmentAdapter.addFragment(new CollageArtFragment(),"Collage Art");

        homePager.setAdapter(myFragmentAdapter);
        // With only three pages, a limit of 3 keeps every page's fragment alive while swiping, so
        // none is rebuilt when its tab is revisited.
        homePager.setOffscreenPageLimit(3);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(this);
        // setupWithViewPager builds one tab per page from getPageTitle, so it has to follow
        // setAdapter; changeTitleFontType at the end of onCreate depends on these tabs already
        // existing.
        tabLayout.setupWithViewPager(homePager);

        // The flag becomes "1" only after a successful subscribe; a failure stores "0", so the
        // subscribe is tried again on the next launch. The callback runs later, after onCreate has
        // returned.
        if (!pref.getString(Constants.IS_TOKEN_REGISTERED).equalsIgnoreCase("1")) {
            FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.notification_topic)).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        pref.putString(Constants.IS_TOKEN_REGISTERED, "1");
                    } else {
                        pref.putString(Constants.IS_TOKEN_REGISTERED, "0");
                    }
                }
            });
        }
        more_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingPage();
            }
        });
        changeTitleFontType();
    }

    /**
     * Walks the tab view tree: the first child of the TabLayout is treated as the strip holding
     * one view group per tab, and every TextView inside each tab gets the bold typeface. Only tabs
     * that exist at the time of the call are changed.
     */
    private void changeTitleFontType() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(getSensationBold());
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        homePager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one pairs with index i of
     * the other; addFragment fills both together to keep that pairing.
     */
    public class MyFragmentAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitle = new ArrayList<>();

        MyFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitle.add(title);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitle.get(position);
        }
    }

    /**
     * Builds the popup anew on every open. Its width is half the screen width plus 100 pixels,
     * e.g. a 1080-pixel-wide display gives a 640-pixel dialog, and its height wraps the content.
     */
    private void openSettingPage() {
        final Dialog dialog = new Dialog(CategoryActivity.this);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Android requires the no-title feature to be requested before setContentView adds content
        // to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.moresettingdialoge);
        dialog.setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(((DisplayUtil.getDisplayWidthPixels(CategoryActivity.this) / 2) + 100),
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView rate_txt = window.findViewById(R.id.rate_txt);
        TextView share_txt = window.findViewById(R.id.share_txt);
        rate_txt.setTypeface(getSensationLight());
        share_txt.setTypeface(getSensationLight());


        LinearLayout rate_linear = window.findViewById(R.id.rate_linear);
        LinearLayout share_linear = window.findViewById(R.id.share_linear);

        rate_linear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                final String appPackageName = getPackageName(); // package name of the app
                // The market URI opens the store app; when no activity can handle it, the
                // ActivityNotFoundException leads to the web URL for the same package instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        share_linear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                final String appPackageName = getPackageName(); // package name of the app
                // Sends a plain-text message, with the app name as subject and the store web link
                // in the body, through a chooser; any exception here is caught and ignored, so the
                // dialog just stays closed.
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String shareMessage = "\nDownload this application from playstore\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + appPackageName;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {

                }
            }
        });

        dialog.show();
    }
    /**
     * super is not called here, so what a back press does on this screen is left to showAdsOnBack
     * in BaseActivity.
     */
    @Override
    public void onBackPressed() {
        showAdsOnBack();
    }
}
