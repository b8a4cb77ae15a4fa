package com.velrevia.mynepal1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import sitestub.SiteServer;

/**
 * The host's part that Robolectric leaves to the tests: the site stand-in, media info for every
 * stream, a created player service for the players to bind, and waiting for background work.
 */
final class Host {
    private Host() {
    }

    /**
     * Starts the site stand-in, lets every stream prepare at once and play for a minute, and runs
     * each background task at once where it is started, so that its order against the starting
     * code is always the same.
     */
    static void start() {
        SiteServer.start();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    /** Creates the player service and hands its binder to whoever binds to it. */
    static MediaPlayerService playerService() {
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class),
                service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
