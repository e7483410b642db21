/*
 * Builds a single-choice list of media-button receivers, one row per package, and saves the
 * package of the tapped row under MUSIC_APP. mPackages and the adapter's labels are filled
 * together, so list position i names package i, and index 0 is the system entry. onCreate checks
 * the row that matches the saved value, and onListItemClick writes the new value and closes the
 * screen.
 */
package com.selvira.carhome.prefs;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.selvira.carhome.R;

/**
 * Lists the installed music players (the apps that take media buttons) and stores the package
 * of the chosen one as "music-app". The first entry, the system's default, stores "music-app",
 * the value meaning that no player is chosen.
 */
public class MusicAppSettingsActivity extends ListActivity {

    public static final String MUSIC_APP = "music-app";

    private final List<String> mPackages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.use_as_default_music_app);
        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<String>();
        labels.add(getString(R.string.music_app_system));
        mPackages.add(MUSIC_APP);
        // A package with several media-button receivers appears here more than once; the contains
        // check keeps its first one.
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0)) {
            String pkg = info.activityInfo.packageName;
            if (!mPackages.contains(pkg)) {
                mPackages.add(pkg);
                // Shows the application's label, not the receiver's.
                labels.add(info.activityInfo.applicationInfo.loadLabel(pm).toString());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, labels));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset preference defaults to MUSIC_APP, which is index 0. A saved package that is no
        // longer installed gives -1, and the system row is checked instead.
        int chosen = mPackages.indexOf(prefs.getString(MUSIC_APP, MUSIC_APP));
        getListView().setItemChecked(chosen < 0 ? 0 : chosen, true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(MUSIC_APP, mPackages.get(position)).commit();
        finish();
    }
}
