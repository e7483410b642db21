/*
 * Opens each main screen through Robolectric's normal activity setup and checks the first data it
 * shows. Covered are the setup screen's next button, the settings groups, the main and dashboard
 * speed units, the look-and-feel gallery and the jumping clock. Nothing is seeded beforehand, so
 * every assert reflects a fresh install.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvira.carhome.prefs.LookAndFeelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen opens through the app's own code and shows the data that fills it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void setUpScreenOffersNextOnFirstRun() {
        // The next button starts SettingScreenActivity with start_app_btn set to "Show", which
        // makes the settings screen offer its start button.
        SetUpScreenActivity setUp = Robolectric.setupActivity(SetUpScreenActivity.class);
        setUp.findViewById(R.id.next).performClick();
        Intent next = shadowOf(setUp).getNextStartedActivity();
        assertEquals(SettingScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Show", next.getStringExtra("start_app_btn"));
    }

    @Test
    public void settingsListsTheGroups() {
        SettingScreenActivity settings = Robolectric.setupActivity(SettingScreenActivity.class);
        ExpandableListView list = settings.findViewById(R.id.Explist);
        // Nine groups, with connectivity first and already expanded when the screen opens.
        assertEquals(9, list.getExpandableListAdapter().getGroupCount());
        assertEquals(settings.getString(R.string.connectivity), list.getExpandableListAdapter().getGroup(0));
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void mainScreenShowsSpeedAndFiveShortcutScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A fresh install shows speed "0" in the kilometre unit, with five pages of shortcut
        // screens.
        assertEquals("0", ((TextView) main.findViewById(R.id.textViewSpeed)).getText().toString());
        assertEquals(main.getString(R.string.speedometer_unit_KPH),
                ((TextView) main.findViewById(R.id.textViewSpeedUnit)).getText().toString());
        assertEquals(5, ((ViewPager) main.findViewById(R.id.workspace)).getAdapter().getCount());
    }

    @Test
    public void dashboardShowsTheSpeedUnit() {
        SlidingDrawerActivity dashboard = Robolectric.setupActivity(SlidingDrawerActivity.class);
        assertEquals(dashboard.getString(R.string.speedometer_unit_KPH),
                ((TextView) dashboard.findViewById(R.id.kph_mph)).getText().toString());
    }

    @Test
    public void lookAndFeelShowsTheFiveScreensFromTheOneAskedFor() {
        // extra_screen_id picks the gallery page to start on: 1 selects the second of the five
        // pages, and the activity must not close itself.
        Intent intent = new Intent().putExtra("extra_screen_id", 1);
        LookAndFeelActivity look = Robolectric.buildActivity(LookAndFeelActivity.class, intent).setup().get();
        ViewPager gallery = look.findViewById(R.id.gallery);
        assertEquals(5, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getCurrentItem());
        assertFalse(look.isFinishing());
    }

    @Test
    public void jumpingClockShowsTheTime() {
        JumpingClockActivity clock = Robolectric.setupActivity(JumpingClockActivity.class);
        TextView view = clock.findViewById(R.id.clockDialogTextview);
        // awaitUi polls until the clock's own thread has set the text. The pattern accepts one or
        // two hour digits, a colon, two minute digits, and any suffix, such as AM/PM.
        MainScreenCase.awaitUi(() -> view.getText().length() > 0); // the time comes from the clock's thread
        String time = view.getText().toString();
        assertTrue(time, time.matches("\\d{1,2}:\\d{2}.*"));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.dateDialogTextview).getVisibility());
    }
}
