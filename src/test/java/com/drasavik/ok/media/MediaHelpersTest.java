/*
 * Robolectric tests that build files under the emulated external storage, run MediaUtility's USB
 * folder scan and play list scan over them, and check what is found and in what order. The same
 * tests also check the time text from MediaUtility.millisToString and the AdmobAds rewarded-ad
 * helpers. file() makes each fixture with a chosen modification time, and lists() reduces the play
 * list scan to names. tearDown clears Settings after each test, so the no-media preference turned
 * off in one test does not reach the next.
 */
package com.drasavik.ok.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.drasavik.ok.entity.M3UFile;
import com.drasavik.ok.entity.MediaFolder;
import com.drasavik.ok.utils.AdmobAds;
import com.drasavik.ok.utils.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The USB and play list scans of the storage, the time text and the ad helpers. */
@RunWith(RobolectricTestRunner.class)
public class MediaHelpersTest {
    /**
     * The Robolectric application context that both scans are given.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Creates an empty file under external storage, making any missing parent folders first, then
     * sets its modification time in milliseconds so the scans' newest-first order can be tested.
     */
    private static File file(String path, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /**
     * Keeps the scan's own order, so comparing toString() output checks both which lists were
     * found and their order.
     */
    private ArrayList<String> lists() {
        ArrayList<String> names = new ArrayList<>();
        for (M3UFile list : MediaUtility.getAllM3UFiles(mContext)) {
            names.add(list.getName());
        }
        return names;
    }

    @After
    public void tearDown() {
        Settings.clear();
    }

    /** The test's method name is part of Robolectric's storage path, so it must not hold "usb". */
    @Test
    public void scansFindDriveVideosAndPlayListsNewestFirst() throws Exception {
        file("USB1/a.mp4", 1000000);
        // A video outside the USB1 folder; the size check below shows it is not reported as a
        // drive folder.
        file("Movies/b.mp4", 1000000);
        file("Lists/old.m3u", 1000000);
        // Newer time and an upper-case extension: the expected list puts it first, so the
        // extension is matched without regard to case.
        file("Lists/new.M3U8", 2000000);
        ArrayList<MediaFolder> usb = MediaUtility.getUsbFiles(mContext, null);
        assertEquals(1, usb.size());
        assertEquals("USB1", usb.get(0).getVideoFolderName());
        assertEquals("a.mp4", usb.get(0).getVideoList().get(0).getName());
        assertEquals("[new.M3U8, old.m3u]", lists().toString());
        M3UFile list = new M3UFile("a.m3u", "/a.m3u", 1000000);
        // Two lists with the same modification time compare as equal even though their names and
        // paths differ.
        assertEquals(0, new M3UFileSorter().compare(list, new M3UFile("b.m3u", "/b.m3u", 1000000)));
        assertEquals(0, new M3UFileSorter().compare(list, list));

        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so "1:02:05".
        assertEquals("1:02:05", MediaUtility.millisToString(3725000));
        // -65999 ms is cut to -65 whole seconds rather than rounded to -66, and the sign is kept:
        // "-1:05".
        assertEquals("-1:05", MediaUtility.millisToString(-65999));
        assertTrue(AdmobAds.isRewardedAd(AdmobAds.REWARDED_AD));
        // The delay is given in seconds and returned in milliseconds: 7 gives 7000. A negative
        // value gives the 5000 default.
        assertEquals(7000, AdmobAds.getRewardedAdDelay(7));
        assertEquals(5000, AdmobAds.getRewardedAdDelay(-1));
    }

    /** With "Include .nomedia folders" off, a marked folder's play lists stay out, as its videos do. */
    @Test
    public void playListScanKeepsTheNoMediaSetting() throws Exception {
        file("Lists/a.m3u", 2000000);
        file("Hidden/b.m3u", 1000000);
        file("Hidden/.nomedia", 1000000);
        // With the default settings the marked folder is still scanned; a.m3u comes first because
        // it is newer.
        assertEquals("[a.m3u, b.m3u]", lists().toString());
        // Hidden holds a .nomedia file, so once this is off its b.m3u must drop out.
        Settings.setNoMediaFoldersPref(false);
        assertEquals("[a.m3u]", lists().toString());
    }

    /** Long delays from a link's "adm-rwd-dly" stay positive milliseconds. */
    @Test
    public void rewardedDelayDoesNotWrap() {
        // 3000000 s times 1000 is 3000000000, above the int maximum of 2147483647, so the product
        // has to be kept as a long to stay positive.
        assertEquals(3000000000L, AdmobAds.getRewardedAdDelay(3000000));
    }
}
