package com.selvira.carhome;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selvira.carhome.Infoset.SettingsDataInfoset;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The settings list: group headers and their rows. A VALUE_BOOLEAN row whose preference holds a
 * boolean gets a check box bound to that preference; a row whose choice is made in a dialog shows
 * the value the screen stores for it; a VALUE_NONE row is a subtitle.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private static final int PERMISSIONS_REQUEST_CHECKBOX = 53;
	/** Check boxes whose feature needs a runtime permission, with that permission. */
	private static final HashMap<String, String> PERMISSIONS = new HashMap<String, String>();
	static {
		PERMISSIONS.put("auto_speaker", Manifest.permission.READ_PHONE_STATE);
	}

	private final Context mContext;
	private final List<String> mListDataHeader;
	private final HashMap<String, List<SettingsDataInfoset>> mListDataChild;
	private final SharedPreferences mPrefs;
	private String mPermissionKey;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<SettingsDataInfoset>> listChildData) {
		mContext = context;
		mListDataHeader = listDataHeader;
		mListDataChild = listChildData;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getGroupCount() {
		return mListDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListDataHeader.get(groupPosition);
	}

	@Override
	public SettingsDataInfoset getChild(int groupPosition, int childPosition) {
		return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.settings_group_title)).setText(mListDataHeader.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final SettingsDataInfoset row = getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_list_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.settings_row_title);
		TextView summary = (TextView) convertView.findViewById(R.id.settings_row_summary);
		TextView value = (TextView) convertView.findViewById(R.id.settings_row_value);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.settings_row_check);
		boolean subtitle = SettingScreenActivity.VALUE_NONE.equals(row.dataType);

		title.setText(row.title);
		title.setTypeface(null, subtitle ? Typeface.BOLD : Typeface.NORMAL);
		title.setTextColor(mContext.getResources().getColor(subtitle ? R.color.blue : R.color.default_font_color));
		summary.setText(row.summary);
		summary.setVisibility(subtitle || row.summary.trim().isEmpty()
				? View.GONE : View.VISIBLE);

		String shown = storedValue(row.key);
		value.setText(shown);
		value.setVisibility(shown == null ? View.GONE : View.VISIBLE);

		// A boolean row whose preference holds something else (auto_answer keeps a text) has no
		// check box; its click opens the row's dialog instead.
		Object stored = mPrefs.getAll().get(row.key);
		boolean bound = SettingScreenActivity.VALUE_BOOLEAN.equals(row.dataType)
				&& (stored == null || stored instanceof Boolean);
		check.setOnCheckedChangeListener(null);
		check.setVisibility(bound ? View.VISIBLE : View.GONE);
		if (bound) {
			check.setChecked(mPrefs.getBoolean(row.key, Boolean.parseBoolean(row.defaultValue)));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mPrefs.edit().putBoolean(row.key, isChecked).commit();
					if (mPrefs.getBoolean("flurry_analytics_enable", true)) {
						FlurryAgent.logEvent(row.flurryEvent);
					}
					String permission = PERMISSIONS.get(row.key);
					if (isChecked && permission != null && ActivityCompat.checkSelfPermission(mContext,
							permission) != PackageManager.PERMISSION_GRANTED) {
						mPermissionKey = row.key;
						ActivityCompat.requestPermissions((Activity) mContext,
								new String[] { permission }, PERMISSIONS_REQUEST_CHECKBOX);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * The text a string row shows for what the screen stored under its key, null when the row
	 * keeps no value.
	 */
	private String storedValue(String key) {
		if ("wi-fi".equals(key)) {
			return titleFor(R.array.wifi_action_titles, mPrefs.getString(key, "no_action"),
					"no_action", "turn_off_wifi", "disable_wi_fi");
		} else if (SettingScreenActivity.LOCK_ORIENTATION.equals(key)) {
			return mPrefs.getString(key, SettingScreenActivity.LOCK_ORIENTATION_NO_ACTION);
		} else if ("brightness".equals(key)) {
			return titleFor(R.array.brightness_mode_titles, mPrefs.getString(key, "disabled"),
					"disabled", "auto", PreferencesStorage.BRIGHTNESS_DAY, PreferencesStorage.BRIGHTNESS_NIGHT);
		} else if ("auto_answer".equals(key)) {
			// The dialog stores index 2 as "delay-5" and the others as "disabled".
			return mContext.getResources().getStringArray(R.array.autoanswer_titles)[
					"delay-5".equals(mPrefs.getString(key, "disabled")) ? 2 : 0];
		} else if ("screen_saver".equals(key)) {
			return mPrefs.getString(key, "Never");
		} else if ("autorun-app-choose".equals(key)) {
			return mPrefs.getString("app_title_autorun", mContext.getString(R.string.pref_autorun_app_disabled));
		} else if ("volume-level".equals(key)) {
			return mPrefs.getInt(key, 90) + "%";
		} else if ("bt_device_info".equals(key)) {
			String devices = mPrefs.getString(key, "Don't Launch");
			if (devices.equalsIgnoreCase("Don't Launch")) {
				return mContext.getString(R.string.dont_launch);
			}
			return devices.isEmpty() ? null : devices.replaceAll(",$", "").replace(",", ", ");
		}
		return null;
	}

	/** The title at the index of value among values (the dialog's order), or value itself. */
	private String titleFor(int titlesRes, String value, String... values) {
		int index = Arrays.asList(values).indexOf(value);
		String[] titles = mContext.getResources().getStringArray(titlesRes);
		return index >= 0 && index < titles.length ? titles[index] : value;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return !SettingScreenActivity.VALUE_NONE.equals(getChild(groupPosition, childPosition).dataType);
	}

	/**
	 * The result of a permission a check box asked for: when refused, the option is turned back
	 * off, since it cannot work without it. Other requests are not the adapter's.
	 */
	public void onRequestPermission(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != PERMISSIONS_REQUEST_CHECKBOX || mPermissionKey == null) {
			return;
		}
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			mPrefs.edit().putBoolean(mPermissionKey, false).commit();
			notifyDataSetChanged();
		}
		mPermissionKey = null;
	}
}
