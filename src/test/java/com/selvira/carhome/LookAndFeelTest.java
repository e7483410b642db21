/*
 * Opens the editor on screen 1 with one app, Maps, placed in cell 0 of that screen, through
 * helpers shared with ShortcutsTest. One test drives each look menu item through its dialog. It
 * then checks the stored preference, the editor preview and a main screen started afterwards. The
 * other feeds drag events straight to the editor's drag listener and checks the shortcut models,
 * the stored positions and the drag strips.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvira.carhome.prefs.LookAndFeelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Look and feel (screen 1): the menu's look settings reach the preview and the main screen; shortcuts
 * are dragged between cells and screens or onto the delete strip.
 */
@RunWith(RobolectricTestRunner.class)
public class LookAndFeelTest {
    /**
     * Rebuilt before every test, so each test starts from the same single shortcut.
     */
    SharedPreferences prefs;
    ComponentName maps;
    LookAndFeelActivity look;

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        maps = ShortcutsTest.addApp("com.example.maps", "Maps", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        ShortcutsTest.putApp(1, 0, maps);
        look = Robolectric.buildActivity(LookAndFeelActivity.class,
                new Intent().putExtra("extra_screen_id", 1)).setup().get();
    }

    /**
     * Collects every SeekBar under a view depth first, in child order, into the given list and
     * returns that same list.
     */
    static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    TextView previewTitle(int screen, int cell) {
        return (TextView) ShortcutsTest.cell(look, screen, cell).findViewById(R.id.shortcut_title);
    }

    @Test
    public void lookSettingsChangeThePreviewAndTheMainScreen() {
        shadowOf(look).clickMenuItem(R.id.bg_color);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<SeekBar> bars = seekBars(picker.getWindow().getDecorView(), new ArrayList<SeekBar>());
        // The test takes the picker's first four bars as alpha, red, green and blue and sets them
        // to 255, 0, 128 and 0. The positive button must then store opaque Color.rgb(0, 128, 0)
        // under bg-color-1.
        int[] argb = { 255, 0, 128, 0 };
        for (int i = 0; i < 4; i++) {
            bars.get(i).setProgress(argb[i]);
        }
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShortcutsTest.idle();
        int green = Color.rgb(0, 128, 0);
        assertEquals(green, prefs.getInt("bg-color-1", 0));
        assertEquals(green, ((ColorDrawable) look.findViewById(R.id.mainLayout).getBackground()).getColor());

        shadowOf(look).clickMenuItem(R.id.icons_font_size);
        AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) size.findViewById(R.id.value)).setText("50");
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShortcutsTest.idle();
        assertEquals(50f, previewTitle(1, 0).getTextSize(), 0.1f);
        shadowOf(look).clickMenuItem(R.id.icons_font_size);
        size = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) size.findViewById(R.id.value)).setText("big");
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShortcutsTest.idle();
        assertEquals(50, prefs.getInt(Backup.FONT_SIZE_ONE, 0)); // the names Backup writes out

        shadowOf(look).clickMenuItem(R.id.icons_scale);
        // Item 8 of the scale list must make the icon 9/5 of the platform app icon size, so a 48
        // px size would give 48 * 9 / 5 = 86 px after integer division.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        int iconSize = (int) look.getResources().getDimension(android.R.dimen.app_icon_size);
        ImageView icon = (ImageView) ShortcutsTest.cell(look, 1, 0).findViewById(R.id.shortcut_icon);
        assertEquals(iconSize * 9 / 5, icon.getLayoutParams().width);

        shadowOf(look).clickMenuItem(R.id.skin);
        // Item 1 of the skin list removes the cell background and stores noframe.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNull(ShortcutsTest.cell(look, 1, 0).getBackground());
        assertEquals("noframe", prefs.getString(Backup.SKIN_ONE, null));

        shadowOf(look).clickMenuItem(R.id.speed_font_color);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Green", prefs.getString("color_speed_txt", null));

        // A main screen started now must read the same stored values: background color, font size,
        // frameless cells and icon width.
        MainActivity main = ShortcutsTest.startMain();
        assertEquals(green, ((ColorDrawable) main.findViewById(R.id.mainLayout).getBackground()).getColor());
        TextView title = (TextView) ShortcutsTest.cell(main, 1, 0).findViewById(R.id.shortcut_title);
        assertEquals(50f, title.getTextSize(), 0.1f);
        assertNull(ShortcutsTest.cell(main, 1, 0).getBackground());
        icon = (ImageView) ShortcutsTest.cell(main, 1, 0).findViewById(R.id.shortcut_icon);
        assertEquals(iconSize * 9 / 5, icon.getLayoutParams().width);
    }

    /** The event as the system hands it to the listener the target view holds. */
    boolean drag(View target, int action, int screen, int cell) {
        // Builds a blank DragEvent through the hidden static obtain and sets its private action
        // and local state; the local state holds the source as {screen, cell}.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", new int[] { screen, cell });
        return look.getDragListener().onDrag(target, event);
    }

    @Test
    public void dragMovesDeletesAndTurnsThePage() {
        View left = look.findViewById(R.id.drag_left_screen);
        View delete = look.findViewById(R.id.drag_delete_shortcut);
        // A long click starts a drag and shows the delete strip.
        ShortcutsTest.cell(look, 1, 0).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Dropping screen 1 cell 0 onto screen 2 cell 4 moves Maps there. The old position key,
        // positionId-<cell>-<screen>, here positionId-0-1, is cleared to a single space.
        drag(ShortcutsTest.cell(look, 2, 4), DragEvent.ACTION_DROP, 1, 0);
        assertNull(ShortcutsTest.model(1).getShortcut(0));
        assertEquals(" ", prefs.getString("positionId-0-1", null));
        assertEquals("Maps", ShortcutsTest.model(2).getShortcut(4).title);
        assertEquals("Maps", previewTitle(2, 4).getText().toString());

        // Dropping a shortcut onto its own cell is refused and changes nothing.
        assertFalse(drag(ShortcutsTest.cell(look, 2, 4), DragEvent.ACTION_DROP, 2, 4));
        assertEquals("Maps", ShortcutsTest.model(2).getShortcut(4).title);

        ViewPager pager = (ViewPager) look.findViewById(R.id.gallery);
        // Entering the left strip moves the pager to item 0.
        drag(left, DragEvent.ACTION_DRAG_ENTERED, 2, 4);
        assertEquals(0, pager.getCurrentItem());

        // Dropping on the delete strip removes the shortcut and clears positionId-4-2 the same
        // way.
        drag(delete, DragEvent.ACTION_DROP, 2, 4);
        assertNull(ShortcutsTest.model(2).getShortcut(4));
        assertEquals(" ", prefs.getString("positionId-4-2", null));

        // Drag end hides both the delete and the left strips.
        drag(delete, DragEvent.ACTION_DRAG_ENDED, 2, 4);
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
    }
}
