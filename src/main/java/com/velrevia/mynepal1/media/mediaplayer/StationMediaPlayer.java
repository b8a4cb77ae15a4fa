package com.velrevia.mynepal1.media.mediaplayer;

import android.media.MediaPlayer;

import com.velrevia.mynepal1.MediaItem;

import java.io.IOException;

/**
 * The player of one station: its url is the data source. It keeps the state the players ask
 * about, following its own calls and the events it reports to the listeners set on it; a call
 * that MediaPlayer refuses in the current state leaves the state as it is.
 */
public class StationMediaPlayer extends ExtendedMediaPlayer {
    private enum State { IDLE, PREPARING, BUFFERING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR }

    private State state = State.IDLE;
    private MediaItem station;

    public StationMediaPlayer() {
    }

    public StationMediaPlayer(MediaItem station) {
        this.station = station;
        try {
            setDataSource(station.getUrl());
        } catch (IOException e) {
            state = State.ERROR;
        }
    }

    public MediaItem getStation() {
        return station;
    }

    /** Prepares the stream when it was never prepared; a stopped one is left alone. */
    public void prepareStream() {
        if (state == State.IDLE) prepareAsync();
    }

    @Override
    public void prepareAsync() {
        state = State.PREPARING;
        super.prepareAsync();
    }

    /** A stopped stream is prepared again; the service starts it once it is prepared. */
    @Override
    public void start() {
        if (state == State.STOPPED) {
            prepareAsync();
            return;
        }
        super.start();
        if (isActive() || isCompleted()) state = State.STARTED;
    }

    @Override
    public void pause() {
        super.pause();
        if (state == State.STARTED) state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        if (isActive() || isCompleted()) state = State.STOPPED;
    }

    @Override
    public void reset() {
        super.reset();
        state = State.IDLE;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = State.PREPARED;
                listener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        super.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MEDIA_INFO_BUFFERING_START) state = State.BUFFERING;
                if (what == MEDIA_INFO_BUFFERING_END) state = State.STARTED;
                return listener.onInfo(mp, what, extra);
            }
        });
    }

    /** The listener may reset the player; the error state is kept afterwards. */
    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                boolean handled = listener.onError(mp, what, extra);
                state = State.ERROR;
                return handled;
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = State.COMPLETED;
                listener.onCompletion(mp);
            }
        });
    }

    /** True also after a stop. */
    public boolean isIdle() {
        return state == State.IDLE || state == State.STOPPED;
    }

    public boolean isPreparing() {
        return state == State.PREPARING;
    }

    public boolean isBuffering() {
        return state == State.BUFFERING;
    }

    /** Prepared, playing or paused. */
    public boolean isActive() {
        return state == State.PREPARED || state == State.STARTED || state == State.PAUSED;
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    public boolean isCompleted() {
        return state == State.COMPLETED;
    }
}
