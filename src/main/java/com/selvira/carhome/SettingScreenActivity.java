/*
 * Settings screen that shows the app's preferences as nine collapsible groups and turns each row
 * tap into a preference write, a choice dialog or a jump to another screen. onCreate builds the
 * header and row lists and hands them to the adapter. onClickedChild then routes a tapped row, by
 * its title, to the matching dialog or activity. The dialog handlers write to the default
 * SharedPreferences, and many of them refresh the list afterwards. The alertDialog,
 * flurryLogEvent, volume_value and resolved-handler fields are shared between a dialog's builder
 * and its click callbacks. Permission answers and activity results come back through
 * onRequestPermissionsResult and onActivityResult.
 */
package com.selvira.carhome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.flurry.android.FlurryAgent;
import com.selvira.carhome.Infoset.SettingsDataInfoset;
import com.selvira.carhome.dropbox.BackupRestoreDropboxActivity;
import com.selvira.carhome.dropbox.BaseActivityRestoreDropbox;
import com.selvira.carhome.filebrowse.FileOperation;
import com.selvira.carhome.filebrowse.FileSelector;
import com.selvira.carhome.filebrowse.OnHandleFileListener;
import com.selvira.carhome.incar.Bluetooth;
import com.selvira.carhome.prefs.AllAppsActivity;
import com.selvira.carhome.prefs.Configuration;
import com.selvira.carhome.prefs.ConfigurationFeedback;
import com.selvira.carhome.prefs.ConfigurationFloatingShortcut;
import com.selvira.carhome.prefs.ConfigurationGoogleHotword;
import com.selvira.carhome.prefs.ConfigurationItCanWait;
import com.selvira.carhome.prefs.LookAndFeelActivity;
import com.selvira.carhome.prefs.MusicAppSettingsActivity;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.IntentUtils;
import com.selvira.carhome.utils.Utils;
import com.selvira.carhome.utils.device.Device;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the Dropbox shared callbacks (onProgress and onFileSystemReady) on top of the Dropbox
 * restore base activity. The restore row reaches the base class through restoreDropboxAuth,
 * hasToken and generateDwnloadFileUrl.
 */
