/*
 * Drives the launcher's shortcut grid through Robolectric by clicking real views and feeding
 * activity results back by hand. It then checks what a freshly initialised LauncherShortcutsModel
 * reads from the default SharedPreferences. setUp registers two launcher apps in the shadow
 * package manager before every test. The helpers share that package manager and the preferences:
 * putApp and model write and read cells, startMain opens the main screen with its start-up
 * launches discarded, and choose plays the part of a picker list. Each flow follows the same
 * order: the host asks for a list or activity, choose or receiveResult answers, and the model is
 * read back afterwards.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvira.carhome.model.LauncherShortcutsModel;
import com.selvira.carhome.model.ShortcutInfo;
import com.selvira.carhome.prefs.ActivityPicker;
import com.selvira.carhome.prefs.ShortcutAddActivity;
import com.selvira.carhome.prefs.ShortcutEditMenuActivity;
import com.selvira.carhome.ui.ScreenFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The shortcut jobs of the main screen (pages, tap, add, direct dial, long press, favourite
 * contacts, backup) through the app's own classes, and the model rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Maps a cell index 0 to 5 to its view id, so the cell helper only accepts indexes in that
     * range; anything else throws ArrayIndexOutOfBoundsException.
     */
    static final int[] CELLS = { R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5 };
    Application app;
    SharedPreferences prefs;
    ComponentName maps, music;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        maps = addApp("com.example.maps", "Maps", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        music = addApp("com.example.music", "Music", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Registers an activity named pkg + ".Start" with the given label and an intent filter for the
     * action and category, so package-manager queries for that action find it under that label.
     */
    static ComponentName addApp(String pkg, String label, String action, String category) throws Exception {
        ComponentName cn = new ComponentName(pkg, pkg + ".Start");
        ActivityInfo ai = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // Android only matches implicit start intents against filters that carry CATEGORY_DEFAULT,
        // so without it the app could not be reached by an implicit intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /**
     * Every call builds and initialises a new model, so a read after a write goes through what was
     * stored rather than an instance that already held the change.
     */
    static LauncherShortcutsModel model(int screen) {
        LauncherShortcutsModel model = new LauncherShortcutsModel(RuntimeEnvironment.getApplication(), screen);
        model.init();
        return model;
    }

    static void putApp(int screen, int cell, ComponentName cn) {
        // The page number goes both to the constructor and to saveShortcutIntent; the true flag is
        // the one app entries carry, as the backup strings in the swap test show.
        model(screen).saveShortcutIntent(cell, new Intent().setComponent(cn), true, screen);
    }

    /** What a shortcut provider hands back. */
    static Intent shortcutResult(String name, Intent target) {
        // The 8x8 icon is what the backup test later checks by its width of 8.
        return new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /**
     * Searches the attached fragments for the ScreenFragment whose "extra_screen_id" argument
     * equals the page, then returns that page's cell view; if no such page is attached, it fails
     * with an AssertionError.
     */
    static View cell(Activity activity, int screen, int cell) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ScreenFragment && f.getArguments().getInt("extra_screen_id") == screen) {
                return f.getView().findViewById(CELLS[cell]);
            }
        }
        throw new AssertionError("no page " + screen);
    }

    static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.shortcut_title)).getText().toString();
    }

    /**
     * Runs tasks posted to the main looper, so work queued by a dialog button has happened before
     * the test goes on.
     */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Both loops pop every start the main screen made while it came up, so a later
        // getNextStartedActivity only sees what the test's own click caused.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        return main;
    }

    /** Opens the list the host asked for (ActivityPicker / AllAppsActivity), picks the label and returns the result. */
    static void choose(Activity host, String label) throws Exception {
        // Takes the host's oldest pending start-for-result and builds the activity it names; that
        // activity must be a ListActivity or the cast below fails.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(type, request.intent).setup().get();
        ListView view = ((android.app.ListActivity) list).getListView();
        int position = -1;
        // The loop does not stop at the first match, so with duplicate labels the last one is
        // clicked.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (label.equals(view.getAdapter().getItem(i).toString())) {
                position = i;
            }
        }
        assertTrue(label + " offered", position >= 0);
        shadowOf(view).performItemClick(position);
        // Hands the list's result code and intent back to the host as if the list had finished;
        // this is what moves the host to its next step.
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    static ShortcutAddActivity openAdd(Intent intent) {
        return Robolectric.buildActivity(ShortcutAddActivity.class, intent).setup().get();
    }

    static Intent addIntent(int screen, int cell) {
        // The extras name the target page and cell, the same pair the edit and add flows read.
        return new Intent(RuntimeEnvironment.getApplication(), ShortcutAddActivity.class)
                .putExtra("extra_screen_id", screen).putExtra("CarHomeWidgetCellId", cell);
    }

    @Test
    public void pagesShowTheirCellsInTheCurrentLookAndTheLastPageIsKept() {
        putApp(2, 0, maps);
        // Scale "9" is expected to make the icon width app_icon_size * 9 / 5; with a 48 px icon
        // size that is 432 / 5 = 86 in integer division.
        prefs.edit().putInt("font-color-1", Color.RED).putInt("font-size-1", 50).putString("icons-scale-1", "9")
                .putString("skin-1", "noframe").commit();
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.workspace);
        // Five pages, and page 2 is shown first when no "screenID" has been saved.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        View cell = cell(main, 2, 0);
        TextView title = (TextView) cell.findViewById(R.id.shortcut_title);
        ImageView icon = (ImageView) cell.findViewById(R.id.shortcut_icon);
        assertEquals("Maps", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(50f, title.getTextSize(), 0.1f);
        assertNotNull(icon.getDrawable());
        int iconSize = (int) main.getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(iconSize * 9 / 5, icon.getLayoutParams().width);
        // The "noframe" skin is expected to leave the cell with no background.
        assertNull(cell.getBackground());
        assertEquals("+", title(cell(main, 2, 1)));

        pager.setCurrentItem(4);
        // Turning the pager stores the new page index under "screenID".
        assertEquals(4, prefs.getInt("screenID", -1));
    }

    @Test
    public void tapStartsTheShortcut() {
        putApp(2, 0, maps);
        MainActivity main = startMain();
        cell(main, 2, 0).performClick();
        assertEquals(maps, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void emptyCellOpensThePickerAndTheChoiceStays() throws Exception {
        // Answers ACTION_CREATE_SHORTCUT, so it appears in the add activity's list as a shortcut
        // provider labelled "Bookmark".
        ComponentName bookmarks = addApp("com.example.web", "Bookmark", Intent.ACTION_CREATE_SHORTCUT, Intent.CATEGORY_DEFAULT);
        MainActivity main = startMain();
        cell(main, 2, 1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ShortcutAddActivity.class.getName(), started.getComponent().getClassName());

        ShortcutAddActivity add = openAdd(started);
        // The first choice opens the applications list and the second picks Music from it; after
        // that the add activity has finished.
        choose(add, main.getString(R.string.applications));
        choose(add, "Music");
        assertTrue(add.isFinishing());

        add = openAdd(addIntent(2, 2));
        choose(add, "Bookmark");
        // Choosing a provider starts it for a result; the test answers with a named shortcut as
        // that provider would.
        ShadowActivity.IntentForResult create = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(bookmarks, create.intent.getComponent());
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/docs"));
        shadowOf(add).receiveResult(create.intent, Activity.RESULT_OK, shortcutResult("Docs", page));

        // Drains leftover requests so the check below sees only the new activity's picker.
        while (shadowOf(add).getNextStartedActivityForResult() != null) { }
        ActivityController<ShortcutAddActivity> turned = Robolectric.buildActivity(ShortcutAddActivity.class, addIntent(2, 3)).setup();
        assertEquals(ActivityPicker.class.getName(), shadowOf(turned.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // After recreation the add activity must not ask for the picker again.
        turned.recreate(); // the picker stays open: no second one
        assertNull(shadowOf(turned.get()).getNextStartedActivityForResult());

        main = startMain();
        assertEquals("Music", title(cell(main, 2, 1)));
        assertEquals("Docs", title(cell(main, 2, 2)));
        // The intents are compared through toUri(0) strings.
        assertEquals(page.toUri(0), model(2).getShortcut(2).intent.toUri(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the contact's photo
    public void directDialMakesACallShortcutAtOnceOrAfterChoosingANumber() throws Exception {
        // Serves the fake Contacts provider below under the contacts authority; reading it needs
        // the permission granted next.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);

        // With exactly one number, picking the contact saves an ACTION_CALL shortcut for "tel:555"
        // titled with the contact's name, without any dialog.
        Contacts.numbers = new String[] { "555" };
        ShortcutAddActivity add = openAdd(addIntent(0, 0));
        choose(add, app.getString(R.string.direct_dial));
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent contact = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, contact);
        ShortcutInfo info = model(0).getShortcut(0);
        assertEquals(Intent.ACTION_CALL, info.intent.getAction());
        assertEquals("tel:555", info.intent.getDataString());
        assertEquals("Ann", info.title);
        assertNotNull(info.mIcon);

        // With two numbers nothing is saved until a number is chosen in the dialog; item 1 is
        // "222".
        Contacts.numbers = new String[] { "111", "222" };
        add = openAdd(addIntent(0, 1));
        choose(add, app.getString(R.string.direct_dial));
        pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, contact);
        assertNull(model(0).getShortcut(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:222", model(0).getShortcut(1).intent.getDataString());

        // With no number, no shortcut is saved and the add activity still finishes.
        Contacts.numbers = new String[0]; // no number: no shortcut
        add = openAdd(addIntent(0, 2));
        choose(add, app.getString(R.string.direct_dial));
        pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, contact);
        assertNull(model(0).getShortcut(2));
        assertTrue(add.isFinishing());

        // The photo is drawn as an 8x8 red PNG; the icon is expected to be red at its centre and
        // transparent at the corner, a round crop of that photo.
        Contacts.numbers = new String[] { "555" }; // a photo served as a file: the round photo is the icon
        Contacts.photo = File.createTempFile("ann", ".png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Contacts.photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        add = openAdd(addIntent(0, 3));
        choose(add, app.getString(R.string.direct_dial));
        pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, contact);
        Bitmap icon = model(0).getShortcut(3).mIcon;
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, icon.getPixel(0, 0));
        assertTrue(add.isFinishing());
    }

    /** One contact, "Ann", with the numbers and the photo file the test sets. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test sets them before each pick and every provider instance serves the
         * same values; photo stays set once the test assigns it.
         */
        static String[] numbers;
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone queries get one row per entry in numbers, so an empty array gives an empty
            // cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
                for (String number : numbers) {
                    phones.addRow(new Object[] { number });
                }
                return phones;
            }
            // Every other URI gets the single contact with id 7, "Ann", HAS_PHONE_NUMBER "1" even
            // when numbers is empty, and a PHOTO_URI under the queried URI only when photo is set.
            MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_URI });
            c.addRow(new Object[] { "7", "Ann", "1", photo == null ? null : Uri.withAppendedPath(uri, "photo").toString() });
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the URI and the mode and always serves the photo file read-only.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void longPressEditReplacesAndDeleteEmpties() throws Exception {
        putApp(2, 0, maps);
        MainActivity main = startMain();
        cell(main, 2, 0).performLongClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        ShortcutEditMenuActivity menu = Robolectric.buildActivity(ShortcutEditMenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.edit).performClick();
        ShortcutAddActivity add = openAdd(shadowOf(menu).getNextStartedActivity());
        // Opened from the edit menu, the add activity stays open and waits for a choice.
        assertFalse(add.isFinishing());
        choose(add, app.getString(R.string.applications));
        choose(add, "Music");
        assertEquals("Music", model(2).getShortcut(0).title);

        // The second menu carries the id of the new shortcut under "shortcut_id", so delete acts
        // on Music.
        menu = Robolectric.buildActivity(ShortcutEditMenuActivity.class, menuIntent
                .putExtra("shortcut_id", model(2).getShortcut(0).id)).setup().get();
        menu.findViewById(R.id.delete).performClick();
        assertNull(model(2).getShortcut(0));
        // Keys are positionId-<cell>-<page>: cell 0 of page 2 is "positionId-0-2", and an emptied
        // cell is stored as a single space.
        assertEquals(" ", prefs.getString("positionId-0-2", null));
        assertEquals("+", title(cell(startMain(), 2, 0)));
    }

    @Test
    public void favouriteContactsAreOfferedOnceOnPageThree() {
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.workspace);
        // Clears earlier dialogs so that only the one raised by turning to page 3 is found.
        ShadowAlertDialog.reset();
        pager.setCurrentItem(3);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.contact_shortcut), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Each accepted pick fills the next cell of page 3 and asks for another contact; cells 0
        // and 1 are filled here.
        for (int cell = 0; cell < 2; cell++) {
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals("alias.DialShortcut", pick.intent.getComponent().getClassName());
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10" + cell));
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shortcutResult("Friend " + cell, call));
            assertEquals("Friend " + cell, model(3).getShortcut(cell).title);
        }
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Cancelling the third pick ends the chain, so no further request follows.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        ShadowAlertDialog.reset();
        // Leaving page 3 and coming back does not offer the contacts a second time.
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backupRestoresShortcutsToTheirCellsAndEmptiesTheOthers() {
        putApp(1, 0, maps);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/docs"));
        model(1).saveShortcutIntent(2, shortcutResult("Docs", page), false, 1);
        putApp(4, 5, music);
        // The backup snapshot is taken here, before the changes below.
        Backup backup = new Backup(Backup.kDefaultPreferenceName, Backup.getKeysToCheckForPrefName(Backup.kDefaultPreferenceName), app);
        String file = backup.readPreferancesFromDefaultFile()
                + "positionId-3-1!1~3~false~" + page.toUri(0) + "~Web///-String,\n"; // no icon part

        // After the snapshot: cell 0 of page 1 is emptied, its cell 2 moves to cell 4, and cell 3
        // of page 0 gets Music.
        model(1).dropShortcut(0);
        model(1).move(2, 4, 1);
        putApp(0, 3, music);
        backup.writeFileFromDropboxToPrefrences(file);

        // After the restore, cells in the file are back, cell 4 of page 1 and cell 3 of page 0 are
        // empty because the file has nothing for them, and page 4 keeps Music.
        assertEquals("Maps", model(1).getShortcut(0).title);
        ShortcutInfo docs = model(1).getShortcut(2);
        assertEquals("Docs", docs.title);
        assertEquals(page.toUri(0), docs.intent.toUri(0));
        assertEquals(8, docs.mIcon.getWidth());
        assertEquals("Web", model(1).getShortcut(3).title);
        assertNull(model(1).getShortcut(4));
        assertNull(model(0).getShortcut(3));
        assertEquals("Music", model(4).getShortcut(5).title);
    }

    @Test
    public void moveOntoATakenCellSwapsAndKeepsTheBackupStrings() { // onto an empty one: LookAndFeelTest
        putApp(1, 0, maps);
        putApp(3, 5, music);
        // Swaps cell 0 of page 1 with cell 5 of page 3, because the target cell is taken.
        model(1).move(0, 5, 3);
        assertEquals("Music", model(1).getShortcut(0).title);
        assertEquals("Maps", model(3).getShortcut(5).title);
        // Each backup string is page~cell~flag~package~class, rewritten for the cell's new
        // contents.
        assertEquals("1~0~true~com.example.music~com.example.music.Start", prefs.getString("positionId-0-1", null));
        assertEquals("3~5~true~com.example.maps~com.example.maps.Start", prefs.getString("positionId-5-3", null));
    }

    @Test
    public void replacingOrDroppingACellDeletesItsStoredShortcut() {
        putApp(2, 0, maps);
        long first = model(2).getShortcut(0).id;
        putApp(2, 0, music);
        LauncherShortcutsModel model = model(2);
        // After Maps was replaced by Music, its old id no longer loads into any cell.
        model.reloadShortcut(1, first);
        assertNull(model.getShortcut(1));
        model.dropShortcut(0);
        // Dropping cell 0 removes its "launch-component-0-2" entry, so the default -1 is returned.
        assertEquals(-1, prefs.getLong("launch-component-0-2", -1));
        assertEquals(0, model(2).getShortcuts().size());
    }
}
