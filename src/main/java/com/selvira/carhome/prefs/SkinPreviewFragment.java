/*
 * Turns the main-screen cell fragment into a drag-and-drop preview for LookAndFeelActivity: the
 * host is notified before the view is built and after the cells are drawn, and it supplies the one
 * drag listener every cell shares. A cell's tag and a drag's local state are both the pair
 * {screen, cell}, which ShortcutDragListener reads back on drop.
 */
package com.selvira.carhome.prefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvira.carhome.model.ShortcutInfo;
import com.selvira.carhome.ui.ScreenFragment;

/**
 * A screen's six cells drawn with the current look, in LookAndFeelActivity. A long press on a
 * shortcut starts dragging it; every cell is a drop target.
 */
public class SkinPreviewFragment extends ScreenFragment {

    public static SkinPreviewFragment newInstance(int screen) {
        SkinPreviewFragment fragment = new SkinPreviewFragment();
        fragment.setArguments(screenArguments(screen));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LookAndFeelActivity) getActivity()).onPreviewStart(mScreenId);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onCellsBound() {
        ((LookAndFeelActivity) getActivity()).onPreviewCreated(mScreenId);
    }

    @Override
    protected void bindCell(View cellView, final int cell, final ShortcutInfo info) {
        final LookAndFeelActivity activity = (LookAndFeelActivity) getActivity();
        // No super call, so preview cells get no tap handler; the tag marks the view as a cell
        // drop target.
        cellView.setTag(new int[] { mScreenId, cell });
        cellView.setOnDragListener(activity.getDragListener());
        cellView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty cell returns false, so the long press is not consumed and no drag
                // starts.
                if (info == null) {
                    return false;
                }
                activity.onBeforeDragStart();
                // The local state is a fresh {screen, cell} array, the only kind the drag listener
                // accepts when the drag starts.
                return v.startDrag(null, new View.DragShadowBuilder(v), new int[] { mScreenId, cell }, 0);
            }
        });
    }
}
