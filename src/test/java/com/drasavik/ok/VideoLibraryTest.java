/*
 * Drives the main screen's Videos section, the folder screen and the Favourites section under
 * Robolectric, with video files written by MainTestSupport.video, then checks list rows, started
 * intents and stored favourites. Each test starts from the shared MainTestSupport set-up.
 * startVideos must run before folders() is read, because it opens tab 0 and waits for the first
 * scan. Swipes and sort clicks start a rescan, and waitRefreshed blocks until its result is bound.
 * openMoviesFolder builds the folder screen from the intent a tap starts, and its result is handed
 * back to mMain through receiveResult. The last test runs a MediaFolderThraed on the test thread
 * to check its stop path.
 */
package com.drasavik.ok;

import static com.drasavik.ok.MainTestSupport.fragment;
import static com.drasavik.ok.MainTestSupport.row;
import static com.drasavik.ok.MainTestSupport.rowTexts;
import static com.drasavik.ok.MainTestSupport.settle;
import static com.drasavik.ok.MainTestSupport.startMain;
import static com.drasavik.ok.MainTestSupport.video;
import static com.drasavik.ok.MainTestSupport.waitFor;
import static com.drasavik.ok.MainTestSupport.waitRefreshed;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenex.videodownloader.entity.ImageDownloadbleView;
import com.drarenex.videodownloader.threads.ThumbImageCreatorThread;
import com.drarenex.videodownloader.utils.DownloadedThumbImageCache;
import com.drarenex.videodownloader.utils.VolleyUtils;
import com.drasavik.ok.adapters.FavVideosRecycleAdaper;
import com.drasavik.ok.adapters.VideoFolderRecyclerViewAdapter;
import com.drasavik.ok.db.CommentsDataSource;
import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.fragments.FavouriteFragment;
import com.drasavik.ok.fragments.VideoFolderFragment;
import com.drasavik.ok.interfaces.IMediaFolderListner;
import com.drasavik.ok.media.VideoCacheUtils;
import com.drasavik.ok.thread.MediaFolderThraed;
import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The Videos section, its sort and folder options, the folder screen, details, favourites. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    /**
     * Main activity from startVideos or startMain; menu clicks and started intents are read
     * through its shadow.
     */
    private VPMainNavigation mMain;
    /**
     * Videos fragment found on mMain; it stays null until startVideos has run.
     */
    private VideoFolderFragment mVideos;

    @Before
    public void setUp() throws Exception {
        MainTestSupport.setUp(true);
    }

    /**
     * Opens the main screen on tab 0 and waits until the Videos fragment has shown its first scan;
     * every helper that reads folders() depends on this.
     */
    private void startVideos() throws Exception {
        mMain = startMain(0);
        mVideos = fragment(mMain, VideoFolderFragment.class);
        waitRefreshed(mVideos);
    }

    /**
     * Looked up again on each call, so it always reads the list inside the fragment's current
     * view.
     */
    private RecyclerView folders() {
        return (RecyclerView) mVideos.getView().findViewById(R.id.list);
    }

    /** A swipe: the spinner starts, then the fragment's listener runs. */
    private void swipe() throws Exception {
        ((SwipeRefreshLayout) mVideos.getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        // Calls the listener directly, as a real swipe would; waitRefreshed then returns only once
        // the rescan is bound, so callers can read rows straight away.
        mVideos.onRefresh();
        waitRefreshed(mVideos);
    }

    @Test
    public void foldersListedWithCountsThumbnailsAndEmptyMessage() throws Exception {
        startVideos();
        // No video file exists yet, so the scan finds nothing and the empty message must show the
        // no_videos_present text.
        TextView empty = (TextView) mVideos.getView().findViewById(R.id.txt_no_content_msg);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(mMain.getString(R.string.no_videos_present), empty.getText().toString());

        // Movies gets a.mp4 and b.mkv, and clips gets c.mp4 and notes.txt; the .txt file must not
        // count, which gives clips 1 Video and Movies 2 Videos.
        File a = video("Movies", "a.mp4", 100);
        video("Movies", "b.mkv", 100);
        video("clips", "c.mp4", 10);
        video("clips", "notes.txt", 10);
        swipe();
        // clips is expected before Movies, so the default name order ignores case; by plain char
        // codes 'M' (77) would come before 'c' (99).
        assertEquals(asList("clips", "Movies"), rowTexts(folders(), R.id.item_name));
        assertEquals(asList("1 Video", "2 Videos"), rowTexts(folders(), R.id.item_no_of_videos));
        // Row 1 is Movies, and its thumbnail view carries a.mp4's path, so that file is the source
        // of the folder's image.
        ImageDownloadbleView thumb = (ImageDownloadbleView) row(folders(), 1).itemView.findViewById(R.id.imgview_logo);
        assertEquals(a.getPath(), thumb.getUrl());
        assertEquals(View.GONE, empty.getVisibility());

        // A row bound before it is attached (as a RecyclerView binds) still gets a thumbnail that
        // is ready at once, here from the disk cache.
        Callable<Boolean> thumbsMade = () -> ReflectionHelpers.getStaticField(DownloadedThumbImageCache.class, "mThumbThread") == null;
        // The static mThumbThread of DownloadedThumbImageCache is read by reflection, and null is
        // taken to mean that no thumbnail work is left from the binds so far.
        waitFor(thumbsMade);
        // Storage is marked mounted before the disk-cache write below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4x4 PNG is stored under the hash code of a.mp4's path in the VIDEO_THUMB_IMAGES cache,
        // which is the key the thumbnail lookup must find.
        VolleyUtils.cacheFile(String.valueOf(a.getPath().hashCode()), png.toByteArray(), ThumbImageCreatorThread.VIDEO_THUMB_IMAGES);
        // The holder is made and bound at position 1 outside the RecyclerView; the second wait
        // lets any thumbnail work started by this bind end before the view is attached.
        RecyclerView.ViewHolder unattached = folders().getAdapter().createViewHolder(folders(), 0);
        folders().getAdapter().bindViewHolder(unattached, 1);
        waitFor(thumbsMade);
        // The drawable is checked only after the view is in a window and the looper has settled; a
        // BitmapDrawable with a bitmap shows that the cached PNG was applied.
        mMain.addContentView(unattached.itemView, new ViewGroup.LayoutParams(100, 100));
        settle();
        ImageView shown = (ImageView) unattached.itemView.findViewById(R.id.imgview_logo);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void sixSortOrdersChangeTheOrderAndSurviveARestart() throws Exception {
        // Alpha: 2 videos, middle date; Beta: 1 video, newest; Gamma: 3 videos, oldest.
        String[][] folders = {{"Alpha", "2", "2000000"}, {"Beta", "1", "3000000"}, {"Gamma", "3", "1000000"}};
        // Each folder gets the given number of v<i>.mp4 files. Its directory time is set only
        // afterwards, because writing files changes it; the seconds are multiplied by 1000 because
        // setLastModified takes milliseconds.
        for (String[] folder : folders) {
            for (int i = 0; i < Integer.parseInt(folder[1]); i++) {
                video(folder[0], "v" + i + ".mp4", 10);
            }
            new File(Environment.getExternalStorageDirectory(), folder[0]).setLastModified(Long.parseLong(folder[2]) * 1000);
        }
        // With no sort chosen yet, the order is by name ascending.
        startVideos();
        assertEquals(asList("Alpha", "Beta", "Gamma"), rowTexts(folders(), R.id.item_name));
        // Each menu id is paired with the order it must give. By count: Beta (1), Alpha (2), Gamma
        // (3). By date: Gamma (1000000), Alpha (2000000), Beta (3000000). Each _desc id reverses
        // its pair.
        Object[][] sorts = {
                {R.id.action_sort_name_desc, asList("Gamma", "Beta", "Alpha")},
                {R.id.action_sort_len, asList("Beta", "Alpha", "Gamma")},
                {R.id.action_sort_len_desc, asList("Gamma", "Alpha", "Beta")},
                {R.id.action_sort_date, asList("Gamma", "Alpha", "Beta")},
                {R.id.action_sort_name, asList("Alpha", "Beta", "Gamma")},
                {R.id.action_sort_date_desc, asList("Beta", "Alpha", "Gamma")}};
        // Each click starts a rescan, so rows are read only after waitRefreshed; otherwise the
        // previous order would still be on screen.
        for (Object[] sort : sorts) {
            shadowOf(mMain).clickMenuItem((Integer) sort[0]);
            waitRefreshed(mVideos);
            assertEquals(sort[1], rowTexts(folders(), R.id.item_name));
        }
        // After a descending sort the menu offers the three ascending ones.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) mMain.findViewById(R.id.toolbar)).getMenu();
        // The date pair is the one checked because action_sort_date_desc was the last sort applied
        // in the loop.
        assertTrue(menu.findItem(R.id.action_sort_date) != null && menu.findItem(R.id.action_sort_date_desc) == null);

        // Beta, Alpha, Gamma after Settings.clear and a fresh start is the date_desc order from
        // the last loop step, so the chosen sort has to come back after the restart.
        Settings.clear();
        startVideos();
        assertEquals(asList("Beta", "Alpha", "Gamma"), rowTexts(folders(), R.id.item_name));
    }

    @Test
    public void folderOptionsOpenPlayAllAndDeleteAfterConfirm() throws Exception {
        File a = video("Movies", "a.mp4", 10);
        File b = video("Movies", "b.mp4", 10);
        File c = video("clips", "c.mp4", 10);
        startVideos();
        // Row 1 is Movies because clips sorts first; the holder itself handles the popup's menu
        // items.
        VideoFolderRecyclerViewAdapter.ViewHolder movies = (VideoFolderRecyclerViewAdapter.ViewHolder) row(folders(), 1);
        // The more button opens the popup, and its items are then invoked directly through the
        // holder's onMenuItemClick.
        movies.itemView.findViewById(R.id.item_more).performClick();

        movies.onMenuItemClick(new RoboMenuItem(R.id.popup_action_open));
        // Open starts FolderVideoActivity for a result with REQUEST_CODE_FOLDER_VIDEO_ACTIVITY,
        // the request the main screen later gets back with the changed counts.
        ShadowActivity.IntentForResult open = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(FolderVideoActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(Activitylauncher.REQUEST_CODE_FOLDER_VIDEO_ACTIVITY, open.requestCode);

        // Play all starts PlayerActivity at position 0 with a.mp4's path, and sets
        // VideoCacheUtils.smCurMediaItem to the Movies folder.
        movies.onMenuItemClick(new RoboMenuItem(R.id.popup_action_playall));
        Intent play = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(a.getPath(), play.getStringExtra(Activitylauncher.MEDIA_FOLDER_VIDEO_PATH));
        assertEquals(0, play.getIntExtra(Activitylauncher.MEDIA_FOLDER_POSITION, -1));
        assertEquals("Movies", VideoCacheUtils.smCurMediaItem.getVideoFolderName());

        // Delete acts only after the dialog's positive button is clicked. After settle, both
        // Movies files are gone, c.mp4 is untouched and only the clips row remains.
        movies.onMenuItemClick(new RoboMenuItem(R.id.popup_action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
        assertEquals(asList("clips"), rowTexts(folders(), R.id.item_name));
    }

    /** Opens Movies from the Videos section as a tap does and starts the folder screen with that intent. */
    private FolderVideoActivity openMoviesFolder(ShadowActivity.IntentForResult[] request) throws Exception {
        // Row 0 is Movies only because both callers create no other folder.
        startVideos();
        row(folders(), 0).itemView.performClick();
        // The one-element array passes the captured request back to the caller, which needs its
        // intent to return the result to mMain.
        request[0] = shadowOf(mMain).getNextStartedActivityForResult();
        // Robolectric records started activities without launching them, so the folder screen is
        // built here from the captured intent.
        return Robolectric.buildActivity(FolderVideoActivity.class, request[0].intent).setup().get();
    }

    @Test
    public void folderScreenPlaysShowsDetailsAddsFavouriteAndDeletesBackToTheList() throws Exception {
        // Sizes of 10*1024*1024 and 2048 bytes must read 10.0 MB and 2.0 KB, which means
        // 1024-based units with one decimal place.
        File a = video("Movies", "a.mp4", 10 * 1024 * 1024);
        File b = video("Movies", "b.mp4", 2048);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        FolderVideoActivity folder = openMoviesFolder(request);
        RecyclerView list = (RecyclerView) folder.findViewById(R.id.folder_video_list);
        assertEquals(asList("a.mp4", "b.mp4"), rowTexts(list, R.id.item_name));
        assertEquals(asList("10.0 MB", "2.0 KB"), rowTexts(list, R.id.item_size));

        // Tapping row 1 plays b.mp4 at position 1, and the current media item holds both videos of
        // the folder.
        row(list, 1).itemView.performClick();
        Intent play = shadowOf(folder).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(b.getPath(), play.getStringExtra(Activitylauncher.MEDIA_FOLDER_VIDEO_PATH));
        assertEquals(1, play.getIntExtra(Activitylauncher.MEDIA_FOLDER_POSITION, -1));
        assertEquals(2, VideoCacheUtils.smCurMediaItem.getVideoList().size());

        // The popup is opened once; clickOption then calls the holder's item handler for row 1 and
        // later for row 0.
        row(list, 1).itemView.findViewById(R.id.item_more).performClick();
        clickOption(list, 1, R.id.popup_action_details);
        Intent details = shadowOf(folder).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(b.getPath(), ((VideoFile) details.getSerializableExtra(Activitylauncher.VIDEO_EXTRA)).getPath());

        // The favourite is checked in the database by polling for one row with a.mp4's path, since
        // the insert is not assumed to be done when the click returns.
        clickOption(list, 0, R.id.popup_action_add_fav);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ArrayList<FavourateInfo> favs = favourites();
                return favs.size() == 1 && favs.get(0).getUrl().equals(a.getPath());
            }
        });

        // No result is set before the delete, so the result read below can only come from the
        // deletion.
        assertNull(shadowOf(folder).getResultIntent());
        clickOption(list, 0, R.id.popup_action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(a.exists());
        assertEquals(asList("b.mp4"), rowTexts(list, R.id.item_name));
        // After a deletion the folder screen sets RESULT_OK together with a result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        Intent result = shadowOf(folder).getResultIntent();

        // Back on the main screen the folder shows one video less.
        assertEquals(asList("2 Videos"), rowTexts(folders(), R.id.item_no_of_videos));
        // Returning that result with the original request makes the main screen change Movies from
        // 2 Videos to 1 Video; before this call the old count is still shown.
        shadowOf(mMain).receiveResult(request[0].intent, Activity.RESULT_OK, result);
        assertEquals(asList("1 Video"), rowTexts(folders(), R.id.item_no_of_videos));
    }

    /**
     * Casts the row's holder to PopupMenu's item listener and calls it with a RoboMenuItem, so no
     * popup has to be shown.
     */
    private static void clickOption(RecyclerView list, int position, int itemId) {
        ((android.support.v7.widget.PopupMenu.OnMenuItemClickListener) row(list, position)).onMenuItemClick(new RoboMenuItem(itemId));
    }

    /**
     * Reads every favourite from the CommentsDataSource singleton, opening it before the query and
     * closing it afterwards.
     */
    private static ArrayList<FavourateInfo> favourites() {
        CommentsDataSource source = CommentsDataSource.getInstance();
        source.open();
        ArrayList<FavourateInfo> favs = source.getAllFavData();
        source.close();
        return favs;
    }

    @Test
    public void detailsShowFileDataAndMetadataOrUnknown() throws Exception {
        File a = video("Movies", "a.mp4", 2048);
        video("Movies", "b.mp4", 10);
        // Only a.mp4 gets metadata. 3725000 ms is 3725 s, which is 1 h 2 min 5 s and is shown as
        // 1:02:05; width and height give 640 x 360. b.mp4 has no metadata, so both fields must
        // read Unknown.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        FolderVideoActivity folder = openMoviesFolder(new ShadowActivity.IntentForResult[1]);
        RecyclerView list = (RecyclerView) folder.findViewById(R.id.folder_video_list);

        String[] expected = {"Name: a.mp4", "Path: " + a.getPath(), "Size: 2.0 KB", "Duration: 1:02:05", "Resolution: 640 x 360"};
        assertDetails(folder, list, 0, expected);
        assertDetails(folder, list, 1, new String[]{"Name: b.mp4", "Duration: Unknown", "Resolution: Unknown"});
    }

    /**
     * Opens the details screen for the row and waits until the duration no longer ends in an
     * ellipsis. It then joins the six text views with newlines and checks that each expected line
     * appears as a whole line.
     */
    private static void assertDetails(FolderVideoActivity folder, RecyclerView list, int position, String[] expected) throws Exception {
        clickOption(list, position, R.id.popup_action_details);
        final VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class,
                shadowOf(folder).getNextStartedActivity()).setup().get();
        final int[] ids = {R.id.txt_video_name, R.id.txt_video_path, R.id.txt_video_size, R.id.txt_video_date,
                R.id.txt_video_duration, R.id.txt_video_resolution};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !((TextView) details.findViewById(R.id.txt_video_duration)).getText().toString().endsWith("…");
            }
        });
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(((TextView) details.findViewById(id)).getText()).append('\n');
        }
        // Only the Date label is checked, since its value comes from the file's time.
        assertTrue(shown.toString().contains("Date: "));
        for (String line : expected) {
            assertTrue(shown + " lacks " + line, shown.toString().contains(line + "\n"));
        }
    }

    @Test
    public void favouritesListPlayRemoveRefreshAndEmptyMessage() throws Exception {
        CommentsDataSource source = CommentsDataSource.getInstance();
        source.open();
        // Two favourites are stored before the screen starts, and the list must show One before
        // Two.
        source.createFav(new FavourateInfo(1, "One", "/sdcard/one.mp4", "/sdcard/one.mp4", 2000, null));
        source.createFav(new FavourateInfo(2, "Two", "/sdcard/two.mp4", "/sdcard/two.mp4", 1000, null));
        source.close();
        // Tab 1 is the Favourites section.
        mMain = startMain(1);
        final FavouriteFragment favs = fragment(mMain, FavouriteFragment.class);
        final View progress = favs.getView().findViewById(R.id.progess_indicator);
        final RecyclerView list = (RecyclerView) favs.getView().findViewById(R.id.list);
        // Loading counts as finished once the progress indicator is GONE.
        Callable<Boolean> loaded = new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        };
        waitFor(loaded);
        assertEquals(asList("One", "Two"), rowTexts(list, R.id.item_name));

        // Tapping row 1 plays Two's stored path.
        row(list, 1).itemView.performClick();
        Intent play = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/two.mp4", play.getStringExtra(Activitylauncher.MEDIA_FOLDER_VIDEO_PATH));

        row(list, 0).itemView.findViewById(R.id.item_more).performClick();
        ((FavVideosRecycleAdaper.ViewHolder) row(list, 0)).onMenuItemClick(new RoboMenuItem(R.id.popup_action_remove_fav));
        assertEquals(asList("Two"), rowTexts(list, R.id.item_name));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favourites().size() == 1;
            }
        });
        ((FavVideosRecycleAdaper.ViewHolder) row(list, 0)).onMenuItemClick(new RoboMenuItem(R.id.popup_action_remove_fav));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favourites().isEmpty();
            }
        });

        // Refresh shows the progress indicator immediately; once it hides, the empty database
        // gives zero items and the empty message is visible.
        shadowOf(mMain).clickMenuItem(R.id.action_refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(loaded);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favs.getView().findViewById(R.id.txt_no_content_msg).getVisibility());
    }

    /** A folder scan whose listener is stopped while it runs ends quietly, with no final result. */
    @Test
    public void folderScanStoppedMidwayEnds() throws Exception {
        video("Movies", "a.mp4", 100);
        ArrayList<Boolean> results = new ArrayList<>();
        MediaFolderThraed[] scan = new MediaFolderThraed[1];
        // The listener records each partial flag and stops the scan on its first call. run
        // executes on the test thread, so it returns only after the scan has ended.
        scan[0] = new MediaFolderThraed((IMediaFolderListner) (folders, partial) -> {
            results.add(partial);
            scan[0].stopThraed();
        }, false);
        scan[0].run();
        // Exactly one call, flagged partial, is expected, so nothing reaches the listener after
        // the stop.
        assertEquals(asList(true), results);
    }
}
