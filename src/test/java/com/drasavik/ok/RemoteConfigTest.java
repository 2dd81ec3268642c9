/*
 * Robolectric tests of the remote config that the main screen fetches from a StandInServer on its
 * first start and reuses on later starts. Each test first clears the static parsed config and then
 * creates the server, whose constructor writes its base URL into the app's preferences; both must
 * happen before MainTestSupport.startMain, so the app fetches from this server. One test checks
 * the fetch, the derived search URLs and the update dialog leading to the store. The other
 * overrides the config's version and follows the player choice from the install dialog to
 * playback.
 */
package com.drasavik.ok;

import static com.drasavik.ok.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.utils.Constants;
import com.drarenex.videodownloader.utils.PlayerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The remote config fetched by the main screen from the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Request path of the config: the key for hit counts and overrides, and the file below
     * stubs/config-server that is served for it.
     */
    private static final String CONFIG = "/config/config.txt";
    private StandInServer mServer;

    /**
     * Clears the static before any start, so a test never sees the config parsed in an earlier
     * test and the first start must fetch it.
     */
    @Before
    public void setUp() throws Exception {
        // The parsed config is kept in a static field, which outlives one test's application.
        ReflectionHelpers.setStaticField(PlayerConfig.class, "mConfiData", null);
        mServer = new StandInServer();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void configFetchedAtStartAndANewerVersionAsksForTheUpdate() throws Exception {
        // The argument is the tab the screen opens on; 1 is the Favourites tab in the navigation
        // tests.
        MainTestSupport.startMain(1);
        // The supported-players preference turns non-null only once the fetched config is stored,
        // so this waits for the background fetch to finish.
        waitFor(() -> DownloadApplication.getStringInDefaultPref(PlayerConfig.PLAYERS_SUPPORTED) != null);
        // Exactly one request so far proves the first start fetched once.
        assertEquals(1, mServer.hits(CONFIG));
        // These URLs hold the server's own base because the server rewrites the fixed base found
        // in .txt files; the default term "Hot Videos" is URL-encoded to "Hot%20Videos".
        assertEquals(mServer.base() + "/pages/index.html?q=", Constants.getDefaultSearchEngine());
        assertEquals(mServer.base() + "/pages/index.html?q=Hot%20Videos", PlayerConfig.getDefaultSearchUrl());

        // The next start shows the update of the stored config and does not fetch it again.
        ShadowDialog.reset();
        // The second start reads the stored config; its version is newer than the installed one,
        // so the update dialog shows.
        VPMainNavigation activity = MainTestSupport.startMain(1);
        // ShadowDialog was reset just before, so the latest dialog can only come from this second
        // start.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("A newer version of the app is ready.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        // Drains every started activity, so the next one read after the click is the store intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started intent is read.
        MainTestSupport.settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's own package id.
        assertEquals("market://details?id=com.drasavik.ok", store.getDataString());
        // Gives a late background fetch time to reach the server; a count still at 1 shows the
        // second start did not fetch again.
        Thread.sleep(300);
        assertEquals(1, mServer.hits(CONFIG));
    }

    @Test
    public void noNewerVersionNoDialogAndTheConfiguredPlayerIsUsed() throws Exception {
        // Serves the config with its version lowered from 2 to 1, so no newer version is
        // announced.
        mServer.mOverrides.put(CONFIG, mServer.text(CONFIG).replace("\"v\": 2", "\"v\": 1"));
        MainTestSupport.startMain(1);
        waitFor(() -> DownloadApplication.getStringInDefaultPref(PlayerConfig.PLAYERS_SUPPORTED) != null);
        ShadowDialog.reset();
        VPMainNavigation activity = MainTestSupport.startMain(1);
        // With version 1 the second start shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // No configured player installed: the install dialog of the config, leading to its store.
        String url = "http://127.0.0.1:1/v.mp4";
        // Returns true even with no player installed, since it then shows the config's install
        // dialog.
        assertTrue(PlayerConfig.playNetworkURI(activity, url));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install the recommended video player to play this video.",
                ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        // Drains earlier started activities so the store intent is the next one.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainTestSupport.settle();
        // The install link comes from the config: the server base followed by the player's package
        // id.
        assertEquals(mServer.base() + "/pages/index.html?id=com.example.player",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Installed: the stream goes to that player.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        // Registers the package with the shadow package manager, so the app now finds the
        // configured player installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
        assertTrue(PlayerConfig.playNetworkURI(activity, url));
        // The play intent targets the player's package and carries the stream URL as its data.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.player", play.getPackage());
        assertEquals(url, play.getDataString());
    }
}
