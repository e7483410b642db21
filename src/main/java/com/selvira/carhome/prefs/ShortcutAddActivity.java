/*
 * Fills one cell of one screen with a shortcut. It opens an ActivityPicker that offers
 * Applications and, unless DirectDial reports it available, Direct dial. The choice then leads to
 * the all-apps list, the contact picker, or the picked app's own shortcut creation. Each result
 * returns through onActivityResult by request code and ends in completeAddShortcut or
 * DirectDial.addDirectDialShortcut, which stores the shortcut. The target screen and cell live in
 * static fields that come from the intent extras or from the saved state after recreation.
 */
package com.selvira.carhome.prefs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.selvira.carhome.R;
import com.selvira.carhome.model.LauncherShortcutsModel;
import com.selvira.carhome.model.ShortcutsModel;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

import java.util.ArrayList;

public class ShortcutAddActivity extends FragmentActivity {

    private static final int REQUEST_PICK_SHORTCUT = 2;
    private static final int REQUEST_PICK_APPLICATION = 3;
    /**
     * When true, the Direct dial entry and its icon are left out of the picker.
     */
    boolean isDirectDialInstall = false;
    private static final int REQUEST_CREATE_SHORTCUT = 4;
    private static final int REQUEST_CREATE_DIRECT_DIAL_SHORTCUT = 5;

    protected static final int DIALOG_WAIT = 1;
    /**
     * Static so that the static completeAddShortcut can read it; -1 means no target cell, and
     * onCreate resets it before reading the extras.
     */
    private static int mCurrentCellId = -1;
    private static int mScreenId;
    /**
     * Holds the contact pick result until the contacts permission answer arrives in a separate
     * callback.
     */
    Intent data;
    private ShortcutsModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Reset first so that static values left by an earlier instance are never reused.
        mScreenId = -1;
        mCurrentCellId = -1;
        if (intent != null) {
            mScreenId = intent.getIntExtra("extra_screen_id", -1);
            mCurrentCellId = intent.getIntExtra("CarHomeWidgetCellId", -1);
        }
        // The saved state wins over the intent extras.
        if (savedInstanceState != null) {
            mScreenId = savedInstanceState.getInt("screenId", -1);
            mCurrentCellId = savedInstanceState.getInt("currentCellId", -1);
        }

        // If either id is missing, the activity closes without showing anything.
        if (mScreenId == -1 || mCurrentCellId == -1) {
            finish();
        } else {
            mModel = new LauncherShortcutsModel(this, mScreenId);
            mModel.init();
            isDirectDialInstall = DirectDial.isDirectDialAvailable(this);
            // After recreation the picker started before is still open; its result comes here.
            if (savedInstanceState == null) {
                showActivityPicker(mCurrentCellId);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentCellId", mCurrentCellId);
        outState.putInt("screenId", mScreenId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_SHORTCUT:
                    // The activity stays open here to wait for the next result, and the wait
                    // dialog from showActivityPicker is dismissed.
                    pickShortcut(data);
                    dismissWaitDialog();
                    break;
                case REQUEST_CREATE_SHORTCUT:
                    completeAddShortcut(data, false, this);
                    finish();
                    break;
                case REQUEST_CREATE_DIRECT_DIAL_SHORTCUT:
                    this.data = data;
                    if (ActivityCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // we do not have permission to REQUEST_READ_CONTACTS
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_CONTACT);
                    } else {
                        // With the permission already granted, the shortcut is added at once from
                        // the picked contact.
                        DirectDial.addDirectDialShortcut(data, this);
                    }
                    break;
                case REQUEST_PICK_APPLICATION:
                    completeAddShortcut(data, true, this);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            // Any result other than OK, such as a cancel, closes the wait dialog and the activity.
            dismissWaitDialog();
            finish();
        }
    }

    public ShortcutsModel getModel() {
        return mModel;
    }

    public void setModel(LauncherShortcutsModel model) {
        mModel = model;
    }

