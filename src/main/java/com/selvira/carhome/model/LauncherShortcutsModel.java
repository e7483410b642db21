/*
 * Keeps one screen's cell shortcuts in a SparseArray cache, backed by two stores: LauncherModel
 * rows hold each shortcut, and preferences map each cell to a row id. init rebuilds the cache from
 * the preferences, so getShortcuts stays empty until init runs. Saving a cell replaces its row,
 * records the new id and writes the backup string, and dropping a cell removes the row, the cache
 * entry and the id. move exchanges two cells, possibly on different screens, by rewriting their
 * preferences to point at the existing rows, and then reloads this screen.
 */
package com.selvira.carhome.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.SparseArray;

import com.selvira.carhome.R;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.UtilitiesBitmap;
import com.selvira.carhome.utils.Utils;

import java.io.ByteArrayOutputStream;

/**
 * The six cells of one screen. A cell's shortcut id (a LauncherModel row) is kept in the default
 * preference "launch-component-&lt;cell&gt;-&lt;screen&gt;"; its backup form in
 * "positionId-&lt;cell&gt;-&lt;screen&gt;", as Backup.restoreShortcuts reads it.
 */
public class LauncherShortcutsModel implements ShortcutsModel {
    /**
     * Cells are numbered 0 to 5.
     */
    private static final int CELLS_COUNT = 6;

    private final Context mContext;
    private final int mScreenId;
    private final LauncherModel mModel;
    /**
     * Keyed by cell index; a missing key means the cell is empty.
     */
    private final SparseArray<ShortcutInfo> mShortcuts = new SparseArray<ShortcutInfo>();

    public LauncherShortcutsModel(Context context, int screenId) {
        mContext = context;
        mScreenId = screenId;
        mModel = new LauncherModel(context);
    }

    @Override
    public void init() {
        // Cleared first so a cell whose id has since been removed does not keep an old entry.
        mShortcuts.clear();
        for (int cell = 0; cell < CELLS_COUNT; cell++) {
            long id = getShortcutId(cell, mScreenId);
            // -1 is getShortcutId's default for an unset key.
            if (id != -1) {
                reloadShortcut(cell, id);
            }
        }
    }

    @Override
    public SparseArray<ShortcutInfo> getShortcuts() {
        // Returns the cache itself rather than a copy, so callers see later changes.
        return mShortcuts;
    }

    @Override
    public ShortcutInfo getShortcut(int position) {
        return mShortcuts.get(position);
    }

    /**
     * Puts the shortcut into the cell, replacing what was there.
     */
    @Override
    public void saveShortcut(int position, ShortcutInfo info) {
        // Stores the shortcut first, which gives info its new row id, and then puts it in the
        // cache.
        saveShortcut(position, mScreenId, info);
        mShortcuts.put(position, info);
    }

    /**
     * data is an application's intent (its component) when isApplication, else a shortcut
     * provider's result (EXTRA_SHORTCUT_INTENT, EXTRA_SHORTCUT_NAME and an icon).
     */
    @Override
    public ShortcutInfo saveShortcutIntent(int position, Intent data, boolean isApplication, int screenId) {
        ShortcutInfo info;
        if (isApplication) {
            info = ShortcutInfoUtils.infoFromApplicationIntent(mContext, data);
        } else {
            info = infoFromShortcutIntent(data);
        }
        // When the component is not installed or the provider result has no intent, info is null
        // and the cell is left as it was.
        if (info != null) {
            saveShortcut(position, info);
        }
        return info;
    }

    @Override
    public void dropShortcut(int position) {
        // The row is deleted before the preference is removed, because the row id is read from
        // that preference; in the other order the lookup would return -1 and the row would stay
        // behind.
        mModel.deleteItemFromDatabase(getShortcutId(position, mScreenId));
        mShortcuts.remove(position);
        dropShortcutId(position);
    }

    public void dropShortcutId(int position) {
        getPrefs().edit().remove(idKey(position, mScreenId)).commit();
    }

    /**
     * The app's own shortcuts (car dock mode, It Can Wait) in the first two cells of this screen.
     */
    @Override
    public void createDefaultShortcuts() {
        // Overwrites cells 0 and 1, deleting any rows those cells held.
        saveShortcut(0, ShortcutInfoUtils.createCustomShortcut(mContext,
                new ComponentName(mContext, "com.selvira.carhome.DockModeActivity"),
                R.drawable.ic_dockmode, R.string.dock_mode_activity));
        saveShortcut(1, ShortcutInfoUtils.createCustomShortcut(mContext,
                new ComponentName(mContext, "com.selvira.carhome.prefs.ConfigurationItCanWait"),
                R.drawable.it_can_wait_icon, R.string.it_can_wait));
    }

