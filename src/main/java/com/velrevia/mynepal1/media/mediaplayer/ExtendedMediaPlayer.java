/*
 * A MediaPlayer subclass that adds no fields or methods of its own.
 */
package com.velrevia.mynepal1.media.mediaplayer;

import android.media.MediaPlayer;

public class ExtendedMediaPlayer extends MediaPlayer{
}
