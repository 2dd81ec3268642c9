/*
 * Runs real downloads against a local DownloadTestServer through a started and bound
 * DownloaderService under Robolectric. setUp gives each test a fresh database helper, a new server
 * and a newly bound service. download plays the browser's part: it runs a
 * DownloadInitializerThread, hands each item it produces to the service and records the id it
 * carried. The tests then poll the service's lists through await, which idles the main looper so
 * posted work runs, and compare each file on disk with the bytes the server holds. They hold
 * workers mid-transfer with the server's mHold, switch the shadowed network off and on, send start
 * commands and restart the service.
 */
package com.drarenex.videodownloader;

import static com.drarenex.videodownloader.DownloadTestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.services.DownloaderService;
import com.drarenex.videodownloader.services.MyBinder;
import com.drarenex.videodownloader.sqlite.DownloadDBHelper;
import com.drarenex.videodownloader.threads.DownloadInitializerThread;
import com.drarenex.videodownloader.utils.DownloadPrefrence;
import com.drarenex.videodownloader.utils.HtmlLinkListner;
import com.drarenex.videodownloader.utils.VolleyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads and the rules the Downloads section rests on, through DownloaderService as the
 * app starts and binds it, fed by DownloadInitializerThread as the browser's
 * startDownloadInitializer starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    /**
     * The assertions below expect 524288 bytes here, so a file of 2 * BLOCK + 1 bytes is asked for
     * in three ranges, the last one a single byte.
     */
    static final int BLOCK = VolleyUtils.BLOCK_SIZE;

    /**
     * All four are set again in setUp before each test, and the restart test replaces the
     * controller and service in place.
     */
    DownloadTestServer mServer;
    ServiceController<DownloaderService> mController;
    DownloaderService mService;
    String mDir;
    /**
     * Maps a URL to "html" or "error" as the listener reports it; it is concurrent because the
     * initializer thread writes it while the test thread reads it.
     */
    final Map<String, String> mReports = new ConcurrentHashMap<>();
    /** Each download's database id as the service got it. */
    final Map<String, Long> mIdsHandedOn = new ConcurrentHashMap<>();

    /** What the browser hears from the initializer. */
    final HtmlLinkListner mListner = new HtmlLinkListner() {
        // A page URL and a failed URL are recorded under the full URL the initializer got, and a
        // background start is ignored.
        public void onHtmlLink(String inUrl) { mReports.put(inUrl, "html"); }
        public void onDownloadError(String inUrl) { mReports.put(inUrl, "error"); }
        public void onDownloadBgDownloadStarted() { }
    };

    /** A fresh process: no database helper left from an earlier test. */
    public static void resetDatabaseHelper() throws Exception {
        // DownloadDBHelper keeps its single instance in this static field, which would carry over
        // from one test to the next within the same JVM.
        Field instance = DownloadDBHelper.class.getDeclaredField("smInstance");
        instance.setAccessible(true);
        // Closing first releases the old database, and nothing is closed before the first test
        // because the field is still null then.
        if (instance.get(null) != null) {
            ((DownloadDBHelper) instance.get(null)).close();
        }
        // Setting the field to null leaves no instance from an earlier test behind.
        instance.set(null, null);
    }

    /** Started and bound as VPMainNavigation and PrivateBrowserActivity do; waits for the database read. */
    static DownloaderService bind(ServiceController<DownloaderService> inController) throws Exception {
        // The binder is a MyBinder whose getService hands back the same service object the
        // controller runs.
        final DownloaderService service = ((MyBinder) inController.get().onBind(new Intent())).getService();
        // Waiting for isFetchedFromDB means the list already holds the stored rows when a test
        // reads it, which the restart test relies on.
        await("database read", 5000, service::isFetchedFromDB);
        return service;
    }

    /**
     * Builds the service with an explicit intent, then runs onCreate and one start command with
     * flags 0 and start id 1; later commands in the tests use start id 2.
     */
    static ServiceController<DownloaderService> startService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloaderService.class);
        return Robolectric.buildService(DownloaderService.class, intent).create().startCommand(0, 1);
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes before the service starts, so the service opens this test's database and
        // not one from an earlier test.
        resetDatabaseHelper();
        mServer = new DownloadTestServer();
        // Downloads are written under a "dl" folder in the app's files directory.
        mDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl").getPath();
        mController = startService();
        mService = bind(mController);
    }

    @After
    public void tearDown() {
        // Closing the server also clears mHold, so a slow response still being sent finishes at
        // full speed.
        mServer.close();
    }

    /** The browser's startDownloadInitializer, with the service already bound. */
    void download(String inPath, String inName, int inThreads) throws Exception {
        // The arguments are the target folder, the file name, the full server URL, the listener
        // for page and error reports, and the thread count.
        DownloadInitializerThread thread = new DownloadInitializerThread(mDir, inName, mServer.url(inPath), mListner, inThreads);
        // The id is recorded before the item reaches the service, so the id it had when handed on
        // can be compared with the listed item later.
        thread.setDownloadListner(item -> {
            mIdsHandedOn.put(item.getmFileName(), item.getmId());
            mService.startDownloadService(item);
        });
        // join waits at most 10 s and does not fail on a timeout; the transfer itself goes on in
        // the service's workers after the initializer ends.
        thread.start();
        thread.join(10000);
    }

    DownloadItem item(String inName) {
        // The loop walks a copy, so the service changing its list at the same time cannot break
        // it; the method returns null while no row has that name.
        for (DownloadItem item : new ArrayList<>(mService.getmAllDownloadingUrlInfo())) {
            if (item.getmFileName().equals(inName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Polls up to 5 s for the row, then looks it up once more to return it.
     */
    DownloadItem awaitItem(final String inName) throws Exception {
        await(inName + " listed", 5000, () -> item(inName) != null);
        return item(inName);
    }

    static void awaitFinished(final DownloadItem inItem) throws Exception {
        // Finished downloads get 15 s, longer than the 5 s for listing, because slow files trickle
        // while held.
        await(inItem.getmFileName() + " finished", 15000, inItem::ismIsFinished);
    }

    void assertFileEquals(String inPath, DownloadItem inItem) throws Exception {
        // The file is read from the item's own location and name, and the file name serves as the
        // assertion message.
        byte[] onDisk = Files.readAllBytes(new File(inItem.getmLocation(), inItem.getmFileName()).toPath());
        assertArrayEquals(inItem.getmFileName(), mServer.mFiles.get(inPath), onDisk);
    }

    /**
     * Offline is a null active network; going back online needs the NetworkInfo captured earlier
     * through activeNetwork.
     */
    void setOnline(boolean inOnline, NetworkInfo inInfo) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(inOnline ? inInfo : null);
    }

    NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    @Test
    public void downloadsMatchTheServedBytesRangedOrNotAndPagesAndErrorsAreReported() throws Exception {
        // A limit of 10 lets all eight downloads run at once, so none sits waiting.
        DownloadApplication.getDefaultPref().edit().putInt(DownloadPrefrence.PREF_MAX_SIMULTANEOUS_DOWNLOADS, 10).commit();
        // Six sizes cover three full blocks with a one-byte tail, exactly one block, under one
        // block, a body sent without ranges, a cut range, and a file with no extension.
        mServer.put("/ranged/a.mp4", 2 * BLOCK + 1);
        mServer.put("/ranged/b.mp4", BLOCK);
        mServer.put("/ranged/c.mp4", 1025);
        mServer.put("/plain/d.mp4", 3 * 512 + 7);
        mServer.put("/cut/e.mp4", BLOCK + 3);
        mServer.put("/ranged/clip", 900);
        download("/ranged/a.mp4", "a.mp4", 3);
        download("/ranged/b.mp4", "b.mp4", 2);
        download("/ranged/c.mp4", "c.mp4", 2);
        download("/plain/d.mp4", "d.mp4", 3);
        // The page is HTML and the missing path answers 404, so these two are reported to the
        // listener and never listed.
        download("/page.html", "page.mp4", 3);
        download("/missing.mp4", "missing.mp4", 3);
        download("/cut/e.mp4", "e.mp4", 2);
        // a blank name: named from the link's last part, which has no extension
        download("/ranged/clip", " ", 1);

        // a, b and c are served with ranges and must end byte for byte equal.
        for (String name : new String[] {"a", "b", "c"}) {
            DownloadItem item = awaitItem(name + ".mp4");
            awaitFinished(item);
            assertFileEquals("/ranged/" + name + ".mp4", item);
        }
        DownloadItem plain = awaitItem("d.mp4");
        awaitFinished(plain);
        assertFileEquals("/plain/d.mp4", plain);
        // blocks the server cut short are fetched again
        DownloadItem cut = awaitItem("e.mp4");
        awaitFinished(cut);
        assertFileEquals("/cut/e.mp4", cut);
        // The blank-named clip is looked up under the name NewFile.
        DownloadItem unnamed = awaitItem("NewFile");
        awaitFinished(unnamed);
        assertFileEquals("/ranged/clip", unnamed);

        // one ranged request per 512 KiB block, the last block ending on the last byte
        assertTrue(mServer.requested("/ranged/a.mp4 bytes=0-524287"));
        assertTrue(mServer.requested("/ranged/a.mp4 bytes=524288-1048575"));
        assertTrue(mServer.requested("/ranged/a.mp4 bytes=1048576-1048576"));
        // The 1025-byte file is asked for as one range covering all of it, even with two threads.
        assertTrue(mServer.requested("/ranged/c.mp4 bytes=0-1024"));
        assertEquals("html", mReports.get(mServer.url("/page.html")));
        assertEquals("error", mReports.get(mServer.url("/missing.mp4")));
        // Six rows: a, b, c, d, e and the clip.
        assertEquals(6, mService.getmAllDownloadingUrlInfo().size());
        // stored before the workers start, so their saves update that one row
        for (String name : new String[] {"a", "b", "c", "d"}) {
            // Each listed row keeps the id it was handed to the service with.
            assertEquals(item(name + ".mp4").getmId(), (long) mIdsHandedOn.get(name + ".mp4"));
        }
        // All six are finished and none is still running.
        assertEquals(6, mService.getmFinishedDownloadUrlInfo().size());
        assertTrue(mService.getmCurrentDownloadUrlInfo().isEmpty());
    }

    @Test
    public void pageTextKeepsCharactersSplitBetweenReads() throws Exception {
        // 511 one-byte letters followed by two two-byte characters make 515 bytes, so the first of
        // those characters takes bytes 511 and 512 and is split if the page is read 512 bytes at a
        // time.
        byte[] page = ("a".repeat(511) + "\u00e9\u00e9").getBytes("UTF-8");
        mServer.mFiles.put("/text.html", page);
        assertEquals(new String(page), VolleyUtils.downloadHTMLFile(mServer.url("/text.html")));
    }

    @Test
    public void overTheLimitDownloadsWaitAndEachStartsInTurn() throws Exception {
        // With room for only two downloads, three of the five must wait.
        DownloadApplication.getDefaultPref().edit().putInt(DownloadPrefrence.PREF_MAX_SIMULTANEOUS_DOWNLOADS, 2).commit();
        // Holding makes the slow files trickle, so the first two are still running when the rest
        // arrive.
        mServer.mHold = true;
        String[] names = {"q1.mp4", "q2.mp4", "q3.mp4", "q4.mp4", "q5.mp4"};
        for (String name : names) {
            // Adding the digit's character code gives each file its own size, and so its own
            // random bytes, since the size seeds them.
            mServer.put("/slow/" + name, 40000 + name.charAt(1));
            download("/slow/" + name, name, 2);
            awaitItem(name);
        }
        // the network coming back resumes the running ones, not the waiting ones
        mController.withIntent(new Intent().putExtra(DownloaderService.NETWORK_AVAIABLE_RESUME_DOWNLOAD, true)).startCommand(0, 2);
        int waiting = 0;
        for (String name : names) {
            if ("Waiting...".equals(item(name).getmStrStatus())) {
                waiting++;
            }
        }
        // Five downloads minus the two running leaves three waiting.
        assertEquals(3, waiting);
        // q5 would be asked for as a single range covering the whole file, like c.mp4, so the
        // missing request shows it has not started.
        assertFalse(mServer.requested("/slow/q5.mp4 bytes=0-" + (40000 + '5' - 1)));

        // Releasing the hold lets the running ones finish, and each waiting one must then start
        // and finish in turn.
        mServer.mHold = false;
        for (String name : names) {
            awaitFinished(item(name));
            assertFileEquals("/slow/" + name, item(name));
        }
    }

    @Test
    public void theNotificationCancelButtonPausesAndStartResumes() throws Exception {
        // Three blocks on one thread, trickled while held, so the download is still running when
        // the notification is checked.
        mServer.put("/slow/p.mp4", 2 * BLOCK + 5);
        mServer.mHold = true;
        download("/slow/p.mp4", "p.mp4", 1);
        final DownloadItem item = awaitItem("p.mp4");
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification's id is the item's database id, cast to int.
        final int id = (int) item.getmId();
        await("progress notification", 5000, () -> shadowOf(nm).getNotification(id) != null);
        Notification notification = shadowOf(nm).getNotification(id);

        // Tapping the notification opens the download tab of MainDownloadTabbedActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainDownloadTabbedActivity.NOTIFICATION_CLASSNAME, open.getComponent().getClassName());
        assertEquals(MainDownloadTabbedActivity.DOWNLOAD_FRAGMENT, open.getIntExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, -1));

        // The first action targets the service, and delivering its intent as a start command
        // stands in for pressing Cancel.
        Intent cancel = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(DownloaderService.class.getName(), cancel.getComponent().getClassName());
        mController.withIntent(cancel).startCommand(0, 2);
        assertTrue(item.isStopped());
        assertEquals("Paused", item.getmStrStatus());
        // Releasing the hold lets responses still being sent end quickly, so the stopped workers
        // can exit.
        mServer.mHold = false;
        await("workers stopped", 5000, () -> item.countRunningThreads() == 0);
        await("progress notification cancelled", 5000, () -> shadowOf(nm).getNotification(id) == null);
        // Pausing leaves the item unfinished, so Start can resume it.
        assertFalse(item.ismIsFinished());

        // the row's Start
        assertTrue(item.startDownload());
        awaitFinished(item);
        assertFileEquals("/slow/p.mp4", item);
        // Once finished, the notification with the same id comes back titled with the file name.
        await("finished notification", 5000, () -> shadowOf(nm).getNotification(id) != null);
        assertEquals("p.mp4", shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE));
    }

    /** A two-thread download whose network goes away after its first blocks. */
    DownloadItem interruptedByNetworkLoss(String inName) throws Exception {
        // Four blocks on two threads, the last one 99 bytes.
        mServer.put("/slow/" + inName, 3 * BLOCK + 99);
        mServer.mHold = true;
        download("/slow/" + inName, inName, 2);
        final DownloadItem item = awaitItem(inName);
        // The second block's range is asked for once both threads have taken a block.
        await("first blocks requested", 5000, () -> mServer.requested("/slow/" + inName + " bytes=524288-1048575"));
        // The network goes away first, then the hold is lifted, so the workers are cut off while
        // offline.
        setOnline(false, null);
        mServer.mHold = false;
        await("auto pause", 5000, () -> item.ismError() && item.countRunningThreads() == 0);
        assertEquals("Auto Pause - NO NETWORK", item.getmStrStatus());
        assertFalse(item.ismIsFinished());
        return item;
    }

    @Test
    public void networkBackResumesAutoPausedDownloadsAndOnesStartedOffline() throws Exception {
        // The current NetworkInfo is kept so it can be restored later.
        NetworkInfo network = activeNetwork();
        assertNotNull(network);
        // Served without ranges and trickled while held.
        mServer.put("/plain/slow/u.mp4", 30000);
        mServer.mHold = true;
        download("/plain/slow/u.mp4", "u.mp4", 3);
        DownloadItem unranged = awaitItem("u.mp4");
        // Paused before the network goes away, so it is not among the auto-paused items.
        unranged.setPauseDownloadFromUI();
        DownloadItem item = interruptedByNetworkLoss("n.mp4");
        // the row's Start while offline: the single-thread download waits for the network
        assertFalse(unranged.startDownload());
        assertFalse(unranged.ismIsFinished());

        // Going online and broadcasting the connectivity change makes the app's receiver start the
        // service; the test takes that intent and delivers it itself.
        setOnline(true, network);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("service started by the receiver", 5000, () -> shadowOf(app).peekNextStartedService() != null);
        Intent resume = shadowOf(app).getNextStartedService();
        assertTrue(resume.getBooleanExtra(DownloaderService.NETWORK_AVAIABLE_RESUME_DOWNLOAD, false));
        mController.withIntent(resume).startCommand(0, 2);

        // Both end complete: the ranged one resumed after the loss, the other after its Start
        // offline.
        awaitFinished(item);
        assertFileEquals("/slow/n.mp4", item);
        awaitFinished(unranged);
        assertFileEquals("/plain/slow/u.mp4", unranged);
    }

    @Test
    public void aRestartRestoresTheListFromTheDatabaseAndResumesUnfinished() throws Exception {
        NetworkInfo network = activeNetwork();
        // A small ranged file that finishes before the restart.
        mServer.put("/ranged/f.mp4", 700);
        download("/ranged/f.mp4", "f.mp4", 1);
        awaitFinished(awaitItem("f.mp4"));
        interruptedByNetworkLoss("r.mp4");
        // held until the restored item is seen unfinished, since the restart resumes it at once
        mServer.mHold = true;
        // Destroying the controller stands in for the process going away, with both rows left in
        // the database.
        mController.destroy();

        // The network is restored before the new service starts, so it can resume at once.
        setOnline(true, network);
        mController = startService();
        mService = bind(mController);
        // Both rows come back from the database, the finished one and the unfinished one.
        assertEquals(2, mService.getmAllDownloadingUrlInfo().size());
        DownloadItem finished = item("f.mp4");
        assertTrue(finished.ismIsFinished());
        assertFileEquals("/ranged/f.mp4", finished);
        DownloadItem restored = item("r.mp4");
        assertFalse(restored.ismIsFinished());
        mServer.mHold = false;
        awaitFinished(restored);
        assertFileEquals("/slow/r.mp4", restored);
        // Once done, the restored item is in the finished list.
        assertTrue(mService.getmFinishedDownloadUrlInfo().contains(restored));
    }
}
