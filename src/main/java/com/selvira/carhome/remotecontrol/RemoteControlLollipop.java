/*
 * Reports the metadata of active media sessions on Lollipop and later. The instance built with a
 * context registers itself with MediaSessionManager under this class's component, which needs the
 * app to be an enabled notification listener. Each change of active sessions replaces the stored
 * controller list and moves the shared callback onto the new controllers. It then reports the
 * playing session, or else a paused one. The system uses the no-argument constructor when it runs
 * the class as a notification listener service, and that instance has no context.
 */
package com.selvira.carhome.remotecontrol;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import com.selvira.carhome.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports metadata of the active media sessions using API 21 and above.
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RemoteControlLollipop extends NotificationListenerService implements MediaSessionManager.OnActiveSessionsChangedListener {
    public static final String PACKAGE_NAME = "com.selvira.carhome";

    private Context mContext;
    ArrayList<MediaController> controllers;
    MetaDataChangeListener listener;

    public RemoteControlLollipop() {}

    public RemoteControlLollipop(Context context) {
        mContext = context;
    }

    /**
     * Shared by all registered controllers, so a metadata change in any active session is
     * reported, not only in the one notifyListener picked.
     */
    MediaController.Callback callback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            notifyMetadataChanged(metadata);
        }
    };

    /**
     * Without notification listener access the session calls throw; this is logged and gives
     * false. The current sessions are fed through onActiveSessionsChanged at once, because the
     * listener added just above only hears later changes.
     */
    public boolean setRemoteControllerEnabled() {
        boolean result = false;
        try {
            MediaSessionManager sessionManager=(MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName compName= new ComponentName(PACKAGE_NAME, RemoteControlLollipop.class.getName());
            sessionManager.addOnActiveSessionsChangedListener(this, compName);
            List<MediaController> lmc = sessionManager.getActiveSessions(compName);
            onActiveSessionsChanged(lmc);
            result = true;
        } catch (Exception e) {
            Utils.logex(e);
            result = false;
        }

        return result;
    }

    // Prefers a playing session, then a paused one
    private void notifyListener() {
        // Example: with a paused session first and a playing one second, the playing one is
        // reported. With only paused and stopped sessions, the paused one is reported. If none is
        // playing or paused, nothing is sent and the view keeps its last values.
        if (listener != null && controllers != null) {
            for (MediaController controller : controllers) {
                if (controller.getPlaybackState() != null) {
                    if (controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                        notifyMetadataChanged(controller.getMetadata());
                        return;
                    }
                }
            }

            for (MediaController controller : controllers) {
                if (controller.getPlaybackState() != null) {
                    if (controller.getPlaybackState().getState() == PlaybackState.STATE_PAUSED) {
                        notifyMetadataChanged(controller.getMetadata());
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onActiveSessionsChanged(
            List<MediaController> controllers) {
        // Callbacks come off the old controllers before the list is replaced, so sessions that
        // have ended stop reporting.
        if (this.controllers != null && this.controllers.size() > 0) {
            for (MediaController controller : this.controllers) {
                controller.unregisterCallback(callback);
            }
        }
        this.controllers = new ArrayList<MediaController>(controllers);
        for (MediaController controller : this.controllers) {
            controller.registerCallback(callback);
        }
        notifyListener();
    }

    private void notifyMetadataChanged(MediaMetadata metadata) {
        if (listener != null) {
            // A session without metadata clears the view by sending three nulls.
            if (metadata == null) {
                listener.onMetadataChanged(null, null, null);
            } else {
                try {
                    // These keys equal the MediaMetadata title, album and artist constants; a
                    // missing key gives null.
                    String trackName = metadata.getString("android.media.metadata.TITLE");
                    String albumName = metadata.getString("android.media.metadata.ALBUM");
                    String artistName = metadata.getString("android.media.metadata.ARTIST");
                    listener.onMetadataChanged(trackName, albumName, artistName);
                } catch (Exception e) { }
            }
        }
    }

    public void setRemoteControllerDisabled() {
        // Cleared first, so nothing reaches the view while sessions are released; metadata flows
        // again only after a later setMediaControllerListener call.
        listener = null;
        try {
            MediaSessionManager sessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            sessionManager.removeOnActiveSessionsChangedListener(this);
            if (controllers != null) {
                for (MediaController controller : controllers) {
                    controller.unregisterCallback(callback);
                }
            }
            controllers = null;
        } catch (Exception e) {
            Utils.logex(e);
        }
    }

    public void setMediaControllerListener(MetaDataChangeListener listener) {
        this.listener = listener;
        // Pushes the current session's metadata at once if controllers are already known.
        notifyListener();
    }
}
