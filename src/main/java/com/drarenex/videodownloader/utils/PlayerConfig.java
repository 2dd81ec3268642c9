/*
 * Supplies external-app settings parsed from a JSON config: a static cache holds the parsed
 * ConfigData, loaded lazily from the raw text saved in default preferences or replaced by
 * downloadPlayerConfig after a network fetch. The play and download entry points fill the cache if
 * it is empty, then pass a package list to a launcher helper. That helper opens the first
 * installed package with ACTION_VIEW, or else shows a dialog offering to install the list's first
 * package. Exceptions are swallowed and reported as false or null. shouldRefreshPlayerConfig lets
 * callers decide when to fetch again.
 */
package com.drarenex.videodownloader.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.entity.ConfigData;
import com.drarenex.videodownloader.entity.UpdateInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfig {
    /**
     * Preference key holding the raw config JSON text; getStoredConfigData parses it back on
     * demand.
     */
    public static final String PLAYERS_SUPPORTED = "players_supported";
    /**
     * Preference key holding the wall-clock time, in milliseconds, of the last fetch that returned
     * data.
     */
    private static final String CONFIG_DOWNLODED_TIME = "CONFIG_DOWNLODED_TIME";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, the minimum age before a refresh is due.
     */
    public static final long MILLISEC_IN_A_HOUR = 1000 * 60 * 60;
    /**
     * Shared cache read by every method; null until loaded from preferences or set by a download,
     * and replaced whole on each successful parse.
     */
    private static ConfigData mConfiData;

    /**
     * Returns the config's search base URL, or null when nothing is stored or parsing the stored
     * text throws.
     */
    public static String getDefaultSearchEngine() {
        try {
            if (null == mConfiData) {
                mConfiData = getStoredConfigData();
            }
            if (null != mConfiData) {
                return mConfiData.mSearchBaseUrl;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A missing timestamp reads as -1 and forces a refresh; e.g. a fetch at 1,000,000 ms is due
     * again once the clock passes 4,600,000.
     */
    public static boolean shouldRefreshPlayerConfig() {
        SharedPreferences pref = DownloadApplication.getDefaultPref();
        long downloadTime = pref.getLong(CONFIG_DOWNLODED_TIME, -1);
        return (downloadTime == -1
                || downloadTime + MILLISEC_IN_A_HOUR < System.currentTimeMillis());
    }

    /**
     * Remote-stream mode: uses the preview player list and passes only the url, so
     * playInExternalPlayer takes its url branch and sets no MIME type.
     */
    public static boolean playNetworkURI(Activity context, String url) {
        try {
            if (null == mConfiData) {
                mConfiData = getStoredConfigData();
            }
            if (null != mConfiData && null != mConfiData.mPreviewVideoPlayer) {
                return playInExternalPlayer(context, mConfiData.mPreviewVideoPlayer, null, null,
                        url);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Hands the url to the first installed app from the configured downloader list; false when no
     * config or list is available or something throws.
     */
    public static boolean launchExternalDownloader(Activity context, String url) {
        try {
            if (null == mConfiData) {
                mConfiData = getStoredConfigData();
            }
            if (null != mConfiData && null != mConfiData.mExternalDownloader) {
                return downloadInExternalDownloader(context, mConfiData.mExternalDownloader, url);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * play URI in video player
     */
    public static boolean playURI(Activity context, String fileName, String contentType) {
        // Local-file mode: uses the downloaded-video player list with url null, so the file name
        // becomes the intent data.
        try {
            if (null == mConfiData) {
                mConfiData = getStoredConfigData();
            }
            if (null != mConfiData && null != mConfiData.mDownloadedVideoPlayer) {
                return playInExternalPlayer(context, mConfiData.mDownloadedVideoPlayer,
                        contentType, fileName, null);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Packages are tried in list order and only the first installed one is launched. When none is
     * installed but a market base URL exists, the install dialog counts as handled and true is
     * returned; false means no app was found and no dialog was shown. It reads mConfiData
     * directly, so callers must have loaded it first.
     */
    private static boolean downloadInExternalDownloader(Activity context,
            ArrayList<String> downloaders, String url) {
        boolean installedPackageFound = false;
        for (int i = 0; i < downloaders.size(); i++) {
            String playerPackage = downloaders.get(i);
            boolean installed = Utility.checkPackageInstalled(playerPackage);
            if (installed) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(playerPackage);
                intent.setData(Uri.parse(url));
                // Replaces any flags with NEW_TASK so the external app starts in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                installedPackageFound = true;
                break;
            }
        }
        if (!installedPackageFound && null != mConfiData.mMarketBaseUrl) {
            showInstallVideoPlayerDialog(context, downloaders.get(0),
                    "New Downloader Required",
                    "Please install new updated downloader to download this file.",
                    mConfiData.mMarketBaseUrl);
            return true;
        }
        return installedPackageFound;
    }

    /**
     * Same search-and-fallback flow as downloadInExternalDownloader; a null url selects file mode,
     * using fileName and contentType.
     */
    private static boolean playInExternalPlayer(Activity context, ArrayList<String> players,
            String contentType, String fileName, String url) {
        boolean installedPackageFound = false;
        for (int i = 0; i < players.size(); i++) {
            String playerPackage = players.get(i);
            boolean installed = Utility.checkPackageInstalled(playerPackage);
            if (installed) {
                // The MIME type is guessed from the file name only in file mode with no type
                // given, and only once an installed player has been found.
                if (null == url && (null == contentType || contentType.isEmpty())) {
                    contentType = LauncherUtils.getMimeType(fileName);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(playerPackage);
                if (null == url) {
                    if (!fileName.startsWith("file:")) {
                        fileName = "file:///"+fileName;
                    }
                    intent.setDataAndType(Uri.parse(fileName), contentType);
                } else {
                    intent.setData(Uri.parse(url));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                installedPackageFound = true;
                break;
            }
        }
        if (!installedPackageFound && null != mConfiData.mMarketBaseUrl) {
            // Unlike the downloader case, the dialog text comes from the config (pltitle/pldesc or
            // the parser's built-in defaults).
            showInstallVideoPlayerDialog(context, players.get(0), mConfiData.mInstallDialogTitle,
                    mConfiData.mInstallDialogDescription, mConfiData.mMarketBaseUrl);
            return true;
        }
        return installedPackageFound;
    }

    /**
     * The single button opens marketBaseUrl with the package name appended, e.g. base +
     * "com.x.player". A failure to start that activity is ignored, and the dialog is dismissed
     * either way.
     */
    private static void showInstallVideoPlayerDialog(final Activity context,
            final String packageName, String title, String description,
            final String marketBaseUrl) {
        AlertDialog flashAlert = null;
        if (null == flashAlert || !flashAlert.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(description)
                    .setCancelable(true)
                    .setPositiveButton("Install App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(marketBaseUrl + packageName)));
                            } catch (Exception ex) {
                            }
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * download config from server
     */
    public static void downloadPlayerConfig() {
        // On a null response the timestamp, the stored text and the cache all stay as they were;
        // any exception is swallowed.
        try {
            // json data
            byte[] metabyte =
                    VolleyUtils.getDataFromServer(DownloadApplication.getConfigUrl("https://config-host.example/config/config.txt"));
            if (null != metabyte) {
                SharedPreferences pref = DownloadApplication.getDefaultPref();
                Editor editor = pref.edit();
                // The timestamp is written before parsing, so a response that fails to parse still
                // postpones the next refresh by an hour.
                editor.putLong(CONFIG_DOWNLODED_TIME, System.currentTimeMillis()).apply();
                String playerConfig = new String(metabyte);
                if (null != playerConfig) {
                    // Parsing comes before storing, so invalid JSON throws here and the previously
                    // saved text and cache survive.
                    ConfigData playerInfo = parseData(playerConfig);
                    DownloadApplication.storeInDefaultPref(PLAYERS_SUPPORTED, playerConfig);
                    mConfiData = playerInfo;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every key is optional: absent lists, update, mbase, sbase and dfsearch become null, while
     * absent pltitle/pldesc keep the English defaults below. A key present with the wrong kind of
     * value throws JSONException to the caller.
     */
    private static ConfigData parseData(String playerConfig) throws JSONException {
        ArrayList<String> downloadVideoPlayers = null, supportedPreviewPlayers = null,
                downloaders = null;
        JSONObject jsonObject = new JSONObject(playerConfig);
        if (jsonObject.has("downloaders")) {
            downloaders = getPlayerList(jsonObject.getJSONArray("downloaders"));
        }
        if (jsonObject.has("dplayers")) {
            downloadVideoPlayers =
                    getPlayerList(jsonObject.getJSONArray("dplayers"));
        }
        if (jsonObject.has("pplayers")) {
            supportedPreviewPlayers =
                    getPlayerList(jsonObject.getJSONArray("pplayers"));
        }
        UpdateInfo updateData = null;
        if (jsonObject.has("update")) {
            updateData = UpdateInfo.parseUpdateData(jsonObject.getJSONObject("update"));
        }

        String playerFailedTitle = "External player required", playerFailedDesc =
                "The default Video Player in your phone does not support the video codec of the "
                        + "Video File. So Please install the recommended Video Player to smoothly "
                        + "play all the downloaded "
                        + "videos.";

        String marketBase = null, searchBase = null;
        if (jsonObject.has("mbase")) {
            marketBase = jsonObject.getString("mbase");
        }
        if (jsonObject.has("sbase")) {
            searchBase = jsonObject.getString("sbase");
        }
        if (jsonObject.has("pltitle")) {
            playerFailedTitle = jsonObject.getString("pltitle");
        }
        if (jsonObject.has("pldesc")) {
            playerFailedDesc = jsonObject.getString("pldesc");
        }
        String defaultSearch = null;
        if (jsonObject.has("dfsearch")) {
            defaultSearch = jsonObject.getString("dfsearch");
        }
        return new ConfigData(downloadVideoPlayers, supportedPreviewPlayers, updateData,
                playerFailedTitle, playerFailedDesc, marketBase, searchBase,
                downloaders, defaultSearch );

    }

    /**
     * Copies the elements as strings in their original order; if reading any element throws,
     * including a null array, the result is null rather than a partial list.
     */
    public static ArrayList<String> getPlayerList(JSONArray playerArray) {
        ArrayList<String> players;
        try {
            players = new ArrayList<>();
            for (int i = 0; i < playerArray.length(); i++) {
                String playerPackage = playerArray.getString(i);
                players.add(playerPackage);
            }
        } catch (Exception e) {
            return null;
        }
        return players;
    }

    /**
     * Re-parses the saved text on every call without touching the cache; returns null for missing
     * or empty text and lets JSONException propagate.
     */
    public static ConfigData getStoredConfigData() throws JSONException {
        String playerConfig =
                DownloadApplication.getStringInDefaultPref(PLAYERS_SUPPORTED);
        if (null != playerConfig && !playerConfig.isEmpty()) {
            return parseData(playerConfig);
        }
        return null;
    }

    /**
     * Like the other lazy loads, but a parse failure leaves the cache null, so the next call tries
     * again.
     */
    public static ConfigData getConfigData() {
        if (null == mConfiData) {
            try {
                mConfiData = getStoredConfigData();
            } catch (Exception e) {
            }
        }
        return mConfiData;
    }

    /**
     * Returns the dfsearch value, or null when no config is available.
     */
    public static String getDefaultSearchUrl() {
        ConfigData configData = getConfigData();
        if(null != configData) {
            return configData.mDefaultSearchUrl;
        }
        return null;
    }
}
