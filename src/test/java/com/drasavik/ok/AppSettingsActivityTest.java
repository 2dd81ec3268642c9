/*
 * Drives the settings screen through the intent that Activitylauncher.showSettings fires. It first
 * checks the defaults each preference shows after Settings.clear. It then taps switch rows and an
 * item in the orientation list dialog, and checks two things: Settings reports the new values at
 * once, and a reload from stored preferences keeps them.
 */
package com.drasavik.ok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.drasavik.ok.utils.Activitylauncher;
import com.drasavik.ok.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    /**
     * Finds the list row whose adapter item is this exact Preference object, compared by identity,
     * and clicks it. It then drains the main looper so the click handlers and any dialog run
     * before the caller asserts. A preference with no row fails the test rather than being
     * skipped.
     */
    private static void clickRow(AppSettingsActivity inActivity, Preference inPref) {
        ListView list = inActivity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == inPref) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + inPref.getKey());
    }

    // The screen started by showSettings lists the ten preferences; a change is stored and
    // reaches Settings at once
    @Test
    public void changesReachSettingsAtOnceAndAreStored() {
        // Cleared first so the screen loads defaults, not values left over from an earlier test.
        Settings.clear();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        Activitylauncher.showSettings(launcher);
        // The intent captured from the plain launcher activity is used, so the test covers the
        // target and extras that showSettings sets.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class, intent).setup().get();

        int[] switches = {R.string.switch_pref_include_no_media_folders, R.string.switch_pref_control_brightness_gesture,
                R.string.switch_pref_control_volume_gesture, R.string.switch_pref_hide_control_on_touch,
                R.string.switch_pref_resume_video_last_played, R.string.switch_pref_seek_gesture,
                R.string.switch_pref_show_lockbtn, R.string.switch_pref_show_rotation_btn,
                R.string.switch_pref_show_video_rize_btn};
        // All nine switches start checked; together with the orientation list they make the ten
        // preferences.
        for (int key : switches)
            assertTrue(((SwitchPreference) activity.findPreference(activity.getString(key))).isChecked());
        ListPreference orientation = (ListPreference) activity.findPreference(activity.getString(R.string.list_pref_video_screen_orientation));
        // The stored value "1" is shown with the summary Landscape.
        assertEquals("1", orientation.getValue());
        assertEquals("Landscape", orientation.getSummary().toString());

        assertTrue(Settings.isVideoResizeBtnEnabled());
        assertTrue(Settings.isIncludeNoMedia());
        // Each click toggles its switch from on to off; the lock switch is left alone to show that
        // a click changes only its own key.
        clickRow(activity, activity.findPreference(activity.getString(R.string.switch_pref_show_video_rize_btn)));
        clickRow(activity, activity.findPreference(activity.getString(R.string.switch_pref_include_no_media_folders)));
        assertFalse(Settings.isVideoResizeBtnEnabled());
        assertFalse(Settings.isIncludeNoMedia());
        assertTrue(Settings.isLockBtnEnabled());

        clickRow(activity, orientation);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item index 1 of the entries dialog is expected to store sensor portrait and update the
        // summary to Portrait.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.SCREEN_ORIENTATION_SENSOR_PORTRAIT, Settings.getScreenOrientation());
        assertEquals("Portrait", orientation.getSummary().toString());

        // stored too: a fresh load of Settings keeps the changes
        Settings.clear();
        assertFalse(Settings.isVideoResizeBtnEnabled());
        assertEquals(Settings.SCREEN_ORIENTATION_SENSOR_PORTRAIT, Settings.getScreenOrientation());
        // The raw stored boolean is read with a default of true, so false can only come from the
        // value the click wrote.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.switch_pref_include_no_media_folders), true));
    }
}
