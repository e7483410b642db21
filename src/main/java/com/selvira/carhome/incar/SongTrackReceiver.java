/*
 * Shows the current track in a TextView by listening for metadata and play state broadcasts from
 * several music players. initSongTrackReceiver stores the activity and view, scans up to 100
 * running services and registers mReceiver on that activity when one of a fixed set of player
 * service class names is found; screens that are not large or xlarge check one extra name. A
 * single shared instance holds the activity, view and registration flag, and
 * unregisterSongReceiver unregisters and drops those references.
 */
package com.selvira.carhome.incar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.widget.TextView;

import com.selvira.carhome.utils.Utils;

import java.util.List;

public class SongTrackReceiver {
    Activity mActivity;
    TextView songName;
    private static SongTrackReceiver mSongTrackReceiver;
    private boolean isRegistered;

    public static SongTrackReceiver getInstance(){
        if(mSongTrackReceiver==null){
            mSongTrackReceiver = new SongTrackReceiver();
        }
        return mSongTrackReceiver;
    }

    public void initSongTrackReceiver(final Activity activity,TextView songName){
        mActivity = activity;
        this.songName = songName;
        ActivityManager manager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // The running service list is capped at 100 entries, so a player service beyond that is
        // not seen.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(100);
        for (int i = 0; i < runningServices.size(); i++) {
            // The view is cleared on each pass, so it stays empty until a matching broadcast
            // arrives.
            this.songName.setText("");
            if(isTablet(activity)){
                if (runningServices.get(i).service.getClassName().equals("com.sec.android.app.music.CorePlayerService")
                        ||runningServices.get(i).service.getClassName().equals("com.google.android.music.playback.MusicPlaybackService")
                        ||runningServices.get(i).service.getClassName().equals("com.maxmpz.audioplayer.widgetpackcommon.WidgetUpdaterService")) {
                    registerSongTrackReceiver();
                }
            }else{
                if (runningServices.get(i).service.getClassName().equals("com.sec.android.app.music.CorePlayerService")
                        ||runningServices.get(i).service.getClassName().equals("com.google.android.music.playback.MusicPlaybackService")
                        ||runningServices.get(i).service.getClassName().equals("com.maxmpz.audioplayer.widgetpackcommon.WidgetUpdaterService")
                        ||runningServices.get(i).service.getClassName().equals("com.samsung.musicplus.provider.MusicSyncService")) {
                    registerSongTrackReceiver();
                }
            }
        }
    }

    public boolean isTablet(Context context) {
        // Masks the size class out of screenLayout; large or xlarge counts as a tablet, while
        // small and normal screens do not.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void registerSongTrackReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.sec.android.app.music.playstatechanged");
        filter.addAction("com.sec.android.app.music.metachanged");
        filter.addAction("com.miui.player.metachanged");
        filter.addAction("com.htc.music.metachanged");
        filter.addAction("com.nullsoft.winamp.metachanged");
        filter.addAction("com.real.IMP.metachanged");
        filter.addAction("com.rdio.android.metachanged");
        filter.addAction("com.spotify.mobile.android.metadatachanged");
        filter.addAction("com.spotify.mobile.android.playbackstatechanged");
        // Registered on the stored activity's context, so the receiver stays active until
        // unregisterSongReceiver runs.
        mActivity.registerReceiver(mReceiver,filter);
        isRegistered = true;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Absent extras come back null and are concatenated as text, so a broadcast carrying
            // only a track X shows "X - null - null".
            String trackName = intent.getStringExtra("track");
            String artistName = intent.getStringExtra("artist");
            String album  = intent.getStringExtra("album");
            songName.setText(trackName+" - "+album +" - "+artistName);
        }
    };

    public void unregisterSongReceiver(){
        if(mReceiver !=null) {
            try {
                // The flag avoids unregistering a receiver that was never registered, which
                // throws; the activity and view references are cleared either way.
                if(isRegistered) {
                    mActivity.unregisterReceiver(mReceiver);
                    isRegistered = false;
                }
                mActivity = null;
                songName = null;
            }catch (Exception ex){
                Utils.logex(ex);
            }
        }
    }
}
