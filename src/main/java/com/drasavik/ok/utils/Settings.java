/*
 * Keeps the player's user settings in one static map that is filled from SharedPreferences on
 * first use and then read by the getters. The boolean switches and the screen orientation come
 * from the default shared preferences, under keys taken from string resources. The sort type is
 * read from HDVideoPlayerApplication.getDefaultPref() under the SORT_TYPE constant. The setters
 * change the map, and only setScreenRotation and setSortBy also write to preferences; clear()
 * drops the map so the next read reloads it from storage.
 */
package com.drasavik.ok.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drasavik.ok.HDVideoPlayerApplication;
import com.drasavik.ok.R;
import com.drasavik.ok.media.Util;

import java.util.HashMap;

public class Settings {

    private static final String VIDEO_SCREEN_ORIENTATION = "VIDEO_SCREEN_ORIENTATION";
    public static final String INCLUDE_NO_MEDIA = "INCLUDE_NO_MEDIA" ;

    private static final String BRIGHTNESS_CONTROL = "BRIGHTNESS_CONTROL" ;
    private static final String VOLUME_CONTROL = "VOLUME_CONTROL" ;
    private static final String HIDE_CONTROL_ON_TOUCH = "HIDE_CONTROL_ON_TOUCH" ;
    private static final String RESUME_LAST_PLAYED = "RESUME_LAST_PLAYED" ;
    private static final String SEEK_CONTROL = "SEEK_CONTROL" ;
    private static final String SHOW_LOCK_BTN = "SHOW_LOCK_BTN" ;
    private static final String SHOW_ROTATION_BTN = "SHOW_ROTATION_BTN" ;
    private static final String SHOW_VIDEO_RESIZE = "SHOW_VIDEO_RESIZE" ;

    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 2;
    public static final int SCREEN_ORIENTATION_FULL_SENSOR = 3;

    /**
     * Cache built lazily by getInstance; null means it has not been loaded yet or was dropped by
     * clear(). Its keys are this class's constants, not the preference keys.
     */
    private static HashMap<String , Object> smSettingsMap;
    private static final String SORT_TYPE = "Settings.SORT_TYPE";
    public static final int SORT_BY_NAME = 1010;
    public static final int SORT_BY_NAME_DESC = 1011;
    public static final int SORT_BY_LEN = 1012;
    public static final int SORT_BY_LEN_DESC = 1013;
    public static final int SORT_BY_DATE = 1014;
    public static final int SORT_BY_DATE_DESC = 1015;

    /**
     * Held outside the map and never stored, so it lasts only while the process runs. It stays -1
     * until setBrightness is called.
     */
    private static float smBrightness = -1;
    /**
     * Every boolean getter below falls back to true when the map holds no Boolean for its key.
     */
    public static boolean isIncludeNoMedia()
    {
        return getSettingsBoolean(INCLUDE_NO_MEDIA,true);
    }

    public static boolean isBrightnessControl()
    {
        return getSettingsBoolean(BRIGHTNESS_CONTROL,true);
    }
    public static boolean isVolumeControl()
    {
        return getSettingsBoolean(VOLUME_CONTROL,true);
    }

    public static boolean isHideControlOnTouch()
    {
        return getSettingsBoolean(HIDE_CONTROL_ON_TOUCH,true);
    }

    public static boolean isResumeLastPlayed()
    {
        return getSettingsBoolean(RESUME_LAST_PLAYED,true);
    }

    public static boolean isSeekOnGesture()
    {
        return getSettingsBoolean(SEEK_CONTROL,true);
    }

    public static boolean isLockBtnEnabled()
    {
        return getSettingsBoolean(SHOW_LOCK_BTN,true);
    }

    public static boolean isRotationBtnEnabled()
    {
        return getSettingsBoolean(SHOW_ROTATION_BTN,true);
    }

    public static boolean isVideoResizeBtnEnabled()
    {
        return getSettingsBoolean(SHOW_VIDEO_RESIZE,true);
    }
    public static int getScreenOrientation()
    {
        return getSettingsInt(VIDEO_SCREEN_ORIENTATION);
    }

