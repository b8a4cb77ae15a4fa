/*
 * Runs radio playback as a bound, sticky service: clients bind, get the service through
 * LocalBinder, register a PlaybackListener and call playStation, pausePlayback or stopPlayer. The
 * work of playing goes to a PlaybackController, which reports player events back through
 * PlaybackCallbacks. Each event is passed to the listener when one is set, and onStop reaches the
 * listener as onLoading. When a stream is prepared, playback starts and the service goes to the
 * foreground with a silent notification. The isRadio flag, set by playStation, decides whether the
 * controller is called at all.
 */
package com.velrevia.mynepal1.media.mediaplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.velrevia.mynepal1.MainActivity;
import com.velrevia.mynepal1.MainActivityRadioWithNativePlayer;
import com.velrevia.mynepal1.MainScreen;
import com.velrevia.mynepal1.MediaItem;
import com.velrevia.mynepal1.R;
import com.velrevia.mynepal1.network.StreamUtils;

public class MediaPlayerService extends Service implements PlaybackCallbacks {
    private PlaybackListener callback;
    /**
     * Created with this service as its callbacks, so player events come back through onPrepared,
     * onError, onCompletion and onStop below.
     */
    private PlaybackController playbackController = new PlaybackController(this);
    private final Binder binder = new LocalBinder();
    private MediaItem station;

    /**
     * Read by pause, stop and showNotification: when false they skip the controller, but still
     * change the foreground state.
     */
    public boolean isRadio = true;
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Starts the controller's thread once, when the service is created; a Thread may be
        // started only once.
        playbackController.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onPrepared() {
        // Runs once the controller's async prepare completes. An exception from the listener is
        // swallowed and skips showNotification, so playback is then not started.
        try {
            if (callback != null) {
                callback.onPrepared();
            }
            showNotification();
          } catch (Exception e) {}

    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onCompletion() {
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public void onStop() {
        if (callback != null) {
            // The controller calls onStop just before it releases the old player and prepares a
            // new one, so the listener treats it as loading.
            callback.onLoading();
        }
    }

 

    public StationMediaPlayer getMediaPlayer() {
        return playbackController.getMediaPlayer();
    }

    public void playStation(MediaItem station) {
        
        // Stops the current stream and drops the notification before switching; the new station is
        // stored even when it is not played.
        stopPlayer();
        this.station = station;
        StreamUtils streamUtils = new StreamUtils();
        // A station judged not playable clears isRadio and returns without reaching the
        // controller, so later pause and stop calls leave the player alone.
        if (!streamUtils.isPlayableStation(station)){
        	isRadio = false;
        	return;
        }
        isRadio = true;
        playbackController.playStation(station);
    }

    public void pausePlayback() {
        Log.d("MediaPlayerService", "pauseMediaPlayer() called");
        if (isRadio) playbackController.pausePlayback();
        // Removes the notification and leaves the foreground even when isRadio is false and
        // nothing was paused.
        stopForeground(true);

    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

  
    public void showNotification() {
        // A player that is already playing is stopped first; start is then called only while
        // isRadio is set, all before the notification is built.
        if (playbackController.getMediaPlayer() != null &&
                playbackController.getMediaPlayer().isPlaying()) {
            playbackController.stopPlayback();
        }
        if (isRadio) playbackController.startPlayback();
        // With no station there is nothing to show, so the service stays out of the foreground
        // even though playback may have started.
        if (station == null) return;
        Intent intent;
        if (isRadio) intent = new Intent(this, MainActivityRadioWithNativePlayer.class);
        else intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", station.getType());
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String songName = station.getName();

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.nepalifm);
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        	//channel creation
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Build.VERSION_CODES.O for API level 26
        		CharSequence name = "my_channel"; // Name of the channel
        	    String id = "my_channel_01"; // The id of the channel
        	    String description = "Nepali FM is playing"; // Description of the channel
        	    int importance = NotificationManager.IMPORTANCE_DEFAULT;

        	    // Its id must match the one passed to the builder below, or on API 26 and later
        	    // the notification has no channel to post to.
        	    NotificationChannel channel = new NotificationChannel(id, name, importance);
        	    channel.setDescription(description);
        	    channel.enableLights(true);
        	    channel.setLightColor(Color.RED);
        	    channel.setShowBadge(false);
        	    
        	    // Turn off sound
        	    channel.setSound(null, null);

        	    // Add the channel to the manager
        	    notificationManager.createNotificationChannel(channel);

        	}
        NotificationCompat.Builder myBuilder = new NotificationCompat.Builder(this,"my_channel_01")
                .setSmallIcon(R.drawable.mynepal_icon)
                .setLargeIcon(icon)
                    .setContentTitle("My Nepal Nepali FM: Now Playing")
                    .setAutoCancel(false)
                    .setContentText(songName);

        // Tapping the notification opens MainScreen with its declared parent activities placed on
        // the back stack.
        Intent resultIntent = new Intent(this, MainScreen.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainScreen.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        myBuilder.setContentIntent(resultPendingIntent);
        // Id 1 is used on every call, so a new station replaces the existing notification instead
        // of adding another.
        startForeground(1, myBuilder.build());

    }

    public void stopPlayer() {
        stopForeground(true);
        if (isRadio) playbackController.stopPlayback();
    }

    public MediaItem getStation() {
    	return null;
    }

    public void clearCallback() {
        callback = null;
    }

}
