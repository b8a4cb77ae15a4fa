/*
 * Events that MediaPlayerService forwards to a registered client; onLoading comes from onStop.
 */
package com.velrevia.mynepal1.media.mediaplayer;

public interface PlaybackListener {
    void onPrepared();
    void onError();
    void onCompletion();
    void onLoading();

}
