/*
 * Tests PrivateBrowserActivity against a local HttpServer that serves two generated bodies under
 * /media/. Each test runs with storage granted, no cached player config, and a real
 * DownloaderService bound on a fresh database. Page events are driven by calling the
 * ShadowWebView's client and download listener directly, and page markup is handed straight to the
 * HTMLOUT JavaScript interface in place of a page's script. The tests cover opening URLs from each
 * kind of intent, the address bar, the menu and back handling, and finding videos in markup. They
 * also cover the found-videos list with sizes fetched from the server, play and download from a
 * row, and the download dialog's name check.
 */
package com.drasavik.ok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.DownloaderServiceTest;
import com.drarenex.videodownloader.adapters.EmbededVideoAdapter;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.entity.EmbededVideoUrl;
import com.drarenex.videodownloader.services.DownloaderService;
import com.drarenex.videodownloader.utils.PlayerConfig;
import com.drarenex.videodownloader.utils.Utility;
import com.drasavik.ok.utils.Activitylauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The browser and finding videos on a page, started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateBrowserActivityTest {

    private HttpServer mServer;
    private String mBase;
    private DownloaderService mService;
    /**
     * The two bodies have different sizes, so rows and downloaded files can be told apart.
     */
    private final byte[] mVideoA = bytes(3000);
    private final byte[] mVideoB = bytes(70000);

    /**
     * Each byte is i*31+n truncated to a byte, so the seed n makes the two bodies differ even at
     * equal offsets. For example, with n = 3000, b[0] is (byte) 3000: 3000 - 11*256 = 184, stored
     * as -72.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + n);
        }
        return b;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 binds any free port; the port actually bound is read back into mBase after start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/media/", ex -> {
            // Any path ending in a.mp4 gets mVideoA; every other /media/ path gets mVideoB.
            byte[] body = ex.getRequestURI().getPath().endsWith("a.mp4") ? mVideoA : mVideoB;
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            // The fixed length makes Content-Length exact, which is what the list's size check
            // compares against.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No stored config and no cached one: no external player, downloader or search base.
        Field config = PlayerConfig.class.getDeclaredField("mConfiData");
        config.setAccessible(true);
        // Setting the static field on null clears the cached config for the whole class.
        config.set(null, null);
        // The service the browser binds, as the system would hand it over, on a fresh database.
        DownloaderServiceTest.resetDatabaseHelper();
        // setupService runs the service's create step. Its binder is then registered, so the
        // activity's bindService connects to this instance and the tests can read its download
        // list.
        mService = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloaderService.class), mService.onBind(null));
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static void idle() {
        // 20 ms of looper time is enough for posted UI work; results that depend on the server
        // need the loops below that also sleep in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private PrivateBrowserActivity start(Intent intent) {
        PrivateBrowserActivity activity = Robolectric.buildActivity(PrivateBrowserActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ShadowWebView web(PrivateBrowserActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    private static PrivateBrowserActivity.MyJavascriptInterface htmlOut(PrivateBrowserActivity activity) {
        // HTMLOUT is the name the activity registers its interface under; the javascript: URLs
        // checked below call window.HTMLOUT.
        return (PrivateBrowserActivity.MyJavascriptInterface) web(activity).getJavascriptInterface("HTMLOUT");
    }

    /**
     * Depth-first search for the first TextView whose text starts with prefix; visibility is not
     * checked, so hidden views match too.
     */
    private static TextView findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null when the row has no holder yet, so the polling loop keeps waiting instead
        // of throwing.
        return holder == null ? null : String.valueOf(((TextView) holder.itemView.findViewById(id)).getText());
    }

    @Test
    public void opensUrlOfLauncherAndViewIntent_menuAndBack() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Activitylauncher.startBrowserActivity(host, mBase + "/page.html");
        PrivateBrowserActivity activity = start(shadowOf(host).getNextStartedActivity());
        ShadowWebView web = web(activity);
        assertEquals(mBase + "/page.html", web.getLastLoadedUrl());

        // The page's address shows in the address bar once it starts.
        web.getWebViewClient().onPageStarted((WebView) activity.findViewById(R.id.web), mBase + "/page.html", null);
        assertEquals(mBase + "/page.html", ((TextView) activity.findViewById(R.id.search)).getText().toString());

        web.pushEntryToHistory(mBase + "/other.html");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh reloads the current history entry, which is now other.html, not the URL first
        // loaded.
        assertEquals(mBase + "/other.html", web.getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(AppSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back goes back in the page history, then closes the browser; up closes it at once.
        web.setCanGoBack(true);
        activity.onBackPressed();
        // With history available, back goes back once and the activity stays open; with none, back
        // finishes it.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // For ACTION_VIEW, the intent's data URI is the URL that gets loaded.
        PrivateBrowserActivity up = start(new Intent(Intent.ACTION_VIEW, Uri.parse(mBase + "/v.html")));
        assertEquals(mBase + "/v.html", web(up).getLastLoadedUrl());
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    @Test
    public void addressBar_urlLoadsAsIs_otherTextGoesToSearchEngine() {
        PrivateBrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(mBase + "/page.html")));
        AutoCompleteTextView bar = (AutoCompleteTextView) activity.findViewById(R.id.search);
        bar.setText(mBase + "/x?a=1 b");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text that starts as a URL is loaded unchanged, even with a space in it.
        assertEquals(mBase + "/x?a=1 b", web(activity).getLastLoadedUrl());
        bar.setText("cat videos");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Other text is form-encoded into the default search URL, so the space becomes +.
        assertEquals("https://www.google.com/search?q=cat+videos", web(activity).getLastLoadedUrl());

        // The search engine the remote config names takes over.
        DownloadApplication.storeInDefaultPref(PlayerConfig.PLAYERS_SUPPORTED, "{\"sbase\":\"" + mBase + "/find?q=\"}");
        bar.setText("dogs & cats");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(mBase + "/find?q=dogs+%26+cats", web(activity).getLastLoadedUrl());
    }

    @Test
    public void foundVideos_snackbarShowListWithSizes_play_download() throws Exception {
        // A URL in EXTRA_TEXT, with no action set, is another way the URL reaches the activity.
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, mBase + "/dir/page.html");
        intent.setClass(RuntimeEnvironment.getApplication(), PrivateBrowserActivity.class);
        PrivateBrowserActivity activity = start(intent);
        WebView webView = (WebView) activity.findViewById(R.id.web);
        web(activity).getWebViewClient().onPageStarted(webView, mBase + "/dir/page.html", null);
        web(activity).getWebViewClient().onPageFinished(webView, mBase + "/dir/page.html");
        // Finishing a page makes the activity ask the page for its videos through the interface.
        assertTrue(web(activity).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.storePageVideos("));

        // What the page's script hands over: a relative and an absolute video link.
        htmlOut(activity).storePageVideos("<head><title>t</title></head><body><video src=\"/media/a.mp4\"></video>"
                + "<a href=\"" + mBase + "/media/b.mp4?x=1&amp;y=2\">b</a></body>");
        idle();
        View decor = activity.getWindow().getDecorView();
        // A snackbar gives the count of found videos; its SHOW action opens the list dialog.
        assertNotNull(findText(decor, "2 Videos found"));
        findText(decor, "SHOW").performClick();
        idle();

        Dialog listDialog = ShadowDialog.getLatestDialog();
        assertTrue(listDialog.isShowing());
        RecyclerView list = (RecyclerView) listDialog.findViewById(R.id.video_listview);
        // Polls up to 200 rounds of 20 ms looper time plus a 20 ms sleep, because the sizes arrive
        // from requests to the local server.
        for (int i = 0; i < 200 && !(Utility.formatBytes(70000).equals(rowText(list, 1, R.id.item_size))
                && Utility.formatBytes(3000).equals(rowText(list, 0, R.id.item_size))); i++) {
            idle();
            Thread.sleep(20);
        }
        // Rows show the file name from the URL path, with the query dropped, in page order: a,
        // then b.
        assertEquals("a.mp4", rowText(list, 0, R.id.txt_embed_video_url));
        assertEquals(Utility.formatBytes(3000), rowText(list, 0, R.id.item_size));
        assertEquals("b.mp4", rowText(list, 1, R.id.txt_embed_video_url));
        assertEquals(Utility.formatBytes(70000), rowText(list, 1, R.id.item_size));

        // "play" in a row's menu: no player in the config, so the app's player gets the URL.
        EmbededVideoAdapter.ViewHolder row = (EmbededVideoAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // The row's menu is built here and passed to the holder's handler, because the popup is
        // never shown.
        PopupMenu popup = new PopupMenu(activity, row.itemView);
        popup.inflate(R.menu.browser_video_embed_options);
        row.onMenuItemClick(popup.getMenu().findItem(R.id.popup_action_play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // data_url carries the absolute URL resolved from the relative src.
        assertEquals(mBase + "/media/a.mp4", play.getStringExtra("data_url"));

        // A tap on the row offers the download dialog; OK hands the download to the service.
        row.itemView.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.download_file_name);
        assertEquals("a.mp4", name.getText().toString());
        // The folder is read from the dialog so the written file can be found after the download.
        String folder = ((EditText) dialog.findViewById(R.id.download_location)).getText().toString();
        name.setText("clip.mp4");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(listDialog.isShowing());
        DownloadItem item = null;
        // Waits up to 500 rounds for the service to list the download and mark it finished; the
        // file is then compared byte for byte with what the server sent.
        for (int i = 0; i < 500 && (item == null || !item.ismIsFinished()); i++) {
            idle();
            Thread.sleep(20);
            item = mService.getmAllDownloadingUrlInfo().isEmpty() ? null : mService.getmAllDownloadingUrlInfo().get(0);
        }
        assertEquals(mBase + "/media/a.mp4", item.getmUrl());
        assertEquals("clip.mp4", item.getmFileName());
        assertTrue(item.ismIsFinished());
        assertTrue(Arrays.equals(mVideoA, Files.readAllBytes(new File(folder, "clip.mp4").toPath())));

        // the row bound again to a video whose size is not known shows no size
        EmbededVideoAdapter adapter = (EmbededVideoAdapter) list.getAdapter();
        adapter.setData(new ArrayList<>(Arrays.asList(new EmbededVideoUrl(mBase + "/c.mp4", "c.mp4"))), false);
        adapter.onBindViewHolder(row, 0);
        // Binding a row for an item whose size was never fetched leaves the size text empty.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.item_size)).getText().toString());
    }

    @Test
    public void firstBackOpensList_directLinkAndWebDownloadOfferDialog_emptyNameRefused() {
        PrivateBrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(mBase + "/page.html")));
        WebView webView = (WebView) activity.findViewById(R.id.web);
        web(activity).getWebViewClient().onPageStarted(webView, mBase + "/page.html", null);
        // The button asks the page for its markup; a page without videos says so.
        activity.findViewById(R.id.fab).performClick();
        // The button asks the page for its markup. A page with only an image gives the no-video
        // toast and dismisses the waiting dialog.
        assertTrue(web(activity).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        Dialog wait = ShadowDialog.getLatestDialog();
        htmlOut(activity).processHTML("<head></head><body><img src=\"/logo.png\"></body>");
        idle();
        assertEquals(activity.getString(R.string.msg_no_video), ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());

        htmlOut(activity).storePageVideos("<head></head><body><source src=\"" + mBase + "/media/a.mp4\"></body>");
        idle();
        web(activity).setCanGoBack(true);
        // Once videos are stored, the first back opens the list instead of going back in history.
        // After the list is dismissed, back goes back.
        activity.onBackPressed();
        idle();
        assertEquals(0, web(activity).getGoBackInvocations());
        Dialog listDialog = ShadowDialog.getLatestDialog();
        assertNotNull(listDialog.findViewById(R.id.video_listview));
        listDialog.dismiss();
        idle();
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());

        // A host or path that holds a video suffix is a page like any other.
        web(activity).getWebViewClient().onPageStarted(webView, "http://www.avito.ru/index.html", null);
        web(activity).getWebViewClient().onPageStarted(webView, "http://web.archive.org/web/www.avito.ru/", null);
        idle();
        // Neither page start opens a dialog, so the latest dialog is still the list.
        assertSame(listDialog, ShadowDialog.getLatestDialog());

        // A link straight to a video is not opened but offered for download.
        web(activity).getWebViewClient().onPageStarted(webView, mBase + "/media/b.mp4", null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.download_file_name);
        assertEquals("b.mp4", name.getText().toString());
        // A name of only spaces is refused: the dialog stays open with an error, and the service
        // gets no download.
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertNotNull(name.getError());
        assertTrue(mService.getmAllDownloadingUrlInfo().isEmpty());
        dialog.dismiss();

        // A download started by the WebView itself also opens the dialog; the offered name drops
        // the query and decodes %20 to a space.
        web(activity).getDownloadListener().onDownloadStart(mBase + "/media/file%20one.mp4?t=1", "UA", null, "video/mp4", 3000);
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("file one.mp4", ((EditText) dialog.findViewById(R.id.download_file_name)).getText().toString());
    }

    @Test
    public void relativeLinksKeepPageSchemeAndPort() {
        // The page uses https on port 1; both the root-relative and the scheme-relative src
        // resolve with that scheme and port.
        PrivateBrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:1/dir/page.html")));
        web(activity).getWebViewClient().onPageStarted((WebView) activity.findViewById(R.id.web),
                "https://127.0.0.1:1/dir/page.html", null);
        List<String> urls = new ArrayList<>();
        for (EmbededVideoUrl video : htmlOut(activity).getEmbededVideos(
                "<video src=\"/v/a.mp4\"></video><video src=\"//127.0.0.1:1/b.webm\"></video>")) {
            urls.add(video.getmUrl());
        }
        assertEquals(Arrays.asList("https://127.0.0.1:1/v/a.mp4", "https://127.0.0.1:1/b.webm"), urls);
    }
}
