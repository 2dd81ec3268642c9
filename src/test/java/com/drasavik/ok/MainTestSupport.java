/*
 * Helper steps for the main-screen tests. setUp resets shared static state and preferences before
 * any activity starts, and video writes files of a chosen size for the media scan to find.
 * startMain builds VPMainNavigation from the launcher intent and settles it, while the row helpers
 * lay out a RecyclerView so its view holders exist. waitFor alternates settle, which advances the
 * paused main looper, with real sleeps so work on other threads can post its results.
 */
package com.drasavik.ok;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.MainDownloadTabbedActivity;
import com.drasavik.ok.utils.Settings;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Shared steps of the main-screen tests: no network, storage granted, videos on external storage. */
final class MainTestSupport {

    /** Config fetches go to a closed local port; storage access is granted; settings, the downloads database and the config reload. */
    static void setUp(boolean grantStorage) throws Exception {
        // Resetting the database helper and nulling PlayerConfig's cached data means each test
        // begins with an empty downloads database and no cached config.
        com.drarenex.videodownloader.DownloaderServiceTest.resetDatabaseHelper();
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.drarenex.videodownloader.utils.PlayerConfig.class, "mConfiData", null);
        DownloadApplication.storeInDefaultPref(DownloadApplication.PREF_CONFIG_BASE_URL, "http://127.0.0.1:9");
        if (grantStorage) {
            shadowOf((Application) RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Settings.clear();
    }

    /** A video file of the given size in a folder of external storage. */
    static File video(String folder, String name, long size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs returns false when the folder already exists; the result is ignored so several
        // files can go into one folder.
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly size bytes without writing data; only its name and
            // length matter to the callers.
            out.setLength(size);
        }
        return file;
    }

    static Intent launchIntent(int tab) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A negative tab leaves the extra off, so the intent is the same as a plain launch.
        if (tab >= 0) {
            launch.putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, tab);
        }
        return launch;
    }

    static VPMainNavigation startMain(int tab) {
        VPMainNavigation activity = Robolectric.buildActivity(VPMainNavigation.class, launchIntent(tab)).setup().get();
        settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the given type in the support fragment manager's list
        // order, or null when none is attached yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** Waits until the section's refresh spinner stops, i.e. the scan or load ended. */
    static void waitRefreshed(Fragment fragment) throws Exception {
        // The spinner is looked up once; waitFor then polls its refreshing state on each round.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Measures and lays out the list at a fixed 1080 by 4000 pixels so RecyclerView binds the
        // rows that fit; a row beyond that height has no holder, and
        // findViewHolderForAdapterPosition returns null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The texts of view id in each row, in adapter order. */
    static ArrayList<String> rowTexts(RecyclerView list, int id) {
        laidOut(list);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is assumed to have a bound holder after laidOut; a null holder throws
            // NullPointerException here.
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position);
    }

    static void settle() {
        // Moves the paused main looper's clock forward 300 ms and runs every message that falls
        // due, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 200 rounds of a 300 ms looper step plus a 30 ms real sleep. The sleep gives
        // other threads wall-clock time, since idleFor only advances the looper's clock.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            settle();
            Thread.sleep(30);
        }
        // A final settle and check, so a condition met during the last sleep still passes.
        settle();
        if (!condition.call()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
