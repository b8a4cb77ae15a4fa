/*
 * Plays a list of radio stations, audio items, songs, recordings or favorites through a bound
 * MediaPlayerService, and shows the list in a spinner with play/pause, previous, next, favorite,
 * record, seek and volume controls. onCreate picks the list from the "type" extra, fills the
 * spinner and binds the service. The ServiceConnection then either starts the preselected item
 * (when "clickedFromMainPage" is 1) or selects the station the service is already playing. The
 * service reports back through the PlaybackListener callbacks, which update the loading HUD, the
 * now-playing text and a progress poller that reposts itself every two seconds. Recording runs on
 * a StreamDownloader thread that calls back onDownloadFinished or onDownloadFailed.
 */
package com.velrevia.mynepal1;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;
import com.velrevia.mynepal1.media.mediaplayer.PlaybackListener;
import com.velrevia.mynepal1.media.mediaplayer.StationMediaPlayer;
import com.velrevia.mynepal1.network.StreamUtils;
import com.velrevia.mynepal1.ui.list.adapter.StationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The activity registers itself as the service's PlaybackListener when the service connects and
 * clears that registration in onDestroy, so the callbacks below only arrive while it is bound.
 */
public class MainActivityRadioWithNativePlayer extends AppCompatActivity implements PlaybackListener {

