/*
 * Plays, records and favorites audio stations from a list chosen by the launching intent's "type"
 * extra, with playback done by a started and bound MediaPlayerService. onCreate picks the list (an
 * application-held list, a remote XML list parsed in the background, stored recordings or
 * favorites), fills the spinner and binds the service. onServiceConnected then either starts the
 * chosen station or redraws what the service already plays. The service reports through the
 * PlaybackListener callbacks, which drive the loading HUD, the now-playing header and a one-second
 * polling loop for the seek display. currentIndex, selectedIndex and currentStation are shared by
 * the spinner, next and service paths, and recording runs a StreamDownloader thread that reports
 * back through onDownloadFinished and onDownloadFailed.
 */
package com.velrevia.mynepal1;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;
import com.velrevia.mynepal1.media.mediaplayer.PlaybackListener;
import com.velrevia.mynepal1.media.mediaplayer.StationMediaPlayer;
import com.velrevia.mynepal1.network.StreamUtils;
import com.velrevia.mynepal1.ui.list.adapter.StationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PlaybackListener {

    /**
     * Fetched again from playerService.getMediaPlayer() before each use, so between uses it may be
     * stale or null.
     */
    private StationMediaPlayer playerEngine;
    private MediaPlayerService playerService;
    /**
     * Set true only in onServiceConnected and cleared on disconnect, stopAndExit and onDestroy; it
     * guards the calls that need playerService.
     */
    private boolean serviceBound;

    /**
     * The list behind the spinner. For radio, audio, hindiradio and songs it is the same list
     * object the application holds, not a copy. It stays null when loading fails or onCreate
     * returns early.
     */
    List<MediaItem> stations;
    /**
     * Starts as an empty item and is replaced when a station is selected, advanced or started.
     */
    private MediaItem currentStation = new MediaItem();
    /**
     * selectedIndex comes from the "position" extra or a name match. clickedFromMainPage is 1 when
     * this screen must start the chosen station itself once the service connects.
     */
    int selectedIndex,clickedFromMainPage;
    ToggleButton recordButton, favButton, playPauseButton;
    /**
     * Non-null from the moment onLoading shows a HUD until the delayed dismiss clears it;
     * onLoading builds a new HUD only while this is null.
     */
    KProgressHUD progressDialog = null;
    StreamUtils alertHelper = new StreamUtils();
    AudioManager audioManager;
    /**
     * A thread can be started only once, so this is replaced after each recording ends or fails.
     */
    StreamDownloader recorder = new StreamDownloader(this);
    AppSettings stationStore = new AppSettings();
    /**
     * Main-thread handler that runs the one-second progress poll.
     */
    Handler handler = new Handler();
    TextView seekText;
    SeekBar seekBar;
    /**
     * Index into stations of the current station; playNextStation wraps it to 0 after the last
     * entry.
     */
    public int currentIndex = 0;
    /**
     * recording is true while this screen has a download running. userNavigated, set by prev, next
     * and completion, lets spinner positions replace selectedIndex. playing is set by onPrepared,
     * cleared by onError, and gates the progress poll.
     */
    boolean recording = false, userNavigated = false, playing = false;
    /**
     * Counts onError calls for non-song types. Errors raise it 0 to 3; the error after that shows
     * the "try again later" toast and sets -100, so 103 more errors raise it back to 3 before that
     * toast shows again.
     */
    int errorCount = 0;
    /**
     * The list kind, defaulting to "radio" when the extra is absent; later code compares it with
     * literals, so it is non-null after onCreate assigns it.
     */
    String type;
    /**
     * Appended to the seek text; a null value is turned into an empty string on the first song
     * tick, which also hides the seek bar.
     */
    private String nowPlayingText;
    Button facebookButton, rateButton;

    /**
     * Receives the service once bound. It registers this activity for playback callbacks and then
     * either starts the chosen station or redraws the UI for a station the service already has.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("My Nepal", "service connected");
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            playerService = binder.getService();
            playerService.setCallback(MainActivity.this);
            serviceBound = true;

            final ToggleButton playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);

            final Spinner stationPicker = (Spinner) findViewById(R.id.stationPicker);

            // Launched from the main page: the spinner moves to currentIndex and the button is
            // checked first, so togglePlayPause takes its checked branch and, with no engine,
            // plays the current station.
            if (clickedFromMainPage == 1) {
                stationPicker.setSelection(currentIndex);
                currentStation = (MediaItem) stationPicker.getItemAtPosition(currentIndex);
                playPauseButton.setChecked(true);
                isFavorite();

                //Change the button to Playing state to show current station is playing.
                togglePlayPause();
            } else {
                // Otherwise the screen is reopened while the service may still hold a station;
                // onPrepared rebuilds the header and restarts polling for it.
                if (playerService.getMediaPlayer() != null && playerService.getMediaPlayer().getStation() != null) {
                    onPrepared();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so serviceBound checks stop calls into a disconnected service.
            serviceBound = false;
            playerService = null;
        }
    };

    /**
     * Compares the current station's URL, ignoring case, with every stored favorite and sets
     * favButton's checked state to match as a side effect. Any exception, such as a favorite with
     * a null URL, gives false and an unchecked button.
     */
    private boolean isFavorite() {
        List<MediaItem> favs = stationStore.getFavorites();
        try {
            for (int i = 0; i < favs.size(); i++) {
                if ((currentStation != null || currentStation.getUrl() != null)
                        && favs.get(i).getUrl().equalsIgnoreCase(currentStation.getUrl())) {
                    favButton.setChecked(true);
                    return true;
                }
            }
            favButton.setChecked(false);
            return false;
        } catch (Exception e) {
            favButton.setChecked(false);
            return false;
        }
    }

    /**
     * Posted by updateProgress to run the next tick a second later.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * One polling tick. It keeps rescheduling while the service is null or nothing is playing, so
     * the display picks up as soon as playback starts. Only an exception while reading the player
     * ends the loop, and onPrepared starts it again.
     */
    public void updateProgress() {

        // polling stops only when reading the player state fails
        boolean scheduleNext = true;

        // With no service or nothing playing the tick does nothing here but still reschedules
        // below.
        if (playerService != null && playing == true) {

            try {

                // Songs show position and duration; for every other type each tick calls
                // prepareStream on the player instead.
                if (type.equals("songs")) {

                    int currentPosition = playerService.getMediaPlayer().getCurrentPosition();
                    int maxPosition = 0;

                    // Duration is read only while the player is playing; otherwise it stays 0 and
                    // is shown as "live", so a paused song reads "<position> / live".
                    if (playerService.getMediaPlayer().isPlaying()) {
                        maxPosition = playerService.getMediaPlayer().getDuration();
                    }

                    seekBar.setProgress(currentPosition);
                    String duration = alertHelper.formatDuration(maxPosition);
                    if (maxPosition == 0) {
                        duration = "live";
                    }

                    if (nowPlayingText == null) {
                        nowPlayingText = "";
                        seekBar.setVisibility(View.GONE);
                    }

                    seekText.setText(alertHelper.formatDuration(currentPosition) + " / " + duration + "  " + nowPlayingText);
                    // The selected state is what lets a marquee-ellipsized TextView scroll long
                    // text.
                    seekText.setSelected(true);
                } else {

                    playerService.getMediaPlayer().prepareStream();
                }


            } catch (Exception e) {
                // A failure reading the player clears the text and, through scheduleNext, ends the
                // loop.
                seekText.setText("");
                nowPlayingText = "";
                scheduleNext = false;
            }
        }

        if (scheduleNext) {
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    /**
     * Ends a running recording first so toggleRecording saves it, then stops the player while
     * playerService is still bound, unbinds, stops the service and closes the screen.
     */
    public void stopAndExit() {
        if (recording) toggleRecording();
        if (serviceBound) {
            playerService.stopPlayer();
            unbindService(serviceConnection);
            serviceBound = false;
        }

        // The service was also started with startService in bindPlayerService, so unbinding alone
        // would leave it running; stopService ends it.
        Intent intent = new Intent(this, MediaPlayerService.class);
        stopService(intent);

        finish();
    }


    /**
     * Reads type, so it must run after onCreate has set type.
     */
    private void setupButtons() {
        playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        recordButton = (ToggleButton) findViewById(R.id.recordButton);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });

        favButton = (ToggleButton) findViewById(R.id.favButton);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        final ToggleButton prevButton = (ToggleButton) findViewById(R.id.prevButton);

        // Prev and next are hidden for song lists.
        if (type.equals("songs")) {
            prevButton.setVisibility(View.GONE);
        }

        // Pauses and restarts the current engine without changing currentIndex or the station.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNavigated = true;
                if (serviceBound) {

                    playerEngine = playerService.getMediaPlayer();

                    if (playerEngine != null) {
                        playerEngine.pause();
                    }

                    if (playerEngine != null) {
                        playerEngine.start();
                    }
                }
            }
        });

        final ToggleButton nextButton = (ToggleButton) findViewById(R.id.nextButton);

        if (type.equals("songs")) {
            nextButton.setVisibility(View.GONE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNavigated = true;
                playNextStation();
            }
        });

    }

    /**
     * Advances currentIndex by one with wrap-around (with 5 stations, index 4 goes to 0) and plays
     * that station. It skips stations whose name contains "bbc" in any case, and the skipped
     * counter caps the extra steps at the list size. Example: [A, BBC One, B] at index 0 moves to
     * 1, matches, and moves on to B at 2.
     */
    private void playNextStation() {
        if (serviceBound) {
            playerEngine = playerService.getMediaPlayer();
            if (playerEngine != null)
                playerEngine.pause();

            int nextIndex = currentIndex == stations.size() - 1 ? 0 : currentIndex + 1;

            currentIndex = nextIndex;
            final Spinner stationPicker = (Spinner) findViewById(R.id.stationPicker);
            currentStation = stations.get(nextIndex);

            // checks ifs the station is bbc; a list of only bbc stations is gone through once
            int skipped = 0;
            while (currentStation.getName().toLowerCase().contains("bbc") && skipped++ < stations.size()) {
                nextIndex = currentIndex == stations.size() - 1 ? 0 : currentIndex + 1;
                currentIndex = nextIndex;
                currentStation = stations.get(nextIndex);
            }

            // When the spinner listener runs for this position, currentStation already equals the
            // item, so the listener does not start it a second time.
            stationPicker.setSelection(nextIndex);
            isFavorite();
            playerService.playStation(currentStation);
        }
    }

    /**
     * Stops the service player first, then flags the application that a station is playing. A
     * checked button resumes the existing engine. With no engine, playback starts only when the
     * screen was opened from the main page.
     */
    private void togglePlayPause() {
        if (serviceBound) {
            playerService.stopPlayer();
            ((MyNepalApplication) getApplication()).radioPlaying = true;

            playerEngine = playerService.getMediaPlayer();

            // A ToggleButton flips its checked state before the click listener runs, so unchecked
            // here means the user has just paused.
            if (!playPauseButton.isChecked()) {

                if (playerEngine != null) {
                    playerEngine.pause();
                }
            } else if (playPauseButton.isChecked()) {

                if (playerEngine != null) {
                    playerEngine.start();
                } else if (playerEngine != null) {
                    playerEngine.start();
                } else {
                    if (clickedFromMainPage == 1) {
                        playCurrentStation();
                    }
                }
            }
        }
    }

    /**
     * An index beyond the list falls back to the first station, so a "position" extra of 7 with 3
     * stations plays station 0; currentIndex itself is not reset.
     */
    private void playCurrentStation() {
        if (playerEngine != null)
            playerEngine.pause();

        try {
            currentStation = stations.get(currentIndex);
        } catch (IndexOutOfBoundsException e) {
            currentStation = stations.get(0);
        }
        playerService.playStation(currentStation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuReload opens the share chooser and menuChat opens the store page. For other items
        // any exception from the superclass is swallowed and the item counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menuHome:
                Intent intent = new Intent(this, MainScreen.class);
                startActivity(intent);
                return true;
            case R.id.menuReload:
                shareApp();
                return true;
            case R.id.menuAbout:
                openAbout();
                return true;
            case R.id.menuFacebook:
                openFacebookPage();
                return true;
            case R.id.menuClose:
                stopAndExit();
                return true;
            case R.id.menuChat:
                openMarketPage();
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
     * Reads the installed social app's versionCode to pick a deep-link form: at or above the
     * threshold the web-modal link, below it the page link. When that package is not installed,
     * NameNotFoundException falls back to the https page in a browser.
     */
    private void openFacebookPage() {
        try {
            int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            Intent facebookIntent;
            if (versionCode >= 3002850) { //newer versions of fb app
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/100000000000000");
                facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
            } else { //older versions of fb app
                Uri uri = Uri.parse("fb://page/100000000000000");
                facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
            }
            startActivity(facebookIntent);
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000"))); //catches and opens a url to the desired page
        }
    }


    /**
     * Dismisses the HUD two seconds later and clears the field, so the next onLoading
     * can show a new one.
     */
    private void dismissProgressLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onPrepared and onError dismiss the HUD but leave the field set, so until this
                // runs onLoading will not show a new HUD.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }, 2000);
    }

    private void openAbout() {
        Intent aboutIntent = new Intent(Intent.ACTION_VIEW);
        aboutIntent.setClassName(this, AboutActivity.class.getName());
        startActivity(aboutIntent);
    }

    /**
     * NoClassDefFoundError is caught too, so ad classes that fail to load at runtime do not stop
     * the screen from opening.
     */
    private void loadAds() {
        try {
            AdView adView = findViewById(R.id.adViewButtom);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * The store URI is launched only when some activity resolves it, so a device with no store app
     * does not get an ActivityNotFoundException.
     */
    private void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> resolvedActivityList = getPackageManager().queryIntentActivities(goToMarket, 0);
        if (resolvedActivityList.size() > 0) {
            startActivity(goToMarket);
        }
    }

    /**
     * Shows the running-page asset. When offline, the second loadUrl replaces it with the offline
     * image. onError passes false; onCreate and onLoading pass true.
     */
    private void loadWebView(boolean online) {

        //for html view
        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.WHITE);
        webView.loadUrl("file:///android_asset/radiorunning.html");

        if (!online) {
            webView.loadUrl("file:///android_asset/offline.png");
        }
    }


    /**
     * Uses isFavorite's answer to decide: a new favorite appends currentStation to the store's
     * list and saves it; an existing one removes entries whose URL matches ignoring case and then
     * saves.
     */
    protected void toggleFavorite() {

        Boolean isFav = isFavorite();

        if (!isFav) {
            List<MediaItem> favs = stationStore.getFavorites();
            favs.add(this.currentStation);
            stationStore.saveFavorites();
            favButton.setChecked(true);
            alertHelper.showThrottledToast(MainActivity.this, "Alert!!", "Added to your favorites list", false);
        } else {
            List<MediaItem> favs = stationStore.getFavorites();
            for (int i = 0; i < favs.size(); i++) {
                if ((currentStation != null || currentStation.getUrl() != null)
                        && favs.get(i).getUrl().equalsIgnoreCase(currentStation.getUrl())) {
                    favButton.setChecked(false);
                    stationStore.getFavorites().remove(i);
                }
            }
            stationStore.saveFavorites();
            alertHelper.showThrottledToast(MainActivity.this, "Alert!!", "Removed from your favorites list", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainradio);

        //Load ads
        loadAds();
        //Back button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // for color of the actionbar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CD0000")));
        // Views are looked up before loadWebView and the listeners below use them.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekText = (TextView) findViewById(R.id.seekText);

        loadWebView(true);


        //added for facebook like here

        facebookButton = findViewById(R.id.buttonfblike);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
            }
        });


        //added for rate
        rateButton = findViewById(R.id.buttonrate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velrevia.mynepal1&hl=en"));
                startActivity(browserIntent);
            }
        });


        // Position 0 is ignored and only user drags seek; any failure, such as having no service
        // or player yet, is swallowed.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress == 0) {
                    return;
                }

                if (fromUser) {
                    try {
                        playerService.getMediaPlayer().seekTo(progress);
                    } catch (Exception e) {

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

        // The store needs the application context before the favorites or recordings are read
        // below.
        stationStore.context = getApplicationContext();
        Intent callingIntent = getIntent();
        type = callingIntent.getStringExtra("type");

        // The raw extra, possibly null, goes to the application's playingType while the local type
        // falls back to "radio": with no extra, playingType is null and type is "radio".
        if ((((MyNepalApplication) getApplication()).playingType = type) == null) {
            type = "radio";
        }


        // recorded items can be played without a connection
        if (!isNetworkAvailable() && !type.equals("recorded")) {
            // Returning here leaves the buttons unset, stations null and the service unbound, so
            // onDestroy's serviceBound check skips unbinding.
            alertHelper.showThrottledToast(MainActivity.this, "No Internet Connection", "You don't have internet connection.", false);
            return;
        }

        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + type.toUpperCase() + "</font>"));
        setupButtons();

        // for loading the current, audio, and radio properly
        RadioListParser parser = null;
        // Audio and hindiradio get a parser plus the application's list; if that list is still
        // null the background thread below parses it. Radio uses the application's list, narrowed
        // by filterByQuery when a "filter" extra is given.
        if (type.equals("audio")) {
            parser = new RadioListParser("http://media.example/radiomisc4.xml", "audio");
            stations = ((MyNepalApplication) getApplication()).audioItems;
        } else if (type.equals("radio")) {
            stations = ((MyNepalApplication) getApplication()).radioStations;

            //apply filter on the list if limit was sent
            if (callingIntent.getStringExtra("filter") != null) {
                stations = alertHelper.filterByQuery(callingIntent.getStringExtra("filter"), stations);
            }

        } else if (type.equals("hindiradio")) {
            parser = new RadioListParser("http://media.example/hindiradio.xml", "hindiradio");
            stations = ((MyNepalApplication) getApplication()).hindiRadioItems;
        } else if (type.equals("songs")) {

            if (callingIntent.getStringExtra("songsURL") != null) {
                // Spaces in the URL become %20, so "new songs.xml" is requested as
                // "new%20songs.xml".
                parser = new RadioListParser(callingIntent.getStringExtra("songsURL").replace(" ", "%20"), "songs");
            }

            // The parsed song list is cached as cachedSongs so returning to this screen does not
            // fetch it again. Without a songsURL extra, parser stays null, parse throws, and the
            // catch shows the error.
            if (((MyNepalApplication) getApplication()).cachedSongs == null) {

                try {
                    // Unlike the other types, the song list is parsed on the calling thread here.
                    stations = parser.parse();
                    ((MyNepalApplication) getApplication()).cachedSongs = stations;
                } catch (Exception e) {
                    alertHelper.showThrottledToast(MainActivity.this, "Alert", "Error occured, please go back and try again.", false);
                    return;
                }

            } else {
                stations = ((MyNepalApplication) getApplication()).cachedSongs;
            }

        }

        // The list is read off the UI thread and then shown in the picker. A failed parse leaves
        // stations null, and the picker stays empty.
        if (parser != null && stations == null) {
            // The anonymous Runnable needs a final reference to the parser.
            final RadioListParser listParser = parser;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // onCreate carries on while this runs, so the radioname lookup and the
                        // first populateStations see stations as null; the list reaches the
                        // spinner only through the runOnUiThread call.
                        stations = listParser.parse();
                    } catch (Exception e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stations == null) {
                                alertHelper.showThrottledToast(MainActivity.this, "Alert", "Error occured, please go back and try again.", false);
                            }
                            populateStations(stations);
                        }
                    });
                }
            }).start();
        }

        // Recorded items come from stored recordings, and recording or favoriting them is hidden;
        // this type also gets past the network check.
        if (type.equals("recorded")) {
            stations = stationStore.getRecordings();

            recordButton.setVisibility(View.INVISIBLE);
            favButton.setVisibility(View.INVISIBLE);
        }

        if (type.equals("faved")) {
            stations = stationStore.getFavorites();
        }


        // The "position" extra is the default; a radioname match overrides it, and the last
        // matching entry wins. With "Radio A" and "Radio AB" and radioname "Radio A", index 1 is
        // chosen.
        selectedIndex = callingIntent.getIntExtra("position", 0);

        // select the station whose title contains the given radio name
        final String radioname =callingIntent.getStringExtra("radioname");


        if (radioname != null && stations!=null) {
            for (int r = 0; r < stations.size(); r++) {
                if(stations.get(r).getName().contains(radioname))
                selectedIndex = r;
            }
        }

        // Read before populateStations, because the spinner listener consults it.
        this.clickedFromMainPage = callingIntent.getIntExtra("clickedFromMainPage", 0);

        // With a null list the spinner gets no adapter.
        populateStations(stations);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Volume Control start

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar spans 0 to the music stream's maximum and starts at its current level; changes
        // go straight to AudioManager with flags 0, so no system volume UI is shown.
        SeekBar seekControl = (SeekBar) findViewById(R.id.volumebar);
        seekControl.setMax(maxVolume);
        seekControl.setProgress(currentVolume);

        seekControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Volume Control end

        currentIndex = selectedIndex;
        // currentIndex is set just above before binding, since onServiceConnected uses it to start
        // the station.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindPlayerService();

        // The ad counter is bumped on every open; when an ad is due it is shown if loaded,
        // otherwise a load is requested for a later visit.
        AppRater.incrementAdCount(this);

        if (AppRater.shouldShowAd(this)) {
            InterstitialAd mInterstitialAd = ((MyNepalApplication) getApplication()).interstitialAd;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                ((MyNepalApplication) getApplication()).loadAd();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so the runnable does not touch views after destroy.
        handler.removeCallbacks(progressRunnable);

        // The callback is cleared before unbinding; the service is not stopped, so playback can go
        // on after this screen is destroyed.
        if (serviceBound) {
            playerService.clearCallback();
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Starting the service as well as binding keeps it alive after unbinding, until stopAndExit
     * calls stopService; BIND_AUTO_CREATE creates it if needed.
     */
    public void bindPlayerService() {
        Intent playerIntent = new Intent(this, MediaPlayerService.class);

        if (!isServiceRunning()) {
            startService(playerIntent);
        }

        bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My Nepal: Nepali Android App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "I am using My Nepal android app for Nepali FM, Video and Audio books. Get it from google play store. https://play.google.com/store/apps/details?id=com.velrevia.mynepal1&hl=en");
        // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the downloader thread alive, clearing recording first sends toggleRecording
            // down its save branch; stopAndExit then stops playback and closes the screen.
            if (recorder.isAlive() || recording == true) {
                alertHelper.showThrottledToast(MainActivity.this, "Alert", "Download was in progress, The file is saved in your music folder now", false);
                recording = false;
                toggleRecording();
            }
            stopAndExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when any network reports CONNECTED; false when the manager or its network array is
     * null.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection

        if (cm != null) {
            NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPrepared() {
        // The HUD is dismissed but the field stays set until dismissProgressLater clears it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Marks playback active and runs one tick at once, which keeps polling every second.
        playing = true;
        updateProgress();
        ToggleButton playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);
        playPauseButton.setChecked(true);
        final TextView nowPlayingHeader = (TextView) findViewById(R.id.nowPlayingStatus);
        String status = "";
        try {
            // The header shows the station's text form, then "audio" for audio lists or the
            // station's description otherwise. If building it throws, the catch builds a plainer
            // form and selects the header.
            status = "<i><small><font color=\"#5F4C0B\">Now Playing: <br></font></small></i><big><font  size=\"22dp\" color=\"#47a842\">" + playerService.getMediaPlayer().getStation() + "</font></big>";
            if (type.equals("audio")) {
                status += "<br><small><font color=\"#5F4C0B\"> " + type + "</font></small>";
            } else {
                status += "<br><small><font color=\"#5F4C0B\"> " + playerService.getMediaPlayer().getStation().getDescription() + "</font></small>";
            }
        } catch (Exception e) {
            nowPlayingHeader.setSelected(true);
            status = "<i><small><font color=\"#5F4C0B\">Now Playing:</font></small></i><br>" + playerService.getMediaPlayer().getStation();
            if (type.equals("audio")) {
                status += "<br><small><font color=\"#5F4C0B\">" + type + "</font></small>";
            } else {
                status += "<br><small><font color=\"#5F4C0B\">" + playerService.getMediaPlayer().getStation().getDescription() + "</font></small>";
            }
        }

        nowPlayingHeader.setText(Html.fromHtml(status));
    }

    @Override
    public void onError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Stops progress polling from reading the player.
        playing = false;

        // Songs get a toast only. Other types also show the offline image and count the error
        // toward the repeated-offline message.
        if (type.toLowerCase().equals("songs")) {
            alertHelper.showThrottledToast(MainActivity.this, "Alert", "Song could not be played, Please find another song from the list here..", false);
        } else {
            alertHelper.showThrottledToast(MainActivity.this, "Alert", "Radio or audio is offline, Please hit next to get another radio", false);

            loadWebView(false);
            if (errorCount < 3) {
                errorCount++;
            } else {
                alertHelper.showThrottledToast(MainActivity.this, "Alert", "Radio or audio is offline, Please try again later.", false);
                errorCount = -100;
            }

        }
        Log.d("on error from service", "on error from service");
    }

    @Override
    public void onCompletion() {

        // A finished item moves on the same way a press of next does.
        userNavigated = true;
        playNextStation();

    }

    /**
     * Called by the recorder thread once an mp3 is saved: ends the recording on the UI thread, as a
     * second press of record does.
     */
    public void onDownloadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recording) toggleRecording();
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
                // The partial file is deleted through the old recorder's path before the recorder
                // is replaced.
                new File(recorder.outputPath).delete();
                recorder = new StreamDownloader(MainActivity.this);
                recordButton.clearAnimation();
                recordButton.setChecked(false);
                alertHelper.showThrottledToast(MainActivity.this, "Alert", "Error Occurred !! Please go back and start the radio again !!", false);
            }
        });
    }

    /**
     * Starts a recording when the downloader thread is not alive and none is running; any other
     * state stops it and saves the file as a recorded item. With no current station it only shows
     * a toast.
     */
    public void toggleRecording() {
        if (currentStation != null) {
            // The file name is the station name without spaces or slashes plus epoch milliseconds,
            // so "Radio X/FM" at 123 ms gives "RadioXFM123.mp3"; name and station are reassigned
            // on every call.
            recorder.fileName = currentStation.getName().replace(" ", "").replace("/", "") + new Date().getTime() + ".mp3";
            recorder.station = currentStation;

            if (!recorder.isAlive() && recording == false) {
                try {
                    recorder.start();
                    recording = true;
                    alertHelper.showThrottledToast(MainActivity.this, "Alert", "Recording has started.", false);
                    Animation anim = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
                    anim.setDuration(500); // duration - half a second
                    anim.setInterpolator(new LinearInterpolator()); // do not alter animation rate
                    anim.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
                    anim.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
                    recordButton.startAnimation(anim);
                } catch (Exception e) {
                    recordButton.clearAnimation();
                    recordButton.setChecked(false);
                    alertHelper.showThrottledToast(MainActivity.this, "Alert", "Error Occurred !! Please go back and start the radio again !!" + e.getMessage(), false);
                }
            } else {
                recording = false;

                // The stream is closed and the thread interrupted before the file is listed; the
                // new item points at the local outputPath, and its name carries a timestamp.
                recorder.closeStream();
                recorder.interrupt();

                MediaItem recording = new MediaItem();
                recording.setName(currentStation.getName() + new Date().getTime());
                recording.setUrl(recorder.outputPath);
                recording.setDescription("Recorded Audio/Radio");
                recording.setRecorded("true");
                recording.setType("recorded");

                stationStore.getRecordings().add(recording);
                stationStore.saveRecordings();
                // a thread starts once, so the next recording gets a new one
                recorder = new StreamDownloader(this);

                alertHelper.showThrottledToast(MainActivity.this, "Alert", "Music file is saved in your music folder, You can also get it from \"recorded tab\" from home page.", false);
                recordButton.clearAnimation();
                recordButton.setChecked(false);
            }


        } else {
            alertHelper.showThrottledToast(MainActivity.this, "Alert", "Streaming is not avaiable.", false);
        }
    }

    @Override
    public void onLoading() {
        // Each load first resets the web view to the running page.
        loadWebView(true);

        // Song lists get no loading HUD.
        if (type.equals("songs") ) {
            return;
        }

        // At most one HUD at a time; each is dismissed two seconds later, whether or not
        // preparation has finished.
        if (progressDialog == null) {
            KProgressHUD mProgressHUD = KProgressHUD.create(MainActivity.this);
            mProgressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE);
            mProgressHUD.setLabel("Please wait");
            mProgressHUD.setDetailsLabel("Loading..");
            mProgressHUD.setCancellable(true);
            mProgressHUD.setAnimationSpeed(2);
            mProgressHUD.setDimAmount(0.5f);
            mProgressHUD.show();

            progressDialog = mProgressHUD;

            dismissProgressLater();
        }
    }

    /**
     * Builds a new adapter on each call. A null list returns before setAdapter, so the spinner
     * keeps whatever adapter it had.
     */
    public void populateStations(List<MediaItem> stations) {

        final Spinner stationPicker = (Spinner) findViewById(R.id.stationPicker);

        StationAdapter adapter;

        adapter =
                new StationAdapter(
                        this,
                        android.R.layout.simple_spinner_item);


        if (stations == null) {
            return;
        }

        for (int i = 0; i < stations.size(); i++) {
            adapter.add(stations.get(i));
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stationPicker.setAdapter(adapter);
        stationPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedIndex follows the tapped position only when not launched from the main
                // page, after navigation, or for songs. Otherwise the spinner's first automatic
                // callback, which may report 0, still resolves to the launch index, such as 3.
                if (clickedFromMainPage == 0 || userNavigated == true || type.equals("songs") ) {
                    selectedIndex = position;
                }

                MediaItem station = (MediaItem) parent.getItemAtPosition(selectedIndex);

                currentIndex = selectedIndex;

                // While the service reports playing, a selection only redraws the header through
                // onPrepared and returns.
                if (playerService != null) {
                    try {
                        if (playerService.getMediaPlayer().isPlaying()) {
                            onPrepared();
                            return;
                        }
                    } catch (Exception e) {
                    }
                }

                // Items are compared by reference; a different item stops the player and plays the
                // new one. With no service, nothing starts and currentStation is left unchanged.
                if (station != currentStation) {
                    if (playerService != null) {
                        playerService.stopPlayer();

                        currentStation = station;
                        playerService.playStation(currentStation);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Scans running services for this app's player service by class name; since the service is the
     * app's own, the lookup still finds it on versions that limit the list to the caller's
     * services.
     */
    private boolean isServiceRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
