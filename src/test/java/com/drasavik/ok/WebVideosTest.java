/*
 * Drives the Web videos section, tab 4 of the main screen, against a StandInServer that serves a
 * meta file, a list file, pages and images and counts hits per path. Tests change what it serves
 * through mOverrides. start finds the VideosFromWeb fragment's view and drains the activities
 * started at launch, so intent checks see only what a click starts. The tests cover row display
 * and clicks, the rule that a refresh fetches the list only when the meta changed, and how a
 * broken or empty list is shown while the last good one stays cached.
 */
package com.drasavik.ok;

import static com.drasavik.ok.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarenex.videodownloader.fragments.VideosFromWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The Web videos section (tab 4) fed by the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebVideosTest {
    /**
     * Server paths whose hit counts show what was fetched: META is requested on every refresh, and
     * LIST only when META has changed.
     */
    private static final String META = "/plugin/com.drarenex.videodownloader.meta.txt";
    private static final String LIST = "/plugin/com.drarenex.videodownloader.txt";
    private StandInServer mServer;
    private VPMainNavigation mActivity;
    private View mRoot;

    @Before
    public void setUp() throws Exception {
        // External storage is marked mounted before the server and the activity start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = new StandInServer();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /**
     * mRoot ends up as the view of the last VideosFromWeb among the fragments, and stays null if
     * there is none.
     */
    private void start() throws Exception {
        mActivity = MainTestSupport.startMain(4);
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideosFromWeb) {
                mRoot = fragment.getView();
            }
        }
        // Drains every activity started during start-up, so later intent checks are not confused
        // by launches.
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void listShowsRowsAndOpensThem() throws Exception {
        start();
        // The wait ends only when four rows exist and both image paths have been requested.
        waitFor(() -> count() == 4 && mServer.hits("/img/logo.png") > 0 && mServer.hits("/img/ad.png") > 0);
        // "Later" waits for a day after the install and "Hidden" for an installed app.
        assertEquals(4, count());
        assertEquals("Sample videos", text(0, R.id.txtview_title));
        assertEquals("A page with sample videos", text(0, R.id.txtview_description));
        assertEquals(mServer.base() + "/pages/index.html?row=logo", text(0, R.id.txtview_url));
        // Row 0 shows a logo; row 2 shows neither logo nor URL text; row 1 hides its normal layout
        // and shows the ad image instead.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imgview_logo).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.imgview_logo).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.txtview_url).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.ll_webvideo_main).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_view_ad).getVisibility());
        assertEquals(View.GONE, mRoot.findViewById(R.id.progressWebVideos).getVisibility());

        // Row 0 opens PrivateBrowserActivity with its URL in EXTRA_TEXT, while row 2 starts an
        // ACTION_VIEW intent with its URL as data.
        row(0).performClick();
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PrivateBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(mServer.base() + "/pages/index.html?row=logo", browser.getStringExtra(Intent.EXTRA_TEXT));

        row(2).performClick();
        Intent app = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(mServer.base() + "/pages/index.html?row=app", app.getDataString());

        // Row 3 first shows a dialog with its message and starts nothing; only the positive
        // button, followed by settle, opens the browser with its URL.
        row(3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This page opens in the private browser.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainTestSupport.settle();
        assertEquals(mServer.base() + "/pages/index.html?row=dmsg",
                shadowOf(mActivity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // A refresh with an unchanged meta keeps the cached list and does not fetch it again.
        shadowOf(mActivity).clickMenuItem(R.id.action_refresh);
        // A second META hit while LIST stays at one hit shows that the list came from the cache.
        waitFor(() -> mServer.hits(META) == 2);
        assertEquals(1, mServer.hits(LIST));
        assertEquals(4, count());
    }

    @Test
    public void changedMetaReloadsAndABrokenListKeepsTheCachedOne() throws Exception {
        start();
        waitFor(() -> count() == 4);
        // Raising META to 2 and changing the served list must fetch LIST a second time and show
        // New videos.
        mServer.mOverrides.put(META, "2");
        mServer.mOverrides.put(LIST, mServer.text(LIST).replace("Sample videos", "New videos"));
        refreshUntil(2);
        waitFor(() -> "New videos".equals(text(0, R.id.txtview_title)));
        assertEquals("New videos", text(0, R.id.txtview_title));

        mServer.mOverrides.put(META, "3");
        // With META at 3 and truncated JSON, LIST is fetched, but the four cached rows stay and
        // the no-videos message stays hidden.
        mServer.mOverrides.put(LIST, "{\"list\": [");
        refreshUntil(3);
        assertEquals(4, count());
        assertEquals("New videos", text(0, R.id.txtview_title));
        assertEquals(View.GONE, mRoot.findViewById(R.id.ll_no_webvideos).getVisibility());
        // The meta of the broken list was not kept: the next refresh tries the list again.
        refreshUntil(4);

        // A new start reads the cached list first.
        mServer.close();
        start();
        waitFor(() -> count() == 4);
        assertEquals("New videos", text(0, R.id.txtview_title));
    }

    @Test
    public void brokenOrEmptyListShowsItsMessageAndRetry() throws Exception {
        // An unparseable list at first start shows the no-videos message with its default text and
        // hides the progress bar.
        mServer.mOverrides.put(LIST, "not json");
        start();
        View message = mRoot.findViewById(R.id.ll_no_webvideos);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No web videos could be loaded.", text(R.id.txt_view_no_webvideos));
        assertEquals(View.GONE, mRoot.findViewById(R.id.progressWebVideos).getVisibility());

        // An empty list with a dstr field shows that field's text as the message after the retry
        // button is pressed.
        mServer.mOverrides.put(LIST, "{\"dstr\": \"Nothing new.\", \"list\": []}");
        mRoot.findViewById(R.id.btn_search_webvideos).performClick();
        waitFor(() -> mServer.hits(LIST) == 2 && "Nothing new.".equals(text(R.id.txt_view_no_webvideos)));
        assertEquals("Nothing new.", text(R.id.txt_view_no_webvideos));

        // Removing the override serves the normal list again; retry then brings back four rows and
        // hides the message.
        mServer.mOverrides.remove(LIST);
        mRoot.findViewById(R.id.btn_search_webvideos).performClick();
        waitFor(() -> count() == 4);
        assertEquals(4, count());
        assertEquals(View.GONE, message.getVisibility());
    }

    /**
     * Clicks refresh and waits until LIST's total hit count reaches listHits, so callers pass the
     * running total rather than an increment.
     */
    private void refreshUntil(int listHits) throws Exception {
        shadowOf(mActivity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> mServer.hits(LIST) == listHits);
        assertEquals(listHits, mServer.hits(LIST));
        MainTestSupport.settle();
    }

    private RecyclerView list() {
        return (RecyclerView) mRoot.findViewById(R.id.list);
    }

    private int count() {
        return list().getAdapter().getItemCount();
    }

    /**
     * Settles first so rows from the latest data are laid out; findViewByPosition gives null for a
     * position that is not laid out.
     */
    private View row(int position) {
        MainTestSupport.settle();
        return list().getLayoutManager().findViewByPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) mRoot.findViewById(id)).getText().toString();
    }
}
