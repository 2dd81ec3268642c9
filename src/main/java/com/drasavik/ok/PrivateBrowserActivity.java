/*
 * A WebView browser screen that finds video links in the pages it loads and passes a chosen one to
 * a bound download service. When a page finishes loading, injected script sends the page markup to
 * the HTMLOUT bridge. The markup is scanned for video URLs, and the result is cached in
 * mEmbededVideosInPage and offered through a snackbar. A background MediaMetaInfoDownloader fills
 * mMediaInfoHash with per-URL metadata; that map is shared with the UI thread under its own lock.
 * A pick goes through the download dialog to startDownloadInitializer, and back or up presses may
 * first open the unseen list or an interstitial whose close finishes the activity.
 */
package com.drasavik.ok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.drarenex.videodownloader.adapters.EmbededVideoAdapter;
import com.drarenex.videodownloader.entity.EmbededVideoUrl;
import com.drarenex.videodownloader.entity.MediaMetaInfo;
import com.drarenex.videodownloader.services.DownloaderService;
import com.drarenex.videodownloader.services.MyBinder;
import com.drarenex.videodownloader.threads.DownloadInitializerThread;
import com.drarenex.videodownloader.utils.Constants;
import com.drarenex.videodownloader.utils.DialogUtils;
import com.drarenex.videodownloader.utils.HtmlLinkListner;
import com.drarenex.videodownloader.utils.IDownloadDialogEventListner;
import com.drarenex.videodownloader.utils.PlayerConfig;
import com.drarenex.videodownloader.utils.SearchViewAdapter;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.utils.VolleyUtils;
import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.AdmobAds;
import com.drasavik.ok.utils.PermissionUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the listener for the download dialog, HTML link events, the snackbar's SHOW action and
 * the dismissal of the video list dialog.
 */
public class PrivateBrowserActivity extends AdMobBannerAdsActivity implements IDownloadDialogEventListner, HtmlLinkListner, View.OnClickListener, DialogInterface.OnDismissListener {

    private WebView mWeb;
    private AutoCompleteTextView mSearchEditTxt;
    private SearchViewAdapter mSearchAdapter;
    private ProgressDialog dialog;

    /**
     * Set in onDestroy. WebView callbacks that arrive after it is set open no download dialog.
     */
    private boolean isDestoroyed;
    private ProgressBar mProgress;

    /**
     * Null until onServiceConnected runs. A download initializer created before that point
     * receives the service there.
     */
    private DownloaderService mDownloadService;

    /**
     * Set when an interstitial is shown in place of finishing. mAdListner finishes the activity on
     * ad close only when this is true.
     */
    private boolean mIsActivityFinishing;

    /**
     * Order matters for indexOfVideoSuffix, because the first contained entry wins. For example,
     * "a.rmvb" contains ".rm" first, so it gets index 2 and not index 3.
     */
    private final static String[] VIDEO_SUFFIXES = {
            ".mp4", ".flv", ".rm", ".rmvb", ".wmv", ".avi", ".mkv", ".webm"};

    /**
     * Matched by containment against src attribute values in getEmbededVideo. The bare "mp4" entry
     * accepts any value containing mp4, with or without a dot or underscore before it.
     */
    private final static String[] SRC_VIDEO_SUFFIXES = {
            "_mp4", "_flv", "_rm", "_rmvb", "_wmv", "_avi", "_mkv", "_webm", "mp4"};

    private DownloadInitializerThread mDownloaderInitializer;
    /**
     * Holds the last list produced by storePageVideos. It is replaced only when a later scan finds
     * at least one video.
     */
    private ArrayList<EmbededVideoUrl> mEmbededVideosInPage;
    /**
     * Maps a video URL to its fetched metadata. It is written by the metadata thread and read on
     * the UI and bridge threads, and every access synchronizes on the map itself.
     */
    private final HashMap<String, MediaMetaInfo> mMediaInfoHash = new HashMap<>();
    private Snackbar mSnackBar;
    /**
     * Reused while alive, so new URLs are appended to its queue instead of starting a second
     * thread. onMetaDataDownloadFinished resets it to null.
     */
    private MediaMetaInfoDownloader mMediaDownloaderThread;
    private EmbededVideoAdapter mEmbedVideoAdapter;
    private AlertDialog mVideoListDialog;
    private String mCurrentPageUrl;
    private View mMainLayout;
    /**
     * Once the list dialog has been shown, back presses no longer force it open.
     */
    private boolean mIsVideoListShown;
    /**
     * True after the list dialog is shown and false once a download starts. onDismiss restores the
     * snackbar only while this is true.
     */
    private boolean mVideoDetectorIgnored;
    private ImageView mImageViewGo;


