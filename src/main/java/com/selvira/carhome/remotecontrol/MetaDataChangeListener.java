package com.selvira.carhome.remotecontrol;

import android.support.annotation.Nullable;

/**
 * Use interface  to pass media META data to view.
 * Implemented by the KitKat (RemoteController) and the Lollipop (MediaSession) remote control variants.
 */
public interface MetaDataChangeListener {
    /**
     * Any of the three may be null, and the Lollipop variant sends all three as null when a
     * session has no metadata.
     */
    void onMetadataChanged(@Nullable String title, @Nullable String album, @Nullable String artist);
}