    @Override
    public void reloadShortcut(int position, long id) {
        ShortcutInfo info = mModel.getItemFromDatabase(id);
        if (info != null) {
            mShortcuts.put(position, info);
        } else {
            // A row that is missing or unreadable empties the cell in the cache, but its
            // preference id is kept.
            mShortcuts.remove(position);
        }
    }

    /**
     * Moves the shortcut of cell src (this screen) to cell dst of screen dstScreen; a shortcut
     * already there takes the place of the moved one.
     */
    public void move(int src, int dst, int dstScreen) {
        // Both ids are read before either cell is written, because setCell overwrites the
        // preferences. For example, if cell 2 holds id 5 and cell 4 of screen 1 is empty (-1),
        // cell 4 gets row 5 and cell 2 is cleared.
        long srcId = getShortcutId(src, mScreenId);
        long dstId = getShortcutId(dst, dstScreen);
        setCell(dst, dstScreen, srcId == -1 ? null : mModel.getItemFromDatabase(srcId));
        setCell(src, mScreenId, dstId == -1 ? null : mModel.getItemFromDatabase(dstId));
        // init rebuilds only mScreenId's cells, so when dstScreen is another screen its cache is
        // not refreshed here.
        init();
    }

    private void setCell(int cell, int screen, ShortcutInfo info) {
        if (info == null) {
            // An empty cell has its id key removed, and its backup entry is overwritten with a
            // single space rather than removed.
            getPrefs().edit().remove(idKey(cell, screen)).commit();
            PreferencesStorage.SaveShortcutPrefernce("positionId-" + cell + "-" + screen, " ", mContext);
        } else {
            // A moved shortcut keeps its row and id; no row is inserted or deleted.
            PreferencesStorage.saveShortcut(mContext, info.id, cell, screen);
            savePosition(cell, screen, info);
        }
    }

    private void saveShortcut(int cell, int screen, ShortcutInfo info) {
        // Deletes the cell's previous row first, so replacing a shortcut leaves no orphan row; for
        // an empty cell the id is -1 and the delete is skipped.
        mModel.deleteItemFromDatabase(getShortcutId(cell, screen));
        mModel.addItemToDatabase(info);
        // Runs after the insert, so the id saved is the new row's id.
        PreferencesStorage.saveShortcut(mContext, info.id, cell, screen);
        savePosition(cell, screen, info);
    }

    /**
     * "screen~cell~true~package~class" for applications, else
     * "screen~cell~false~intentUri~name~base64 PNG icon", the icon part left out when there is none.
     */
    private void savePosition(int cell, int screen, ShortcutInfo info) {
        // Example: an application in cell 2 of screen 0 with package com.example.app and class
        // com.example.app.Main gives "0~2~true~com.example.app~com.example.app.Main".
        String value = screen + "~" + cell + "~" + info.isApplication + "~";
        if (info.isApplication) {
            ComponentName component = info.intent.getComponent();
            value += component.getPackageName() + "~" + component.getClassName();
        } else {
            value += info.intent.toUri(0) + "~" + info.title;
            if (info.mIcon != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                info.mIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
                // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the stored
                // value.
                value += "~" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            }
        }
        PreferencesStorage.SaveShortcutPrefernce("positionId-" + cell + "-" + screen, value, mContext);
    }

    private ShortcutInfo infoFromShortcutIntent(Intent data) {
        ShortcutInfo info = new ShortcutInfo();
        info.intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The icon comes from the bitmap extra, then from the resource in the provider's package,
        // and last from the default activity icon.
        if (icon == null) {
            Intent.ShortcutIconResource res = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            try {
                if (res != null) {
                    Resources resources = mContext.getPackageManager().getResourcesForApplication(res.packageName);
                    // getIdentifier is given the fully qualified resource name, so it needs no
                    // type or package argument.
                    icon = UtilitiesBitmap.createSystemIconBitmap(resources.getDrawable(
                            resources.getIdentifier(res.resourceName, null, null)), mContext);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                Utils.logex(e);
            }
        }
        if (icon == null) {
            icon = UtilitiesBitmap.createSystemIconBitmap(mContext.getPackageManager().getDefaultActivityIcon(), mContext);
        }
        info.mIcon = icon;
        // A provider result without EXTRA_SHORTCUT_INTENT gives null, and nothing is saved.
        return info.intent == null ? null : info;
    }

    private long getShortcutId(int cell, int screen) {
        // -1 when the cell has no stored id.
        return getPrefs().getLong(idKey(cell, screen), -1);
    }

    private static String idKey(int cell, int screen) {
        return "launch-component-" + cell + "-" + screen;
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
