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
import android.widget.TextView;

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
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static SettingScreenActivity open(String startButton) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingScreenActivity.class);
        return Robolectric.buildActivity(SettingScreenActivity.class, i.putExtra("start_app_btn", startButton)).setup().get();
    }

    /** Clicks row (group, child) of the list as a tap on it would. */
    static void clickRow(SettingScreenActivity a, int group, int child) {
        ExpandableListView list = a.findViewById(R.id.Explist);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(null, flat, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the row titled title in group. */
    static int row(SettingScreenActivity a, int group, int title) {
        ExpandableListView list = a.findViewById(R.id.Explist);
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            if (a.listAdapter.getChild(group, c).title.equals(a.getString(title))) return c;
        }
        throw new AssertionError("no row " + a.getString(title));
    }

    static View rowView(SettingScreenActivity a, int group, int child) {
        return a.listAdapter.getChildView(group, child, false, null, a.findViewById(R.id.Explist));
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstRunGoesFromNextThroughSettingsToTheMainScreenOnce() {
        SetUpScreenActivity setUp = Robolectric.buildActivity(SetUpScreenActivity.class).setup().get();
        assertEquals(null, shadowOf(setUp).getNextStartedActivity());
        setUp.findViewById(R.id.next).performClick();
        Intent next = shadowOf(setUp).getNextStartedActivity();
        assertEquals(SettingScreenActivity.class.getName(), next.getComponent().getClassName());

        SettingScreenActivity settings = Robolectric.buildActivity(SettingScreenActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.startapp).getVisibility());
        row(settings, 6, R.string.restore_setting_title);
        row(settings, 6, R.string.restore_setting_title_sd);
        settings.findViewById(R.id.startapp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        SetUpScreenActivity later = Robolectric.buildActivity(SetUpScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsOpenOneAtATimeAndCheckBoxesKeepTheirPreference() {
        SettingScreenActivity a = open("Hide");
        ExpandableListView list = a.findViewById(R.id.Explist);
        assertEquals(View.GONE, a.findViewById(R.id.startapp).getVisibility());
        assertTrue(list.isGroupExpanded(0));
        clickRow(a, 3, -1);
        assertTrue(list.isGroupExpanded(3));
        assertFalse(list.isGroupExpanded(0));
        clickRow(a, 3, -1);
        assertFalse(list.isGroupExpanded(3));

        // Defaults are seeded once: a later change survives reopening.
        assertFalse(prefs.getBoolean("initailize_pref", true));
        assertTrue(prefs.getBoolean("KPH-mode-enabled", false));
        int kph = row(a, 3, R.string.speed_summary);
        CheckBox box = rowView(a, 3, kph).findViewById(R.id.settings_row_check);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(prefs.getBoolean("KPH-mode-enabled", true));
        SettingScreenActivity again = open("Hide");
        assertFalse(((CheckBox) rowView(again, 3, kph).findViewById(R.id.settings_row_check)).isChecked());

        clickRow(a, 7, -1);
        assertEquals(ConfigurationFeedback.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        clickRow(a, 8, -1);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://youtu.be/nT5HucV53TU"), help.getData());
    }

    @Test
    public void subtitlesAndTextPreferencesHaveNoCheckBox() {
        SettingScreenActivity a = open("Hide");
        View subtitle = rowView(a, 0, 0);
        assertEquals(View.GONE, subtitle.findViewById(R.id.settings_row_check).getVisibility());
        assertFalse(a.listAdapter.isChildSelectable(0, 0));
        // auto_answer is a boolean row holding a text: its value is shown instead.
        View answer = rowView(a, 1, row(a, 1, R.string.pref_auto_answer));
        assertEquals(View.GONE, answer.findViewById(R.id.settings_row_check).getVisibility());
        assertEquals("Disabled", ((TextView) answer.findViewById(R.id.settings_row_value)).getText().toString());
    }
}
