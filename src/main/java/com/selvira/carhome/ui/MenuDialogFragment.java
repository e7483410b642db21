/*
 * Shows a menu dialog anchored to the bottom of the screen, with no title and three buttons: edit
 * shortcuts, settings and exit. All three buttons share one click handler. The first two start an
 * activity for result from the host activity and then close the dialog.
 */
package com.selvira.carhome.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.selvira.carhome.MainActivity;
import com.selvira.carhome.R;
import com.selvira.carhome.appwidget.ShortcutPendingIntent;
import com.selvira.carhome.prefs.LookAndFeelActivity;
import com.selvira.carhome.utils.Utils;

/**
 * Menu popup menu, edit shortcut, settings, exit
 */
public class MenuDialogFragment extends DialogFragment implements
    View.OnClickListener {
  /**
   * Request codes passed to the host's startActivityForResult, so the host's result callback can
   * tell the two launches apart.
   */
  public static final int SETTINGS_REQUEST = 1;
  public static final int EDIT_SHORTCUTS_REQUEST = 2;

  int mNum;
  int screenId;

  public static MenuDialogFragment newInstance() {
    return new MenuDialogFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogSlideAnim);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    getDialog().getWindow().setGravity(Gravity.BOTTOM);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    View v = inflater.inflate(R.layout.main_menu, container, true);

    Button exitBtn = (Button)v.findViewById(R.id.exit);
    exitBtn.setOnClickListener(this);

    Button settingsBtn = (Button)v.findViewById(R.id.settings);
    settingsBtn.setOnClickListener(this);

    Button shortcutBtn = (Button)v.findViewById(R.id.edit_shortcuts);
    shortcutBtn.setOnClickListener(this);

    return v;
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    switch (id) {
      case R.id.edit_shortcuts:
        Intent sc = new Intent(getActivity(), LookAndFeelActivity.class);
        sc.putExtra("extra_screen_id", 1);
        // Launched through the host activity, so the host receives the result under
        // EDIT_SHORTCUTS_REQUEST.
        getActivity().startActivityForResult(sc, EDIT_SHORTCUTS_REQUEST);
        dismiss();
        break;
      case R.id.settings:
        Intent si = new ShortcutPendingIntent(getActivity()).createSettingsIntent(1, -1);
        getActivity().startActivityForResult(si, SETTINGS_REQUEST);
        dismiss();
        break;
      case R.id.exit:
        // Closes the dialog before asking the host to exit. The cast means this only works when
        // the host is MainActivity; any other host throws ClassCastException.
        dismiss();
        ((MainActivity)getActivity()).exit(getActivity());
        break;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Reads the screen id from the fragment's arguments and only logs it here.
    screenId = getArguments().getInt("extra_screen_id");
    Utils.logd("screen id from menu dialog: " + screenId);
  }
}
