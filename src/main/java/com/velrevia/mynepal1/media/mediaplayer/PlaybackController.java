/*
 * Owns the single StationMediaPlayer and passes its listener events on to a PlaybackCallbacks
 * target. playStation replaces the player with one for the given station and prepares it
 * asynchronously. The prepared, error and completion events are then passed on. Because the player
 * is static, every controller instance drives the same player.
 */
package com.velrevia.mynepal1.media.mediaplayer;

import android.media.MediaPlayer;

import com.velrevia.mynepal1.MediaItem;

public class PlaybackController extends Thread
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Shared by all instances and replaced on each playStation call, so getMediaPlayer may return
     * a different object over time.
     */
    private static StationMediaPlayer mediaPlayer = new StationMediaPlayer();
    private PlaybackCallbacks callbacks;
    public PlaybackController(PlaybackCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public StationMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Notifies stop and releases the previous player before swapping in a new one. prepareAsync
     * returns at once, and onPrepared fires later.
     */
    public void playStation(MediaItem station) {
        callbacks.onStop();
        // The old player is released before the reference is replaced; a released player cannot be
        // reused, so a new one is built.
        mediaPlayer.release();
        mediaPlayer = new StationMediaPlayer(station);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void pausePlayback() {
        try {
            // Exceptions, such as pausing in a state the player does not allow, are printed and
            // ignored; start and stop below do the same.
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPlayback() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayback() {
        try {
            mediaPlayer.stop();
          } catch(Exception e) {

            e.printStackTrace();
          }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer that the info event was not handled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        callbacks.onPrepared();
 
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        try {
            // Resets the shared player rather than mp; they are the same object unless playStation
            // has swapped the player since.
            mediaPlayer.reset();
        } catch(Exception e) {

            e.printStackTrace();
        }
        callbacks.onError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callbacks.onCompletion();

    }
}
