/*
 * Hooks the settings screen's ten preferences to one change listener and routes each change into
 * Settings. The list preference's summary shows its chosen entry both at start and on each change.
 * Each switch is matched through a chain of key comparisons to its own Settings setter. Returning
 * true lets the preference save the new value itself after Settings is updated.
 */
package com.drasavik.ok;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.drasavik.ok.utils.Settings;

/**
 * The settings screen. The preferences store themselves in the default SharedPreferences, the same
 * place Settings loads from; each change is also handed to Settings at once, so its cached map
 * follows without a restart.
 */
public class AppSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Each key must name a preference in app_preferences, or findPreference gives null and
     * onCreate fails at setOnPreferenceChangeListener.
     */
    private static final int[] PREF_KEYS = {
            R.string.switch_pref_include_no_media_folders,
            R.string.switch_pref_control_brightness_gesture,
            R.string.switch_pref_control_volume_gesture,
            R.string.switch_pref_hide_control_on_touch,
            R.string.switch_pref_resume_video_last_played,
            R.string.switch_pref_seek_gesture,
            R.string.switch_pref_show_lockbtn,
            R.string.switch_pref_show_rotation_btn,
            R.string.switch_pref_show_video_rize_btn,
            R.string.list_pref_video_screen_orientation};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_settings);
        addPreferencesFromResource(R.xml.app_preferences);
        for (int key : PREF_KEYS) {
            Preference preference = findPreference(getString(key));
            preference.setOnPreferenceChangeListener(this);
            // getEntry gives the label of the stored value, or null when the value matches no
            // entry, which leaves the summary empty.
            if (preference instanceof ListPreference)
                preference.setSummary(((ListPreference) preference).getEntry());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Any list preference is taken to be the screen orientation, so every list change is sent
        // to updateScreenRotation.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(newValue.toString());
            // The summary shows the label, not the stored value; findIndexOfValue gives -1 for an
            // unknown value, which clears the summary.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            Settings.updateScreenRotation(newValue.toString());
            return true;
        }
        // Every other preference is taken to be a switch whose new value is a Boolean; a value of
        // another type would fail this cast.
        Boolean value = (Boolean) newValue;
        if (key.equals(getString(R.string.switch_pref_include_no_media_folders)))
            Settings.setNoMediaFoldersPref(value);
        else if (key.equals(getString(R.string.switch_pref_control_brightness_gesture)))
            Settings.setBrigntnessPref(value);
        else if (key.equals(getString(R.string.switch_pref_control_volume_gesture)))
            Settings.setVolumePref(value);
        else if (key.equals(getString(R.string.switch_pref_hide_control_on_touch)))
            Settings.setHideControlOnTouchPref(value);
        else if (key.equals(getString(R.string.switch_pref_resume_video_last_played)))
            Settings.setResumeVideoLastPlayedPref(value);
        else if (key.equals(getString(R.string.switch_pref_seek_gesture)))
            Settings.setSeekGesturePref(value);
        else if (key.equals(getString(R.string.switch_pref_show_lockbtn)))
            Settings.setShowLockbtnPref(value);
        else if (key.equals(getString(R.string.switch_pref_show_rotation_btn)))
            Settings.setShowRotationBtnPref(value);
        else if (key.equals(getString(R.string.switch_pref_show_video_rize_btn)))
            Settings.setShowVideoRizeBtnPref(value);
        // True lets the preference save the value; a key matching none of the branches is still
        // saved, but Settings is not told.
        return true;
    }
}
