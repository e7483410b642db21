/*
 * Operations on a set of shortcuts keyed by integer position: loading, lookup, saving, building
 * one from an Intent, removal, defaults and reload by id.
 */
package com.selvira.carhome.model;

import android.content.Intent;
import android.util.SparseArray;

public interface ShortcutsModel {
    void init();

    SparseArray<ShortcutInfo> getShortcuts();

    ShortcutInfo getShortcut(int position);

    void saveShortcut(int position, ShortcutInfo info);

    /**
     * Builds a ShortcutInfo from the Intent for the given position and screen, and returns it.
     */
    ShortcutInfo saveShortcutIntent(int position, Intent data, boolean isApplication, int screenId);

    void dropShortcut(int position);

    void createDefaultShortcuts();

    void reloadShortcut(int position, long id);
}