    /**
     * Returns SCREEN_ORIENTATION_SENSOR_LANDSCAPE (1) whatever the key, whenever the key is
     * missing or holds something other than an Integer. The only caller here is
     * getScreenOrientation.
     */
    private static int getSettingsInt(String inKey)
    {
        HashMap<String , Object> setting = getInstance();
        Object obj = setting.get(inKey);
        int value = SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if(obj != null)
            if(obj instanceof Integer)
                value = (Integer) obj;
        return value;
    }

    /**
     * Any exception while getting or loading the map, such as one from initSettings, is swallowed
     * and inDefault is returned, so callers always get a value.
     */
    private static boolean getSettingsBoolean(String inKey, boolean inDefault) {
        boolean isTrue = inDefault;
        try {
            HashMap<String, Object> setting = getInstance();
            Object obj = setting.get(inKey);

            if (obj != null)
                if (obj instanceof Boolean)
                    isTrue = (Boolean) obj;
        }catch (Exception ignore){}

        return isTrue;
    }

    /**
     * Loads the map on the first call and after clear(). Later calls return the same map, so each
     * setter's change is seen by the getters.
     */
    private static HashMap<String, Object> getInstance() {
        if(smSettingsMap == null)
        {
            smSettingsMap = initSettings();
        }
        return smSettingsMap;
    }

    /**
     * Reads each stored preference once and copies it into a new map under this class's own key
     * constants. The defaults are true for every switch, -1 for the sort type and "1" for the
     * orientation.
     */
    private static HashMap<String, Object> initSettings() {
         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getContext());

