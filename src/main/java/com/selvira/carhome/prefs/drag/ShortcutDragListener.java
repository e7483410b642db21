/*
 * Turns drag events from the look and feel screen into DropCallback calls. A drag is accepted only
 * when its local state is an int array, the {screen, cell} of the dragged shortcut. Entering a
 * view tagged as a left or right edge strip reports that edge. A drop on the delete strip reports
 * a delete, and a drop on a view tagged {screen, cell} reports a move. The end of a drag is
 * reported once for each view the end event reaches, so onDragFinish can run several times for one
 * drag.
 */
package com.selvira.carhome.prefs.drag;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;

/**
 * Drop targets of the look and feel screen. The dragged shortcut travels as the local state
 * {screen, cell}; a cell target is tagged {screen, cell}, the strips by name.
 */
public class ShortcutDragListener implements View.OnDragListener {

    public interface DropCallback {
        boolean onScreenEdge(String tag);

        boolean onDelete(int srcScreenId, int srcCellId);

        boolean onDrop(int srcScreenId, int srcCellId, int dstScreenId, int dstCellId);

        void onDragFinish();
    }

    private final DropCallback mCallback;

    public ShortcutDragListener(Context context, DropCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        Object tag = v.getTag();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false here means this view gets no further events for the drag.
                return event.getLocalState() instanceof int[];
            case DragEvent.ACTION_DRAG_ENTERED:
                if ("screen_edge_left".equals(tag) || "screen_edge_right".equals(tag)) {
                    mCallback.onScreenEdge((String) tag);
                }
                return true;
            case DragEvent.ACTION_DROP:
                // This cast holds because only int[] local state was accepted when the drag
                // started; entry 0 is the screen and entry 1 is the cell.
                int[] src = (int[]) event.getLocalState();
                if ("delete_shortcut".equals(tag)) {
                    return mCallback.onDelete(src[0], src[1]);
                } else if (tag instanceof int[]) {
                    int[] dst = (int[]) tag;
                    return mCallback.onDrop(src[0], src[1], dst[0], dst[1]);
                }
                // A drop on any other view is refused, so the drag ends as not dropped.
                return false;
            case DragEvent.ACTION_DRAG_ENDED:
                mCallback.onDragFinish();
                return true;
            default:
                return true;
        }
    }
}