    /**
     * Set only by serviceConnection; bound is true exactly while service holds a connected
     * instance, and most playback paths check bound before touching service.
     */
    private MediaPlayerService service;
    private boolean bound;
    ToggleButton playPauseButton;
    ToggleButton favButton;
    /**
     * Read from the "clickedFromMainPage" extra: 1 makes the connection start playback at once and
     * makes the spinner listener keep the preselected startIndex instead of the first reported
     * position.
     */
    int fromMainPage;
    /**
     * Refreshed from service.getMediaPlayer() in togglePlayback, playNext and the previous button
     * before use; playCurrentStation reads it as last stored.
     */
    private StationMediaPlayer player;
    private String type;
    /**
     * The spinner listener compares this by reference, so only a different list object counts as a
     * station change.
     */
    private MediaItem currentStation = new MediaItem();
    /**
     * Index into stations of the item being played; previous and next wrap it around both ends of
     * the list.
     */
    public int stationIndex = 0;
    /**
     * Starts as the "position" extra, may be replaced by a name match in onCreate, and then
     * follows the spinner position once the user has skipped.
     */
    int startIndex;
    List<MediaItem> stations;
    Button facebookButton;
    Button rateButton;
    SeekBar progressBar;
    private String nowPlaying;
    KProgressHUD progressHud = null;
    StreamUtils alerts = new StreamUtils();
    /**
     * Holds fileName, station and outputPath for one recording; it is started, checked with
     * isAlive and interrupted like a thread, and calls back into this activity when a download
     * ends.
     */
    StreamDownloader recorder = new StreamDownloader(this);
    AppSettings settings = new AppSettings();
    AudioManager audioManager;
    ToggleButton recordButton;
    TextView positionText;
    /**
     * Created while the activity is constructed on the main thread, so progressUpdater runs there
     * and may touch views.
     */
    Handler handler = new Handler();
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            Log.d("My Nepal", "service connected");
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) serviceBinder;
            service = binder.getService();
            service.setCallback(MainActivityRadioWithNativePlayer.this);
            bound = true;
            // This local lookup shadows the field, because the connection can arrive before or
            // after bindViews has stored the button.
            ToggleButton playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);
            Spinner mainSpinner = (Spinner) findViewById(R.id.stationPicker);
            // Autoplay path: selecting stationIndex, checking the button and then calling
            // togglePlayback makes togglePlayback see a checked button and start
            // stations.get(stationIndex) when the player is idle, preparing or buffering.
            if (fromMainPage == 1) {
                if (mainSpinner.getCount() > 0) {
                    mainSpinner.setSelection(stationIndex);
                    currentStation = (MediaItem) mainSpinner.getItemAtPosition(stationIndex);
                    playPauseButton.setChecked(true);
                    isCurrentFavorite();
                    togglePlayback();
                }
            } else {
                // Both the player and its station are checked for null before selectStation reads
                // the station name.
                if (service.getMediaPlayer() != null && service.getMediaPlayer().getStation() != null) {
                    // the service may still be playing a station from an earlier visit; select it in the list
                    if (stations != null && stations.size() > 0) {
                        selectStation(mainSpinner);
                    }
                }
                // Outside the autoplay path, a non-empty list also opens MainScreen on top of this
                // activity.
                if (stations != null && stations.size() > 0) {
                    Intent intent = new Intent(MainActivityRadioWithNativePlayer.this, MainScreen.class);
                    startActivity(intent);
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process goes away unexpectedly, not on
            // unbindService, so the explicit unbind paths reset bound themselves.
            bound = false;
            service = null;
        }
    };
    /**
     * True between a successful recorder start and the stop branch of recordStream or a failed
     * download.
     */
    boolean recording = false;
    /**
     * Set by previous, next and completion so that the spinner listener starts following the
     * reported position.
     */
    boolean manualSkip = false;
    /**
     * Becomes true in onPrepared and false in onError; updateProgress only reads the player while
     * it is true.
     */
    boolean progressActive = false;
    /**
     * Each run calls updateProgress, which posts this runnable again, so the poll keeps going
     * until onDestroy removes it.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.mainradio);
        AdView mAdView = (AdView) findViewById(R.id.adViewButtom);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        WebView gifWebView = (WebView) findViewById(R.id.webview);
        gifWebView.setVisibility(View.VISIBLE);
        gifWebView.setBackgroundColor(Color.WHITE);
        // The page comes from the app's assets, so it loads without a network connection.
        gifWebView.loadUrl("file:///android_asset/radiorunning.html");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Gives the action bar a fixed red background.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#CD0000"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        positionText = (TextView) findViewById(R.id.seekText);
        facebookButton = (Button) findViewById(R.id.buttonfblike);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
            }
        });
        rateButton = (Button) findViewById(R.id.buttonrate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mynepal1&hl=en"));
                startActivity(browserIntent);
            }
        });

        // The seek bar shares units with the player's getCurrentPosition and getDuration, because
        // onPrepared sets its max from getDuration and updateProgress sets its progress from
        // getCurrentPosition.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from updateProgress come with fromUser false and are
                // ignored; only user drags to a nonzero position seek, and a missing service or
                // player is swallowed by the catch.
                if (progress != 0) {
                    if (fromUser == true) {
                        try {
                            MainActivityRadioWithNativePlayer.this.service.getMediaPlayer().seekTo(progress);
                        } catch (Exception e) {

                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // AppSettings needs a context to load and save favorites and recordings, and the
        // application context does not tie it to this activity's lifetime.
        settings.context = getApplicationContext();
        Intent thisIntent = getIntent();
        type = thisIntent.getStringExtra("type");
        MyNepalApplication app = (MyNepalApplication) getApplication();
        // The raw extra is stored before the "radio" default is applied, so the application may
        // record null here.
        app.playingType = type;
        if (type == null)
            type = "radio";
        // Recorded files play without a network, so only that type bypasses the connectivity
        // check; every other type shows the no-connection toast and sets up nothing.
        if (isNetworkAvailable() || type.equals("recorded")) {
            setTitle(type);
            // bindViews has to run before the "recorded" branch below hides recordButton and
            // favButton, because those fields are assigned there.
            bindViews();
            RadioListParser downloader = null;
            // For audio and hindiradio, the downloader is used only when the application holds no
            // cached list (see below). Radio always uses the cache; radio and cached audio are
            // narrowed by the optional "filter" extra, as the lists narrow them. Songs load
            // asynchronously, so stations stays null here until LoadSongsTask finishes.
            if (type.equals("audio")) {
                downloader = new RadioListParser("http://radiolists.example/radiomisc4.xml", "audio");
                // The audio list is narrowed by the "filter" extra; because the downloader is set,
                // the background parse below runs only when this cached list is null.
                stations = alerts.filterByQuery(thisIntent.getStringExtra("filter"), ((MyNepalApplication) getApplication()).audioItems);
            } else if (type.equals("radio")) {
                // Radio only uses the application's cached list, so no downloader is created and
                // nothing is fetched here.
                stations = ((MyNepalApplication) getApplication()).radioStations;
                if (thisIntent.getStringExtra("filter") != null) {
                    stations = alerts.filterByQuery(thisIntent.getStringExtra("filter"), stations);
                }
            } else if (type.equals("hindiradio")) {
                downloader = new RadioListParser("http://radiolists.example/hindiradio.xml", "hindiradio");
                stations = ((MyNepalApplication) getApplication()).hindiRadioItems;

            } else if (type.equals("songs")) // songs from song view (from albums)
            {
                if (thisIntent.getStringExtra("songsURL") != null) {
                    // The task fetches the song list off the UI thread and fills the spinner and
                    // binds the service itself when it finishes.
                    new LoadSongsTask().execute(thisIntent.getStringExtra("songsURL"));
                }
            }
            // -------------load stations ----------
            // The list is read off the UI thread and then shown in the picker.
            if (downloader != null) {
                if (stations == null) {
                    // Copied into a final local so that the anonymous Runnable can capture it.
                    final RadioListParser listParser = downloader;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A parse failure leaves stations null, and the UI-thread block
                                // then shows the error toast.
                                stations = listParser.parse();
                            } catch (Exception e) {
                            }
                            // The spinner can only be filled on the UI thread, so the result is
                            // handed back with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (stations == null) {
                                        alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this,
                                                "Alert", "Error occured, please go back and try again.",
                                                false);
                                    }
                                    populateStations(stations);
                                }
                            });
                        }
                    }).start();
                }
            }


            // These two types replace whatever list the branches above chose, with the recordings
            // or favorites kept by AppSettings.
            if (type.equals("recorded")) {
                stations = settings.getRecordings();
                recordButton.setVisibility(View.INVISIBLE);
                favButton.setVisibility(View.INVISIBLE);
            }
            if (type.equals("faved")) {
                stations = settings.getFavorites();
            }
            ////-------position filter
            int position = thisIntent.getIntExtra("position", 0);
            startIndex = position;
            String selectedStationName = thisIntent.getStringExtra("radioname");
            ///-----matching name..
            if (selectedStationName != null && stations!=null) {
                // This is a substring match in which the last match wins: with names "City FM" and
                // "City FM Live" and a selected name of "City FM", both contain it and startIndex
                // ends as 1.
                for (int i = 0; i < stations.size(); i++) {
                    if (stations.get(i).getName().contains(selectedStationName)) {
                        startIndex = i;
                    }
                }

            }
            // Read before populateStations, because the spinner's first selection event consults
            // fromMainPage.
            fromMainPage = thisIntent.getIntExtra("clickedFromMainPage", 0);
            // When stations is still null (songs, or a pending download), this returns without
            // setting an adapter, and a later populateStations call fills the spinner.
            populateStations(stations);

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            SeekBar volumeBar = (SeekBar) findViewById(R.id.volumebar);
            // The volume bar spans 0 to the music stream's maximum and starts at the current
            // level, so its positions are the stream's own volume steps.
            volumeBar.setMax(maxVolume);
            volumeBar.setProgress(currentVolume);
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flag 0 changes the volume without showing the system volume panel or playing
                    // a sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // stationIndex takes the resolved start position before the service connects, because
            // the autoplay path in onServiceConnected plays stations.get(stationIndex).
            stationIndex = startIndex;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Binding last means the connection callback finds the spinner already filled for the
            // cached list types.
            bindPlaybackService();
            // The ad counter goes up on every opening of the player; when an ad is due, an already
            // loaded interstitial is shown, otherwise a load is requested for a later opening.
            AppRater.incrementAdCount(this);
            if (AppRater.shouldShowAd(this)) {
                com.google.android.gms.ads.InterstitialAd  ad = ((MyNepalApplication) getApplication()).interstitialAd;
                if (ad.isLoaded()) {
                    ad.show();
                } else {
                    ((MyNepalApplication) getApplication()).loadAd();
                }

            }


        } else {
            alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this, "No Internet Connection", "You don't have internet connection.", false);

        }


    }

    /**
     * When the station is new, it is appended and saved and the button is checked. Otherwise,
     * every favorite whose URL equals the current one (ignoring case) is removed before one save,
     * and the removal toast follows.
     */
    protected void toggleFavorite() {
        if (!isCurrentFavorite()) {
            settings.getFavorites().add(this.currentStation);
            settings.saveFavorites();
            favButton.setChecked(true);
            alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this, "Alert!!", "Added to your favorites list", false);

        } else {
            List<MediaItem> allFaves = settings.getFavorites();
            for (int i = 0; i < allFaves.size(); i++) {
                if (currentStation == null && currentStation.getUrl() == null)
                    continue;
                if (allFaves.get(i).getUrl().equalsIgnoreCase(this.currentStation.getUrl())) {
                    favButton.setChecked(false);
                    settings.getFavorites().remove(i);
                }
            }
            settings.saveFavorites();
            alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this, "Alert!!", "Removed from your favorites list", false);
        }
    }

    /**
     * Favorites are matched by URL, ignoring case, and favButton is set to match the result. Any
     * exception thrown while comparing, such as a favorite with a null URL, leaves the button
     * unchecked and returns false.
     */
    private boolean isCurrentFavorite() {
        List<MediaItem> allFaves = settings.getFavorites();
        try {
            for (int i = 0; i < allFaves.size(); i++) {
                if (currentStation == null && currentStation.getUrl() == null)
                    continue;
                if (allFaves.get(i).getUrl().equalsIgnoreCase(this.currentStation.getUrl())) {
                    favButton.setChecked(true);
                    return true;
                }
            }
            favButton.setChecked(false);
            return false;
        } catch (Exception e) {
            favButton.setChecked(false);
        }
        return false;
    }



    /**
     * Starting the service before binding keeps it running after this activity unbinds, so
     * playback can outlive the screen; BIND_AUTO_CREATE covers the case where it is not running
     * yet.
     */
    public void bindPlaybackService() {
        Intent intent = new Intent(this, MediaPlayerService.class);
        if (!isServiceRunning())
            startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This compares the fully qualified class name of each running service reported by
     * ActivityManager with MediaPlayerService's name, built from two string pieces.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (("com.velrevia.mynepal1.media.mediaplayer" +
                    ".MediaPlayerService").equals(service.service.getClassName())) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state, and false when the manager or its list is null.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] info = connMgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any active playback is stopped first so that the service plays only the item at
     * stationIndex; player must already have been set by the caller, as togglePlayback does.
     */
    private void playCurrentStation() {
        if (player.isActive()) {
            service.stopPlayer();
        }
        currentStation = stations.get(stationIndex);
        service.playStation(currentStation);
    }

    @Override
    public void onPrepared() {
        if (progressHud != null) {
            progressHud.dismiss();
        }
        progressActive = true;
        updateProgress();
        ToggleButton playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);
        playPauseButton.setChecked(true);
        TextView textView = (TextView) findViewById(R.id.nowPlayingStatus);
        // The station name with "search" removed is wrapped in fixed HTML formatting; a missing
        // player or station only skips the text update.
        try {
            textView.setText(Html.fromHtml ("<i><small><font color=\"#5F4C0B\">Now Playing: <br></font></small></i><big><font "+" size=\"22dp\" color=\"#47a842\">"
                    + service.getMediaPlayer().getStation().getName().replace("search", "")
                    + "</font></big><a href=\"http://google.com\" ><small><font  size=\"12dp\" color=\"#00008B\"></font></small></a>"));
        } catch (Exception e) {
        }
        // Selecting the TextView lets a marquee ellipsize setting scroll the long text.
        textView.setSelected(true);
        MyNepalApplication app = (MyNepalApplication) getApplication();
        // The application is told which station is playing and keeps a reference to the service
        // for other screens.
        app.onStationSelected(service.getMediaPlayer().getStation());
        app.playerService = service;
        // The seek bar's max becomes the stream duration, in the same units updateProgress uses
        // for positions.
        progressBar.setMax(app.playerService.getMediaPlayer().getDuration());
    }

    @Override
    public void onError() {
        // Polling stops reading the player, and the message depends on whether a song or a stream
        // failed; the player is stopped only while bound, because service may be null otherwise.
        if (progressHud != null)
            progressHud.dismiss();
        progressActive = false;
        if (type.toLowerCase().equals("songs"))
            alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this, "Alert", "Song could not be played, Please find another song from the list here..", false);
        else
            alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this, "Alert", "Radio or audio was offline, Please go back and try again later or select another radio from the list.", false);
        Log.d("on error from service", "on error from service");
        if (bound)
            service.stopPlayer();
    }

    @Override
    public void onCompletion() {
        // Setting manualSkip first makes the spinner listener follow the new position when
        // playNext calls setSelection.
        manualSkip = true;
        playNext();
    }

    @Override
    public void onLoading() {
        // Songs load without the HUD; for other types at most one HUD exists, because progressHud
        // stays non-null until hideProgressLater clears it two seconds later.
        if (!type.equals("songs")) {
            if (progressHud == null) {
                KProgressHUD progress = KProgressHUD.create(this);
                progress.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
                progress.setLabel("Please wait");
                progress.setDetailsLabel("Loading..");
                progress.setCancellable(true);
                progress.setAnimationSpeed(2);
                progress.setDimAmount(0.5f);
                progress.show();
                progressHud = progress;
                hideProgressLater();
            }
        }
    }

    /**
     * Called by the recorder thread once an mp3 is saved: ends the recording on the UI thread, as a
     * second press of record does.
     */
    public void onDownloadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recording) recordStream();
            }
        });
    }

    /**
     * Called by the recorder thread when an mp3 download fails while recording: the partial file
     * is removed and the recording ends unsaved. A download ended by the user is left alone.
     */
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!recording) return;
                recording = false;
                new File(recorder.outputPath).delete();
                recorder = new StreamDownloader(MainActivityRadioWithNativePlayer.this);
                recordButton.clearAnimation();
                recordButton.setChecked(false);
                alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this, "Alert", "Error Occurred !! Please go back and start the radio again !!", false);
            }
        });
    }

    /**
     * Acts as a toggle. With storage permission and a current station, the first call starts the
     * recorder thread and a blinking button animation; a later call, or any call while the thread
     * is alive, stops it and saves the file as a recording.
     */
    public void recordStream() {
        // Without permission the button is unchecked again, because checkStoragePermission has
        // only shown the rationale dialog and the user must press record again after granting.
        if (!checkStoragePermission()) {
            ToggleButton recordButton = (ToggleButton) findViewById(R.id.recordButton);
            recordButton.setChecked(false);

            return;
        }
        if (currentStation != null) {
            // Spaces and slashes are removed so the station name can be used in a file name: "Hits
            // FM/Live" becomes "HitsFMLive", followed by the current milliseconds and ".mp3".
            String prefixName = currentStation.getName().replace(" ", "").replace("/", "");
            recorder.fileName = prefixName + new Date().getTime() + ".mp3";
            recorder.station = currentStation;
            if (!recorder.isAlive() && recording == false) {
                try {
                    recorder.start();
                    recording = true;
                    alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this, "Alert", "Recording has started."
                            , false);
                    ToggleButton recordButton = (ToggleButton) findViewById(R.id.recordButton);
                    // Fading from 1 to 0 over 500 ms and reversing without end makes the record
                    // button blink until clearAnimation is called.
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(500);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);

                    recordButton.startAnimation(anim);

                } catch (Exception e) {
                    ToggleButton button = ((ToggleButton) findViewById(R.id.recordButton));
                    button.clearAnimation();

                    button.setChecked(false);
                    alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this,
                            "Alert",
                            "Error Occurred !! Please go back and start the radio again !!" + e.getMessage()
                            , false);
                }
            } else {
                // The stream is closed before the thread is interrupted, and the recorder's
                // outputPath is saved as the new recording's URL.
                recording = false;
                recorder.closeStream();
                recorder.interrupt();
                MediaItem item = new MediaItem();
                item.setName(currentStation.getName() + new Date().getTime());
                item.setUrl(recorder.outputPath);
                item.setDescription("Recorded Audio/Radio");
                item.setRecorded("true");
                item.setCategory("recorded");
                settings.getRecordings().add(item);
                settings.saveRecordings();
                // a thread starts once, so the next recording gets a new one
                recorder = new StreamDownloader(this);
                alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this,
                        "Alert",
                        "Music file is saved in your music folder, You can also get it from \"recorded tab\" from home page."
                        , false);
                ToggleButton button = ((ToggleButton) findViewById(R.id.recordButton));
                button.clearAnimation();


                button.setChecked(false);

            }
        } else {
            alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this,
                    "Alert",
                    "Streaming is not avaiable."
                    , false);

        }
    }

    /**
     * Runs every two seconds through progressUpdater. While active, it shows position / duration
     * and the now-playing text, and writes "live" when the duration is 0 or the player is not
     * playing.
     */
    public void updateProgress() {
        int currentPosition = 0;
        int total = 0;
        if (service != null && progressActive == true) {
            try {
                currentPosition = service.getMediaPlayer().getCurrentPosition();
                if (service.getMediaPlayer().isPlaying()) {
                    total = service.getMediaPlayer().getDuration();
                }
                // For example, a position of 90000 and a duration of 0 give "<formatted 90000> /
                // live  " followed by nowPlaying, which starts as "".
                progressBar.setProgress(currentPosition);
                String t = alerts.formatDuration(total);
                if (total == 0)
                    t = "live";
                if (nowPlaying == null)
                    nowPlaying = "";
                positionText.setText(alerts.formatDuration(currentPosition) + " / " + t + "  " + nowPlaying);
                positionText.setSelected(true);
                handler.postDelayed(progressUpdater, 2000);
            } catch (Exception e) {
                positionText.setText("");
                nowPlaying = "";
            }

        } else {
            // While playback is not active, only the next poll is scheduled.
            handler.postDelayed(progressUpdater, 2000);
        }
    }

    /**
     * A new StationAdapter holding every item replaces the spinner's adapter and listener; on a
     * null list it returns before touching the spinner.
     */
    public void populateStations(List<MediaItem> stations) {
        Spinner ddl = (Spinner) findViewById(R.id.stationPicker);
        ArrayAdapter<MediaItem> adapter = new StationAdapter
                (MainActivityRadioWithNativePlayer.this, android.R.layout.simple_spinner_item);
        if (stations == null)
            return;
        for (int i = 0; i < stations.size(); i++)
            adapter.add(stations.get(i));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddl.setAdapter(adapter);
        ddl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // when opened from the main page, keep the preselected index until the user skips
                if (fromMainPage == 0 || manualSkip || type.equals("songs")) {
                    startIndex = pos;
                }
                // The item is read at startIndex, not pos. For example, opened from the main page
                // with startIndex 3, the first selection event reported at position 0 still
                // resolves to item 3.
                final MediaItem selectedStation = (MediaItem) parent.getItemAtPosition(startIndex);
                stationIndex = startIndex;
                // When the service is already playing, the now-playing display is refreshed
                // through onPrepared, and any exception from a missing player is ignored.
                if (service != null) {
                    try {
                        if (service.getMediaPlayer().isPlaying()) {
                            onPrepared();
                        }
                    } catch (Exception e) {

                    }
                }
                // Because this compares references, selecting the item that is already current
                // does not restart playback.
                if (selectedStation != currentStation) { //makes sure station is actually changed
                    // Before the service connects, the selection is only remembered in
                    // stationIndex, and playback starts from the connection callback instead.
                    if (service != null) {
                        service.stopPlayer();
                        currentStation = selectedStation;
                        service.playStation(currentStation);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }

    /**
     * Matches the service's playing station against the list by name, so a station playing from an
     * earlier visit appears selected; the last equal name wins, and the favorite button is
     * updated.
     */
    private void selectStation(Spinner spinner) {
        for (int i = 0; i < stations.size(); i++) {
            if (service.getMediaPlayer().getStation().getName()
                    .equals(stations.get(i).getName())) {
                spinner.setSelection(i);
                currentStation = (MediaItem) spinner.getItemAtPosition(i);
                isCurrentFavorite();
            }
        }
    }

    /**
     * An active recording is stopped and saved first, so the file is kept before the service is
     * stopped and the screen closes.
     */
    public void stopAndExit() {
        if (recording) recordStream();
        stopPlayback();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        if (bound) {
            service.clearCallback();
            unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On Back while recording, the user is told the file is kept. With the recorder thread
        // alive, recordStream takes its stop branch and saves the recording before the default
        // Back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (recorder.isAlive() || recording == true) {
                alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this,
                        "Alert", "Download was in progress, The file is saved in your music folder now"
                        , false);
                recording = false;
                recordStream();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first parsed song list is cached in the application as cachedSongs and reused whenever
     * it is non-null. Spaces in the URL are encoded as %20. onPostExecute runs on the UI thread,
     * so the list is populated and the service bound there.
     */
    private class LoadSongsTask extends AsyncTask<String, Void, Void> {
        /**
         * Kept as a field only so that doInBackground can build and parse it; the results are
         * written to the activity's stations field.
         */
        RadioListParser playlist = null;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String uri = params[0];
                uri = uri.replace(" ", "%20");
                playlist = new RadioListParser(uri, "songs");
                if (((MyNepalApplication) getApplication()).cachedSongs == null) {
                    try {
                        stations = playlist.parse();
                        ((MyNepalApplication) getApplication()).cachedSongs = stations;
                    } catch (Exception e) {
                        // doInBackground runs on a worker thread, so the toast is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                        alerts.showThrottledToast(MainActivityRadioWithNativePlayer.this,
                                "Alert", "Error occured, please go back and try again.",
                                false);
                            }
                        });
                    }
                } else {
                    stations = ((MyNepalApplication) getApplication()).cachedSongs;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // Runs after doInBackground has assigned stations, so the spinner is filled and the
            // service is bound with the song list in place.
            populateStations(stations);
            bindPlaybackService();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (android.R.id.home) only finishes this screen, while Close also stops playback and
        // the service; exceptions from the default handling count as handled.
        int id = item.getItemId();
        switch (id) {
            case R.id.menuHome:
                startActivity(new Intent(MainActivityRadioWithNativePlayer.this, MainScreen.class));
                return true;
            case R.id.menuAbout:
                openAbout();
                return true;
            case R.id.menuClose:
                stopAndExit();
                return true;
            case R.id.menuFacebook:

                openFacebookPage();
                return true;
            case R.id.menuChat:
                openMarket();
                return true;

            case android.R.id.home:
                this.finish();
                return true;
            default:
                try {
                    return super.onOptionsItemSelected(item);
                } catch (Exception e) {
                    return true;
                }
        }
    }

    /**
     * The market intent is started only when some installed activity can handle it, which avoids
     * ActivityNotFoundException on devices without a store app.
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (this.getPackageManager().queryIntentActivities(myAppLinkToMarket, 0).size() > 0) {
            startActivity(myAppLinkToMarket);
        }
    }

    /**
     * When the social app is installed, a deep-link URI is chosen by comparing its versionCode;
     * when the app is missing, NameNotFoundException falls back to the web address, which a
     * browser opens.
     */
    private void openFacebookPage() {
        Intent facebookIntent;
        try {
            int versionCode = this.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

            if (versionCode >= 3002850) { // newer versions of fb app
                String url = "https://www.facebook.com/100000000000000";
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
            } else { // older versions of fb app
                String uri = "fb://page/100000000000000";
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000")); // fb app not installed, open the page in a browser
        }
        startActivity(facebookIntent);
    }

    /**
     * Stores the button fields and wires their clicks; onCreate calls this before hiding buttons
     * for recorded items.
     */
    private void bindViews() {
        playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayback();
            }
        });
        recordButton = (ToggleButton) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                recordStream();
            }
        });
        favButton = (ToggleButton) findViewById(R.id.favButton);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        ToggleButton prevButton = (ToggleButton) findViewById(R.id.prevButton);
        // Songs hide previous and next, so their listeners are still set but cannot be reached.
        if (type.equals("songs")) {
            prevButton.setVisibility(View.GONE);
        }
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manualSkip = true;
                // Any active playback is stopped first; the previous item is then played when the
                // player reports idle, preparing or buffering.
                if (bound) {
                    player = service.getMediaPlayer();

                    if (player.isActive()) {
                        service.stopPlayer();
                    }
                    if (player.isIdle() || player.isPreparing() || player.isBuffering()) {
                        // Wraps at the start: with index 0 and 5 items, the index becomes 5 and
                        // then 4 after the decrement, which is the last item.
                        stationIndex = (stationIndex <= 0) ? stations.size() : stationIndex;
                        stationIndex--;
                        Spinner spinner = (Spinner) findViewById(R.id.stationPicker);
                        // With manualSkip set, the selection event that follows also follows this
                        // index.
                        spinner.setSelection(stationIndex);
                        currentStation = stations.get(stationIndex);
                        isCurrentFavorite();
                        service.playStation(currentStation);
                    }


                }

            }


        });
        ToggleButton nextButton = (ToggleButton) findViewById(R.id.nextButton);
        if (type.equals("songs")) {
            nextButton.setVisibility(View.GONE);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manualSkip = true;
                playNext();
            }
        });

    }

    /**
     * Only runs while bound; it stops the current playback, advances with wrap-around, and updates
     * the spinner, favorite button and service.
     */
    private void playNext() {
        if (bound) {
            player = service.getMediaPlayer();

            if (player.isActive()) {
                service.stopPlayer();
            }

            // Wraps at the end: with 5 items, index 4 becomes 0, and any other index i becomes i +
            // 1.
            stationIndex = (stationIndex == stations.size() - 1) ? 0 : stationIndex + 1;
            Spinner spinner = (Spinner) findViewById(R.id.stationPicker);
            spinner.setSelection(stationIndex);
            currentStation = stations.get(stationIndex);
            isCurrentFavorite();
            service.playStation(currentStation);
        }

    }

    /**
     * Reads the button's state after the click has toggled it. Unchecked with an active player
     * pauses. Checked with an idle, preparing or buffering player plays
     * stations.get(stationIndex). Error or completed states show the service notification unless
     * the screen was opened from the main page, and in that case playCurrentStation restarts the
     * item.
     */
    private void togglePlayback() { //play/pause
        if (bound) { //service is running
            ((MyNepalApplication) this.getApplication()).radioPlaying = true;
            player = service.getMediaPlayer();
            ToggleButton button = (ToggleButton) findViewById(R.id.playPauseButton);
            if (!button.isChecked()) {
                if (player.isActive()) { // player is prepared, user pressed pause
                    service.pausePlayback();
                    ((MyNepalApplication) this.getApplication()).radioPlaying = false;
                    return;
                }
            } else if (button.isChecked()) {
                if (player.isIdle() || player.isPreparing() || player.isBuffering()) {
                    if (stations != null && stations.size() > 0) {
                        currentStation = stations.get(stationIndex);
                        service.playStation(currentStation);
                    }
                    return;
                } else if (player.isError() || player.isCompleted()) {
                    if (fromMainPage != 1) {
                        service.showNotification();
                        return;
                    }
                } else {
                    // In any other checked state, such as already playing, nothing happens unless
                    // the screen was opened from the main page.
                    if (fromMainPage != 1)
                        return;
                }
                playCurrentStation();
            }
        }
    }

    /**
     * Unbinding and then stopping the started service ends playback completely, unlike onDestroy,
     * which only unbinds.
     */
    public void stopPlayback() {
        if (bound) {
            service.stopPlayer();
            unbindService(serviceConnection);
            bound = false;
        }
        Intent intent = new Intent(this, MediaPlayerService.class);
        stopService(intent);
    }

    /**
     * When not granted, the rationale dialog is shown and false is returned. The dialog's request
     * code 1 is the case handled in onRequestPermissionsResult. Below API 23 the permission is
     * granted at install.
     */
    public boolean checkStoragePermission() {
        // Request code 1 passed here is the case handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("download", "Permission is granted");
                return true;
            } else {
                showPermissionRationale("Permission Needed", "Writing to external storage permission is required to record the audio.", Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The system permission dialog runs asynchronously, and its result arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission(String permission, final int permissionRequestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
    }

    /**
     * The system request is made only when the user confirms the explanation dialog with OK.
     */
    private void showPermissionRationale(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermission(permission, permissionRequestCode);
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted! please press the record button to proceed", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied! You can not record the live audio/radio.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * After 2000 ms the HUD is dismissed and progressHud is reset to null, which lets the next
     * onLoading create a new one.
     */
    private void hideProgressLater() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressHud.dismiss();
                progressHud = null;
            }
        }, 2000);  //milliseconds
    }

    /**
     * An explicit class name points the VIEW intent at AboutActivity in this app.
     */
    private void openAbout()
    {
        Intent myIntent =new Intent(android.content.Intent.ACTION_VIEW);
        myIntent.setClassName(this,
                AboutActivity.class.getName());
        startActivity(myIntent);
    }
}
