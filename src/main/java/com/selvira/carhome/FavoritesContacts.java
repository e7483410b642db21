/*
 * Offers to fill contact shortcut cells, but only while a stored first-time flag is set, and then
 * runs a chain of contact pickers. createPickDialog's button starts the first pick. The host
 * activity must forward its results to onActivityResult, which saves each picked contact into the
 * next cell and starts another pick until six cells are filled.
 */
package com.selvira.carhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selvira.carhome.prefs.ShortcutAddActivity;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

public class FavoritesContacts {

    private Activity mActivity;
	
    private boolean mShowDialog;
	private boolean mInitialized;

	public static final int CONTACT_START_ACTIVITY = 10;

	private int mCurrentCellId;
	
	public FavoritesContacts(Activity activity) {
        mActivity = activity;
	}

	public void setDialogShown() {
		mShowDialog = false;
	}

	public boolean isShowDialog() {
		init();
		return mShowDialog;
	}
	
	/**
	 * Reads the flag once per instance and clears the stored copy at once, so later instances and
	 * launches see false.
	 */
	private void init() {
	    if(mInitialized == false) {
    	    mShowDialog = PreferencesStorage.getFavoriteContact_FirstTime(mActivity);
    		if (mShowDialog) {
    		    PreferencesStorage.setFavouriteContact_FirstTime(false, mActivity);
    		}
    		mInitialized = true;
	    }
	}
	
	public AlertDialog createPickDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.contact_shortcut);

		builder.setPositiveButton(R.string.contact_shortcut_set, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				try {
					startContactPickActivity();
				}
				catch (ActivityNotFoundException ex) {
					Utils.logex(ex);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		return builder.create();
	}

	private void startContactPickActivity() {
		// Targets a fixed contacts activity; when the pick starts from the dialog, a missing
		// target's ActivityNotFoundException is logged.
		Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT");
		intent.setClassName("com.android.contacts", "alias.DialShortcut");
		mActivity.startActivityForResult(intent, CONTACT_START_ACTIVITY);

	}
	
	/**
	 * requestCode isn't checked here. Cells count from 0, so the toast shows 1 for the first.
	 * After cell 5 the counter reaches 6 and the chain stops. A cancelled or empty result also
	 * stops it, leaving the counter unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
        	ShortcutAddActivity.completeContactShortcut(data, false, mCurrentCellId, mActivity);
        	
			Toast.makeText(mActivity, (mCurrentCellId + 1) + " contact selected as a shortcut", Toast.LENGTH_LONG).show();

			mCurrentCellId++;
			if(mCurrentCellId < 6) {
				startContactPickActivity();
        	}
        }
	}

}
