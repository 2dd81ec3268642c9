/*
 * Drives the Downloads section of VPMainNavigation over a real DownloaderService, opened with the
 * same intent the download notification carries. The shadowed bindService hands the activity the
 * test's own service, so the row it lists is the item the test's download creates. One slow file
 * is run through DownloadInitializerThread, and its row, read after a forced layout, is followed
 * through live progress, pause and start from the popup menu, details, play on tap, and delete
 * with the file. The test ends with the service list and the database empty.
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
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarenex.videodownloader.adapters.DownloadItemRecyclerViewAdapter;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.services.DownloaderService;
import com.drarenex.videodownloader.sqlite.DownloadDBHelper;
import com.drarenex.videodownloader.sqlite.SQLliteUtils;
import com.drarenex.videodownloader.threads.DownloadInitializerThread;
import com.drasavik.ok.VPMainNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The Downloads section of VPMainNavigation, opened as the download notification opens it,
 * over the bound DownloaderService: a live row, pause and start from its menu, details, play on
 * tap, and delete with the file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsSectionTest {

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 so its rows are bound to the
     * adapter's current data before position 0 is looked up; this returns null while the list is
     * empty.
     */
    static RecyclerView.ViewHolder row(RecyclerView inList) {
        inList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        inList.layout(0, 0, 1080, 1920);
        return inList.findViewHolderForAdapterPosition(0);
    }

    /**
     * Hidden views read as empty, so the waits below only match text the user could see.
     */
    static String text(RecyclerView.ViewHolder inRow, int inId) {
        TextView view = (TextView) inRow.itemView.findViewById(inId);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void rowsShowLiveProgressPauseStartPlayDetailsAndDeleteWithTheFile() throws Exception {
        DownloaderServiceTest.resetDatabaseHelper();
        DownloadApplication.storeInDefaultPref(DownloadApplication.PREF_CONFIG_BASE_URL, "http://127.0.0.1:9");
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloaderService> controller = DownloaderServiceTest.startService();
        final DownloaderService service = DownloaderServiceTest.bind(controller);
        // The activity's bindService gets the same binder, so it shares this test's service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                controller.get().onBind(new Intent()));

        // The same class and tab extra as the notification's content intent.
        Intent open = new Intent().setClassName(MainDownloadTabbedActivity.NOTIFICATION_PACKAGE_NAME,
                MainDownloadTabbedActivity.NOTIFICATION_CLASSNAME)
                .putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, MainDownloadTabbedActivity.DOWNLOAD_FRAGMENT);
        final VPMainNavigation main = Robolectric.buildActivity(VPMainNavigation.class, open).setup().get();
        // Binding happens asynchronously after setup, so the test waits for it.
        await("service bound", 5000, () -> main.getmDownloadService() == service);
        final View empty = main.findViewById(R.id.no_downloads_view);
        await("empty message", 5000, () -> empty.isShown());

        // The server is closed when the block ends, and closing also clears mHold.
        try (DownloadTestServer server = new DownloadTestServer()) {
            // Three blocks, held, so the row shows progress before it finishes.
            server.put("/slow/s.mp4", 2 * DownloaderServiceTest.BLOCK + 3);
            server.mHold = true;
            String dir = new File(app.getFilesDir(), "dl").getPath();
            // No listener is given for page or error reports; the activity's service takes the
            // item as the app hands it on.
            DownloadInitializerThread thread = new DownloadInitializerThread(dir, "s.mp4", server.url("/slow/s.mp4"), null, 2);
            thread.setDownloadListner(main.getmDownloadService());
            thread.start();
            thread.join(10000);

            final RecyclerView list = (RecyclerView) main.findViewById(R.id.download_recycle_view);
            // A live row shows the size as done/total, a percentage and a time left, all at once.
            await("a live row", 8000, () -> row(list) != null && text(row(list), R.id.item_size).contains("/")
                    && text(row(list), R.id.item_status_percent).endsWith("%")
                    && !text(row(list), R.id.item_time_left).isEmpty());
            final DownloadItemRecyclerViewAdapter.ViewHolder holder = (DownloadItemRecyclerViewAdapter.ViewHolder) row(list);
            assertEquals("s.mp4", text(holder, R.id.item_name));
            assertEquals("Downloading", text(holder, R.id.item_status));
            assertFalse(empty.isShown());

            final DownloadItem item = holder.mItem;
            // Calls the row's menu handler directly, as choosing Pause from the popup does.
            holder.onMenuItemClick(new RoboMenuItem(R.id.popup_action_pause));
            await("paused row", 5000, () -> "Paused".equals(text(row(list), R.id.item_status)));
            // Releases the hold so the paused workers can exit.
            server.mHold = false;
            await("workers stopped", 5000, () -> item.countRunningThreads() == 0);
            assertFalse(item.ismIsFinished());

            // Start from the same menu resumes the download to the end.
            holder.onMenuItemClick(new RoboMenuItem(R.id.popup_action_start));
            await("finished row", 10000, () -> "Finished".equals(text(row(list), R.id.item_status))
                    && "100%".equals(text(row(list), R.id.item_status_percent)));
            File file = new File(item.getmLocation(), item.getmFileName());
            assertArrayEquals(server.mFiles.get("/slow/s.mp4"), Files.readAllBytes(file.toPath()));

            // Details opens a dialog, which is then dismissed.
            holder.onMenuItemClick(new RoboMenuItem(R.id.popup_action_details));
            Dialog details = ShadowDialog.getLatestDialog();
            assertTrue(details.isShowing());
            details.dismiss();

            // Tapping a finished row starts an activity to play the file.
            row(list).itemView.performClick();
            Intent play = shadowOf(main).getNextStartedActivity();
            assertNotNull(play);

            // Ticking the box in the delete confirmation removes the file as well as the row.
            holder.onMenuItemClick(new RoboMenuItem(R.id.popup_action_delete));
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Both the empty message and an empty adapter are waited for.
            await("empty again", 5000, () -> empty.isShown() && list.getAdapter().getItemCount() == 0);
            assertFalse(file.exists());
            assertTrue(service.getmAllDownloadingUrlInfo().isEmpty());
            // The row is also gone from the database.
            assertTrue(SQLliteUtils.getAllEntries(DownloadDBHelper.getInstance().getReadableDatabase()).isEmpty());
        }
    }
}
