package com.drasavik.ok.media;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.drarenex.videodownloader.utils.Utility;
import com.drasavik.ok.netlinkentity.PlayerLinkUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Util {

    /**
     * Words of the notices that block pages put in place of the page asked for.
     */
    private static final String[] GOV_BLOCKED_MARKERS = {
            "blocked as per the instructions",
            "blocked as per instructions",
            "department of telecommunications",
            "has been blocked by",
            "have been blocked by",
            "blocked under the order",
            "blocked as per the order",
            "access to this website has been blocked",
            "access to this site has been blocked",
            "access to this url has been blocked",
            "this website is blocked",
            "this site is blocked",
            "the url has been blocked"};

    public static int compareLong(long lhs, long rhs) {
        return Long.compare(lhs, rhs);
    }

    public static int compareInt(int lhs, int rhs) {
        return Integer.compare(lhs, rhs);
    }

    /**
     * The storage roots the media scan walks: the primary external storage, then the root of each
     * other volume the app has a files folder on (a removable card, a USB drive). Never null; the
     * roots are not checked for existence here.
     */
    public static String[] getMediaDirectories(Context inContext) {
        ArrayList<String> list = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            list.add(primary.getPath());
        }
        try {
            File[] appDirs = inContext != null ? inContext.getExternalFilesDirs(null) : null;
            if (appDirs != null) {
                for (File appDir : appDirs) {
                    if (appDir == null)
                        continue;
                    String path = appDir.getPath();
                    // ".../Android/data/<package>/files" lies on the volume whose root is before
                    // "/Android".
                    int index = path.indexOf("/Android/data/");
                    if (index > 0) {
                        path = path.substring(0, index);
                    }
                    if (!list.contains(path)) {
                        list.add(path);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * The number in the text, surrounding spaces allowed; the default for null or anything else.
     */
    public static int getInteger(String inString, int inDefaultValue) {
        return PlayerLinkUtility.getNoOfTimesInteger(inString, inDefaultValue);
    }

    /**
     * True when the page text is a notice that the page is blocked by an authority, found by the
     * notice words, case ignored. False for null.
     */
    public static boolean isGovBloackedUrl(String inData) {
        if (inData == null)
            return false;
        String data = inData.toLowerCase(Locale.ENGLISH);
        for (String marker : GOV_BLOCKED_MARKERS) {
            if (data.contains(marker))
                return true;
        }
        return false;
    }

    /**
     * Same check as Utility.isAppEligibleForFullVersion.
     */
    public static boolean isAppEligibleForFullVersion(int inHours) {
        return Utility.isAppEligibleForFullVersion(inHours);
    }

    /**
     * Shows the options ("more") view of a row.
     */
    public static void setOptionsVisible(View inView) {
        if (inView != null) {
            inView.setVisibility(View.VISIBLE);
        }
    }
}