public class SettingScreenActivity extends BaseActivityRestoreDropbox implements
		DropboxShared.IDropboxShared {

	private static final String AUTORUN_APP_CUSTOM = "custom";
	/**
	 * initializePrefrences writes this as the autorun-app-choose value when that key is absent.
	 */
	private static final String AUTORUN_APP_DISABLED = "disabled";
	/**
	 * Both SD-card rows use this request code. onRequestPermissionsResult matches it and opens the
	 * backup dialog on a grant.
	 */
	private static final int PERMISSIONS_REQUEST_STORAGE = 55; 
	public static final String SEPERATE_INDICATE = "/";
	/**
	 * Preference keys of the two restore rows. prepareListData adds these rows only when the
	 * START_APP_BUTTON extra is present and is not "Hide".
	 */
	public static final String RESTORE_DROPBOX = "restore_dropbox";
	public static final String RESTORE_SDCARD = "restore_sdcard";
	/**
	 * Intent extra read by both onCreate and prepareListData. "Hide" (in any case) gives the
	 * settings-only layout with backup rows. Any other value gives the first-run layout with a
	 * start button and restore rows.
	 */
	public static final String START_APP_BUTTON = "start_app_btn";
	/**
	 * Row data types. Rows marked VALUE_NONE are section subtitles, and onClickedChild ignores
	 * them.
	 */
	public static final String VALUE_STRING = "string";
	public static final String VALUE_BOOLEAN = "boolean";
	public static final String VALUE_NONE = "none";
	/**
	 * Preference key for the orientation lock. Its stored value is one of the five
	 * LOCK_ORIENTATION_* strings, and createDialogLockOrientation maps these to dialog indices 0
	 * to 4.
	 */
	public static final String LOCK_ORIENTATION = "lock_orientation";
	public static final String LOCK_ORIENTATION_NO_ACTION = "No Action";
	 public static final String LOCK_ORIENTATION_PORTRAIT = "Portrait";
	 public static final String LOCK_ORIENTATION_LANDSCAPE = "Landscape";
	 public static final String LOCK_ORIENTATION_REVERSE_LANDSCAPE = "Reverse Landscape";
	 public static final String LOCK_ORIENTATION_REVERSE_PORTRAIT = "Reverse Portrait";
	/**
	 * Key of the auto-launch switch. prepareListData shows this row only for one manufacturer
	 * string, but initializePrefrences defaults the key to true on every device.
	 */
	public static final String AUTOLAUNCH_APP = "auto_launch_app_htc";
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	/**
	 * Maps each header string to its rows. Every header needs an entry, because onClickedChild
	 * looks up rows through the header at the tapped group position.
	 */
	HashMap<String, List<SettingsDataInfoset>> listDataChild;
	public ProgressDialog progressDialog;
	/**
	 * Holds the event name picked in createAlertDialog's click handler until the end of that
	 * handler logs it. Because it is a field, it keeps its last value between dialogs.
	 */
	private String flurryLogEvent = "";
	/**
	 * Holds the dialog most recently built by createAlertDialog, createAlertDialogAutorunApp or
	 * bluetoothDialog. Their click handlers dismiss through this field, so it points at the open
	 * dialog only while no other dialog has been created since.
	 */
	AlertDialog alertDialog;
	/**
	 * Label inside the volume dialog. The seek bar listener writes the progress into it, and the
	 * OK button parses it back as the stored level.
	 */
	TextView volume_value;
	/**
	 * Last autorun app label saved by updateAutorunAppPref. It is static, so every instance of
	 * this screen shares it.
	 */
	public static String title = null;
	/**
	 * Request code for the app picker started from the autorun dialog. onActivityResult saves the
	 * returned intent only when the result is RESULT_OK.
	 */
	protected static final int REQUEST_PICK_APPLICATION = 0;
	protected static final int ANY_ITEM_BUT_0 = 0;
	/**
	 * Request code for the overlay permission screen that alertDialogForSettings(true) opens.
	 */
	protected static final int REQUEST_FOR_LANDSCAPE = 211;
	/**
	 * info, infoDesk and infoCar hold the default handlers that initDefaultApp resolves for car
	 * dock, desk dock and car UI mode. Each call replaces at most one of them, so the other two
	 * keep earlier values or stay null.
	 */
	ResolveInfo info;
	ResolveInfo infoDesk;
	ResolveInfo infoCar;
	/**
	 * Group opened by the last header tap. It starts at 0 because onCreate expands group 0, so the
	 * first tap on another header collapses that group.
	 */
	int lastClickedPosition = 0;

	// Stores the chosen backup folder
	OnHandleFileListener mSaveFileListener = new OnHandleFileListener() {
		@Override
		public void handleFile(final String filePath) {
			// FileSelector calls this with the folder picked in save mode, and the path is stored
			// under default_path. Both SD dialogs pass this listener.
			PreferencesStorage.saveString("default_path", filePath,
					SettingScreenActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_screen);
		Utils.setStatusBarColor(this);
		// The start button and heading belong to the first-run flow. With no START_APP_BUTTON
		// extra, neither branch below runs and the layout's own visibility stays.
		Button startApp = (Button) findViewById(R.id.startapp);
		TextView settingTitle = (TextView) findViewById(R.id.setting_title);
		progressDialog = new ProgressDialog(this);
		// "Hide" keeps the action bar and gives it a settings title, and removes the start button
		// and heading. Any other value shows them and hides the action bar instead.
		if (getIntent() != null
				&& getIntent().getStringExtra(START_APP_BUTTON) != null) {
			if (getIntent().getStringExtra(START_APP_BUTTON)
					.equalsIgnoreCase("Hide")) {
				this.getActionBar().setTitle(
						getResources().getString(R.string.dock_drive_setting));
				startApp.setVisibility(View.GONE);
				settingTitle.setVisibility(View.GONE);
			} else {
			
				startApp.setVisibility(View.VISIBLE);
				settingTitle.setVisibility(View.VISIBLE);
				this.getActionBar().hide();
			}
		}
		startApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the first-time-open flag, then starts the main screen as a new task with
				// the old task cleared, so pressing back from there does not return here.
				PreferencesStorage.appLaunched(
						"first_time_app_open", false,
						SettingScreenActivity.this);
				Intent intent = new Intent(SettingScreenActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		expListView = (ExpandableListView) findViewById(R.id.Explist);
		// This fills info, infoDesk and infoCar. additionalSettingClick's button fills them again
		// before it reads them, on the same dock-state checks.
		initDefaultApp();
		// preparing list data
		prepareListData();
		// Guarded by isPrefInitailizeFirstTime. initializePrefrences only fills in missing keys,
		// so running it again would rewrite the stored values unchanged.
		if (PreferencesStorage.isPrefInitailizeFirstTime(this)) {
			PreferencesStorage.appLaunched("initailize_pref", false, this);
			initializePrefrences();
		}
		listAdapter = new ExpandableListAdapter(this, listDataHeader,
				listDataChild);
		// setting list adapter
		expListView.setAdapter(listAdapter);
		// Opens the first group on entry, which matches the starting value 0 of
		// lastClickedPosition.
		expListView.expandGroup(0);
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Group 7 (version and feedback) has no rows and opens the feedback screen. It
				// still runs the expand logic below.
				if(groupPosition == 7){
					SettingScreenActivity.this.startActivity(new Intent(SettingScreenActivity.this,ConfigurationFeedback.class));
				}
				
					// Accordion behaviour: the group tapped last closes, and the tapped group
					// opens and scrolls to the top only if it was closed. Example: with group 2
					// open, tapping 2 closes it and leaves every group closed. Tapping 4 instead
					// closes 2, then opens 4.
					Boolean shouldExpand = !expListView.isGroupExpanded(groupPosition);
					expListView.collapseGroup(lastClickedPosition);
					if(shouldExpand){
						expListView.expandGroup(groupPosition);
						expListView.setSelectionFromTop(groupPosition, 0);
						
					}
					lastClickedPosition = groupPosition;
				
				// Group 8 (help) has no rows and opens a fixed web address in a viewer app.
				if (groupPosition == 8) {

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://youtu.be/nT5HucV53TU"));
					startActivity(i);
				}
				// Returning true consumes the tap, so the list does not toggle the group a second
				// time after the code above.
				return true;
			}
		});

		// Listview on child click listener
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				onClickedChild(groupPosition, childPosition);
				// Returning false leaves the tap unconsumed, so the list's default child handling
				// still runs after the row action.
				return false;
			}
		});
		// Cleared on creation. The Dropbox restore branch sets it to true just before it starts
		// OAuth.
		callForDropBoxAuth = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide animation when leaving with back.
		overridePendingTransition(R.anim.left_to_right_back,
				R.anim.right_to_left_back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.configuration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();

		// The apply item only closes the screen. The dialogs in this class commit each change when
		// it is chosen.
		if (id == R.id.apply) {
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/*
	 * Preparing the list data
	 */
	private void prepareListData() {
		// Header order fixes the group indices: 0 connectivity, 1 safety, 2 dashcam, 3
		// customisation, 4 media and sound, 5 additional, 6 backup and restore, 7 version and
		// feedback, 8 help. The group click handler depends on 7 and 8.
		listDataHeader = new ArrayList<String>();
		// Keyed by header text. If two headers had the same localized string, they would share one
		// entry and one row list would be lost.
		listDataChild = new HashMap<String, List<SettingsDataInfoset>>();

		// Adding header data
		listDataHeader.add(getResources().getString(R.string.connectivity));
		listDataHeader.add(getResources().getString(R.string.safety_features));
		listDataHeader.add(getResources().getString(R.string.dashcam_support));
		listDataHeader.add(getResources().getString(R.string.custmisation));
		listDataHeader.add(getResources().getString(R.string.media_sound));
		listDataHeader.add(getResources().getString(
				R.string.additional_setting));
		listDataHeader.add(getResources().getString(R.string.restore_setting));
		listDataHeader.add(getResources().getString(R.string.version_feedback));
		listDataHeader.add(getResources().getString(R.string.help));

		// Adding child data
		List<SettingsDataInfoset> connectivity = new ArrayList<SettingsDataInfoset>();
		// Rows take a preference key, a title, a summary, a data type and a default.
		// onClickedChild dispatches on the title. Subtitle rows like this one have an empty key
		// and VALUE_NONE, so tapping them does nothing.
		connectivity.add(new SettingsDataInfoset("", getString(R.string.settings_subtitle_bluetooth),"", VALUE_NONE, null,null));
		connectivity.add(new SettingsDataInfoset("bluetooth", getResources()
				.getString(R.string.bt_on_title), getResources().getString(
				R.string.bt_on_summary), VALUE_BOOLEAN, "true", getResources()
				.getString(R.string.turn_bt_click)));
		// The Bluetooth device row stores either "Don't Launch" or a comma-joined list of
		// addresses. Tapping it runs a scan and then opens bluetoothDialog.
		connectivity.add(new SettingsDataInfoset("bt_device_info", getResources()
				.getString(R.string.bt_device_title), getResources().getString(
				R.string.bt_device_summary), VALUE_STRING, "Don't Launch", getResources()
				.getString(R.string.bt_device_title)));
		connectivity.add(new SettingsDataInfoset("close_app_bt_dis",getResources()
				.getString(R.string.bt_close_app), getResources().getString(
						R.string.bt_close_app_summary), VALUE_BOOLEAN,"true",getResources()
						.getString(R.string.close_app_bt_click)));
		connectivity.add(new SettingsDataInfoset("launch_app_bt_power_connect",getResources()
				.getString(R.string.launch_app_power_connected), getResources().getString(
						R.string.launch_app_power_connected_desc), VALUE_BOOLEAN,"false",getResources()
						.getString(R.string.launch_app_power_connected)));
		connectivity.add(new SettingsDataInfoset("", getString(R.string.settings_subtitle_wifi),
				"", VALUE_NONE, null, null));
		connectivity.add(new SettingsDataInfoset("wi-fi", getResources()
				.getString(R.string.wifi_title), getResources().getString(
				R.string.wifi_summary), VALUE_STRING, "no_action",
				getResources().getString(R.string.wifi_title)));
		connectivity.add(new SettingsDataInfoset("wifi_hotspot", getResources()
				.getString(R.string.hotspot_title), getResources().getString(
				R.string.hotspot_summary), VALUE_BOOLEAN, "false", getResources()
				.getString(R.string.auto_hotspot_click)));
		connectivity.add(new SettingsDataInfoset("", getString(R.string.settings_subtitle_other),
				"", VALUE_NONE, null, null));
		// This row exists only when the manufacturer string equals one exact value, so this
		// group's row count and positions differ between devices.
		if (Device.getManufacturer().equals("HTC")) {
			connectivity.add(new SettingsDataInfoset(AUTOLAUNCH_APP,
					getResources().getString(R.string.app_launch_title),
					getResources().getString(R.string.app_launch_summary),
					VALUE_BOOLEAN, "true", getResources().getString(
							R.string.app_launch_title)));
		}
		connectivity.add(new SettingsDataInfoset("auto_car_mode", getResources()
				.getString(R.string.app_launch_car_mode_title), " ",
				VALUE_BOOLEAN, "true", getResources().getString(
						R.string.auto_enable_car_click)));
		connectivity.add(new SettingsDataInfoset("gps_on", getResources()
				.getString(R.string.gps_title),
				getResources().getString(R.string.gps_summary), VALUE_BOOLEAN,
				"true", getResources().getString(R.string.enable_gps_click)));
		connectivity.add(new SettingsDataInfoset("internet_data",
				getResources().getString(R.string.internet_data), getResources()
						.getString(R.string.mobile_data_summary),
				VALUE_BOOLEAN, "false", getResources().getString(
						R.string.mobile_data_click)));
		
		// Adding child data
		List<SettingsDataInfoset> safety = new ArrayList<SettingsDataInfoset>();
		// The message and floating logo rows each open their own configuration screen instead of a
		// dialog.
		safety.add(new SettingsDataInfoset("incoming_message_on",
				getResources().getString(R.string.msg_send_title),
				getResources().getString(R.string.msg_summary_settings),
				VALUE_STRING, "",getResources().getString(R.string.turn_off_incoming_msg_click)));
		
		
		// The auto answer preference holds the string disabled or delay-5, which createAlertDialog
		// writes.
		safety.add(new SettingsDataInfoset("auto_answer", getResources()
				.getString(R.string.pref_auto_answer), getResources()
				.getString(R.string.incoming_call_summary_setting),
				VALUE_BOOLEAN, "disabled", getResources().getString(
						R.string.auto_answer_click)));
		safety.add(new SettingsDataInfoset("fs-enabled", getResources()
				.getString(R.string.floating_logo_screen), getResources()
				.getString(R.string.floating_logo_screen_summary),
				VALUE_STRING, "",getResources().getString(R.string.floating_logo_enable_click)));
		
		// Adding child data
		List<SettingsDataInfoset> dashcam = new ArrayList<SettingsDataInfoset>();
		dashcam.add(new SettingsDataInfoset("voyager_buttons", getResources()
				.getString(R.string.voyager_setting_title), getResources()
				.getString(R.string.voyager_summary), VALUE_BOOLEAN, "false",
				getResources().getString(R.string.voyager_app_click)));
		
		// Adding child data
		List<SettingsDataInfoset> customization = new ArrayList<SettingsDataInfoset>();
		// The edit shortcut row has no key. Tapping it opens the look-and-feel screen with screen
		// id 1.
		customization.add(new SettingsDataInfoset("", getResources()
				.getString(R.string.edit_shortcut), " ", VALUE_STRING, "",""));
		customization.add(new SettingsDataInfoset("KPH-mode-enabled",
				getResources().getString(R.string.speed_summary), " ",
				VALUE_BOOLEAN, "true", getResources().getString(
						R.string.speed_in_kph_click)));
		customization.add(new SettingsDataInfoset("clock_format",
				getResources().getString(R.string.time_summary), " ",
				VALUE_BOOLEAN, "false", getResources().getString(
						R.string.clock_hr_click)));
		customization.add(new SettingsDataInfoset("clock_swapping",
				getResources().getString(R.string.change_clock_summary), " ",
				VALUE_BOOLEAN, "true", getResources().getString(
						R.string.clock_hr_click)));
		customization.add(new SettingsDataInfoset("notifiocation-hide",
				getResources().getString(R.string.hide_notification_bar),
				getResources().getString(R.string.notification_summary),
				VALUE_BOOLEAN, "false", getResources().getString(
						R.string.notificaton_bar_click)));
		// Lock orientation row. From Marshmallow on, its dialog needs write-settings permission
		// first.
		customization.add(new SettingsDataInfoset(LOCK_ORIENTATION,
				getResources().getString(R.string.lock_orientation),
				getResources().getString(R.string.lock_orientation_details),
				VALUE_STRING, LOCK_ORIENTATION_NO_ACTION, getResources()
						.getString(R.string.wifi_title)));
		customization.add(new SettingsDataInfoset("screen-timeout",
				getResources().getString(R.string.pref_screen_timeout),
				getResources().getString(R.string.pref_screen_timeout_summary),
				VALUE_BOOLEAN, "true", getResources().getString(
						R.string.disable_screen_click)));
		customization.add(new SettingsDataInfoset("Tactile-mode-enabled",
				getResources().getString(R.string.tactile_title), getResources()
						.getString(R.string.tactile_summary), VALUE_BOOLEAN,
				"true", getResources().getString(R.string.tactile_click)));
		// The screen saver preference stores Never, 5 Minutes, 10 Minutes or 30 Minutes, which map
		// to dialog indices 0 to 3.
		customization.add(new SettingsDataInfoset("screen_saver", getResources()
				.getString(R.string.screen_saver),
				getResources().getString(R.string.never), VALUE_STRING, "Never",getResources()
						.getString(R.string.screen_saver)));
		// The brightness preference stores disabled, auto, or PreferencesStorage's day or night
		// value, which map to indices 0 to 3.
		customization.add(new SettingsDataInfoset("brightness", getResources()
				.getString(R.string.brightness_title), getResources()
				.getString(R.string.brightness_summary), VALUE_STRING,
				"disabled", getResources().getString(R.string.brightness_title)));
	
		// Adding child data
		List<SettingsDataInfoset> mediaSound = new ArrayList<SettingsDataInfoset>();
		// The music app row opens a separate settings screen instead of a dialog.
		mediaSound.add(new SettingsDataInfoset("music-app", getResources()
				.getString(R.string.use_as_default_music_app), getResources()
				.getString(R.string.choose_music_app_explanation),
				VALUE_STRING,"music-app",getResources().getString(R.string.use_as_default_music_app)));	
		
		
		mediaSound.add(new SettingsDataInfoset("adjust-volume-level",
				getResources().getString(R.string.pref_change_media_volume),
				getResources().getString(R.string.volume_summary),
				VALUE_BOOLEAN,"true",getResources().getString(
						R.string.default_media_volume_click)));
		// The volume level row opens the seek bar dialog, which stores the level as an int from 0
		// to 100.
		mediaSound.add(new SettingsDataInfoset("volume-level", getResources()
				.getString(R.string.pref_media_volume_level), getResources()
				.getString(R.string.pref_media_volume_level_summary),
				VALUE_STRING,"90",getResources().getString(R.string.default_media_volume_click)));
		
		mediaSound.add(new SettingsDataInfoset("auto_speaker",
				getResources().getString(R.string.pref_route_to_speaker),
				getResources().getString(R.string.pref_route_to_speaker_summary),
				VALUE_BOOLEAN, "false",getResources().getString(
						R.string.route_speaker_click)));
		
		// Adding child data
		List<SettingsDataInfoset> additional_setting = new ArrayList<SettingsDataInfoset>();
		additional_setting.add(new SettingsDataInfoset("notification_access",
				getResources().getString(R.string.notification_acess_title),
				getResources().getString(R.string.notification_acess_summary),
				VALUE_BOOLEAN, "true", getResources().getString(
						R.string.enable_notification_access_click)));
		
		// The brightness dialog access row appears only from Marshmallow on.
		if (!Utils.IS_BELOW_MARSHMALLOW) {
			additional_setting.add(new SettingsDataInfoset("brightness_dialog_access",
					getResources().getString(R.string.brightness_dialog_access_title),
					getResources().getString(R.string.brightness_dialog_access_summary),
					VALUE_BOOLEAN, "true", getResources().getString(
							R.string.enable_brightness_access_click)));
		}
		
		
		
		additional_setting.add(new SettingsDataInfoset("ok_google",getResources().getString(R.string.ok_google), getResources()
				.getString(R.string.ok_google_summary), VALUE_STRING, "", getResources()
				.getString(R.string.ok_google)));
		
		additional_setting.add(new SettingsDataInfoset("flurry_analytics_enable",
				getResources().getString(R.string.flurry_analytics_title),
				getResources().getString(R.string.flurry_analytics_desc),
				VALUE_BOOLEAN,"true",getResources().getString(R.string.flurry_analytics_title)));
		// The autorun row offers disabled or custom. Choosing custom starts the app picker for a
		// result.
		additional_setting.add(new SettingsDataInfoset("autorun-app-choose",
				getResources().getString(R.string.pref_autorun_app_title),
				getResources().getString(R.string.pref_autorun_app_disabled),
				VALUE_STRING,"disabled",getResources().getString(R.string.pref_autorun_app_title)));
		// These two rows have no key. They open the default dock app dialog and the system dock
		// settings.
		additional_setting.add(new SettingsDataInfoset("", getResources().getString(R.string.default_car_dock_app), " ",
				VALUE_STRING, "",""));
		additional_setting.add(new SettingsDataInfoset("", getResources().getString(R.string.dock_setting_title), " ",
				VALUE_STRING, "",""));
		
		
		// Adding child data
		List<SettingsDataInfoset> backup_restore = new ArrayList<SettingsDataInfoset>();
		// Follows the same START_APP_BUTTON test as onCreate. "Hide" gives the Dropbox and SD
		// backup rows, any other value gives the two restore rows, and a missing extra leaves this
		// group empty.
		if (getIntent() != null
				&& getIntent().getStringExtra(START_APP_BUTTON) != null) {
			if (getIntent().getStringExtra(START_APP_BUTTON)
					.equalsIgnoreCase("Hide")) {
		
				backup_restore.add(new SettingsDataInfoset("", getResources().getString(R.string.pref_backup_title), "", VALUE_STRING,"", getResources().getString(R.string.pref_backup_title)));
				backup_restore.add(new SettingsDataInfoset("", getResources().getString(R.string.pref_backupsd_title), "", VALUE_STRING, "",getResources().getString(R.string.pref_backupsd_title)));
		
			} else {
				
				backup_restore.add(new SettingsDataInfoset(
						RESTORE_DROPBOX,
						getResources().getString(R.string.restore_setting_title),
						" ", VALUE_STRING, "",getResources().getString(R.string.restore_setting_title)));
				backup_restore.add(new SettingsDataInfoset(
						RESTORE_SDCARD,
						getResources().getString(R.string.restore_setting_title_sd),
						" ", VALUE_STRING,"",getResources().getString(R.string.restore_setting_title_sd)));
				
			}
		}
		
		// The version/feedback and help groups have no rows. Their headers act as buttons in the
		// group click handler.
		List<SettingsDataInfoset> version_feedback = new ArrayList<SettingsDataInfoset>();
		
	
		List<SettingsDataInfoset> help = new ArrayList<SettingsDataInfoset>();

		// Adding child data to expandable list view
		listDataChild.put(listDataHeader.get(0), connectivity); // Header,
																// Child data
		listDataChild.put(listDataHeader.get(1), safety);
		listDataChild.put(listDataHeader.get(2), dashcam);
		listDataChild.put(listDataHeader.get(3), customization);
		listDataChild.put(listDataHeader.get(4), mediaSound);
		listDataChild.put(listDataHeader.get(5), additional_setting);
		listDataChild.put(listDataHeader.get(6), backup_restore);
		listDataChild.put(listDataHeader.get(7), version_feedback);
		listDataChild.put(listDataHeader.get(8), help);
	}

	/**
	 * Looks up the tapped row through its group's header, then runs the first branch whose
	 * resource string equals the row title, ignoring case. A title that matches no branch does
	 * nothing.
	 */
	private void onClickedChild(int groupPosition, int childPosition) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		int value = 0;
		SettingsDataInfoset row = listDataChild.get(
				listDataHeader.get(groupPosition)).get(childPosition);
		// Subtitle rows are skipped here.
		if (!VALUE_NONE.equals(row.dataType)) {
			if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.msg_send_title))) {
				startActivity(new Intent(SettingScreenActivity.this, ConfigurationItCanWait.class));
				
			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.floating_logo_screen))) {
				startActivity(new Intent(SettingScreenActivity.this,  ConfigurationFloatingShortcut.class));
				
			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.pref_auto_answer))) {
				// Only a stored delay-5 preselects index 2. Any other stored value, including
				// disabled, preselects index 0.
				value = 0;
				CharSequence[] item = getResources().getStringArray(
						R.array.autoanswer_titles);
				String answer_option = prefs.getString("auto_answer",
						"disabled");
				if (answer_option.equalsIgnoreCase("delay-5")) {
					value = 2;
				}
				createAlertDialog("auto_answer", item, getResources().getString(
						R.string.pref_auto_answer), value);

			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.wifi_title))) {
				// Maps stored wi-fi values to indices: no_action 0, turn_off_wifi 1, disable_wi_fi
				// 2. The dialog key passed on is wi_fi, while the preference createAlertDialog
				// writes is wi-fi.
				value = 0;
				CharSequence[] item = getResources().getStringArray(
						R.array.wifi_action_titles);
				String wifi_option = prefs.getString("wi-fi", "no_action");
				if (wifi_option.equalsIgnoreCase("turn_off_wifi")) {
					value = 1;
				} else if (wifi_option.equalsIgnoreCase("disable_wi_fi")) {
					value = 2;
				}
				createAlertDialog("wi_fi", item, getResources().getString(
						R.string.pref_wifi), value);

			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.lock_orientation))) {
				// Below Marshmallow the dialog opens at once. From Marshmallow on it needs
				// Settings.System.canWrite. Without it, the user is offered the write-settings
				// screen instead and must tap the row again afterwards.
				if (Utils.IS_BELOW_MARSHMALLOW) {
					createDialogLockOrientation(prefs);
				} else {
					if (Settings.System.canWrite(this)) {
						createDialogLockOrientation(prefs);
					} else {
						alertDialogForSettings(false);
					}
				}


			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.use_as_default_music_app))) {
				startActivity(new Intent(this,MusicAppSettingsActivity.class));
				// Analytics events are sent only while flurry_analytics_enable is true, and the
				// key reads as true when unset.
				if (prefs.getBoolean("flurry_analytics_enable", true)) {
					FlurryAgent.logEvent(getResources().getString(
							R.string.use_default_music_app_click));
				}
			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.brightness_title))) {
				value = 0;
				CharSequence[] item = getResources().getStringArray(
						R.array.brightness_mode_titles);
				String brightness_option = prefs.getString("brightness",
						"disabled");
				// Maps the stored brightness value to its row. An unknown value leaves index 0.
				if (brightness_option.equalsIgnoreCase("auto")) {
					value = 1;
				} else if (brightness_option
						.equalsIgnoreCase(PreferencesStorage.BRIGHTNESS_DAY)) {
					value = 2;
				} else if (brightness_option
						.equalsIgnoreCase(PreferencesStorage.BRIGHTNESS_NIGHT)) {
					value = 3;
				}

				createAlertDialog("brightness", item, getResources().getString(
						R.string.pref_brightness_mode), value);

			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.pref_media_volume_level))) {
				// Opens the seek bar dialog, which reads the current level itself.
				alertDialogWithSeekbar();

			} else if (row
					.title
					.equalsIgnoreCase(getResources().getString(
							R.string.pref_autorun_app_title))) {
				// Preselects index 0 when the stored autorun title equals disabled (in any case)
				// and 1 for any other title. When nothing is stored, the default disabled gives 0.
				value = 0;
				if (prefs.getString("app_title_autorun", "disabled") != null) {
					if (prefs.getString("app_title_autorun", "disabled")
							.equalsIgnoreCase("disabled")) {
						value = 0;
					} else {
						value = 1;
					}
				}
				createAlertDialogAutorunApp(value);
			} else if (row
					.title
					.equalsIgnoreCase(getResources().getString(
							R.string.screen_saver))) {
				value = 0;
				CharSequence[] item = getResources().getStringArray(
						R.array.screen_saver);
				String screen_saver_option = prefs.getString("screen_saver",
						"Never");
				// Maps the stored screen saver text to its row. An unknown text leaves index 0
				// (Never).
				if (screen_saver_option.equalsIgnoreCase("5 Minutes")) {
					value = 1;
				} else if (screen_saver_option.equalsIgnoreCase("10 Minutes")) {
					value = 2;
				} else if (screen_saver_option.equalsIgnoreCase("30 Minutes")) {
					value = 3;
				}
				createAlertDialog("screen_saver", item, getResources()
						.getString(R.string.screen_saver), value);
				
			}
			else if (row
					.title
					.equalsIgnoreCase(getResources().getString(
							R.string.bt_device_title))) {
				
				// This local progress dialog shadows the field of the same name. After a fixed
				// delay of 13000 ms (13 seconds), the handler on this thread dismisses it and
				// shows the device list.
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(
						R.string.bluetooth_device_scan));
				progressDialog.show();
				BluetoothAdapter.getDefaultAdapter().startDiscovery();
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
				    progressDialog.dismiss();
				    bluetoothDialog(prefs);
				  }
				}, 13000);
			}  else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.ok_google))) {
				startActivity(new Intent(this,ConfigurationGoogleHotword.class));
			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.restore_setting_title))) {
				// Sets the shared Configuration flags for a restore rather than a backup before
				// the Dropbox flow starts.
				Configuration.isBackupx = false;
				Configuration.isRestorex = true;

				restoreDropboxAuth();
				
				// With a network and no stored token, OAuth starts and callForDropBoxAuth records
				// that the flow is pending. With a token, the download starts at once with an
				// empty path argument, and any exception it throws is printed and dropped.
				if(isNetworkAvailable(this)){
				if (!hasToken()) {
					callForDropBoxAuth = true;

					Auth.startOAuth2Authentication(this, getResources()
							.getString(R.string.app_key));
				} else {
					try {
						callForDropBoxAuth = false;
						generateDwnloadFileUrl("");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
				else{
					// Without a network no Dropbox call is made, and only a short toast is shown.
					Toast.makeText(this, "No internet connection available.", Toast.LENGTH_SHORT).show();
				}
			}else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.restore_setting_title_sd))) {
				
				//Check For Permission 
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					Log.e("restore","else_permission");
		            ActivityCompat.requestPermissions(this, new String[]{
		                    android.Manifest.permission.READ_EXTERNAL_STORAGE
		            }, PERMISSIONS_REQUEST_STORAGE);
		        }
		
				// The dialog opens without waiting for the permission answer. Because the request
				// code is shared, a later grant also opens the three-item backup dialog through
				// onRequestPermissionsResult.
				String path = PreferencesStorage.getDefaultBackupPath(this);
				CharSequence[] items = {
						getResources().getString(R.string.change_path) + " -\n"
								+ path,
						getResources().getString(R.string.restore) };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(
						R.string.pref_backupsd_title));
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							new FileSelector(SettingScreenActivity.this,
									FileOperation.SAVE, mSaveFileListener,
									Configuration.mFileFilter).show();
						} else {
							String fileData = DropboxShared.get()
									.readFileOnSD("BackupDND",
											SettingScreenActivity.this);

							// An empty file read restores nothing and shows no toast.
							if (!fileData.isEmpty()) {
								// A Backup built on the default preference set and its key list
								// overwrites preferences from the file text.
								Backup bkDefault = new Backup(
										"kDefaultPreferenceName",
										Backup.getKeysToCheckForPrefName("kDefaultPreferenceName"), SettingScreenActivity.this);

								bkDefault.writeFileFromDropboxToPrefrences(fileData);
								Toast.makeText(
										SettingScreenActivity.this,
										getResources().getString(
												R.string.restore_done),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				
				
				builder.create().show();
			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.pref_backup_title))) {
				startActivity(new Intent(SettingScreenActivity.this,BackupRestoreDropboxActivity.class));
			}
			else if (row
					.title
					.equalsIgnoreCase(getResources().getString(
							R.string.pref_backupsd_title))) {
				// The backup dialog opens here only when the permission is already held. Otherwise
				// it opens from onRequestPermissionsResult after a grant.
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		            ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE
		            }, PERMISSIONS_REQUEST_STORAGE);
		        }
				else{
					backUpPrefernceClick();
				}
			}
			else if (row
					.title
					.equalsIgnoreCase(getResources().getString(
							R.string.edit_shortcut))) {
				// Screen id 1 is passed as the extra_screen_id extra.
				Intent sc = new Intent(SettingScreenActivity.this,LookAndFeelActivity.class);
				sc.putExtra("extra_screen_id",1);
				startActivity(sc);
			}
			else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.default_car_dock_app))) {
				// Opens the dialog whose button shows the system details of the current default
				// dock app.
				additionalSettingClick();


			} else if (row.title.equalsIgnoreCase(getResources().getString(
					R.string.dock_setting_title))) {
				// Opens the system dock settings screen, or shows a toast when it cannot start.
				initDockSettings();


			}
				
				
		}
	}

	/**
	 * Builds a multi-choice list with row 0 for Don't Launch and rows 1 to n for the devices that
	 * Bluetooth.getBluetoothDevices returns. Rows are preselected from bt_device_info, and the
	 * choice is written back on OK. deviceAdress keeps an empty placeholder at index 0, so each
	 * row index is also its address index.
	 */
	private void bluetoothDialog(final SharedPreferences prefs) {
		final SharedPreferences.Editor edit = prefs.edit();
		ArrayList<Integer> seletedItems = new ArrayList<>();
		List<CharSequence> charSequences = new ArrayList<>();
		boolean[] isSelectedItemsArray;
		// With Bluetooth off, only a toast is shown and nothing is stored.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			ArrayList<BluetoothDevice> list = Bluetooth.getBluetoothDevices();
			if (list != null) {
				int arrayCount = list.size() + 1;
				isSelectedItemsArray = new boolean[arrayCount];
				final ArrayList<String> deviceAdress = new ArrayList<>();
				charSequences.add(getResources().getString(R.string.dont_launch));
				deviceAdress.add("");
				// The stored value is either Don't Launch or addresses that are each followed by a
				// comma, such as A,B,. split turns that into [A, B], because it drops trailing
				// empty strings.
				String[] bt_device = prefs.getString("bt_device_info", "Don't Launch").split(",");
				for (int i = 0; i < list.size(); i++) {
					BluetoothDevice device = list.get(i);
					// The alias from getDeviceAliasName comes first, and the device name is used
					// when that returns null.
					String deviceName = getDeviceAliasName(device);
					if (deviceName == null) {
						deviceName = device.getName();
					}
					charSequences.add(deviceName);
					deviceAdress.add(device.getAddress());
					// Preselection compares every stored entry against this device. Any "Don't
					// Launch" entry checks row 0 (selected once), and a matching address checks row i + 1.
					for (int j = 0; j < bt_device.length; j++) {
						if (bt_device[j].equalsIgnoreCase("Don't Launch")) {
							// The guard adds 0 only once, even though this check runs again for
							// every listed device. If the device list is empty, this loop never
							// runs and no row is preselected.
							if (!isSelectedItemsArray[0]) seletedItems.add(0);
							isSelectedItemsArray[0] = true;
						} else {
							if (bt_device[j].equalsIgnoreCase(device.getAddress())) {
								isSelectedItemsArray[i + 1] = true;
								seletedItems.add(i + 1);
							}
						}
					}

				}
				final CharSequence[] items = charSequences.toArray(new CharSequence[charSequences.size()]);
				AlertDialog.Builder builder_bluetooth = new AlertDialog.Builder(this);
				builder_bluetooth.setTitle(getResources().getString(
						R.string.bt_devices));
				// A final alias of the checked-state array, so the listener can clear rows in it.
				final boolean[] finalIsSelectedItemsArray = isSelectedItemsArray;
				builder_bluetooth.setMultiChoiceItems(items,
						isSelectedItemsArray, new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int indexSelected, boolean isChecked) {
								if (isChecked) {
									// Checking Don't Launch clears every device row, both in the
									// array and on screen. It then asks for confirmation through
									// alertDialogForBluetooth, passing the current selection and
									// the addresses.
									if (isChecked && indexSelected == 0) {
										for (int i = 0; i < items.length; i++) {
											if (i != 0) {
												finalIsSelectedItemsArray[i] = false;
												((AlertDialog) dialog).getListView().setItemChecked(i, false);
											}

										}
										alertDialogForBluetooth(true, alertDialog,seletedItems,deviceAdress);
									} else {
										// Checking a device unchecks "Don't Launch", so the two
										// kinds of choice are not both shown or stored.
										finalIsSelectedItemsArray[0] = false;
										((AlertDialog) dialog).getListView().setItemChecked(0, false);
										// The Integer cast makes remove drop the value 0, not the
										// element at index 0.
										seletedItems.remove((Integer) 0);
										seletedItems.add(indexSelected);
									}
								} else {
									// Unchecking a row removes its index by value. The cast again
									// selects remove(Object) over remove(int).
									if((seletedItems.contains(indexSelected))){
										seletedItems.remove((Integer)indexSelected);
									}
									}
							}
						});
				builder_bluetooth.setPositiveButton(
						getResources().getString(R.string.shortcut_ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								StringBuilder deviceAddressString = new StringBuilder();
								// Pressing OK with nothing selected stores an empty string. That
								// is a different value from "Don't Launch", which the
								// confirmation dialog writes and which stays while row 0 is
								// still checked.
								if (seletedItems.size() == 0) {
									edit.putString("bt_device_info", "");
									edit.commit();
								} else if (seletedItems.contains(0)) {
									edit.putString("bt_device_info", "Don't Launch");
									edit.commit();
								} else {

									// Each selected row index maps to its address. The preference
									// is rewritten on every pass, so the last commit holds the
									// whole list. Example: checking rows 2 then 1 stores the
									// address of row 2, a comma, the address of row 1 and a
									// trailing comma.
									for (int i = 0; i < seletedItems.size(); i++) {
										deviceAddressString.append(deviceAdress.get(Integer.parseInt(seletedItems.get(i).toString())));
										deviceAddressString.append(",");
										edit.putString("bt_device_info",deviceAddressString.toString());
										edit.commit();
										listAdapter.notifyDataSetChanged();

									}
								}
							}
						});

				alertDialog = builder_bluetooth.create();
				// The dialog is skipped when the activity is finishing, because this runs from a
				// delayed callback that can arrive after the user has left.
				if (alertDialog != null && !isFinishing()) {
					alertDialog.show();
				}

			} else {
				// A null device list shows a not-found toast and stores an empty string.
				Toast.makeText(
						this,
						getResources().getString(
								R.string.bt_devices_not_found), Toast.LENGTH_LONG).show();
				
				edit.putString("bt_device_info","");
				edit.commit();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.bt_turn_on), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks up getAliasName on the runtime class by reflection. Any failure, such as a missing
	 * method or a result that is not a String, returns null, and the caller then falls back to
	 * getName.
	 */
	private static String getDeviceAliasName(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("getAliasName");
			if (m != null)
				return (String) m.invoke(device);
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Confirms a Don't Launch choice. Continue stores Don't Launch and closes the device list.
	 * Cancel stores the addresses for the indices in selectedItems, or an empty string when it is
	 * empty. It then closes the list and rebuilds it with bluetoothDialog, so the checks are
	 * redrawn from what was just stored, without a new scan.
	 */
	private void alertDialogForBluetooth(boolean isDontLaunch, final AlertDialog alertDialogBt, final ArrayList selectedItems, final ArrayList<String> deviceAddress) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.bluetooth_dont_launch_title));
		builder.setMessage(getResources().getString(
				R.string.bluetooth_dont_launch_message));
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor edit = prefs.edit();
		builder.setPositiveButton(
				getResources().getString(R.string.continue_dont_launch),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						edit.putString("bt_device_info","Don't Launch");
						edit.commit();
						alertDialogBt.dismiss();
						
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel_dont_launch),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder deviceAddressString = new StringBuilder();
						if (selectedItems.size() == 0) {
							edit.putString("bt_device_info", "");
							edit.commit();
						} else {

							for (int i = 0; i < selectedItems.size(); i++) {
								// Index 0, if present, maps to the empty placeholder address.
								deviceAddressString.append(deviceAddress.get(Integer.parseInt(selectedItems.get(i).toString())));
								deviceAddressString.append(",");
								edit.putString("bt_device_info",deviceAddressString.toString());
								edit.commit();
								listAdapter.notifyDataSetChanged();

							}
						}
						alertDialogBt.dismiss();
						bluetoothDialog(prefs);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Single-choice dialog shared by the auto_answer, wi_fi, lock_orientation, brightness and
	 * screen_saver keys. The key picks which preference is written and the tapped index picks its
	 * value. The write, the analytics event, the dialog dismissal and the list refresh all happen
	 * in that one click.
	 */
	private void createAlertDialog(final String key, final CharSequence[] items,
			String title, int checkedItem) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor edit = prefs.edit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only index 2 answers (delay-5); any other choice turns auto answer off.
						if (key.equalsIgnoreCase("auto_answer")) {
							edit.putString("auto_answer", "disabled");
							flurryLogEvent = getResources().getString(R.string.auto_answer_click);
						}
						// Each case writes only for the keys that have a row at that index. For
						// auto_answer, indices 0 and 1 write nothing beyond the reset above.
						switch (which) {
						case 0:
							if (key.equalsIgnoreCase("wi_fi")) {
								edit.putString("wi-fi", "no_action");
								flurryLogEvent = getResources().getString(
										R.string.turn_wifi_no_action_click);
							} else if (key.equalsIgnoreCase("lock_orientation")) {
								edit.putString(LOCK_ORIENTATION,
										LOCK_ORIENTATION_NO_ACTION);
								flurryLogEvent = getResources().getString(
										R.string.lock_orientation_no_action_click);
							} else if (key.equalsIgnoreCase("brightness")) {
								edit.putString("brightness", "disabled");
								flurryLogEvent = getResources().getString(
										R.string.brightness_control_system_click);
							} else if (key.equalsIgnoreCase("screen_saver")) {
								edit.putString("screen_saver", "Never");
								flurryLogEvent = getResources().getString(
										R.string.screen_saver_never_click);
							}
							break;
						case 1:
							if (key.equalsIgnoreCase("wi_fi")) {
								edit.putString("wi-fi", "turn_off_wifi");
								flurryLogEvent = getResources().getString(
										R.string.turn_wifi_temporary_click);
							} else if (key.equalsIgnoreCase("lock_orientation")) {
								edit.putString(LOCK_ORIENTATION,
										LOCK_ORIENTATION_PORTRAIT);
								flurryLogEvent = getResources().getString(
										R.string.lock_orientation_portrait_click);
							} else if (key.equalsIgnoreCase("brightness")) {
								edit.putString("brightness", "auto");
								flurryLogEvent = getResources().getString(
										R.string.brightness_control_auto_click);
							} else if (key.equalsIgnoreCase("screen_saver")) {
								edit.putString("screen_saver", "5 Minutes");
								Log.e("five minute", "set");
								flurryLogEvent = getResources().getString(
										R.string.screen_saver_five_click);
							}
							break;
						case 2:
							if (key.equalsIgnoreCase("auto_answer")) {
								edit.putString("auto_answer", "delay-5");
							} else if (key.equalsIgnoreCase("wi_fi")) {
								edit.putString("wi-fi", "disable_wi_fi");
								flurryLogEvent = getResources().getString(
										R.string.turn_wifi_permanently_click);

							} else if (key.equalsIgnoreCase("lock_orientation")) {
								edit.putString(LOCK_ORIENTATION,LOCK_ORIENTATION_REVERSE_PORTRAIT);
								flurryLogEvent = getResources().getString(
										R.string.lock_orientation_reverse_portrait_click);
							} else if (key.equalsIgnoreCase("brightness")) {
								edit.putString("brightness",PreferencesStorage.BRIGHTNESS_DAY);
								flurryLogEvent = getResources().getString(
										R.string.brightness_control_day_click);
							} else if (key.equalsIgnoreCase("screen_saver")) {
								edit.putString("screen_saver","10 Minutes");
								flurryLogEvent = getResources().getString(
										R.string.screen_saver_ten_click);
							}
							break;
						case 3:
							if (key.equalsIgnoreCase("brightness")) {
								edit.putString("brightness",PreferencesStorage.BRIGHTNESS_NIGHT);
								flurryLogEvent = getResources().getString(
										R.string.brightness_control_night_click);
							} else if (key.equalsIgnoreCase("lock_orientation")) {
								// Landscape is stored at once. On M and later without overlay
								// permission, the user is also sent to grant it. The result then
								// arrives in onActivityResult, which keeps the choice or sets No
								// Action depending on whether permission was granted.
								edit.putString(LOCK_ORIENTATION,
										LOCK_ORIENTATION_LANDSCAPE);
								if (Utils.IS_MARSHMALLOW_OR_GREATER
										&& !Settings
												.canDrawOverlays(SettingScreenActivity.this)) {
									alertDialogForSettings(true);
								}
								flurryLogEvent = getResources().getString(
										R.string.lock_orientation_landscape_click);
								
							} else if (key.equalsIgnoreCase("screen_saver")) {
								edit.putString("screen_saver","30 Minutes");
								flurryLogEvent = getResources().getString(
										R.string.screen_saver_thirty_click);
							}
							break;
						case 4:
							// Reverse Landscape is stored at once and, as with Landscape, may also
							// send the user to grant overlay permission.
							if (key.equalsIgnoreCase("lock_orientation")) {
								edit.putString(LOCK_ORIENTATION,LOCK_ORIENTATION_REVERSE_LANDSCAPE);
								if (Utils.IS_MARSHMALLOW_OR_GREATER
										&& !Settings
												.canDrawOverlays(SettingScreenActivity.this)) {
									alertDialogForSettings(true);
								}
								flurryLogEvent = getResources().getString(
										R.string.lock_orientation_reverse_landscape_click);
							}
							break;
						default:
							break;
						}
						// Logs whichever event the branches above left in the field, before the
						// commit.
						if (prefs.getBoolean("flurry_analytics_enable", true)) {
							FlurryAgent.logEvent(flurryLogEvent);
						}
						// commit writes synchronously, so the value is saved before the list is
						// refreshed.
						edit.commit();
						// Dismisses through the field, which the code below sets to this dialog.
						alertDialog.dismiss();
						listAdapter.notifyDataSetChanged();
					}
				});

		alertDialog = builder.create();
		alertDialog.show();
		
	}

	/**
	 * Volume level dialog. A seek bar from 0 to 100 starts at the stored level, 90 by default.
	 * Only OK stores a value, by parsing the label that the listener keeps in sync, so closing the
	 * dialog any other way stores nothing.
	 */
	@SuppressLint("InflateParams") // LayoutInflater is from getLayoutInflater();
	private void alertDialogWithSeekbar() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.seekbar_dialog, null);
		builder.setTitle(getResources().getString(
				R.string.pref_media_volume_level));
		builder.setPositiveButton(
				getResources().getString(R.string.shortcut_ok_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor edit = prefs.edit();
						// Parses the label rather than the seek bar. The label always holds a
						// plain integer: sliding to 75 sets "75", and 75 is stored.
						edit.putInt("volume-level",
								Integer.parseInt(volume_value.getText()
										.toString()));
						edit.commit();
					}
				});
		final SeekBar seekbar_volume = (SeekBar) v.findViewById(R.id.seekbar);
		volume_value = (TextView) v.findViewById(R.id.progress_txt);
		seekbar_volume.setMax(100);
		seekbar_volume.setProgress(prefs.getInt("volume-level", 90));
		volume_value.setText("" + prefs.getInt("volume-level", 90));
		builder.setView(v);
		seekbar_volume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						volume_value.setText(String.valueOf(progress));
					}
				});
		builder.create();
		builder.show();
	
	}

	/**
	 * Two-item choice. Index 0 clears the autorun app. Index 1 opens the app picker, and
	 * onActivityResult saves its result. The dialog closes either way.
	 */
	private void createAlertDialogAutorunApp(int checkedItem) {
		CharSequence[] items = getResources().getStringArray(
				R.array.autorun_app_titles);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.pref_autorun_app_title));
		builder.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // disabled
							// Null data makes saveAutorunApp store no component and the disabled
							// title.
							saveAutorunApp(null);
							if (prefs.getBoolean("flurry_analytics_enable", true)) {
								FlurryAgent.logEvent(getResources().getString(
										R.string.app_autorun_disable_click));
							}
							
							break;
						case 1: // custom
							if (prefs.getBoolean("flurry_analytics_enable", true)) {
								FlurryAgent.logEvent(getResources().getString(
										R.string.app_autorun_enable_click));
							}
							Intent pickAppIntent = new Intent(SettingScreenActivity.this,AllAppsActivity.class);							
							startActivityForResult(pickAppIntent,REQUEST_PICK_APPLICATION);
							break;
						default:
							break;
						}
						alertDialog.dismiss();

					}
				});
		alertDialog = builder.create();
		alertDialog.show();
		
	}

	/**
	 * Saves the picked component, or null when autorun is disabled, then the label shown for it.
	 */
	private void saveAutorunApp(Intent data) {
		ComponentName component = null;
		if(data != null){
			component = data.getComponent();
		}
		PreferencesStorage.saveAutorunApp(component,this);
		updateAutorunAppPref(data);
		
	}
	
	/**
	 * With no data, the disabled string is saved as the title. Otherwise the picker's intent is
	 * resolved: its activity label is used when it resolves, and the component's package name when
	 * it does not. The list is refreshed in every case.
	 */
	private void updateAutorunAppPref(Intent data){
		if (data == null) {
		title = getString(R.string.pref_autorun_app_disabled);
		PreferencesStorage.saveString("app_title_autorun", title,this);
		} else {
			PackageManager pm = getPackageManager();
		    ResolveInfo resolveInfo = pm.resolveActivity(data,0);
		    if (resolveInfo != null) {
		    	title = (String)resolveInfo.activityInfo.loadLabel(pm);
		    	PreferencesStorage.saveString("app_title_autorun", title,this);
		    }else{
		    	title = data.getComponent().getPackageName();
		    	PreferencesStorage.saveString("app_title_autorun", title,this);
		    }
		    
		}
		listAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled. Any other result leaves preferences as they were, so
		// a landscape choice made before the overlay screen opened stays stored.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_PICK_APPLICATION){
				saveAutorunApp(data);
		}
		}
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_FOR_LANDSCAPE){
		
			
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = prefs.edit();
				// The overlay permission decides the outcome. Granted keeps the stored
				// orientation, and refused resets it to No Action.
				if ( Settings.canDrawOverlays(this)) {
					// Landscape or Reverse Landscape, as chosen in the dialog.
					edit.putString(LOCK_ORIENTATION,
							prefs.getString(LOCK_ORIENTATION, LOCK_ORIENTATION_LANDSCAPE));
				} else {
					edit.putString(LOCK_ORIENTATION,
							LOCK_ORIENTATION_NO_ACTION);
				}
				edit.commit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Writes every listed key back with its current value, or with the given default when the key
	 * is absent, then commits once. Example: a missing wi-fi becomes no_action, while a stored
	 * turn_off_wifi is rewritten unchanged.
	 */
	public void initializePrefrences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean("incoming_message_on",prefs.getBoolean("incoming_message_on", false));
		prefEdit.putBoolean("incoming_message_off",prefs.getBoolean("incoming_message_off", false));
		prefEdit.putBoolean("incoming_message_on_1",prefs.getBoolean("incoming_message_on_1", false));
		prefEdit.putBoolean("incoming_message_on_2",prefs.getBoolean("incoming_message_on_2", false));
		prefEdit.putBoolean("SMS",prefs.getBoolean("SMS", true));
		prefEdit.putBoolean("MESSAGE",prefs.getBoolean("MESSAGE", true));
		prefEdit.putBoolean("FAV_CONTACT",prefs.getBoolean("FAV_CONTACT", true));
		prefEdit.putBoolean("fs-enabled",prefs.getBoolean("fs-enabled", true));
		prefEdit.putBoolean("fs-small",prefs.getBoolean("fs-small", false));
		prefEdit.putBoolean("fs-transparent",prefs.getBoolean("fs-transparent",false));
		prefEdit.putString("auto_answer",prefs.getString("auto_answer","disabled"));
		prefEdit.putBoolean("bluetooth",prefs.getBoolean("bluetooth", true));
		prefEdit.putBoolean("wifi_hotspot",prefs.getBoolean("wifi_hotspot", false));
		prefEdit.putString("wi-fi",prefs.getString("wi-fi", "no_action"));
		prefEdit.putBoolean("voyager_buttons",prefs.getBoolean("voyager_buttons", false));
		prefEdit.putBoolean("KPH-mode-enabled",prefs.getBoolean("KPH-mode-enabled", true));
		prefEdit.putBoolean("clock_format",prefs.getBoolean("clock_format", false));
		prefEdit.putBoolean("clock_swapping",prefs.getBoolean("clock_swapping", true));
		prefEdit.putBoolean("notifiocation-hide",prefs.getBoolean("notifiocation-hide", false));
		prefEdit.putBoolean("internet_data",prefs.getBoolean("internet_data", false));
		prefEdit.putBoolean("screen-timeout",prefs.getBoolean("screen-timeout", true));
		prefEdit.putBoolean("Tactile-mode-enabled",prefs.getBoolean("Tactile-mode-enabled", true));
		prefEdit.putBoolean("adjust-volume-level",prefs.getBoolean("adjust-volume-level", true));
		prefEdit.putInt("volume-level",prefs.getInt("volume-level", 90));
		prefEdit.putString("music-app",prefs.getString("music-app", "music-app"));
		prefEdit.putString("brightness",prefs.getString("brightness", "disabled"));
		prefEdit.putBoolean(AUTOLAUNCH_APP,prefs.getBoolean(AUTOLAUNCH_APP, true));
		prefEdit.putBoolean("auto_car_mode",prefs.getBoolean("auto_car_mode", true));
		prefEdit.putBoolean("auto_speaker",prefs.getBoolean("auto_speaker",false));
		prefEdit.putBoolean("gps_on",prefs.getBoolean("gps_on", true));
		
		prefEdit.putBoolean("notification_access",prefs.getBoolean("notification_access", true));
		prefEdit.putString("autorun-app-choose",prefs.getString("autorun-app-choose", AUTORUN_APP_DISABLED));
		
		
		prefEdit.putBoolean("brightness_dialog_access",prefs.getBoolean("brightness_dialog_access",true));

		// The default colors are read from resources, so they follow the current resource values.
		prefEdit.putInt("bg-color-1",prefs.getInt("bg-color-1",getResources().getColor(R.color.default_background)));
		prefEdit.putInt("font-color-1",prefs.getInt("font-color-1", getResources()
						.getColor(R.color.default_font_color)));
		prefEdit.putInt("font-size-1", prefs.getInt("font-size-1",36));
		prefEdit.putString("skin-1", prefs.getString("skin-1", "carhome"));
		prefEdit.putString("color_speed_txt", prefs.getString("color_speed_txt", "Blue"));
		prefEdit.putString("icons-scale-1", prefs.getString("icons-scale-1", "5"));
		prefEdit.putString("SMS1", prefs.getString("SMS1", getResources().getString(R.string.msg_on_1_summary)));
		prefEdit.putString("SMS2", prefs.getString("SMS2", getResources().getString(R.string.msg_on_2_summary)));
		
		prefEdit.putString("screen_saver",prefs.getString("screen_saver", "Never"));
		// The default here is Don't Launch, the same string bluetoothDialog uses for row 0.
		prefEdit.putString("bt_device_info",prefs.getString("bt_device_info", "Don't Launch"));
		prefEdit.putBoolean("close_app_bt_dis",prefs.getBoolean("close_app_bt_dis", true));
		
		prefEdit.putBoolean("ok_google",prefs.getBoolean("ok_google", true));
		prefEdit.commit();
		
		
	}

	/**
	 * Progress callback from the Dropbox work. True shows a please-wait dialog on the shared
	 * field, and false dismisses it.
	 */
	@Override
	public void onProgress(boolean start) {
		if (start) {
			if (progressDialog != null) {
				progressDialog.setMessage(getResources().getString(
						R.string.please_wait));
				progressDialog.show();
			}
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onFileSystemReady() {

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission result is forwarded to the list adapter before this screen handles its
		// own request code.
		listAdapter.onRequestPermission(requestCode,
				permissions, grantResults);
		switch (requestCode) {
		case PERMISSIONS_REQUEST_STORAGE:
			// An empty result array counts as refused, and only a log line is written.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				backUpPrefernceClick();
				
			} else {
				Log.i("Configuration", "Storage permission rejected");
			}
		}

	}

	// To start settings for Lock orientation
	private void alertDialogForSettings(final boolean isLandScape) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.lock_orientaion_settings_title));
		builder.setMessage(getResources().getString(
				R.string.lock_orientaion_settings_desc));
		builder.setPositiveButton(
				getResources().getString(R.string.settings),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The landscape path opens the overlay permission screen for a result, and
						// only if the permission is still missing. The result returns to
						// onActivityResult with REQUEST_FOR_LANDSCAPE. The other path opens the
						// write-settings screen without a result, so the user taps the row again
						// afterwards.
						if (isLandScape) {
							if (!Settings.canDrawOverlays(SettingScreenActivity.this)) {
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent,REQUEST_FOR_LANDSCAPE);
							}
						} else {
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:com.selvira.carhome"));
							startActivity(intent);

						}
					}
				});
		// Cancel does nothing. For landscape, the choice stored before this dialog stays.
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	// Shows the dialog to choose the lock orientation
	private void createDialogLockOrientation(SharedPreferences prefs) {
		// Maps the stored orientation to the dialog order: No Action 0, Portrait 1, Reverse
		// Portrait 2, Landscape 3, Reverse Landscape 4. Any other value gives 0. createAlertDialog
		// writes values back in this same order.
		int value = 0;

		CharSequence[] item = getResources().getStringArray(
				R.array.lock_orientation_titles);
		String lock_option = prefs.getString(LOCK_ORIENTATION,
				LOCK_ORIENTATION_NO_ACTION);
		if (lock_option.equalsIgnoreCase(LOCK_ORIENTATION_PORTRAIT)) {
			value = 1;
		} else if (lock_option
				.equalsIgnoreCase(LOCK_ORIENTATION_REVERSE_PORTRAIT)) {
			value = 2;
		} else if (lock_option.equalsIgnoreCase(LOCK_ORIENTATION_LANDSCAPE)) {
			value = 3;
		} else if (lock_option
				.equalsIgnoreCase(LOCK_ORIENTATION_REVERSE_LANDSCAPE)) {
			value = 4;
		}

		createAlertDialog(LOCK_ORIENTATION, item,
				getResources().getString(R.string.lock_orientation), value);
	}

	/**
	 * Three-item SD dialog. Item 0 changes the folder through FileSelector, item 1 writes the
	 * default preferences to BackupDND, and item 2 reads BackupDND back into preferences.
	 */
	private void backUpPrefernceClick() {
		String path = PreferencesStorage.getDefaultBackupPath(this);
		CharSequence[] items = {
				getResources().getString(R.string.change_path) + " -\n" + path,
				getResources().getString(R.string.backup),
				getResources().getString(R.string.restore) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources()
				.getString(R.string.pref_backupsd_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(SettingScreenActivity.this);
				if (which == 0) {
					new FileSelector(SettingScreenActivity.this,
							FileOperation.SAVE, mSaveFileListener, Configuration.mFileFilter)
							.show();
				} else if (which == 1) {
					if (prefs.getBoolean("flurry_analytics_enable", true)) {
						FlurryAgent.logEvent(getResources().getString(
								R.string.backup_sdcard_click));
					}
					// The backup text comes from readPreferancesFromDefaultFile, on a Backup built
					// with the default preference set's key list.
					Backup bkDefault = new Backup(
							"kDefaultPreferenceName",
							Backup.getKeysToCheckForPrefName("kDefaultPreferenceName"),
							SettingScreenActivity.this);
					DropboxShared
							.get()
							.createAndWriteFileonSD("BackupDND",
									bkDefault
											.readPreferancesFromDefaultFile(),
									SettingScreenActivity.this);

				} else {
					if (prefs.getBoolean("flurry_analytics_enable", true)) {
						FlurryAgent.logEvent(getResources().getString(
								R.string.restore_sdcard_click));
					}
					String fileData = DropboxShared.get().readFileOnSD(
							"BackupDND", SettingScreenActivity.this);

					// As in the restore-only dialog, an empty file changes nothing and shows no
					// toast.
					if (!fileData.isEmpty()) {
						Backup bkDefault = new Backup(
								"kDefaultPreferenceName",
								Backup.getKeysToCheckForPrefName("kDefaultPreferenceName"),
								SettingScreenActivity.this);

						bkDefault.writeFileFromDropboxToPrefrences(fileData);
						Toast.makeText(
								SettingScreenActivity.this,
								getResources().getString(R.string.restore_done),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Resolves the default handler for the current state, testing car dock first, then desk dock,
	 * then car UI mode, and stores it in info, infoDesk or infoCar. When none of the three
	 * applies, no field changes. It also logs an analytics event when analytics are enabled.
	 */
	private void initDefaultApp() {
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("flurry_analytics_enable", true)) {
			FlurryAgent.logEvent(getResources().getString(R.string.remove_default_dock_app));
		}
		UiModeManager ui = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            if (isCarDocked(this)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_CAR_DOCK);
                PackageManager pm = getPackageManager();
                // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default
                // category.
                info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null && info.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                }
            }
            else if (isDeskDocked(this)) {
                Intent intentDesk = new Intent(Intent.ACTION_MAIN);
                intentDesk.addCategory(Intent.CATEGORY_DESK_DOCK);
                PackageManager packageManager = getPackageManager();
                infoDesk = packageManager.resolveActivity(intentDesk, PackageManager.MATCH_DEFAULT_ONLY);
                if (infoDesk != null && infoDesk.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                }
            }
            // system is running in car mode
            else if (ui.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_CAR) {
                Intent intentCar = new Intent(Intent.ACTION_MAIN);
                intentCar.addCategory(Intent.CATEGORY_CAR_DOCK);
                PackageManager pm = getPackageManager();
                infoCar = pm.resolveActivity(intentCar, PackageManager.MATCH_DEFAULT_ONLY);
                if (infoCar != null && infoCar.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                }
            }
	}	

	/**
	 * Shows a dialog whose button opens the system app details screen for the app that currently
	 * handles the dock or car mode.
	 */
	private void additionalSettingClick() {
		UiModeManager ui = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater l = this.getLayoutInflater();
        View view = l.inflate(R.layout.default_car_dock_app, null);
        Button btn = (Button) view.findViewById(R.id.button1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks follow the same order as initDefaultApp, so each branch reads the
                // field that method fills now, for the dock state of this moment. When no dock or
                // car mode applies, or no default handler resolved, the details screen for the
                // "android" package opens.
                initDefaultApp();
                if (isCarDocked(SettingScreenActivity.this) && info != null) {
                    Utils.startActivitySafely(IntentUtils.createApplicationDetailsIntent(info.activityInfo.applicationInfo.packageName), SettingScreenActivity.this);
                }
                else if (isDeskDocked(SettingScreenActivity.this) && infoDesk != null) {
                    Utils.startActivitySafely(IntentUtils.createApplicationDetailsIntent(infoDesk.activityInfo.applicationInfo.packageName), SettingScreenActivity.this);
                }
                // system is running in car mode
                else if (ui.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_CAR && infoCar != null) {
                    Utils.startActivitySafely(IntentUtils.createApplicationDetailsIntent(infoCar.activityInfo.applicationInfo.packageName), SettingScreenActivity.this);
                } else {
                    Utils.startActivitySafely(IntentUtils.createApplicationDetailsIntent("android"), SettingScreenActivity.this);
                }
            }
        });
        builder.setTitle(R.string.default_car_dock_app).setCancelable(true)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
	} 
	
	/**
	 * Reads the sticky ACTION_DOCK_EVENT intent. registerReceiver with a null receiver returns
	 * that intent without registering anything. A missing intent or extra counts as not car
	 * docked.
	 */
	private static boolean isCarDocked(Context context) {
        boolean isDocked = false;
        int dockState = Intent.EXTRA_DOCK_STATE_UNDOCKED;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        Intent dockStatus = context.registerReceiver(null, ifilter);
        if (dockStatus != null) {
            try {
                dockState = dockStatus.getIntExtra(
                        Intent.EXTRA_DOCK_STATE, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isDocked = dockState == Intent.EXTRA_DOCK_STATE_CAR;
        }
        return isDocked;
    }
	
	  /**
	   * Desk, low-end desk and high-end desk states all count as desk docked. With no sticky
	   * intent, the call on null throws inside the try and is swallowed, and the result is false.
	   */
	  private static boolean isDeskDocked(Context context) {
	        boolean isDocked = false;
	
	        IntentFilter ifilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
	        Intent intent = context.registerReceiver(null, ifilter);
	        try {
	            int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
	            switch (dockState) {
	                case Intent.EXTRA_DOCK_STATE_DESK:
	                case Intent.EXTRA_DOCK_STATE_LE_DESK:
	                case Intent.EXTRA_DOCK_STATE_HE_DESK:
	                    isDocked = true;
	                    break;
	                default:
	                    isDocked = false;
	            }
	        } catch (Exception e) {}
	
	        return isDocked;
	    }

	  /**
	   * Opens the system dock settings through an explicit component. If the activity cannot be
	   * started, the exception is caught and a not-available toast is shown.
	   */
	  private void initDockSettings() {
		  try {
	            Intent dockSettingsIntent = new Intent(Intent.ACTION_MAIN);
	            dockSettingsIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DockSettings"));
	            dockSettingsIntent.addCategory("com.android.settings.SHORTCUT");
	            dockSettingsIntent.addCategory("android.intent.category.CAR_MODE");
	            dockSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            dockSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            startActivity(dockSettingsIntent);
		  }catch(Exception e){
			  Toast.makeText(this,""+ getResources().getString(R.string.activity_not_available), Toast.LENGTH_LONG).show();
		  }
		
	}
}
