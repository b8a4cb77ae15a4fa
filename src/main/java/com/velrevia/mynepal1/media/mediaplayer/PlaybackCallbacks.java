/*
 * Events that PlaybackController raises about the player; MediaPlayerService implements them.
 */
package com.velrevia.mynepal1.media.mediaplayer;

public interface PlaybackCallbacks {
	void onPrepared();
    void onError();
    void onCompletion();
    void onStop();

}
