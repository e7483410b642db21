/*
 * Gets now-playing metadata on KitKat by binding to RemoteControlService, which holds the
 * RemoteController. serviceEnable starts an asynchronous bind. When onServiceConnected runs, the
 * service is switched on and given mClientUpdateListener, which then keeps mIsPlaying current and
 * passes title, album and artist to the listener set through setMediaControllerListener.
 * serviceDisable undoes both steps, each guarded by its own flag, because the bind may have been
 * refused or may not have connected yet. anim stands apart from this path and scrolls a text view
 * across the screen.
 */
package com.selvira.carhome.remotecontrol;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.selvira.carhome.incar.RemoteControlService;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class RemoteControlKitkat {
    /**
     * Set only once the bind has connected; null before that.
     */
    protected RemoteControlService mRCService;
    /**
     * True between onServiceConnected and onServiceDisconnected; it guards every call on
     * mRCService.
     */
    protected boolean mBound = false;
    protected boolean mIsPlaying = false;
    /**
     * Holds what bindService returned, that is, whether the bind request was accepted, even before
     * any connection exists.
     */
    protected boolean mIsServiceBinded = false;

    private MetaDataChangeListener mListener;
    private Activity mActivity;

    public RemoteControlKitkat(Activity activity) {
        mActivity = activity;
    }

    private RemoteController.OnClientUpdateListener mClientUpdateListener =
            new RemoteController.OnClientUpdateListener() {

                @Override
                public void onClientChange(boolean clearing) {
                    // do nothing
                }

                @Override
                public void onClientPlaybackStateUpdate(int state,
                                                        long stateChangeTimeMs, long currentPosMs, float speed) {
                    // Only PLAYSTATE_PLAYING counts as playing; buffering, seeking, skipping,
                    // paused, stopped, error and unknown states all clear the flag.
                    switch (state) {
                        case RemoteControlClient.PLAYSTATE_BUFFERING:
                            mIsPlaying = false;
                            break;
                        case RemoteControlClient.PLAYSTATE_ERROR:
                        case RemoteControlClient.PLAYSTATE_FAST_FORWARDING:
                        case RemoteControlClient.PLAYSTATE_NONE:
                        case RemoteControlClient.PLAYSTATE_PAUSED:
                            mIsPlaying = false;
                            break;
                        case RemoteControlClient.PLAYSTATE_PLAYING:
                            mIsPlaying = true;
                            break;
                        case RemoteControlClient.PLAYSTATE_REWINDING:
                        case RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS:
                        case RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS:
                            mIsPlaying = false;
                            break;
                        case RemoteControlClient.PLAYSTATE_STOPPED:
                        default:
                            mIsPlaying = false;
                            break;
                    }
                }

                // Same mapping as the overload above, for updates that carry no position or speed.
                @Override
                public void onClientPlaybackStateUpdate(int state) {
                    switch (state) {
                        case RemoteControlClient.PLAYSTATE_BUFFERING:
                            mIsPlaying = false;
                            break;
                        case RemoteControlClient.PLAYSTATE_ERROR:
                        case RemoteControlClient.PLAYSTATE_FAST_FORWARDING:
                        case RemoteControlClient.PLAYSTATE_NONE:
                        case RemoteControlClient.PLAYSTATE_PAUSED:
                            mIsPlaying = false;
                            break;
                        case RemoteControlClient.PLAYSTATE_PLAYING:
                            mIsPlaying = true;
                            break;
                        case RemoteControlClient.PLAYSTATE_REWINDING:
                        case RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS:
                        case RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS:
                            mIsPlaying = false;
                            break;
                        case RemoteControlClient.PLAYSTATE_STOPPED:
                        default:
                            mIsPlaying = false;
                            break;

                    }
                }

                @Override
                public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
                    // Artist, falling back to the album artist
                    String artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                            metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, null));

                    // A missing album or title comes through as null, which the listener accepts.
                    String albumName = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null);
                    String trackName = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);

                    // Updates that arrive before setMediaControllerListener are dropped.
                    if (mListener != null) {
                        mListener.onMetadataChanged(trackName, albumName, artist);
                    }
                }

                @Override
                public void onClientTransportControlUpdate(int transportControlFlags) {
                    // do nothing
                }
            };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast holds only if the service returns its RCBinder from onBind, which means it
            // runs in this process.
            RemoteControlService.RCBinder binder = (RemoteControlService.RCBinder) service;
            mRCService = binder.getService();
            // The controller is switched on before the update listener is attached, and mBound is
            // set last, so serviceDisable calls the service only after both steps are done.
            mRCService.setRemoteControllerEnabled();
            mRCService.setClientUpdateListener(mClientUpdateListener);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mRCService keeps its old reference, but mBound now stops serviceDisable from calling
            // it.
            mBound = false;
        }
    };

    public void serviceEnable(){
        Intent mRCSIntent = new Intent(mActivity, RemoteControlService.class);
        mRCSIntent
                .setAction(RemoteControlService.BIND_RC_CONTROL_SERVICE);
        // bindService returns at once, and the connection arrives later on the main thread, so a
        // serviceDisable in between only unbinds.
        mIsServiceBinded = mActivity.bindService(mRCSIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void serviceDisable(){
        // The service is told only once onServiceConnected has run. Unbinding requires the earlier
        // bind request to have been accepted, and unbind errors are printed and ignored.
        if (mBound) {
            mRCService.setRemoteControllerDisabled();
        }
        if (mIsServiceBinded) {
            try {
                mActivity.unbindService(mConnection);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Scrolls the view from the right edge of the screen to just past its own left edge. For
     * example, with a display 1080 pixels wide and text measured at 400 pixels, each pass moves
     * from 1080 to -400 over 3000 ms and then restarts, without end. If the view has not been
     * measured yet, its width reads 0 and the text stops at its start position.
     */
    public void anim(TextView trackName) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        TranslateAnimation animation = new TranslateAnimation(width,-trackName.getMeasuredWidth(), 0, 0);
        animation.setDuration(3000);
        // Animation.RESTART, so each pass starts again at the right edge.
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        trackName.startAnimation(animation);
    }

    /**
     * Only stored; nothing already received is sent again to the new listener.
     */
    public void setMediaControllerListener(MetaDataChangeListener listener) {
        mListener = listener;
    }
}
