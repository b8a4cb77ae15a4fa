/*
 * Drives the radio player screens end to end under Robolectric, against the station lists parsed
 * in setUp and the shared MediaPlayerService. Each test opens a player through the play or songs
 * helpers, runs the main looper so posted work finishes, and then checks three things: the
 * service's StationMediaPlayer, the views, and what AppSettings has stored. Tests that do work off
 * the UI thread hand a condition to Host.waitFor and assert only after it holds. The radio list
 * has nine stations, and tests refer to them by index: 0 is Radio Kantipur, 1 Hits FM, 2 Image FM,
 * 3 Radio Sagarmatha, 4 BBC Nepali, 6 Himal Podcast and 8 Nepal English Radio.
 */
package com.velrevia.mynepal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;
import com.velrevia.mynepal1.media.mediaplayer.StationMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The application whose cached lists and playback flags (radioPlaying, playingType) the
     * screens read and write.
     */
    MyNepalApplication app;
    /**
     * The player service obtained from Host in setUp; every assertion about what is playing goes
     * through its StationMediaPlayer.
     */
    MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        // Host.start runs before the application's station list is parsed and before the service
        // is fetched.
        Host.start();
        app = (MyNepalApplication) RuntimeEnvironment.getApplication();
        // The positions the tests pass as the "position" extra index into this parsed list.
        app.radioStations = new RadioListParser("http://mynepal-site.example/radio4.xml", "radio").parse();
        service = Host.playerService();
    }

    /**
     * Starts the native player the way a list tap does: the type, the position and
     * clickedFromMainPage=1 as extras. setup() takes the activity through create, start and
     * resume.
     */
    private MainActivityRadioWithNativePlayer play(String type, int position) {
        Intent intent = new Intent(app, MainActivityRadioWithNativePlayer.class)
                .putExtra("type", type).putExtra("position", position).putExtra("clickedFromMainPage", 1);
        MainActivityRadioWithNativePlayer player =
                Robolectric.buildActivity(MainActivityRadioWithNativePlayer.class, intent).setup().get();
        // Idling the main looper runs the work the activity posted, so the station has been handed
        // to the service before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private String playing() {
        // Returns the name of the station the service's player currently holds.
        return service.getMediaPlayer().getStation().getName();
    }

    private AppSettings settings() {
        // Each call makes a new instance bound to the application, so favourites and recordings
        // are read back through an object separate from the one the screens used.
        AppSettings settings = new AppSettings();
        settings.context = app;
        return settings;
    }

    private void click(MainActivityRadioWithNativePlayer player, int button) {
        // Clicks the view, then idles the main looper so the click's posted effects have run
        // before the caller checks state.
        player.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedStationPlaysAndShowsItsNameWithANotification() {
        // Position 1 of the radio list is Hits FM. Its name should show in the picker, in the
        // now-playing text and in the foreground notification.
        MainActivityRadioWithNativePlayer player = play("radio", 1);
        assertEquals("Hits FM", playing());
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals("Hits FM", ((Spinner) player.findViewById(R.id.stationPicker)).getSelectedItem().toString());
        String nowPlaying = ((TextView) player.findViewById(R.id.nowPlayingStatus)).getText().toString();
        assertTrue(nowPlaying, nowPlaying.contains("Hits FM"));
        assertTrue(app.radioPlaying);
        assertEquals("radio", app.playingType);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Hits FM", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent is checked to lead back to MainScreen.
        Intent back = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(MainScreen.class.getName(), back.getComponent().getClassName());

        // The current player is held so its shadow state can still be checked after the service
        // moves on.
        StationMediaPlayer first = service.getMediaPlayer();
        // After 61 seconds of main-looper time the service is expected to play the next station,
        // Image FM at index 2, and the first player is expected to be in the END state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Image FM", playing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /** Opened without the type extra, both players show the radio list. */
    @Test
    public void playersOpenAsRadioWithoutTheTypeExtra() {
        // Both counts equal the nine stations parsed in setUp, so with no type extra each screen's
        // picker holds the radio list.
        assertEquals(9, ((Spinner) Robolectric.buildActivity(MainActivityRadioWithNativePlayer.class,
                new Intent(app, MainActivityRadioWithNativePlayer.class)).setup().get().findViewById(R.id.stationPicker)).getCount());
        assertEquals(9, ((Spinner) Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get().findViewById(R.id.stationPicker)).getCount());
    }

    /** A list that the application has not cached is read off the UI thread, then played. */
    @Test
    public void anUncachedListLoadsAndPlays() throws Exception {
        // Clearing the cache makes the player load the hindiradio list itself instead of reading
        // the application's copy.
        app.hindiRadioItems = null;
        play("hindiradio", 1);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The condition holds once the service has a station and that station's type is
                // hindiradio, which means the loaded list reached the player.
                return service.getMediaPlayer().getStation() != null
                        && "hindiradio".equals(service.getMediaPlayer().getStation().getType());
            }
        });
        // The expected name comes from parsing the same list again and taking index 1, the
        // position the player was opened at.
        assertEquals(new RadioListParser("http://mynepal-site.example/hindiradio.xml", "hindiradio").parse().get(1).getName(), playing());
    }

    @Test
    public void destroyedPlayersStopTheirProgressTicks() {
        ActivityController<MainActivityRadioWithNativePlayer> nativePlayer = Robolectric.buildActivity(
                MainActivityRadioWithNativePlayer.class, new Intent(app, MainActivityRadioWithNativePlayer.class)).setup();
        ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After setup, both screens have their progress runnables queued on their handlers.
        assertTrue(nativePlayer.get().handler.hasCallbacks(nativePlayer.get().progressUpdater));
        assertTrue(player.get().handler.hasCallbacks(player.get().progressRunnable));
        // Destroying each activity must take its runnable off the handler, as the two assertions
        // below check.
        nativePlayer.destroy();
        player.destroy();
        assertFalse(nativePlayer.get().handler.hasCallbacks(nativePlayer.get().progressUpdater));
        assertFalse(player.get().handler.hasCallbacks(player.get().progressRunnable));
    }

    @Test
    public void loadingShowsTheHudUntilTheStationIsPrepared() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The stream reports a 60000 ms duration and a 1000 ms preparation delay, so after
                // play returns the stream is still preparing.
                return new ShadowMediaPlayer.MediaInfo(60000, 1000);
            }
        });
        play("radio", 0);
        // While preparing, the loading dialog is up and nothing plays.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(service.getMediaPlayer().isPlaying());
        // Advancing the looper by the 1000 ms delay completes preparation: the dialog closes and
        // playback starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void nextPreviousPickerPauseProgressAndVolume() {
        MainActivityRadioWithNativePlayer player = play("radio", 0);
        // Previous from index 0 wraps to the last station: index 8 of the nine, Nepal English
        // Radio. Next then wraps back to index 0.
        click(player, R.id.prevButton);
        assertEquals("Nepal English Radio", playing());
        assertEquals(8, player.stationIndex);
        click(player, R.id.nextButton);
        assertEquals("Radio Kantipur", playing());

        // Pause stops the foreground state but leaves the player active, and it clears the
        // application's radioPlaying flag.
        click(player, R.id.playPauseButton);
        StationMediaPlayer media = service.getMediaPlayer();
        assertFalse(media.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(media.isActive());
        assertFalse(app.radioPlaying);
        click(player, R.id.playPauseButton);
        assertTrue(service.getMediaPlayer().isPlaying());

        ((Spinner) player.findViewById(R.id.stationPicker)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Radio Sagarmatha", playing());
        // A 60000 ms duration becomes the seek bar maximum and is shown as 1:00 at the end of the
        // progress text.
        assertEquals(60000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
        String progress = ((TextView) player.findViewById(R.id.seekText)).getText().toString();
        assertTrue(progress, progress.endsWith(" / 1:00  "));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = player.findViewById(R.id.volumebar);
        // The volume bar spans the music stream's range, and moving it to 2 sets that stream's
        // volume to 2.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void failedStreamSaysSo() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The stream prepares at once, with a zero delay, and then reports
                // MEDIA_ERROR_UNKNOWN 100 ms into playback.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
                info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return info;
            }
        });
        play("radio", 0);
        // One second of looper time covers the 100 ms offset, so by then the error toast has been
        // shown and the player is in its error state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Radio or audio was offline"));
        assertTrue(service.getMediaPlayer().isError());
    }

    @Test
    public void favouriteIsKeptAndListed() {
        // Position 2 is Image FM. One click on the star turns the favourite on and stores exactly
        // one favourite.
        MainActivityRadioWithNativePlayer player = play("radio", 2);
        click(player, R.id.favButton);
        assertTrue(((ToggleButton) player.findViewById(R.id.favButton)).isChecked());
        List<MediaItem> favorites = settings().getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("Image FM", favorites.get(0).getName());

        // The "faved" list screen shows the stored favourite as its first row.
        RadioList list = Robolectric.buildActivity(RadioList.class,
                new Intent(app, RadioList.class).putExtra("type", "faved")).setup().get();
        assertEquals("Image FM", ((ListView) list.findViewById(R.id.list)).getItemAtPosition(0));

        // Opening the same station again shows the star already checked, and a second click
        // empties the stored favourites.
        MainActivityRadioWithNativePlayer again = play("radio", 2);
        assertTrue(((ToggleButton) again.findViewById(R.id.favButton)).isChecked());
        click(again, R.id.favButton);
        assertTrue(settings().getFavorites().isEmpty());
    }

    @Test
    public void finishedMp3DownloadIsStoredUnderRecorded() throws Exception {
        // The storage permission is granted up front; without it the record button only opens a
        // dialog, as recordingAsksForStorageFirst shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 6, Himal Podcast, is a finite file. Its recording is expected to be stored
        // without a second press, which is why the test waits for one entry in the recordings
        // list.
        MainActivityRadioWithNativePlayer player = play("radio", 6);
        assertEquals("Himal Podcast", playing());
        click(player, R.id.recordButton);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings().getRecordings().size() == 1;
            }
        });
        MediaItem recording = settings().getRecordings().get(0);
        // The stored entry's name starts with the station name. Its file sits in a directory named
        // Music and is 2048 bytes long.
        assertTrue(recording.getName().startsWith("Himal Podcast"));
        File file = new File(recording.getUrl());
        assertEquals("Music", file.getParentFile().getName());
        assertEquals(2048, file.length());
        assertFalse(((ToggleButton) player.findViewById(R.id.recordButton)).isChecked());

        // A favourite is saved by hand so that the "faved" player at position 0 records an item
        // whose download is expected to fail.
        MediaItem missing = new MediaItem();
        missing.setName("Missing Podcast");
        missing.setUrl("http://media.example/podcast/missing.mp3");
        AppSettings settings = settings();
        settings.getFavorites().add(missing);
        settings.saveFavorites();
        final MainActivityRadioWithNativePlayer failed = play("faved", 0);
        click(failed, R.id.recordButton);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the screen has cleared its recording flag.
                return !failed.recording;
            }
        });
        // The failed download adds no entry, so the count stays at the one from the first
        // recording.
        assertEquals(1, settings().getRecordings().size());
        assertFalse(((ToggleButton) failed.findViewById(R.id.recordButton)).isChecked());
    }

    /**
     * Presses record on a live station and returns once the recorder's output file is past 4096
     * bytes, so a later stop has data to store.
     */
    private MainActivityRadioWithNativePlayer recordLive(final MainActivityRadioWithNativePlayer player) throws Exception {
        click(player, R.id.recordButton);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(player.recorder.outputPath).length() > 4096;
            }
        });
        return player;
    }

    /** A second press, then a second recording on the same screen, back, and the menu's close. */
    @Test
    public void secondPressBackOrCloseStoresTheLiveRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same recording is stored three ways: a second press, the back key, and the menu's
        // close. After each, the newest entry must point at the path the recorder was writing, and
        // the count must rise from 1 to 2 to 3.
        MainActivityRadioWithNativePlayer player = recordLive(play("radio", 0));
        String path = player.recorder.outputPath;
        click(player, R.id.recordButton);
        List<MediaItem> recordings = settings().getRecordings();
        assertEquals(1, recordings.size());
        assertEquals(path, recordings.get(0).getUrl());

        // The second recording runs on the same screen. Its path is read after recordLive, because
        // each start writes to a new outputPath.
        path = recordLive(player).recorder.outputPath;
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        recordings = settings().getRecordings();
        assertEquals(2, recordings.size());
        assertEquals(path, recordings.get(1).getUrl());

        player = recordLive(play("radio", 0));
        path = player.recorder.outputPath;
        // The third recording is on a freshly opened player, stopped through the close menu item.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.menuClose));
        recordings = settings().getRecordings();
        assertEquals(3, recordings.size());
        assertEquals(path, recordings.get(2).getUrl());
    }

    @Test
    public void recordingAsksForStorageFirst() {
        // No storage permission is granted here, so the press must leave the toggle off and
        // recording false, and show a dialog.
        MainActivityRadioWithNativePlayer player = play("radio", 0);
        click(player, R.id.recordButton);
        assertFalse(((ToggleButton) player.findViewById(R.id.recordButton)).isChecked());
        assertFalse(player.recording);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private MainActivityRadioWithNativePlayer songs(String album) {
        // Opens the player in songs mode with an album-list URL built from the album name. Unlike
        // play, it does not idle the looper, so the list load is still pending when it returns.
        Intent intent = new Intent(app, MainActivityRadioWithNativePlayer.class).putExtra("type", "songs")
                .putExtra("songsURL", "http://mynepal-site.example/NepaliMusicMyNepal.aspx?type=album&name=" + album)
                .putExtra("position", 0).putExtra("clickedFromMainPage", 1);
        return Robolectric.buildActivity(MainActivityRadioWithNativePlayer.class, intent).setup().get();
    }

    @Test
    public void songsLoadFromTheAlbumList() throws Exception {
        final MainActivityRadioWithNativePlayer player = songs("Classics");
        // The picker reaching three entries shows that the Classics album list has been read.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) player.findViewById(R.id.stationPicker)).getCount() == 3;
            }
        });
        // In songs mode the next button is hidden, and the first song, Resham Firiri, plays.
        assertEquals(View.GONE, player.findViewById(R.id.nextButton).getVisibility());
        assertEquals("Resham Firiri", playing());
    }

    /** The album's list is read off the UI thread, as on a device. */
    @Test
    public void anUnreadableSongListSaysSo() throws Exception {
        // AsyncTask work is moved to a single-thread executor so that the list read runs on
        // another thread.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        songs("Missing");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test passes once the error toast for the unreadable album list is the latest
                // toast.
                return "Error occured, please go back and try again.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The web page's "Nepali FM" button, while a station plays, opens MainActivity on it. */
    @Test
    public void mainActivityShowsAndControlsThePlayingStation() throws Exception {
        // Radio Kantipur, index 0, is playing before the web screen is opened.
        play("radio", 0);
        Robolectric.buildActivity(WebViewMyNepal.class, new Intent(app, WebViewMyNepal.class).putExtra("type", "news"))
                .setup().get().findViewById(R.id.buttonNepaliFM).performClick();
        // The button's click starts MainActivity with type "radio". That captured intent is then
        // used to build the activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("radio", intent.getStringExtra("type"));
        MainActivity player = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String nowPlaying = ((TextView) player.findViewById(R.id.nowPlayingStatus)).getText().toString();
        assertTrue(nowPlaying, nowPlaying.contains("Radio Kantipur"));

        // Next moves from index 0 to Hits FM at index 1.
        player.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hits FM", playing());
        assertTrue(service.getMediaPlayer().isPlaying());

        // Pause, then three seconds of looper time: the player stops. Play, then two more seconds:
        // the same station plays again.
        player.findViewById(R.id.playPauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(service.getMediaPlayer().isPlaying());
        player.findViewById(R.id.playPauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals("Hits FM", playing());

        player.findViewById(R.id.favButton).performClick();
        assertTrue(((ToggleButton) player.findViewById(R.id.favButton)).isChecked());
        assertEquals("Hits FM", settings().getFavorites().get(0).getName());

        final MainActivity recorded = player;
        // The activity is held in a final local so the wait condition can read its recorder.
        recorded.findViewById(R.id.recordButton).performClick();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(recorded.recorder.outputPath).length() > 0;
            }
        });
        // Two quick presses stop the first recording, storing it, and start a second one, so
        // recording is still on and one entry exists. A fourth press stores the second entry.
        player.findViewById(R.id.recordButton).performClick();
        player.findViewById(R.id.recordButton).performClick();
        assertTrue(player.recording);
        assertEquals(1, settings().getRecordings().size());
        player.findViewById(R.id.recordButton).performClick();
        assertEquals(2, settings().getRecordings().size());
    }

    /** Next on a list of only BBC stations goes through it once and plays the next one. */
    @Test
    public void mainActivityNextOnOnlyBbcStations() {
        // Index 4 is BBC Nepali. The MainActivity opened with the BBC filter shows it, and next
        // must move to BBC World Service.
        play("radio", 4);
        MainActivity player = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("type", "radio").putExtra("filter", "BBC")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BBC Nepali", playing());
        player.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BBC World Service", playing());
    }

    @Test
    public void menuGoesHomeAndCloseStopsTheService() {
        MainActivityRadioWithNativePlayer player = play("radio", 0);
        // Home opens MainScreen, About opens AboutActivity, and the Facebook item starts an intent
        // whose data string is checked.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.menuHome));
        assertEquals(MainScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        player.onOptionsItemSelected(new RoboMenuItem(R.id.menuAbout));
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        player.onOptionsItemSelected(new RoboMenuItem(R.id.menuFacebook));
        assertEquals("https://www.facebook.com/100000000000000", shadowOf(app).getNextStartedActivity().getDataString());
        // Close finishes the activity, stops MediaPlayerService and takes it out of the
        // foreground.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.menuClose));
        assertTrue(player.isFinishing());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
