/*
 * Builds one pick list from two sources and returns the chosen entry's prepared result intent.
 * onCreate first adds the items supplied by the caller, each with a result that carries
 * EXTRA_INTENT's extras plus its name. It then adds the activities that resolve the base intent,
 * sorted by label, each with a copy of the base intent aimed at that activity. Labels, icons and
 * results are kept in three parallel lists filled only by add, so one position indexes all three.
 * Subclasses change what is listed by overriding getBaseIntent.
 */
package com.selvira.carhome.prefs;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvira.carhome.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the extra items passed in EXTRA_SHORTCUT_NAME / EXTRA_SHORTCUT_ICON_RESOURCE, then the
 * activities answering EXTRA_INTENT (leaving out the "exclude_packge" package). The pick comes
 * back with EXTRA_INTENT's extras: an extra item as its EXTRA_SHORTCUT_NAME, an activity as
 * EXTRA_INTENT with that component.
 */
public class ActivityPicker extends ListActivity {
    /**
     * Entry i's label, icon and result all sit at index i; only add appends to these lists, which
     * keeps them aligned.
     */
    private final List<CharSequence> mLabels = new ArrayList<CharSequence>();
    private final List<Drawable> mIcons = new ArrayList<Drawable>();
    private final List<Intent> mResults = new ArrayList<Intent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent baseIntent = getBaseIntent();
        setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        ArrayList<String> names = intent.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME);
        // Icons are read at the same index as names, so the caller passes one icon for each name.
        ArrayList<Intent.ShortcutIconResource> icons = intent.getParcelableArrayListExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                Intent result = new Intent();
                // putExtras(Intent) copies only the base intent's extras, not its action,
                // categories or component.
                result.putExtras(baseIntent);
                result.putExtra(Intent.EXTRA_SHORTCUT_NAME, names.get(i));
                add(names.get(i), loadIcon(icons.get(i)), result);
            }
        }
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(baseIntent, 0);
        // Sorted by display label before adding, so the activities follow the extra items in
        // alphabetical order.
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));
        String exclude = intent.getStringExtra("exclude_packge");
        for (ResolveInfo info : activities) {
            // When the exclude extra is absent, equals(null) is false and no package is left out.
            if (!info.activityInfo.packageName.equals(exclude)) {
                // The copy keeps the base intent's action, categories and extras; setComponent
                // makes it target this one activity.
                Intent result = new Intent(baseIntent);
                result.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                add(info.loadLabel(pm), info.loadIcon(pm), result);
            }
        }
        // activity_list_item has a text1 and an icon view; ArrayAdapter fills the text from
        // mLabels.
        setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.activity_list_item, android.R.id.text1, mLabels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The icon is set on every call because list rows are recycled for other
                // positions.
                View view = super.getView(position, convertView, parent);
                ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(mIcons.get(position));
                return view;
            }
        });
    }

    /**
     * The intent whose activities are listed.
     */
    protected Intent getBaseIntent() {
        // AllAppsActivity overrides this to list launchable applications.
        return getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void add(CharSequence label, Drawable icon, Intent result) {
        mLabels.add(label);
        mIcons.add(icon);
        mResults.add(result);
    }

    private Drawable loadIcon(Intent.ShortcutIconResource icon) {
        try {
            Resources res = getPackageManager().getResourcesForApplication(icon.packageName);
            // If the package or resource is missing, null is returned and the row shows no icon.
            return res.getDrawable(res.getIdentifier(icon.resourceName, null, null));
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            Utils.logex(e);
            return null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes mResults in the same order as the adapter's labels.
        setResult(RESULT_OK, mResults.get(position));
        finish();
    }
}
