/*
 * Robolectric tests of the main screen: its five tabs, the tab chosen at start, menu items
 * starting the browser and settings for a result, and refresh reaching the shown section. Each
 * test first calls MainTestSupport.setUp and then startMain. The storage test begins with
 * setUp(false), checks the permission request, and feeds a denial and then a grant back through
 * onRequestPermissionsResult. The last test returns cancelled and plain OK results from settings
 * and checks the video list is unchanged.
 */
package com.drasavik.ok;

import static com.drasavik.ok.MainTestSupport.fragment;
import static com.drasavik.ok.MainTestSupport.rowTexts;
import static com.drasavik.ok.MainTestSupport.startMain;
import static com.drasavik.ok.MainTestSupport.video;
import static com.drasavik.ok.MainTestSupport.waitFor;
import static com.drasavik.ok.MainTestSupport.waitRefreshed;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.drarenex.videodownloader.MainDownloadTabbedActivity;
import com.drarenex.videodownloader.fragments.DownloadItemFragment;
import com.drasavik.ok.fragments.FavouriteFragment;
import com.drasavik.ok.fragments.VideoFolderFragment;
import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.PermissionUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The launcher with its sections and menu; the permission, result and download joins it rests on. */
@RunWith(RobolectricTestRunner.class)
public class VPMainNavigationTest {

    @Test
    public void startsWithItsSectionsTheNotificationTabAndItsMenu() throws Exception {
        MainTestSupport.setUp(true);
        // With -1 the pager opens on item 0, the Videos section.
        VPMainNavigation main = startMain(-1);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        String[] titles = {"Videos", "Favourites", "Downloads", "Streams", "Web videos"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(0, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        // Only the shown section's fragment has its menu visible, so menu items reach it.
        assertTrue(fragment(main, VideoFolderFragment.class).isMenuVisible());
        assertNotNull(main.getSupportActionBar());

        shadowOf(main).clickMenuItem(R.id.action_browser);
        // Both menu items start their screens for a result; the browser uses its own request code.
        ShadowActivity.IntentForResult browser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PrivateBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
        assertEquals(Activitylauncher.REQUEST_CODE_BROWSER_ACTIVITY, browser.requestCode);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        // The download notification's tab; the menu's refresh reaches the section shown.
        VPMainNavigation downloads = startMain(MainDownloadTabbedActivity.DOWNLOAD_FRAGMENT);
        assertEquals(2, ((ViewPager) downloads.findViewById(R.id.container)).getCurrentItem());
        assertTrue(fragment(downloads, DownloadItemFragment.class).isMenuVisible());
        VPMainNavigation favourites = startMain(1);
        final View progress = fragment(favourites, FavouriteFragment.class).getView().findViewById(R.id.progess_indicator);
        // Waits for the initial load to end, so the progress indicator shown afterwards can come
        // only from the refresh.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        shadowOf(favourites).clickMenuItem(R.id.action_refresh);
        // Refresh reaches the shown Favourites fragment and shows its progress indicator at once.
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void asksForStorageAndScansAgainOnceGranted() throws Exception {
        MainTestSupport.setUp(false);
        VPMainNavigation main = startMain(0);
        VideoFolderFragment videos = fragment(main, VideoFolderFragment.class);
        // After the first scan the only permission requested is write storage, under the utility's
        // request code.
        waitRefreshed(videos);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(PermissionUtility.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, request.requestCode);
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(request.requestedPermissions));

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial only shows the provide-permission toast.
        assertEquals(main.getString(R.string.msg_provide_permission), ShadowToast.getTextOfLatestToast());

        // A video is added under Movies before the grant, so only a scan after the grant can list
        // it.
        video("Movies", "a.mp4", 10);
        // The grant is recorded on the application before the granted result is delivered.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        final RecyclerView list = (RecyclerView) videos.getView().findViewById(R.id.list);
        // The granted result triggers a rescan that ends with the one Movies folder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(asList("Movies"), rowTexts(list, R.id.item_name));
    }

    @Test
    public void resultsWithoutDeletedVideosLeaveTheListAlone() throws Exception {
        MainTestSupport.setUp(true);
        video("Movies", "a.mp4", 10);
        VPMainNavigation main = startMain(0);
        VideoFolderFragment videos = fragment(main, VideoFolderFragment.class);
        waitRefreshed(videos);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // The settings screen shares the folder screen's request code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // An OK result whose intent carries no extras.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent());
        RecyclerView list = (RecyclerView) videos.getView().findViewById(R.id.list);
        // The Movies folder still shows its one video after both results.
        assertEquals(asList("1 Video"), rowTexts(list, R.id.item_no_of_videos));
    }
}
