package com.selvira.carhome.incar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * KitKat (API 19-20) holder of the RemoteController that reports the playing track. The system
 * lets a RemoteController register only from an enabled notification listener, so this is one.
 * RemoteControlKitkat binds it with BIND_RC_CONTROL_SERVICE and gets it through RCBinder.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class RemoteControlService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {

	public static final String BIND_RC_CONTROL_SERVICE = "com.selvira.carhome.BIND_RC_CONTROL_SERVICE";

	private final IBinder mBinder = new RCBinder();
	private RemoteController mRemoteController;
	private RemoteController.OnClientUpdateListener mExternalClientUpdateListener;

	public class RCBinder extends Binder {
		public RemoteControlService getService() {
			return RemoteControlService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (BIND_RC_CONTROL_SERVICE.equals(intent.getAction())) {
			return mBinder;
		}
		// The system binds as a notification listener.
		return super.onBind(intent);
	}

	public void setRemoteControllerEnabled() {
		mRemoteController = new RemoteController(this, this);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerRemoteController(mRemoteController);
	}

	public void setRemoteControllerDisabled() {
		if (mRemoteController != null) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterRemoteController(mRemoteController);
			mRemoteController = null;
		}
		mExternalClientUpdateListener = null;
	}

	public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
		mExternalClientUpdateListener = listener;
	}

	// RemoteController events go on to the listener set by the binding activity.
	@Override
	public void onClientChange(boolean clearing) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientChange(clearing);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientPlaybackStateUpdate(state);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
		}
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
		}
	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientMetadataUpdate(metadataEditor);
		}
	}

	// Abstract on KitKat; this listener serves the RemoteController only, notifications are not read.
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}
}
