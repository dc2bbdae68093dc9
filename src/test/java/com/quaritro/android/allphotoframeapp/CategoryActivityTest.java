/*
 * Checks the home screen once it is set up: the topic registration flag, the three tab titles in
 * order, and the bold typeface on the title and on one tab label.
 */
package com.quaritro.android.allphotoframeapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaritro.android.allphotoframeapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends AppTest {

    @Test
    public void launcherShowsThreeTabsAndRegistersTheTopic() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Registration finishes asynchronously, so the test waits for the flag before making the
        // other checks.
        waitFor(() -> "1".equals(activity.pref.getString(Constants.IS_TOKEN_REGISTERED)));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Single Art", tabs.getTabAt(0).getText().toString());
        assertEquals("Story Art", tabs.getTabAt(1).getText().toString());
        assertEquals("Collage Art", tabs.getTabAt(2).getText().toString());
        TextView title = activity.findViewById(R.id.title);
        assertEquals(activity.getSensationBold(), title.getTypeface());
        // Child 0 of the TabLayout holds the tab views. Its child 1 is the second tab, and that
        // tab's child 1 is taken as its label.
        TextView tabText = (TextView) ((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getChildAt(1);
        // Both sides are upper-cased so the check passes whether or not the label is shown in
        // capitals.
        assertEquals("Story Art".toUpperCase(), tabText.getText().toString().toUpperCase());
        assertEquals(activity.getSensationBold(), tabText.getTypeface());
        assertEquals("1", activity.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString(Constants.IS_TOKEN_REGISTERED, ""));
    }
}