    /**
     * Handles the shortcut chosen in the activity picker.
     */
    public void pickShortcut(Intent shortcutIntent) {
        String title = ShortcutAddActivity.this.getString(R.string.applications);
        String directDialTitle = ShortcutAddActivity.this.getString(R.string.direct_dial);
        String shortcutTitle = shortcutIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // Re-read from the returned intent, and -1 if the extra is absent.
        mCurrentCellId = shortcutIntent.getIntExtra("CarHomeWidgetCellId", -1);
        // The picked name is compared with the two entry titles. Applications opens
        // AllAppsActivity, Direct dial opens the contacts list, and any other choice is launched
        // as returned, for that app to build its shortcut.
        if (title != null && title.equals(shortcutTitle)) {
            Intent applicationsIntent = new Intent(ShortcutAddActivity.this, AllAppsActivity.class);
            this.startActivityForResultSafely(applicationsIntent, REQUEST_PICK_APPLICATION);
        } else if (directDialTitle != null && directDialTitle.equals(shortcutTitle)) {
            try {
                Intent contactIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactIntent, REQUEST_CREATE_DIRECT_DIAL_SHORTCUT);
            } catch (Exception ex) {
                // When the contact picker cannot start, the stack trace is printed and the
                // activity stays open.
                ex.printStackTrace();
            }
        } else {
            this.startActivityForResultSafely(shortcutIntent, REQUEST_CREATE_SHORTCUT);
        }
    }

    public static void completeAddShortcut(Intent data, boolean isApplicationShortcut, ShortcutAddActivity activity) {
        if (isApplicationShortcut && data != null) {
            // Application shortcuts also get a preference that joins screen, cell, flag, package
            // and class with "~". For example, cell 2 on screen 0 gives key "positionId-2-0" and
            // value "0~2~true~<package>~<class>"; the returned intent must carry a component.
            PreferencesStorage.SaveShortcutPrefernce("positionId-" + mCurrentCellId + "-" + mScreenId,
                    mScreenId + "~" + mCurrentCellId + "~" + isApplicationShortcut + "~" + data.getComponent().getPackageName() + "~" + data.getComponent().getClassName(), activity);
        }
        if (mCurrentCellId != -1 && data != null) {
            activity.getModel().saveShortcutIntent(mCurrentCellId, data, isApplicationShortcut, mScreenId);
            // Cleared after saving, so a later result cannot write into the same cell again.
            mCurrentCellId = -1;
        }

    }

    public static void completeContactShortcut(Intent data, boolean isApplicationShortcut, int mCellid, Context context) {
        // Always stores on screen 3, the page on which MainActivity offers the favourite contacts.
        LauncherShortcutsModel mModel = new LauncherShortcutsModel(context, 3);
        mModel.saveShortcutIntent(mCellid, data, isApplicationShortcut, 3);
    }

    /**
     * Shows the picker of shortcut types for the given cell.
     */
    public void showActivityPicker(int cellID) {

        // Shown before the picker and dismissed when REQUEST_PICK_SHORTCUT comes back.
        showWaitDialog();
        Bundle bundle = new Bundle();
        ArrayList<String> shortcutNames = new ArrayList<String>();
        shortcutNames.add(getString(R.string.applications));
        // Names and icons are added in the same order and under the same condition, so their
        // indices line up.
        if (!isDirectDialInstall)
            shortcutNames.add(getString(R.string.direct_dial));
        bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);
        ArrayList<Intent.ShortcutIconResource> shortcutIcons = new ArrayList<Intent.ShortcutIconResource>();
        shortcutIcons.add(Intent.ShortcutIconResource.fromContext(
                ShortcutAddActivity.this,
                R.drawable.ic_launcher_application));
        if (!isDirectDialInstall)
            shortcutIcons.add(Intent.ShortcutIconResource.fromContext(
                    ShortcutAddActivity.this,
                    R.drawable.contact_icon_circle));
        bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);
        // The cell id goes into this ACTION_CREATE_SHORTCUT intent, which the picker receives as
        // EXTRA_INTENT.
        Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        mainIntent.putExtra("CarHomeWidgetCellId", cellID);
        Intent pickIntent = new Intent(ShortcutAddActivity.this, ActivityPicker.class);
        pickIntent.putExtras(bundle);
        pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
        pickIntent.putExtra(Intent.EXTRA_TITLE,
                getString(R.string.select_shortcut_title));
        startActivityForResult(pickIntent, REQUEST_PICK_SHORTCUT);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        ProgressDialog dialog = null;
        // Any id other than DIALOG_WAIT gets null.
        if (id == DIALOG_WAIT) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(true);
            String pleaseWait = getResources().getString(R.string.please_wait);
            dialog.setMessage(pleaseWait);
        }
        return dialog;
    }

    public void showWaitDialog() {
        showDialog(DIALOG_WAIT);
    }

    public void dismissWaitDialog() {
        try {
            // dismissDialog throws IllegalArgumentException for a dialog that was never shown in
            // this instance; that case is only logged.
            dismissDialog(DIALOG_WAIT);
        } catch (IllegalArgumentException e) {
            Utils.logd(e.getMessage());
        }
    }

    private void startActivityForResultSafely(Intent intent, int requestCode) {
        // Both failures show a toast and leave the activity open; a SecurityException is also
        // logged with the intent.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
            Log.e("CarHomeWidget", "Widget does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_CONTACT:
                // An empty result array means the request was interrupted. When the permission is
                // denied this is logged and the activity finishes without a shortcut.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DirectDial.addDirectDialShortcut(data, this);
                } else {
                    Log.i("ShortcutAddActivity", "Contact Read permission rejected");
                    finish();
                }
        }
    }

    private static final int PERMISSIONS_REQUEST_CONTACT = 52;
}
