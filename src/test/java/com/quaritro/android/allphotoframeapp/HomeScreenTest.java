/*
 * Checks the home screen, whose fragment tabs each load a category list from the backend; index 0
 * opens the frame editor and index 2 the collage editor. The tests cover list order, what a tapped
 * category starts, the preference cache and its staleness window in minutes, the empty and error
 * layouts, replies that arrive after the screen is destroyed, the no-network dialog, the settings
 * dialog's rate and share actions, and back. page and loaded look views up through the fragment at
 * a given index, so tab order in the fragment manager matters.
 */
package com.quaritro.android.allphotoframeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritro.android.allphotoframeapp.util.Constants;
import com.quaritro.android.allphotoframeapp.util.Utils;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

    private static CategoryActivity launch() {
        return Robolectric.buildActivity(CategoryActivity.class).setup().get();
    }

    private static View page(CategoryActivity activity, int tab) {
        // requireView throws IllegalStateException if the fragment at that index has no view yet.
        return activity.getSupportFragmentManager().getFragments().get(tab).requireView();
    }

    private static RecyclerView loaded(CategoryActivity activity, int tab, int list) {
        RecyclerView rv = page(activity, tab).findViewById(list);
        // A list counts as loaded only once its adapter has items and at least one row is laid
        // out, so view holders can be found by position.
        waitFor(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void singleArtListsCategoriesWithTrendingFirstAndAnAdCellAndOpensTheFrameEditor() {
        CategoryActivity activity = launch();
        RecyclerView rv = loaded(activity, 0, R.id.catRv);
        // Eight rows in all, with the ad cell at position 6 between Friends and Festival.
        assertEquals(Arrays.asList("Trending", "Love", "Birthday", "Nature", "Family", "Friends", "Ad", "Festival"), names(rv));

        // Position 1 is Love, which must start FrameEditActivity with cat_number 1 and cat_id "1".
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("cat_number", -1));
        assertEquals("1", intent.getStringExtra("cat_id"));

        // The ad row may not be laid out yet, so it is scrolled into view first; clicking it must
        // start nothing.
        rv.scrollToPosition(6);
        waitFor(() -> rv.findViewHolderForAdapterPosition(6) != null);
        rv.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void collageArtOpensTheCollageEditorWithTheColourIndexAndId() {
        CategoryActivity activity = launch();
        RecyclerView rv = loaded(activity, 2, R.id.catRv);
        assertEquals("Trending", names(rv).get(0));
        // On the collage tab, position 2 must give cat_number 2 and cat_id "2".
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("cat_number", -1));
        assertEquals("2", intent.getStringExtra("cat_id"));
    }

    @Test
    public void cachedCategoriesAreUsedWhileFreshAndFetchedAgainOnceStale() {
        Context context = RuntimeEnvironment.getApplication();
        // Times are kept in minutes. A stored time equal to now gives a difference of 0, so the
        // cached single "Cached" category is shown; a stored time of now minus HOME_TIME_DIFF_MIN
        // minus 1 is one minute past the window, so the list is fetched again and shows the
        // server's eight rows.
        long now = Utils.convertMillToMinutes(System.currentTimeMillis());
        Utils.setPref(context, Constants.selectedCatResponse, "{\"CategoryList\":[{\"Category_Id\":\"9\",\"Category_Name\":\"Cached\"}]}");
        Utils.setPref(context, Constants.SINGLE_FRAME_HOME_TIME_DIFF_KEY, now);
        assertEquals(Collections.singletonList("Cached"), names(loaded(launch(), 0, R.id.catRv)));

        Utils.setPref(context, Constants.SINGLE_FRAME_HOME_TIME_DIFF_KEY, now - Constants.HOME_TIME_DIFF_MIN - 1);
        CategoryActivity activity = launch();
        RecyclerView rv = page(activity, 0).findViewById(R.id.catRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 8);
        assertEquals("Trending", names(rv).get(0));
    }

    @Test
    public void anEmptyListShowsTheNoRecordLayout() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.setPref(context, Constants.selectedCatResponse, "{\"CategoryList\":[]}");
        // A fresh timestamp makes the screen use the cached, empty list, which must show
        // norecordlayout and hide catRv.
        Utils.setPref(context, Constants.SINGLE_FRAME_HOME_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
        View page = page(launch(), 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.norecordlayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.catRv).getVisibility());
    }

    @Test
    public void aServerErrorOrFailureShowsTheErrorLayoutOnEveryTab() throws Exception {
        // A 500 status with length -1 sends no body; every tab must show its error layout, and no
        // toast appears.
        withBackend(ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }, () -> {
            CategoryActivity activity = launch();
            for (int tab = 0; tab < 3; tab++) {
                View error = page(activity, tab).findViewById(R.id.error_layout);
                waitFor(() -> error.getVisibility() == View.VISIBLE);
            }
            assertNull(ShadowToast.getLatestToast());
        });
        // Closing the exchange without any response makes the request fail outright, which shows
        // the error layout and also the "Try Again!" toast.
        withBackend(HttpExchange::close, () -> {
            CategoryActivity activity = launch();
            View error = page(activity, 0).findViewById(R.id.error_layout);
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("Try Again!", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void aReplyThatArrivesAfterTheHomeScreenClosedIsDropped() throws Exception {
        // a reply that parses, then one that does not
        for (String body : new String[]{"{}", "x"}) {
            // The latch holds the server's reply until the activity has been destroyed, so the
            // reply always arrives late; the check passes if handling it throws nothing.
            CountDownLatch closed = new CountDownLatch(1);
            withBackend(ex -> {
                try {
                    closed.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // body.length() equals the byte count here because both bodies are plain ASCII.
                ex.sendResponseHeaders(200, body.length());
                ex.getResponseBody().write(body.getBytes());
                ex.close();
            }, () -> {
                // The screen goes through pause, stop and destroy before the latch is released.
                Robolectric.buildActivity(CategoryActivity.class).setup().pause().stop().destroy();
                closed.countDown();
                // One second of looper time lets the late reply be delivered and handled.
                runFor(1000);
            });
        }
    }

    @Test
    public void withoutNetworkTheNoInternetDialogShows() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, so launching shows the No
        // Internet dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void settingsDialogRatesOnTheMarketOrTheWebAndShares() {
        CategoryActivity activity = launch();
        // The rate action first tries this market: uri; it goes to the web page only when starting
        // the market uri fails.
        String market = "market://details?id=" + activity.getPackageName();
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        activity.findViewById(R.id.more_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_linear).performClick();
        assertEquals(Uri.parse(market), shadowOf(activity).getNextStartedActivity().getData());

        // No app handles market: links, so the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        activity.findViewById(R.id.more_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_linear).performClick();
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());
        // Turning the check off again lets the share chooser below start without a registered
        // handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        activity.findViewById(R.id.more_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_linear).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share must start a chooser wrapping a plain-text intent whose text ends with the web
        // store link, and the settings dialog must be dismissed.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(web));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void backClosesTheHomeScreen() {
        CategoryActivity activity = launch();
        // Back must finish the home screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
