/*
 * Robolectric tests of PlayerActivity, started from the intents that Activitylauncher sends. setUp
 * resets Settings and the static state of VideoCacheUtils, and a ShadowMediaPlayer create listener
 * records every player so mp() and player() give the newest one. folder writes a real SRT file
 * next to each video name and registers the video path as playable for 100 seconds. startPlayer
 * takes the launcher's next started intent and builds the activity. The tests then advance the
 * looper clock, which also moves the shadow player's position, to check time labels, subtitles,
 * resume, errors and touch gestures.
 */
package com.drasavik.ok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasavik.ok.entity.FavourateInfo;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.entity.VideoFile;
import com.drasavik.ok.media.VideoCacheUtils;
import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Every MediaPlayer created during the test, in creation order; the assertions always inspect
     * the last one.
     */
    private final ArrayList<MediaPlayer> mPlayers = new ArrayList<>();
    private Activity mLauncher;

    @Before
    public void setUp() {
        Settings.clear();
        // These statics keep their values across tests in one JVM, so they are nulled before each
        // test.
        VideoCacheUtils.smCurMediaItem = null;
        VideoCacheUtils.mVideoResumePos = null;
        // Brightness -1 is the below-zero value that playerSettingsOff expects to remain after its
        // drag.
        Settings.setBrightness(-1);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        mLauncher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void playable(String inSource, int inDuration) {
        // ShadowMediaPlayer can only prepare a data source that has registered info; MediaInfo
        // takes the duration in ms and a preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(inSource), new ShadowMediaPlayer.MediaInfo(inDuration, 0));
    }

    private static void idle(long inMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(inMillis));
    }

    /** Starts the player with the intent the launcher just started. */
    private ActivityController<PlayerActivity> startPlayer() {
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        // Checks that the launcher's intent targets PlayerActivity before building it, so a wrong
        // target fails here and not later.
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // 10 ms lets the prepare and start callbacks posted to the main looper run before the
        // caller asserts.
        idle(10);
        return controller;
    }

    private ShadowMediaPlayer player() {
        return shadowOf(mp());
    }

    private MediaPlayer mp() {
        return mPlayers.get(mPlayers.size() - 1);
    }

    private MediaFolder folder(String... inNames) throws Exception {
        ArrayList<VideoFile> videos = new ArrayList<>();
        for (String name : inNames) {
            // The .mp4 is never written; only its registered media info makes it playable. The
            // .srt is a real file because the subtitle text shown on screen comes from it.
            String path = new File(mTmp.getRoot(), name + ".mp4").getPath();
            File srt = new File(mTmp.getRoot(), name + ".srt");
            // One cue from 1 s to 3 s, wrapped in italic tags; the test expects the tags stripped
            // and the text shown only within that span.
            Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:03,000\n<i>Hello " + name + "</i>\n\n").getBytes("UTF-8"));
            videos.add(new VideoFile(name, path, mTmp.getRoot().getPath(), srt.getPath(), 1, 1));
            playable(path, 100000);
        }
        return new MediaFolder("dir", videos, 0);
    }

    // The folder's list, its position, the subtitle, previous / next, and the next video after the end
    @Test
    public void playsFolderListWithSubtitleAndMovesInIt() throws Exception {
        MediaFolder folder = folder("a", "b", "c");
        // Starts at index 1, video b, so both a previous and a next item exist.
        Activitylauncher.launchPlayerActivity(mLauncher, folder.getVideoList().get(1), 1, folder);
        PlayerActivity activity = startPlayer().get();

        assertEquals(DataSource.toDataSource(folder.getVideoList().get(1).getPath()), player().getDataSource());
        assertTrue(player().isReallyPlaying());
        // At 1.5 s the 1 s to 3 s cue is active and the current time reads 0:01; the 100000 ms
        // duration shows as 1:40.
        idle(1500);
        TextView subTitle = activity.findViewById(R.id.player_subtitle);
        assertEquals(View.VISIBLE, subTitle.getVisibility());
        assertEquals("Hello b", subTitle.getText().toString());
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.player_cur_time)).getText().toString());
        assertEquals("1:40", ((TextView) activity.findViewById(R.id.player_total_time)).getText().toString());
        // At 3.5 s the cue has ended, so the subtitle view is gone.
        idle(2000);
        assertEquals(View.GONE, subTitle.getVisibility());

        activity.findViewById(R.id.player_next_btn).performClick();
        idle(10);
        assertEquals(DataSource.toDataSource(folder.getVideoList().get(2).getPath()), player().getDataSource());
        // At index 2, the last item, next is disabled.
        assertFalse(activity.findViewById(R.id.player_next_btn).isEnabled());
        activity.findViewById(R.id.player_prev_btn).performClick();
        // Two previous clicks from index 2 reach index 0.
        activity.findViewById(R.id.player_prev_btn).performClick();
        idle(10);
        assertEquals(DataSource.toDataSource(folder.getVideoList().get(0).getPath()), player().getDataSource());
        assertEquals("a", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());

        // Completion at index 0 starts the next item, index 1.
        player().invokeCompletionListener();
        idle(10);
        assertEquals(DataSource.toDataSource(folder.getVideoList().get(1).getPath()), player().getDataSource());
    }

    // A favourite plays its own path even with an older list in smCurMediaItem; a stream plays
    // its URL with the header bundle and the User-Agent made from it
    @Test
    public void favouritePathAndStreamUrlWithHeaders() throws Exception {
        // An older folder list is left in the static smCurMediaItem; the favourite must play its
        // own path, not an item from that list.
        VideoCacheUtils.smCurMediaItem = folder("old");
        String favPath = new File(mTmp.getRoot(), "fav.mkv").getPath();
        playable(favPath, 5000);
        Activitylauncher.launchPlayerActivity(mLauncher, new FavourateInfo(1, "fav", null, favPath, 0, null));
        startPlayer();
        assertEquals(DataSource.toDataSource(favPath), player().getDataSource());
        assertTrue(player().isReallyPlaying());

        String url = "http://127.0.0.1:1/live/stream.m3u8";
        playable(url, 5000);
        Bundle headers = new Bundle();
        // A lower-case user-agent of 60 is expected to become a full browser User-Agent string
        // sent under the key User-Agent. Referer passes through as given, and a size of 2 shows
        // the lower-case key is not sent as well.
        headers.putString("user-agent", "60");
        headers.putString("Referer", "http://127.0.0.1:1/page");
        Activitylauncher.launchPlayer(mLauncher, url, headers, -1, -1, -1, -1);
        PlayerActivity activity = startPlayer().get();
        assertEquals(DataSource.toDataSource(url), player().getDataSource());
        assertTrue(player().isReallyPlaying());
        // mHeaders is private, so it is read by reflection to see exactly what the player was
        // given.
        HashMap<String, String> sent = ReflectionHelpers.getField(activity, "mHeaders");
        assertEquals("http://127.0.0.1:1/page", sent.get("Referer"));
        assertEquals("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:60.0) Gecko/20100101 Firefox/60.0", sent.get("User-Agent"));
        assertEquals(2, sent.size());
    }

    // Leaving stores the position when resume is on and the next start seeks there; the end of
    // the video clears it; with resume off nothing is stored
    @Test
    public void resumePositionOnAndOff() throws Exception {
        MediaFolder folder = folder("a");
        Activitylauncher.launchPlayerActivity(mLauncher, folder.getVideoList().get(0), 0, folder);
        ActivityController<PlayerActivity> controller = startPlayer();
        // 4 s of looper time moves the shadow player to about 4000 ms. Pause, stop and destroy run
        // the leave path that stores the position, and the check allows 600 ms either way.
        idle(4000);
        controller.pause().stop().destroy();
        assertEquals(4000, VideoCacheUtils.getResumePos(folder.getVideoList(), 0), 600);

        Activitylauncher.launchPlayerActivity(mLauncher, folder.getVideoList().get(0), 0, folder);
        startPlayer();
        // The second start seeks to the stored position, so playback is at 4000 ms or later.
        assertTrue(mp().getCurrentPosition() >= 4000);
        player().invokeCompletionListener();
        // Completion removes the stored position, and getResumePos then returns a negative value.
        assertTrue(VideoCacheUtils.getResumePos(folder.getVideoList(), 0) < 0);

        Settings.setResumeVideoLastPlayedPref(false);
        Activitylauncher.launchPlayerActivity(mLauncher, folder.getVideoList().get(0), 0, folder);
        controller = startPlayer();
        idle(3000);
        controller.pause().stop().destroy();
        // The completion above already emptied this path's entry, so null here means that leaving
        // with resume off wrote nothing back.
        assertNull(VideoCacheUtils.mVideoResumePos.get(folder.getVideoList().get(0).getPath()));
    }

    // An error while playing, or a source that cannot be opened, reports through showError
    @Test
    public void playbackErrorShowsError() throws Exception {
        String url = "http://127.0.0.1:1/broken.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // The scheduled error fires 1000 ms into playback. No toast exists before then; after 1.5
        // s a toast exists and the play button reads Play again.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        Activitylauncher.launchPlayer(mLauncher, url, null, -1, -1, -1, -1);
        PlayerActivity activity = startPlayer().get();
        assertNull(ShadowToast.getLatestToast());
        idle(1500);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Play", ((Button) activity.findViewById(R.id.player_play_btn)).getText().toString());

        ShadowToast.reset();
        String missing = "http://127.0.0.1:1/missing.mp4";
        // addException makes setDataSource throw IOException for this URL, so the source fails to
        // open, not during playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new java.io.IOException("no"));
        Activitylauncher.launchPlayer(mLauncher, missing, null, -1, -1, -1, -1);
        startPlayer();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a down, then five evenly spaced moves 20 ms apart, then an up at 120 ms; equal start
     * and end points make a tap. For example, x going from 10 to 360 moves through 80, 150, 220,
     * 290 and 360. Afterwards 500 ms of looper time lets any delayed tap handling run.
     */
    private static void touch(View inView, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        inView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++)
            inView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        inView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(500);
    }

    // With the settings on: the lock ignores touches, rotate turns the screen, resize switches
    // fit / fill, a tap hides the controls, a horizontal drag seeks
    @Test
    public void playerSettingsOn() throws Exception {
        MediaFolder folder = folder("a");
        Activitylauncher.launchPlayerActivity(mLauncher, folder.getVideoList().get(0), 0, folder);
        PlayerActivity activity = startPlayer().get();
        View root = activity.findViewById(R.id.player_root);
        View controls = activity.findViewById(R.id.player_controls);
        Button lock = activity.findViewById(R.id.player_lock_btn);
        // With default settings the player requests sensor landscape, and rotate switches it to
        // sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        activity.findViewById(R.id.player_rotate_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        Button resize = activity.findViewById(R.id.player_resize_btn);
        // Resize toggles from fit to fill, and the button label names the new mode.
        resize.performClick();
        assertEquals("Fill", resize.getText().toString());

        assertEquals(View.VISIBLE, controls.getVisibility());
        // With hide-on-touch on, a tap toggles the controls: the first tap hides them and the
        // second shows them.
        touch(root, 100, 100, 100, 100);
        assertEquals(View.GONE, controls.getVisibility());
        touch(root, 100, 100, 100, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());

        int before = mp().getCurrentPosition();
        // A horizontal drag across a third of the width is expected to seek forward by more than
        // 20 s.
        touch(root, 10, 200, root.getWidth() / 3f, 200);
        assertTrue(mp().getCurrentPosition() > before + 20000);

        // An upward drag on the left edge, from 60% to 10% of the height, should raise the stored
        // brightness above 0.5, and the window's brightness attribute should match it.
        touch(root, 10, root.getHeight() * 0.6f, 10, root.getHeight() * 0.1f);
        assertTrue(Settings.getBrightness() > 0.5f);
        assertEquals(Settings.getBrightness(), activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Locking hides the controls but keeps the lock button visible. Taps and drags are then
        // ignored, so the position advances less than 5 s, only from playback time.
        lock.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, lock.getVisibility());
        touch(root, 100, 100, 100, 100);
        assertEquals(View.GONE, controls.getVisibility());
        before = mp().getCurrentPosition();
        touch(root, 10, 200, root.getWidth() / 3f, 200);
        assertTrue(mp().getCurrentPosition() < before + 5000);
        lock.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    // With the settings off: no lock / rotate / resize buttons, portrait, a tap leaves the
    // controls, drags neither seek nor change the brightness
    @Test
    public void playerSettingsOff() throws Exception {
        // Every player option is turned off and orientation value "2" is stored, which the test
        // expects to request sensor portrait.
        Settings.setShowLockbtnPref(false);
        Settings.setShowRotationBtnPref(false);
        Settings.setShowVideoRizeBtnPref(false);
        Settings.setHideControlOnTouchPref(false);
        Settings.setSeekGesturePref(false);
        Settings.setBrigntnessPref(false);
        Settings.updateScreenRotation("2");
        MediaFolder folder = folder("a");
        Activitylauncher.launchPlayerActivity(mLauncher, folder.getVideoList().get(0), 0, folder);
        PlayerActivity activity = startPlayer().get();
        View root = activity.findViewById(R.id.player_root);
        assertEquals(View.GONE, activity.findViewById(R.id.player_lock_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_rotate_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_resize_btn).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        touch(root, 100, 100, 100, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_controls).getVisibility());
        int before = mp().getCurrentPosition();
        touch(root, 10, 200, root.getWidth() / 3f, 200);
        // Under 5 s of progress means the drag did not seek; only playback time during the gesture
        // passed.
        assertTrue(mp().getCurrentPosition() < before + 5000);
        touch(root, 10, root.getHeight() * 0.6f, 10, root.getHeight() * 0.1f);
        // Both stay negative: the -1 from setUp is unchanged and the window keeps its default
        // brightness.
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
        assertTrue(Settings.getBrightness() < 0);
    }
}
