/*
 * Runs a settings screen for automatic SMS replies to incoming messages. A master checkbox gates
 * three reply options. Turning it on goes through a cost dialog and, if needed, a SEND_SMS
 * permission request whose answer arrives in onRequestPermissionsResult. Two text dialogs edit the
 * reply texts, which are stored through PreferencesStorage under "SMS1" and "SMS2" and shown as
 * checkbox summaries. sendAutoReply reads the same checkbox keys and stored texts and sends at
 * most one reply per number held in the SMSModel list.
 */
package com.selvira.carhome.prefs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.selvira.carhome.R;
import com.selvira.carhome.model.SMSModel;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;

public class ConfigurationItCanWait extends ConfigurationActivity {

    /**
     * Keys of the checkboxes in R.xml.preferences_itcanwait; sendAutoReply reads the same keys
     * from the default SharedPreferences, so the screen and the sender agree only while these
     * strings match the XML.
     */
    private final static String TURN_OFF_MSG = "incoming_message_on";
    private final static String SEND_MSG_OFF = "incoming_message_off";
    private final static String SEND_MSG_ON_1 = "incoming_message_on_1";
    private final static String SEND_MSG_ON_2 = "incoming_message_on_2";

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the SEND_SMS
     * request.
     */
    private final static int PERMISSIONS_REQUEST_SMS = 54;

    private CheckBoxPreference checkboxPrefs, checkboxMsgoff, checkboxMsgon_1, checkboxMsgon_2;

    private SharedPreferences prefs;

    /**
     * Static counter raised on every sendAutoReply call, including calls for numbers that were
     * already answered.
     */
    public static int messageCount = 0;

    @Override
    protected int getXmlResource() {
        return R.xml.preferences_itcanwait;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // Each key must be declared in the XML as a CheckBoxPreference, or the cast or the
        // listener call fails here.
        checkboxPrefs = (CheckBoxPreference) findPreference(TURN_OFF_MSG);
        checkboxPrefs.setOnPreferenceClickListener(chkboxListener);

        checkboxMsgoff = (CheckBoxPreference) findPreference(SEND_MSG_OFF);
        checkboxMsgoff.setOnPreferenceClickListener(chkboxListener);

        checkboxMsgon_1 = (CheckBoxPreference) findPreference(SEND_MSG_ON_1);
        checkboxMsgon_1.setOnPreferenceClickListener(chkboxListener);

        checkboxMsgon_2 = (CheckBoxPreference) findPreference(SEND_MSG_ON_2);
        checkboxMsgon_2.setOnPreferenceClickListener(chkboxListener);

        // Must be assigned before setCheckboxEnabled or setCheckboxDisabled runs below, because
        // both read the analytics flag from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Runs after the checkbox fields are set, because it reads and writes their summaries.
        loadMessageFirstTime();

        // Restores whether the three options can be used from the saved state of the master
        // checkbox; either branch also logs an analytics event.
        if (checkboxPrefs.isChecked()) {
            setCheckboxEnabled();
        } else {
            setCheckboxDisabled();
        }
    }

    /**
     * The analytics flag defaults to true, so events are logged unless the key is present and
     * false.
     */
    public void setCheckboxEnabled() {
        if (prefs.getBoolean("flurry_analytics_enable", true)) {
            FlurryAgent.logEvent(getResources().getString(R.string.turn_on_incoming_msg_click));
        }
        getPreferenceScreen().findPreference(SEND_MSG_OFF).setEnabled(true);
        getPreferenceScreen().findPreference(SEND_MSG_ON_1).setEnabled(true);
        getPreferenceScreen().findPreference(SEND_MSG_ON_2).setEnabled(true);
    }

    public void setCheckboxDisabled() {
        if (prefs.getBoolean("flurry_analytics_enable", true)) {
            FlurryAgent.logEvent(getResources().getString(R.string.turn_off_incoming_msg_click));
        }
        getPreferenceScreen().findPreference(SEND_MSG_OFF).setEnabled(false);
        getPreferenceScreen().findPreference(SEND_MSG_ON_1).setEnabled(false);
        getPreferenceScreen().findPreference(SEND_MSG_ON_2).setEnabled(false);
    }

