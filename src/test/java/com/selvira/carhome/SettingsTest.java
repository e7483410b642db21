/*
 * Tests first run and the settings list: SetUpScreenActivity hands over to SettingScreenActivity,
 * whose start button leads to MainActivity, and later launches skip straight to the main screen.
 * The helpers reach list rows through the ExpandableListView and its adapter. open() builds the
 * settings screen with the start-button extra, clickRow() taps a group header or child, row()
 * finds a child by title, and rowView() binds a row's view for inspection. Check-box rows write
 * their preference at once, and a refused permission turns the row back off.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.selvira.carhome.prefs.ConfigurationFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** First run and the settings list, through SetUpScreenActivity, SettingScreenActivity and its adapter. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Default SharedPreferences shared with the activities, read to check what each tap stored.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Builds the settings screen with the start_app_btn extra. "Hide" leaves the start button
     * GONE, and "Show" makes it visible.
     */
    static SettingScreenActivity open(String startButton) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingScreenActivity.class);
        return Robolectric.buildActivity(SettingScreenActivity.class, i.putExtra("start_app_btn", startButton)).setup().get();
    }

    /** Clicks row (group, child) of the list as a tap on it would. */
    static void clickRow(SettingScreenActivity a, int group, int child) {
        // A negative child means the group header. The packed position is turned into a flat
        // index, which counts every header plus the children of expanded groups. For example, with
        // only group 0 expanded and n children, group 3's header sits at 3 + n.
        ExpandableListView list = a.findViewById(R.id.Explist);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(null, flat, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the row titled title in group. */
    static int row(SettingScreenActivity a, int group, int title) {
        // Compares titles through the adapter, so it works on collapsed groups too. A missing
        // title fails with an AssertionError.
        ExpandableListView list = a.findViewById(R.id.Explist);
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            if (a.listAdapter.getChild(group, c).title.equals(a.getString(title))) return c;
        }
        throw new AssertionError("no row " + a.getString(title));
    }

    static View rowView(SettingScreenActivity a, int group, int child) {
        // Binds a new row view with no view to reuse, so the check box shows the adapter's current
        // state without any list layout.
        return a.listAdapter.getChildView(group, child, false, null, null);
    }

    static AlertDialog latestDialog() { return (AlertDialog) ShadowAlertDialog.getLatestDialog(); }

    @Test
    public void firstRunGoesFromNextThroughSettingsToTheMainScreenOnce() {
        SetUpScreenActivity setUp = Robolectric.buildActivity(SetUpScreenActivity.class).setup().get();
        // The first launch starts nothing by itself until next is tapped.
        assertEquals(null, shadowOf(setUp).getNextStartedActivity());
        setUp.findViewById(R.id.next).performClick();
        Intent next = shadowOf(setUp).getNextStartedActivity();
        assertEquals(SettingScreenActivity.class.getName(), next.getComponent().getClassName());

        SettingScreenActivity settings = Robolectric.buildActivity(SettingScreenActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.startapp).getVisibility());
        // Both restore rows must exist in group 6, since row() throws otherwise.
        row(settings, 6, R.string.restore_setting_title);
        row(settings, 6, R.string.restore_setting_title_sd);
        settings.findViewById(R.id.startapp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A second launch goes straight to MainActivity, so completing the first run is
        // remembered.
        SetUpScreenActivity later = Robolectric.buildActivity(SetUpScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsOpenOneAtATimeAndCheckBoxesKeepTheirPreference() {
        SettingScreenActivity a = open("Hide");
        ExpandableListView list = a.findViewById(R.id.Explist);
        assertEquals(View.GONE, a.findViewById(R.id.startapp).getVisibility());
        assertTrue(list.isGroupExpanded(0));
        // Opening group 3 collapses group 0, and tapping its header again collapses it.
        clickRow(a, 3, -1);
        assertTrue(list.isGroupExpanded(3));
        assertFalse(list.isGroupExpanded(0));
        clickRow(a, 3, -1);
        assertFalse(list.isGroupExpanded(3));

        // Defaults are seeded once: a later change survives reopening.
        assertFalse(prefs.getBoolean("initailize_pref", true));
        assertTrue(prefs.getBoolean("KPH-mode-enabled", false));
        // KPH-mode-enabled was seeded true, so the speed row's box starts checked. Clicking it
        // stores false, and a new activity shows it unchecked.
        int kph = row(a, 3, R.string.speed_summary);
        CheckBox box = rowView(a, 3, kph).findViewById(R.id.settings_row_check);
        assertTrue(box.isChecked());
        // Subtitles, and auto_answer (a boolean row holding a text), have no check box.
        assertEquals(View.GONE, rowView(a, 0, 0).findViewById(R.id.settings_row_check).getVisibility());
        int answer = row(a, 1, R.string.pref_auto_answer);
        assertEquals(View.GONE, rowView(a, 1, answer).findViewById(R.id.settings_row_check).getVisibility());
        box.performClick();
        assertFalse(prefs.getBoolean("KPH-mode-enabled", true));
        SettingScreenActivity again = open("Hide");
        assertFalse(((CheckBox) rowView(again, 3, kph).findViewById(R.id.settings_row_check)).isChecked());

        // Group 7's header opens ConfigurationFeedback, which shows version "1.0" and sends
        // feedback through ACTION_SENDTO.
        clickRow(a, 7, -1);
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfigurationFeedback.class.getName(), feedback.getComponent().getClassName());
        ConfigurationFeedback f = Robolectric.buildActivity(ConfigurationFeedback.class, feedback).setup().get();
        assertEquals("1.0", f.findPreference("version").getSummary());
        PreferenceScreensTest.click(f, "feedback");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(f).getNextStartedActivity().getAction());
        // Group 8's header opens the help video with a VIEW intent.
        clickRow(a, 8, -1);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://youtu.be/nT5HucV53TU"), help.getData());
    }

    @Test
    public void aCheckBoxNeedingARefusedPermissionTurnsBackOff() {
        SettingScreenActivity a = open("Hide");
        // The group is expanded first. Checking the speaker row stores true at once and requests
        // READ_PHONE_STATE. A denial under the same request code must then store false.
        clickRow(a, 4, -1);
        int speaker = row(a, 4, R.string.pref_route_to_speaker);
        ((CheckBox) rowView(a, 4, speaker).findViewById(R.id.settings_row_check)).performClick();
        assertTrue(prefs.getBoolean("auto_speaker", false));
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, asked[0]);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("auto_speaker", true));
    }
}