    /**
     * Looks after the host (path and query) for a suffix that ends a path segment, so
     * "a.mp4?token=1" and "a.mp4/" count, but a host such as www.avito.ru does not, in the host or
     * in the path.
     */
    private static boolean isVideo(String url) {
        boolean isVideo = false;
        String afterHost = url.replaceFirst("^\\w[\\w+.-]*://[^/?#]*", "");
        for (String type : VIDEO_SUFFIXES) {
            // Pattern.quote keeps the dot literal. The suffix must end the string or be followed
            // by /, ? or #, so "/a.mp4x" does not match.
            if (afterHost.matches(".*" + Pattern.quote(type) + "([/?#].*)?")) {
                isVideo = true;
                break;
            }
        }
        return isVideo;
    }

    /**
     * Returns the position in suffixes of the first entry found anywhere in url, or -1 when none
     * is found. This is a containment test, not an ending match.
     */
    private static int indexOfVideoSuffix(String url, String[] suffixes) {
        int index = -1;
        for (String type : suffixes) {
            index++;
            if (url.contains(type)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Starting the service as well as binding it keeps it running after onDestroy unbinds, so
     * downloads can outlive this screen.
     */
    private void startDownloadService() {
        Intent i = new Intent();
        i.setClass(this, DownloaderService.class);
        startService(i);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed while the window still exists. The page is then replaced with
        // about:blank so it stops loading and running script, and the unbind pairs with the bind
        // done in onCreate.
        closeProgressDialog();
        if (mVideoListDialog != null && mVideoListDialog.isShowing()) {
            mVideoListDialog.dismiss();
        }
        mWeb.loadUrl("about:blank");
        unbindService(mConnection);
        isDestoroyed = true;
        super.onDestroy();
    }

    /**
     * If the download initializer thread already exists when the binding completes, it gets the
     * service here.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mDownloadService = ((MyBinder) service).getService();
            if (mDownloaderInitializer != null) {
                mDownloaderInitializer.setDownloadListner(mDownloadService);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is started before the layout is built, so binding can complete in parallel.
        startDownloadService();

        setContentView(R.layout.activity_private_browser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Created with no data. This single adapter is reused by every list dialog and updated by
        // the metadata thread.
        mEmbedVideoAdapter = new EmbededVideoAdapter(this, null, this);
        mMainLayout = findViewById(R.id.private_browser_main_layout);
        mSearchEditTxt = (AutoCompleteTextView) findViewById(R.id.search);
        mSearchAdapter = new SearchViewAdapter(this, 0);
        mSearchEditTxt.setAdapter(mSearchAdapter);
        mSearchEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action loads the text. Returning false for other actions leaves them
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    showUrl();
                    hideKeyBoard();
                    mSearchEditTxt.dismissDropDown();
                    handled = true;
                }
                return handled;
            }
        });
        mSearchEditTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time a suggestion is clicked, the view has already filled its text, so
                // showUrl reads the chosen entry.
                showUrl();
                hideKeyBoard();
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Scanning needs storage permission. Without it, the press only requests the
                // permission.
                if (!PermissionUtility.hasPermission(PrivateBrowserActivity.this)) {
                    PermissionUtility.requestPermission(PrivateBrowserActivity.this);
                } else {

                    // Sends the whole document markup, wrapped in a head tag, to processHTML.
                    // processHTML closes the wait dialog opened on the next line.
                    mWeb.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    startPleaseWaitInitializingDialog();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initialize();
        loadAds();
        // Preloads an interstitial with mAdListner, so closing the ad can complete a deferred
        // finish.
        loadIntersialAd(mAdListner, "ca-app-pub-0000000000000000/0000000000");
        if (!PermissionUtility.hasPermission(this)) {
            PermissionUtility.requestPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the storage permission request is handled. A grant needs no action; an empty or
            // denied result shows the snackbar.
            case PermissionUtility.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Snackbar.make(findViewById(R.id.fab), getString(R.string.msg_provide_permission), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                break;
            }
        }
    }

    private void startPleaseWaitInitializingDialog() {
        if (dialog == null) {
            // ProgressDialog.show creates and displays an indeterminate, cancelable dialog. An
            // existing dialog is reused and shown again.
            dialog = ProgressDialog.show(this, "загрузка", "Пожалуйста, подождите ... Поиск видео.", true, true);
        }
        dialog.show();
    }

    private void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes the next wait dialog a fresh one.
            dialog = null;
        }
    }

    private void showUrl() {
        String url = mSearchEditTxt.getText().toString();
        // Text starting with "http" is loaded as it is. Any other non-blank text is URL-encoded
        // and appended to the default search engine prefix, so "cat videos" becomes "cat+videos"
        // and even "example.com" goes to search. If encoding fails, the raw text is appended.
        if (!url.trim().isEmpty()) {
            if (url.startsWith("http")) {
                mWeb.loadUrl(url);
            } else {
                try {
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (Exception ignored) {
                }
                mWeb.loadUrl(Constants.getDefaultSearchEngine() + url);
            }
        } else {
            Toast.makeText(this, "Please enter valid URL", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditTxt.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_private_browser_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = false;
        if (id == R.id.action_settings) {
            Activitylauncher.showSettings(this);
            handled = true;
        } else if (id == R.id.action_refresh) {
            refreshPage();
            handled = true;
        } else if (id == android.R.id.home) {
            // Up is consumed only when an interstitial is shown, and finishing then waits for the
            // ad to close. Otherwise super handles home.
            if (showInterstitial()) {
                mIsActivityFinishing = true;
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void refreshPage() {
        // Null until a page has been loaded, in which case nothing is reloaded.
        String url = mWeb.getUrl();
        if (url != null) {
            mWeb.loadUrl(url);
        }
    }

    private void initialize() {
        mProgress = (ProgressBar) Utility.findViewById(this, R.id.progress);
        mWeb = (WebView) Utility.findViewById(this, R.id.web);
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, which keeps navigation in the app and
                // routes it through the video check in onPageStarted.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setProgress(0);
                // Resets the progress bar and asks the page for its markup. storePageVideos scans
                // it on the bridge thread and shows the snackbar only when videos are found.
                mWeb.loadUrl("javascript:window.HTMLOUT.storePageVideos('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap fav) {
                // Keeps the last http or https URL for resolving relative video links in
                // handleUrl. Other schemes, such as about:blank, keep the previous value.
                mCurrentPageUrl = url != null && url.startsWith("http") ? url : mCurrentPageUrl;
                if (mSearchEditTxt != null && url != null) {
                    // From API 17, setText with filtering off avoids opening the suggestion
                    // dropdown. On older versions the adapter is detached during setText for the
                    // same effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        setEditTextUrl(url);
                    } else {
                        try {
                            mSearchEditTxt.setAdapter(null);
                            mSearchEditTxt.setText(url);
                            mSearchEditTxt.setAdapter(mSearchAdapter);
                        } catch (Exception ignored) {
                        }
                    }
                }

                // A navigation to a URL whose path ends in a video suffix is stopped and offered
                // as a download instead.
                if (isVideo(url)) {
                    view.stopLoading();
                    if (!isDestoroyed) {
                        DialogUtils.showDownloadDialog(PrivateBrowserActivity.this, PrivateBrowserActivity.this, url);
                    }
                }
            }
        });

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView v, int progress) {
                mProgress.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView v, String title) {
            }
        });
        mWeb.getSettings().setJavaScriptEnabled(true);
        // Responses the WebView treats as downloads go to the same download dialog.
        mWeb.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                if (!isDestoroyed) {
                    DialogUtils.showDownloadDialog(PrivateBrowserActivity.this, PrivateBrowserActivity.this, url);
                }
            }
        });

        // Below API 17 every public method of the bridge, getClass() too, is open to page
        // script, so the bridge is added only from API 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Both injected scripts call this object by the name HTMLOUT, so video detection only
            // works when it is registered.
            mWeb.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");
        }

        Intent i = getIntent();
        // Shared text takes priority over the intent's data URI. Either is loaded only through
        // loadWebUrl.
        String data = i.getStringExtra(Intent.EXTRA_TEXT);
        if (data != null) {
            loadWebUrl(data);
        } else {
            Uri uriData = i.getData();
            if (uriData != null) {
                loadWebUrl(uriData.toString());
            }
        }
    }

    private void loadWebUrl(String url) {
        // The scheme comparison ignores case. Any other scheme, or text with no scheme, is dropped
        // without feedback.
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            mWeb.loadUrl(url);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setEditTextUrl(String url) {
        mSearchEditTxt.setText(url, false);
    }

    private void showSnackBar(String inText) {

        try {
            // A single indefinite snackbar is reused. Its dismissal callback clears the field and
            // removes the extra bottom padding, and SHOW routes to this activity's onClick.
            if (mSnackBar == null) {
                mSnackBar = Snackbar.make(findViewById(R.id.fab), inText, Snackbar.LENGTH_INDEFINITE);
                BaseTransientBottomBar.BaseCallback<Snackbar> callback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        mSnackBar = null;
                        setmargin(false);
                    }
                };

                mSnackBar.addCallback(callback);
                mSnackBar.setAction("SHOW", this);

            } else {
                mSnackBar.setText(inText);
                mSnackBar.setDuration(Snackbar.LENGTH_INDEFINITE);
                mSnackBar.setAction("SHOW", this);

            }

            mSnackBar.show();
            // Pads the main layout while the snackbar is visible so the bar does not cover page
            // content.
            setmargin(true);
        } catch (Exception ignored) {
        }
    }

    private void hideSnackBar() {
        if (mSnackBar != null && mSnackBar.isShown()) {
            try {
                mSnackBar.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {

        // When videos in the page have not been seen, the first back press opens the list and is
        // consumed. Later presses walk the WebView history, and at its root they either show an
        // interstitial (deferring finish) or finish at once.
        if (!isUserNotSeenVideos()) {
            if (mWeb.canGoBack()) {
                mWeb.goBack();
                hideSnackBar();

            } else {
                if (!showInterstitial()) {
                    finish();
                } else {
                    mIsActivityFinishing = true;
                }
            }
        }

    }

    /**
     * The page calls these methods from script on the WebView's bridge thread, not the UI thread,
     * so UI work is posted to mWeb.
     */
    class MyJavascriptInterface {

        private final String TAG = MyJavascriptInterface.class.getSimpleName();

        /**
         * Non-greedy captures of double-quoted attribute values only. Single-quoted or unquoted
         * values are not matched.
         */
        private static final String PATTERN_HTML_SRC = "src=\"(.*?)\"";
        private static final String PATTERN_HTML5_VIDEO_SOURCE = "<source src=\"(.*?)\"";

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(String html) {
            // process the html as needed by the app
            final ArrayList<EmbededVideoUrl> embedUrlList = getEmbededVideos(html);
            // The toast or the list dialog shows on the UI thread, and the wait dialog opened by
            // the FAB is closed in both cases.
            mWeb.post(new Runnable() {

                @Override
                public void run() {
                    if (embedUrlList.size() == 0) {
                        Toast.makeText(PrivateBrowserActivity.this, R.string.msg_no_video, Toast.LENGTH_SHORT).show();
                    } else {
                        showVideoChoices(embedUrlList);
                    }
                    closeProgressDialog();
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void storePageVideos(String html) {
            // process the html as needed by the app
            final ArrayList<EmbededVideoUrl> embedUrlList = getEmbededVideos(html);
            // An empty scan leaves the previous list and the snackbar untouched.
            if (embedUrlList != null && !embedUrlList.isEmpty()) {
                mEmbededVideosInPage = embedUrlList;
                mWeb.post(new Runnable() {

                    @Override
                    public void run() {
                        showSnackBar(embedUrlList.size() + " Videos found in this page.");
                    }
                });
            }
        }

        /**
         * Keeps only entries starting with "http", in their original order.
         */
        private ArrayList<String> checkHasValidUrl(ArrayList<String> vid) {
            ArrayList<String> videoList = new ArrayList<>();
            for (int i = 0; i < vid.size(); i++) {
                String url = vid.get(i);
                if (url.startsWith("http")) {
                    videoList.add(url);
                }
            }
            return videoList;
        }

        /**
         * Three passes run in order. A suffix scan of the whole markup runs first; if it finds
         * nothing, <source src> values are tried, then any src value. Each src pass keeps only
         * values that pass a suffix check. Results become EmbededVideoUrl entries named by
         * VolleyUtils.getFileName, and a metadata fetch is started for them.
         */
        public ArrayList<EmbededVideoUrl> getEmbededVideos(String html) {
            ArrayList<String> vid = new ArrayList<>();

            if (vid.isEmpty()) {
                vid = getAlternateData(html, VIDEO_SUFFIXES);
            }

            if (vid.isEmpty()) {
                vid = getEmbededVideo(html, PATTERN_HTML5_VIDEO_SOURCE);
                if (vid.isEmpty()) {
                    // video not embedded directly, fall back to any src attribute
                    vid = getEmbededVideo(html, PATTERN_HTML_SRC);
                }
            }

            ArrayList<EmbededVideoUrl> embedUrlList = new ArrayList<>();
            for (int i = 0; i < vid.size(); i++) {
                try {
                    String url = vid.get(i);
                    if (url != null && !url.startsWith("http://data:")) {
                        String videoName = VolleyUtils.getFileName(url);
                        embedUrlList.add(new EmbededVideoUrl(url, videoName));
                    }
                } catch (Exception ignored) {
                }
            }
            // Started before returning, so rows of an open list dialog can gain metadata later.
            startMediaMetaInfoDownloader(embedUrlList);

            return embedUrlList;

        }
    }

    private void showVideoChoices(final ArrayList<EmbededVideoUrl> vids) {
        // Can be called from any thread. On the UI thread, runOnUiThread runs the runnable
        // immediately.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showVideoListDialog(vids);
            }
        });
    }

    /**
     * Builds a new dialog on each call around the shared adapter. It marks the list as seen and
     * the snackbar as ignored, so dismissing the dialog brings the snackbar back through
     * onDismiss. It then preloads another interstitial.
     */
    private void showVideoListDialog(final ArrayList<EmbededVideoUrl> vids) {
        if (vids == null || vids.isEmpty()) {
            Toast.makeText(this, R.string.msg_no_video, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View alertDialogLayout = LayoutInflater.from(this).inflate(R.layout.embede_videos_in_file, null);
            Toolbar toolbar = (Toolbar) Utility.findViewById(alertDialogLayout, R.id.toolbar);
            toolbar.setTitle("Видео");
            RecyclerView embedVideoList = (RecyclerView) alertDialogLayout.findViewById(R.id.video_listview);
            if (embedVideoList != null) {
                mEmbedVideoAdapter.setData(vids, false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                embedVideoList.setLayoutManager(layoutManager);
                embedVideoList.setAdapter(mEmbedVideoAdapter);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                        layoutManager.getOrientation());
                embedVideoList.addItemDecoration(dividerItemDecoration);
            }

            builder.setView(alertDialogLayout);
            builder.setOnDismissListener(this);
            mVideoListDialog = builder.create();
            mVideoListDialog.show();
            mIsVideoListShown = true;
            mVideoDetectorIgnored = true;
            loadIntersialAd(mAdListner, "ca-app-pub-0000000000000000/0000000000");
        }
    }

    @Override
    public void startDownloadInitializer(String location, String fileName, String url, int inNoOfThreads) {

        // Invoked from the download dialog. mDownloadService may still be null here, in which case
        // onServiceConnected supplies it later.
        mDownloaderInitializer = new DownloadInitializerThread(location, fileName, url, this, inNoOfThreads);
        mDownloaderInitializer.setDownloadListner(mDownloadService);
        mDownloaderInitializer.start();
        if (mVideoListDialog != null && mVideoListDialog.isShowing()) {
            mVideoListDialog.dismiss();
        }
        // Cleared so that dismissing the list after a download has started does not restore the
        // snackbar.
        mVideoDetectorIgnored = false;
        Snackbar
                .make(findViewById(R.id.toolbar), "Пожалуйста, подождите ... " + fileName + " starts soon...", Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onHtmlLink(String inUrl) {
        // An HTML link is reported to the user as a download error.
        onDownloadError(null);
    }

    @Override
    public void onDownloadError(String inUrl) {
        // Callers may be worker threads, so the snackbar is posted to the UI thread. The URL is
        // not used.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.toolbar), "Unknown Error while downloading. Please try some other link.", Snackbar.LENGTH_SHORT)
                        .show();
            }
        });

    }

    @Override
    public void onDownloadBgDownloadStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the preloaded interstitial, if any, together with the started message.
                showInterstitial();
                Toast.makeText(PrivateBrowserActivity.this, "Загрузить начато", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void playVideo(Activity inActivity, String url) {
        // PlayerConfig gets the first chance. When it returns false, the built-in player is
        // launched without ads, with -1 passed for the remaining values.
        if (!PlayerConfig.playNetworkURI(inActivity, url)) {
            Activitylauncher.launchPlayer(inActivity, url, null, AdmobAds.NO_ADS, -1, -1, -1);
        }
    }

    @Override
    public void onClick(View v) {
        // show list of videos.
        if (!PermissionUtility.hasPermission(this)) {
            PermissionUtility.requestPermission(this);
        } else {
            // The cached list is refreshed from mMediaInfoHash before it is shown.
            showVideoListDialog(getCachedEmbededVideos());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the "videos found" snackbar after the list is dismissed, unless a download was
        // started from it.
        if (mEmbededVideosInPage != null && mVideoDetectorIgnored) {
            showSnackBar(mEmbededVideosInPage.size() + " Videos found in this page.");
        }
    }

    private boolean isUserNotSeenVideos() {
        boolean isUserNotSeenVideos;
        // Opening the dialog is a side effect. Returning true makes onBackPressed consume the
        // press.
        if (!mIsVideoListShown && mEmbededVideosInPage != null && !mEmbededVideosInPage.isEmpty()) {
            showVideoListDialog(getCachedEmbededVideos());
            isUserNotSeenVideos = true;
        } else {
            isUserNotSeenVideos = false;
        }
        return isUserNotSeenVideos;
    }

    private ArrayList<EmbededVideoUrl> getCachedEmbededVideos() {

        // Returns the cached list object itself, or null when no scan has found videos. Entries
        // without a size string get metadata already stored in mMediaInfoHash.
        ArrayList<EmbededVideoUrl> storedUrlData = mEmbededVideosInPage;
        if (storedUrlData != null) {
            for (int i = 0; i < storedUrlData.size(); i++) {

                EmbededVideoUrl urlInfo = storedUrlData.get(i);
                if (urlInfo != null && urlInfo.getmSizeStr() == null) {
                    MediaMetaInfo mediaMeta;
                    synchronized (mMediaInfoHash) {
                        mediaMeta = mMediaInfoHash.get(urlInfo.getmUrl());
                    }
                    if (mediaMeta != null) {
                        urlInfo.setMediaInfo(mediaMeta);
                    }
                }
            }
        }
        return storedUrlData;
    }

    public void setmargin(boolean margin) {
        int bottomPadding = 0;
        try {
            if (margin) {
                // Padding comes from a dimension resource while the snackbar is shown and is zero
                // otherwise. Failures are ignored.
                bottomPadding = (int) getResources().getDimension(R.dimen.private_browser_bottom_padding);
            }
            mMainLayout.setPadding(0, 0, 0, bottomPadding);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the bridge thread. Metadata already cached is applied immediately, and only URLs
     * without it are queued. The queue is appended to a live thread or handed to a new one.
     */
    private void startMediaMetaInfoDownloader(ArrayList<EmbededVideoUrl> inList) {
        ArrayList<String> mediaInfoUrlList = new ArrayList<>();
        for (int i = 0; i < inList.size(); i++) {
            try {
                EmbededVideoUrl embededVideoInfo = inList.get(i);
                if (embededVideoInfo != null && embededVideoInfo.getmUrl() != null) {
                    synchronized (mMediaInfoHash) {
                        MediaMetaInfo mediaInfocached = mMediaInfoHash.get(embededVideoInfo.getmUrl());
                        if (mediaInfocached != null) {
                            embededVideoInfo.setMediaInfo(mediaInfocached);
                        } else {
                            mediaInfoUrlList.add(embededVideoInfo.getmUrl());
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }
        if (mediaInfoUrlList.size() > 0) {
            try {
                if (mMediaDownloaderThread != null && mMediaDownloaderThread.isAlive()) {
                    mMediaDownloaderThread.addDownloadItem(mediaInfoUrlList);
                } else {
                    mMediaDownloaderThread = new MediaMetaInfoDownloader(mediaInfoUrlList, mMediaInfoHash, mEmbedVideoAdapter, this, mEmbededVideosInPage);
                    mMediaDownloaderThread.start();
                }
            } catch (Exception ignored) {
            }
        }

    }

    private ArrayList<String> getAlternateData(String html, String[] suffixes) {
        // Because (\S+) is greedy, each match is in effect one whitespace-free token of the
        // markup. Only tokens containing a suffix are processed further.
        String pattern = "((ftp|http|https):\\/\\/)?(\\w+:{0,1}\\w*@)?(\\S+)(:[0-9]+)?(\\/|\\/([\\w#!:.?+=&%@!\\-\\/]))?";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(html);

        ArrayList<String> vid = new ArrayList<>();
        while (m.find()) {
            String url = m.group();
            // The markup is HTML-escaped, so query separators come through as &amp;.
            url = url.replace("&amp;", "&");
            int index = indexOfVideoSuffix(url, suffixes);
            if (index > -1) {
                try {
                    int indexOfSuffix;
                    do {
                        String videoExtension = suffixes[index];

                        indexOfSuffix = url.indexOf(videoExtension);
                        int firstIndex = url.substring(0, indexOfSuffix).lastIndexOf("\"");
                        int lastIndex = url.indexOf("\"", indexOfSuffix);
                        String vidUrl = url.substring(firstIndex + 1, lastIndex);
                        vidUrl = handleUrl(vidUrl);
                        if (vidUrl.startsWith("http") && !vid.contains(vidUrl)) {
                            vid.add(vidUrl);
                        }
                        // Skips past the suffix plus one character and looks again in the rest.
                        // When the rest no longer contains the suffix, indexOf gives -1 and the
                        // substring call throws. The catch then ends the scan of that token.
                        int trimIndex = indexOfSuffix + videoExtension.length() + 1;
                        if (url.length() > trimIndex) {
                            url = url.substring(trimIndex);
                        } else {
                            break;
                        }
                    }
                    while (indexOfSuffix > -1);
                } catch (Exception ignored) {
                }
            }
        }
        return vid;
    }

    private String handleUrl(String vidUrl) {
        vidUrl = unEscapeUrl(vidUrl);
        if (!vidUrl.startsWith("http")) {
            // sometimes video url comes along with webpage url. we need to
            // clear it.
            if (vidUrl.contains("http://") || vidUrl.contains("https://")) {
                // An absolute URL embedded inside a longer value is extracted when it has a
                // terminator. Otherwise the value is resolved like any other relative value.
                String innerUrl = getInnerUrl(vidUrl);
                if (innerUrl != null) {
                    return innerUrl;
                }
            }
            if (vidUrl.startsWith("//")) {
                vidUrl = (mCurrentPageUrl != null && mCurrentPageUrl.startsWith("https") ? "https:" : "http:") + vidUrl;
            } else if (vidUrl.startsWith("://")) {
                vidUrl = "http" + vidUrl;
            } else {
                if (vidUrl.startsWith("/")) {
                    vidUrl = getUrlHost(mCurrentPageUrl) + vidUrl;
                } else {
                    vidUrl = "http://" + vidUrl;
                }
            }

        }
        return vidUrl;
    }

    private void onMetaDataDownloadFinished() {
        // Called from the metadata thread as it ends, so the next scan starts a new thread instead
        // of appending to a finished one.
        mMediaDownloaderThread = null;
    }

    private String getInnerUrl(String vidUrl) {

        int startIndex = vidUrl.indexOf("https://");
        if (startIndex == -1) {
            startIndex = vidUrl.indexOf("http://");
        }
        if (startIndex > -1) {
            int endIndex = vidUrl.indexOf("&quot;", startIndex);
            if (endIndex == -1) {
                endIndex = vidUrl.indexOf("'", startIndex);
            }
            if (endIndex > -1) {
                return vidUrl.substring(startIndex, endIndex);
            }
        }
        return null;
    }

    private ArrayList<String> getEmbededVideo(String html, String inPattern) {
        ArrayList<String> vid = new ArrayList<>();
        try {
            Pattern p = Pattern.compile(inPattern);
            Matcher m = p.matcher(html);
            while (m.find()) {
                String url = m.group(1);
                url = url.replace("&amp;", "&");
                // The duplicate check compares raw values before handleUrl, so relative and
                // absolute forms of the same video can both be added.
                if (!vid.contains(url) && (indexOfVideoSuffix(url, SRC_VIDEO_SUFFIXES) > -1 || isVideo(url))) {
                    url = handleUrl(url);
                    vid.add(url);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vid;
    }

    private String unEscapeUrl(String vidUrl) {
        int i = 0;
        while (vidUrl.contains("\\/") && i < 20) {
            vidUrl = vidUrl.replaceAll("\\\\/", "/");
            i++;
        }

        return vidUrl;
    }

    private String getUrlHost(String inUrl) {
        String host = "";
        try {
            URL aURL = new URL(inUrl);
            host = aURL.getProtocol() + "://" + aURL.getHost() + (aURL.getPort() != -1 ? ":" + aURL.getPort() : "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return host;
    }

    /**
     * A static nested thread that drains its URL queue front to back. It fetches metadata for each
     * URL and stores it in the shared map under its lock. While a RecyclerView observes the
     * adapter, it updates the matching rows on the UI thread. At the end it refreshes the list,
     * tells the activity it is finished and drops its references.
     */
    static class MediaMetaInfoDownloader extends Thread {

        private ArrayList<String> mDownloadUrlList;
        private HashMap<String, MediaMetaInfo> mMediaMetaInfo;
        private EmbededVideoAdapter mEmbedVideoAdapter;
        private PrivateBrowserActivity mPrivateActivity;
        private final ArrayList<EmbededVideoUrl> mStoredUrlData;

        MediaMetaInfoDownloader(ArrayList<String> inUrlList, HashMap<String, MediaMetaInfo> inMediaInfoHash,
                                EmbededVideoAdapter inEmbedVideoAdapter, PrivateBrowserActivity inPrivateActivity,
                                ArrayList<EmbededVideoUrl> inStoredUrls) {
            mDownloadUrlList = inUrlList;
            mMediaMetaInfo = inMediaInfoHash;
            mEmbedVideoAdapter = inEmbedVideoAdapter;
            mPrivateActivity = inPrivateActivity;
            mStoredUrlData = inStoredUrls;
        }

        public void run() {
            while (!mDownloadUrlList.isEmpty()) {
                try {
                    // Removing index 0 keeps the queue in first-in, first-out order.
                    String item = mDownloadUrlList.remove(0);
                    MediaMetaInfo mediaMetaInfo = Utility.getMediaMetaInfo(item);
                    if (mediaMetaInfo != null) {
                        synchronized (mMediaMetaInfo) {
                            mMediaMetaInfo.put(item, mediaMetaInfo);
                        }
                    }
                    // The adapter has observers only while a list dialog's RecyclerView is
                    // attached to it.
                    if (mEmbedVideoAdapter.hasObservers()) {
                        List<EmbededVideoUrl> urlList = mEmbedVideoAdapter.getmUrlList();
                        if (urlList != null) {
                            for (int i = 0; i < urlList.size(); i++) {
                                EmbededVideoUrl urlItem = urlList.get(i);
                                if(urlItem.getmUrl() != null && urlItem.getmUrl().equals(item)){
                                    urlItem.setMediaInfo(mediaMetaInfo);
                                    // A copy the runnable can capture, since the loop index
                                    // changes.
                                    int pos = i;
                                    mPrivateActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mEmbedVideoAdapter != null) {
                                                mEmbedVideoAdapter.notifyItemChanged(pos);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                    }
                } catch (Exception ignored) {
                }
            }
            try {
                if (mEmbedVideoAdapter.hasObservers()) {
                    mPrivateActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEmbedVideoAdapter.notifyDataSetChanged();
                            // The adapter field is cleared only after the final refresh has run on
                            // the UI thread.
                            mEmbedVideoAdapter = null;
                        }
                    });
                }
                // After this call the activity no longer appends to this thread, and later scans
                // start a new one.
                mPrivateActivity.onMetaDataDownloadFinished();
                mDownloadUrlList = null;
                mPrivateActivity = null;
                mMediaMetaInfo = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Skips URLs already queued. Once run has nulled the queue, added items are ignored.
         */
        public void addDownloadItem(ArrayList<String> mediaInfoUrlList) {
            if (mDownloadUrlList != null) {
                for (int i = 0; i < mediaInfoUrlList.size(); i++) {
                    String itemUrl = mediaInfoUrlList.get(i);
                    if (!mDownloadUrlList.contains(itemUrl)) {
                        mDownloadUrlList.add(itemUrl);
                    }
                }
            }
        }
    }

    private AdListener mAdListner = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mIsActivityFinishing) {
                finish();
            }
        }
    };

}