         // These locals hold the SharedPreferences keys; the Settings.X constants are the map keys.
         String includeNoMediaKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_include_no_media_folders);
        String brightnessControlKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_control_brightness_gesture);
        String volumeControlKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_control_volume_gesture);
        String hideControlOnTouchKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_hide_control_on_touch);
        String resumeLastPlayedKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_resume_video_last_played);
        String seekControlKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_seek_gesture);
        String showLockBtnKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_show_lockbtn);
        String showRotationBtnKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_show_rotation_btn);
        String showVideoResizeKey = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_show_video_rize_btn);

        String videoScreenOrientationKey = HDVideoPlayerApplication.getStringRes(R.string.list_pref_video_screen_orientation);

        HashMap<String, Object> inSettingsMap = new HashMap<>();
        inSettingsMap.put(Settings.INCLUDE_NO_MEDIA,sharedPref.getBoolean(includeNoMediaKey,true));
        inSettingsMap.put(Settings.BRIGHTNESS_CONTROL,sharedPref.getBoolean(brightnessControlKey,true));
        inSettingsMap.put(Settings.VOLUME_CONTROL,sharedPref.getBoolean(volumeControlKey,true));
        inSettingsMap.put(Settings.HIDE_CONTROL_ON_TOUCH,sharedPref.getBoolean(hideControlOnTouchKey,true));
        inSettingsMap.put(Settings.RESUME_LAST_PLAYED,sharedPref.getBoolean(resumeLastPlayedKey,true));
        inSettingsMap.put(Settings.SEEK_CONTROL,sharedPref.getBoolean(seekControlKey,true));
        inSettingsMap.put(Settings.SHOW_LOCK_BTN,sharedPref.getBoolean(showLockBtnKey,true));
        inSettingsMap.put(Settings.SHOW_ROTATION_BTN,sharedPref.getBoolean(showRotationBtnKey,true));
        inSettingsMap.put(Settings.SHOW_VIDEO_RESIZE,sharedPref.getBoolean(showVideoResizeKey,true));

        // The sort type comes from a separate preference accessor under the literal SORT_TYPE key,
        // which matches what setSortBy writes.
        inSettingsMap.put(SORT_TYPE, HDVideoPlayerApplication.getDefaultPref().getInt(SORT_TYPE,-1));
        // The orientation is stored as a string and turned into an int by Util.getInteger, with
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE passed as the fallback.
        inSettingsMap.put(Settings.VIDEO_SCREEN_ORIENTATION,Util.getInteger(sharedPref.getString(videoScreenOrientationKey,"1"),Settings.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
        return inSettingsMap;
    }

    public static void setScreenRotation(String screenRotation) {

         setSettingsIntData(VIDEO_SCREEN_ORIENTATION,screenRotation, R.string.list_pref_video_screen_orientation);
    }

    /**
     * Puts the parsed int in the map but writes the raw string to preferences under the resource
     * key inPrefKey, so the next initSettings parses it the same way.
     */
    private static void setSettingsIntData(String inKey, String inValue,int inPrefKey) {
        HashMap<String , Object> settings = Settings.getInstance();
        settings.put(inKey,Util.getInteger(inValue,Settings.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getContext());
        sharedPref.edit().putString(HDVideoPlayerApplication.getStringRes(inPrefKey),inValue).apply();
    }

    public static void setBrigntnessPref(Boolean brigntnessPref)
    {
        updatePref(BRIGHTNESS_CONTROL, brigntnessPref);
    }

    /**
     * Changes only the cached map and persists nothing. After clear(), the value is reloaded from
     * SharedPreferences and replaces what was set here.
     */
    private static void updatePref(String inKey, Boolean inValue) {
        HashMap<String , Object> settings = Settings.getInstance();
        settings.put(inKey,inValue);
    }

    public static void setVolumePref(Boolean volumePref)
    {
        updatePref(VOLUME_CONTROL, volumePref);
    }

    public static void setHideControlOnTouchPref(Boolean hideControlOnTouchPref)
    {
        updatePref(HIDE_CONTROL_ON_TOUCH, hideControlOnTouchPref);
    }

    public static void setNoMediaFoldersPref(Boolean noMediaFoldersPref)
    {
        updatePref(INCLUDE_NO_MEDIA, noMediaFoldersPref);
    }

    public static void setResumeVideoLastPlayedPref(Boolean resumeVideoLastPlayedPref)
    {
        updatePref(RESUME_LAST_PLAYED, resumeVideoLastPlayedPref);
    }

    public static void setSeekGesturePref(Boolean seekGesturePref)
    {
        updatePref(SEEK_CONTROL, seekGesturePref);
    }

    public static void setShowLockbtnPref(Boolean showLockbtnPref)
    {
        updatePref(SHOW_LOCK_BTN, showLockbtnPref);
    }

    public static void setShowRotationBtnPref(Boolean showRotationBtnPref)
    {
        updatePref(SHOW_ROTATION_BTN, showRotationBtnPref);
    }

    public static void setShowVideoRizeBtnPref(Boolean showVideoRizeBtnPref)
    {
        updatePref(SHOW_VIDEO_RESIZE, showVideoRizeBtnPref);
    }

    /**
     * Unlike setScreenRotation, this updates only the cached map and writes nothing to
     * preferences.
     */
    public static void updateScreenRotation(String stringValue) {
        HashMap<String , Object> settings = Settings.getInstance();
        settings.put(VIDEO_SCREEN_ORIENTATION,Util.getInteger(stringValue,Settings.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
    }

    public static void clear() {
        smSettingsMap = null;
    }

    /**
     * Writes to both the map and the preference store, so the choice survives clear() and a
     * restart.
     */
    public static void setSortBy(int sortype) {
        HashMap<String , Object> settings = Settings.getInstance();
        settings.put(SORT_TYPE,sortype);
        HDVideoPlayerApplication.getDefaultPref().edit().putInt(SORT_TYPE,sortype).apply();
    }

    /**
     * A result of -1 means no sort was chosen: either none was stored, or the map holds a
     * non-Integer.
     */
    public static int getSortType() {
        Object obj = Settings.getInstance().get(SORT_TYPE);
        if(obj != null && obj instanceof Integer)
            return (Integer) Settings.getInstance().get(SORT_TYPE);
        return -1;
    }

    public static float getBrightness()
    {
        return smBrightness;
    }

    public static void setBrightness(float inBrightness)
    {
        smBrightness = inBrightness;
    }
}
