/*
 * Shows one screen's six shortcut cells, taking the screen id from the fragment arguments and the
 * shortcuts from a model built for that screen. On every resume, each cell is bound again from the
 * model and the stored look (icon scale, skin, font colour and size), and then onCellsBound
 * notifies the host. Subclasses can replace bindCell to change how a cell reacts, and onCellsBound
 * to notify a different host; SkinPreviewFragment does both. A tap or long press passes the screen
 * and cell ids as extras to the add or edit activity.
 */
package com.selvira.carhome.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvira.carhome.MainActivity;
import com.selvira.carhome.R;
import com.selvira.carhome.model.LauncherShortcutsModel;
import com.selvira.carhome.model.ShortcutInfo;
import com.selvira.carhome.prefs.ShortcutAddActivity;
import com.selvira.carhome.prefs.ShortcutEditMenuActivity;
import com.selvira.carhome.prefs.preferences.Main;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

/**
 * One page of the main screen: the six shortcut cells of a screen in the current look. A tap
 * starts the shortcut, or opens the picker on an empty cell; a long press opens the edit menu.
 */
public class ScreenFragment extends Fragment {
    /**
     * The array index is the cell number, so cell 0 is R.id.cell0, and the inflated layout must
     * contain all six ids.
     */
    private static final int[] CELL_IDS = { R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5 };

    /**
     * This is set in onCreate from the arguments and stays 0 before then.
     */
    protected int mScreenId;
    private LauncherShortcutsModel mModel;

    public static ScreenFragment newInstance(int screen) {
        ScreenFragment fragment = new ScreenFragment();
        fragment.setArguments(screenArguments(screen));
        return fragment;
    }

    /**
     * The arguments are the only way the screen id reaches onCreate; a fragment created without
     * them fails there because getArguments() returns null.
     */
    protected static Bundle screenArguments(int screen) {
        Bundle args = new Bundle();
        args.putInt("extra_screen_id", screen);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenId = getArguments().getInt("extra_screen_id");
        mModel = new LauncherShortcutsModel(getActivity(), mScreenId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shortcut_screen, container, false);
    }

    /**
     * Shortcuts and look may have changed while another screen was open, so the cells are
     * drawn again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindCells();
        onCellsBound();
    }

    /**
     * The default hook casts the host to MainActivity, so a fragment shown in any other activity
     * must override this method.
     */
    protected void onCellsBound() {
        ((MainActivity) getActivity()).onPreviewCreated(mScreenId);
    }

    private void bindCells() {
        mModel.init();
        Main look = PreferencesStorage.loadMain(getActivity());
        // The scale is a string in which "5" means the platform icon size: with a 48px
        // app_icon_size, "5" gives 48 and "10" gives 96. A non-numeric value makes parseFloat
        // throw.
        int iconSize = (int) (getResources().getDimension(android.R.dimen.app_icon_size)
                * Float.parseFloat(look.getIconsScale()) / 5);
        for (int i = 0; i < CELL_IDS.length; i++) {
            final int cell = i;
            final ShortcutInfo info = mModel.getShortcut(cell);
            View cellView = getView().findViewById(CELL_IDS[cell]);
            // Only the "carhome" skin gets a cell background; 0 clears it, so a rebind after a
            // skin change drops the old one.
            cellView.setBackgroundResource("carhome".equals(look.getSkin()) ? R.drawable.cell_carhome : 0);
            ImageView icon = (ImageView) cellView.findViewById(R.id.shortcut_icon);
            icon.getLayoutParams().width = iconSize;
            icon.getLayoutParams().height = iconSize;
            icon.requestLayout();
            TextView title = (TextView) cellView.findViewById(R.id.shortcut_title);
            title.setTextColor(look.getFontColor());
            // The stored font size is applied as raw pixels, not scaled units.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, look.getFontSize());
            if (info != null) {
                icon.setImageBitmap(info.mIcon);
                title.setText(info.title);
            } else {
                icon.setImageDrawable(null);
                title.setText(R.string.shortcut_add);
            }
            // This is called last, so an override works on a cell whose look is already set.
            bindCell(cellView, cell, info);
        }
    }

    protected void bindCell(View cellView, final int cell, final ShortcutInfo info) {
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    Utils.startActivitySafely(info.intent, getActivity());
                } else {
                    // The screen and cell ids go with the picker intent so that the chosen
                    // shortcut can be placed in this cell.
                    Intent intent = new Intent(getActivity(), ShortcutAddActivity.class);
                    intent.putExtra("extra_screen_id", mScreenId);
                    intent.putExtra("CarHomeWidgetCellId", cell);
                    startActivity(intent);
                }
            }
        });
        cellView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty cell has nothing to edit; returning false leaves the long press
                // unconsumed.
                if (info == null) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), ShortcutEditMenuActivity.class);
                intent.putExtra("extra_screen_id", mScreenId);
                intent.putExtra("CarHomeWidgetCellId", cell);
                intent.putExtra("shortcut_id", info.id);
                startActivity(intent);
                return true;
            }
        });
    }
}