    /**
     * The dialog returns at once, so the master checkbox stays as the click listener left it until
     * a button is pressed. If permission is still missing, enabling is handed over to
     * onRequestPermissionsResult.
     */
    private void SMSCostDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.sms_cost_dialog);
        builder.setPositiveButton(R.string.sms_feature_activate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (android.support.v4.app.ActivityCompat.checkSelfPermission(
                                        ConfigurationItCanWait.this, Manifest.permission.SEND_SMS)
                                != PackageManager.PERMISSION_GRANTED ) {

                            ActivityCompat.requestPermissions(ConfigurationItCanWait.this,
                                    new String[] {Manifest.permission.SEND_SMS},
                                    PERMISSIONS_REQUEST_SMS);
                        } else {

                            setCheckboxEnabled();
                            checkboxPrefs.setChecked(true);
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkboxPrefs.setChecked(false);
                setCheckboxDisabled();
            }
        });

        AlertDialog alert = builder.create();
        // A dialog that was just created is not showing yet, so it is shown each time.
        if (!alert.isShowing()) {
            alert.show();
        }
    }

    /**
     * Edits the reply text of checkboxMsgon_2. The field starts with the current summary and the
     * cursor at its end. Save shows the text, checks the option and stores it under "SMS1", which
     * sendAutoReply reads for that option; Cancel leaves it unchecked.
     */
    private void customMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.change_sms_text);
        final EditText input = new EditText(mContext);
        builder.setView(input);
        input.setText(checkboxMsgon_2.getSummary());
        input.setSelection(input.getText().length());
        builder.setPositiveButton(R.string.change_sms_textsave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkboxMsgon_2.setSummary(input.getText());
                checkboxMsgon_2.setChecked(true);
                PreferencesStorage
                        .SavePreferencesForChangeMessage("SMS1", input.getText().toString(), mContext);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkboxMsgon_2.setChecked(false);
            }
        });

        AlertDialog alert = builder.create();
        if (!alert.isShowing())
            alert.show();
    }

    /**
     * Mirror of customMessage for checkboxMsgon_1, storing its text under "SMS2", the text
     * sendAutoReply sends when that option is on.
     */
    private void customSMS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.change_sms_text);
        final EditText input = new EditText(mContext);
        builder.setView(input);
        input.setText(checkboxMsgon_1.getSummary());
        input.setSelection(input.getText().length());
        builder.setPositiveButton(R.string.change_sms_textsave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                checkboxMsgon_1.setSummary(input.getText());
                checkboxMsgon_1.setChecked(true);
                PreferencesStorage
                        .SavePreferencesForChangeMessage("SMS2", input.getText().toString(), mContext);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkboxMsgon_1.setChecked(false);
            }
        });

        AlertDialog alert = builder.create();
        if (!alert.isShowing()) {
            alert.show();
        }
    }

    /**
     * Keeps each checkbox summary in step with its stored text. While a first-time flag is still
     * true, the summary from the XML is saved as the text and the flag is cleared. Afterwards the
     * saved text replaces the summary. The pairs cross: the "SMS2" text belongs to checkboxMsgon_1
     * and the "SMS1" text to checkboxMsgon_2. Both checkboxes need a summary in the XML, or
     * toString fails on the first run.
     */
    private void loadMessageFirstTime() {
        String messageSms1 = PreferencesStorage.RetriveFromSharedPrefChangeMessage(mContext);
        String messageSms2 = PreferencesStorage.RetriveSharedPrefChangeMessage(mContext);

        boolean isMessageFirstTime = PreferencesStorage.RetriveChangeMessageFirstTime(mContext);
        boolean isMessageFirstTime2 = PreferencesStorage.RetriveChangeMessageFirstTime_2(mContext);

        if (!isMessageFirstTime) {//Checking if message is being save the OldPreference to New
            checkboxMsgon_1.setSummary(messageSms2);
        } else { //if first run of application is save then add to new Preference
            PreferencesStorage
                    .SavePreferencesForChangeMessage("SMS2", checkboxMsgon_1.getSummary().toString(), mContext);
            PreferencesStorage.setChangeMessageFirstTime("SMS", false, mContext);
        }

        // Same first-run handling for the second checkbox, with its own flag.
        if (!isMessageFirstTime2) {
            checkboxMsgon_2.setSummary(messageSms1);
        } else {
            PreferencesStorage
                    .SavePreferencesForChangeMessage("SMS1", checkboxMsgon_2.getSummary().toString(), mContext);
            PreferencesStorage.setChangeMessageFirstTime2("MESSAGE", false, mContext);
        }
    }

    //on incoming msg reply sms or do nothing
    public void sendAutoReply(String phoneNumber, Context context) {
        messageCount++;

        SMSModel mSMS = SMSModel.getInstance();
        // A number gets a reply only the first time; it stays in the shared SMSModel list, so
        // later messages from it are skipped as long as the list holds it.
        if (!mSMS.phoneArrayList.contains(phoneNumber)) {
            mSMS.phoneArrayList.add(phoneNumber);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            // This value does not gate the sends below; only the two keys that follow decide
            // whether a reply goes out.
            boolean on = pref.getBoolean(SEND_MSG_OFF, true);
            if (on) {
                //do nothing
            }

            // Each option is checked on its own, so if both keys are true two replies are sent.
            boolean on_1 = pref.getBoolean(SEND_MSG_ON_1, false);
            if (on_1) {
                //send SMS with predefined message - SMS2 on settings
                String phoneNo = phoneNumber;
                String message = PreferencesStorage.RetriveSharedPrefChangeMessage(context);
                // The pattern accepts only digits and '+' and needs at least one character. For
                // example "+15551234" passes, while "555-1234" or a sender name fails and gets no
                // reply. An empty text is also skipped.
                if (phoneNo.matches("[0-9+]+") && phoneNo.length() > 0 && message.length() > 0) {

                    SmsManager sms = SmsManager.getDefault();
                    // divideMessage splits long text into parts the network accepts; the null
                    // intents mean no sent or delivery reports are requested.
                    sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message), null, null);
                    ContentValues values = new ContentValues();
                    values.put("address", phoneNumber);
                    values.put("body", message);
                    // Writes a copy of the reply into the sent messages provider so it shows in
                    // the message history.
                    context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                }
            }

            boolean on_2 = pref.getBoolean(SEND_MSG_ON_2, false);
            if (on_2) {
                //send SMS with custom (current) preference message - SMS1 on settings
                String phoneNo = phoneNumber;
                // Uses the "SMS1" text saved by customMessage.
                String message = PreferencesStorage.RetriveFromSharedPrefChangeMessage(context);
                if (phoneNo.matches("[0-9+]+") && phoneNo.length() > 0 && message.length() > 0) {
                    SmsManager sms = SmsManager.getDefault();
                    sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message), null, null);
                    ContentValues values = new ContentValues();
                    values.put("address", phoneNumber);
                    values.put("body", message);
                    context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                }
            }
        }
    }

    /**
     * When this runs the CheckBoxPreference has already toggled, so isChecked gives the new state.
     * Opening the master checkbox, or either reply-text option, first clears the box; it is
     * checked again only from a dialog's positive button or a granted permission.
     */
    private Preference.OnPreferenceClickListener chkboxListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            if (preference.equals(checkboxPrefs)) {
                if (checkboxPrefs.isChecked()) {
                    SMSCostDialog();
                    // Stays unchecked until the cost dialog or the permission result confirms.
                    checkboxPrefs.setChecked(false);
                } else {
                    // Turning the master off disables the options and clears all three, so
                    // sendAutoReply finds none of them set.
                    setCheckboxDisabled();

                    checkboxMsgoff.setChecked(false);
                    checkboxMsgon_1.setChecked(false);
                    checkboxMsgon_2.setChecked(false);
                }
            }

            // Choosing no reply clears both reply options, keeping at most one option checked.
            if (preference.equals(checkboxMsgoff)) {
                if (checkboxMsgoff.isChecked()) {
                    checkboxMsgon_1.setChecked(false);
                    checkboxMsgon_2.setChecked(false);
                }
            }

            if (preference.equals(checkboxMsgon_1)) {
                // The editor dialog rechecks this option only when its text is saved; clearing all
                // three here keeps the choice exclusive.
                customSMS();

                checkboxMsgon_1.setChecked(false);
                checkboxMsgoff.setChecked(false);
                checkboxMsgon_2.setChecked(false);
            }

            if (preference.equals(checkboxMsgon_2)) {
                customMessage();

                checkboxMsgoff.setChecked(false);
                checkboxMsgon_1.setChecked(false);
                checkboxMsgon_2.setChecked(false);
            }

            // Returning true marks the click as handled.
            return true;
        }
    };

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_SMS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: enable the options and check the master box, the same as the path
                    // where permission was already held.
                    setCheckboxEnabled();
                    checkboxPrefs.setChecked(true);
                } else {
                    // Denied or cancelled: the master box stays off and the options stay disabled.
                    checkboxPrefs.setChecked(false);
                    setCheckboxDisabled();
                    Log.i("ConfigurationItCanWait", "SMS permission rejected");
                }
                break;
        }
    }

}
