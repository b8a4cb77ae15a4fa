/*
 * Drives the app's home screen. onCreate wires the layout, drawer, ads and buttons. It starts an
 * AsyncTask that fetches and saves news headlines and then refills newsAdapter on the UI thread.
 * It also starts a thread that loads radio, audio, Hindi radio and song lists into
 * MyNepalApplication, reusing StreamUtils' saved copy when a list is unchanged. onStart starts
 * another thread that formats the Nepal time, reads two remote texts and posts them to
 * timeTextView and the top banner button. Buttons and drawer rows open WebViewMyNepal or RadioList
 * with a "type" extra holding a keyword or a URL.
 */
package com.velrevia.mynepal1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velrevia.mynepal1.adapter.DrawerAdapter;
import com.velrevia.mynepal1.adapter.DrawerItemClickListener;
import com.velrevia.mynepal1.adapter.NewsItemClickListener;
import com.velrevia.mynepal1.adapter.NewsListAdapter;
import com.velrevia.mynepal1.adapter.VideoItemClickListener;
import com.velrevia.mynepal1.adapter.VideoListAdapter;
import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;
import com.velrevia.mynepal1.network.StreamUtils;
import com.velrevia.mynepal1.rssreader.NewsList;
import com.velrevia.mynepal1.rssreader.RssFetcher;
import com.velrevia.mynepal1.rssreader.RssItem;
import com.velrevia.mynepal1.rssreader.TitledCount;
import com.velrevia.mynepal1.rssreader.VideoList;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The OnItemSelectedListener methods have empty bodies; the drawer and list clicks go through the
 * separate listeners set in onCreate and setupButtons.
 */
public class MainScreen extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    {
        // Created on the UI thread; the instance itself is not kept.
        new Handler();
    }

    Button bbcButton;
    Button podcastButton;
    Button englishRadioButton;
    Button recordedButton;
    NewsListAdapter newsAdapter;
    VideoListAdapter videoAdapter;

    Button refreshNewsButton;
    Button seeMoreNewsButton;
    Button refreshVideoButton;
    Button seeMoreVideoButton;
    Button myNepalButton;
    Button nepaliNewsButton;
    Button nepaliFmButton;
    Button nepaliMusicButton;
    Button audioButton;
    Button newsPaperButton;
    Button hamroNewsButton;
    Button lokDohariButton;

    Button bollywoodButton;
    Button favouritesButton;
    Button moviesButton;
    Button hamroPatroButton;
    Button calendarButton;
    Button jokesButton;
    Button jokesOnlineButton;
    Button topAreaButton;
    Button tvSeriesButton;
    /**
     * Wraps the top banner button; updateTime hides it when the remote top text does not split
     * into at least two comma-separated parts.
     */
    LinearLayout topAreaLayout;

    private ListView newsListView;
    private ListView videoListView;

    private ListView drawerListView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;

    private ImageView menuButtonImage;
    TextView timeTextView;
    /**
     * Taken from the menuReload item in onCreateOptionsMenu, so it stays null until the options
     * menu has been built.
     */
    ShareActionProvider shareProvider;
    Menu optionsMenu;

    private String siteName = "mynepal-site";

    /**
     * Shared by loadRadioLists, which uses it for change checks and saved lists, and by
     * updateTime, which uses it for remote text reads; onCreate gives it the application context
     * before either background thread starts.
     */
    StreamUtils radioCache = new StreamUtils();

    /**
     * Final and shared: the news and video tasks save feeds through it from their background
     * threads, and the options menu reads and flips its notification flag.
     */
    final AppSettings settings = new AppSettings();

    /**
     * Drawer rows in display order. selectItem in onCreate switches on the row position, so
     * position 0 is "Today" and 13 is "Exit". Reordering or inserting an entry here means the
     * matching case numbers must move too.
     */
    private TitledCount drawerItems[] = {
            new TitledCount("Today", R.drawable.today),
            new TitledCount("Latest News", R.drawable.news),
            new TitledCount("Latest Vidoes", R.drawable.video),
            new TitledCount("Patro - Offline", R.drawable.calmynepal),
            new TitledCount("Rashifal", R.drawable.rasifal),
            new TitledCount("Forex", R.drawable.money),
            new TitledCount("Gold Silver Price", R.drawable.goldsilver),
            new TitledCount("Daily News Video", R.drawable.news),
            new TitledCount("Notification", R.drawable.loadshedding),
            new TitledCount("National Gaan - Offline", R.drawable.nepal_640),
            new TitledCount("Game - Offline ", R.drawable.gameicon),
            new TitledCount("Type in Nepali", R.drawable.nepaliunicode),
            new TitledCount("Privacy Policy", R.drawable.news),
            new TitledCount("Exit", R.drawable.exit)
    };

    /**
     * Fills the application's station lists. For each of the three cached feeds, hasChangedSince
     * decides between parsing the remote XML, then saving the result under the same type key, and
     * reading the saved copy. The song categories are parsed on every call with no cache. When no
     * network is connected it returns at once and leaves the application fields as they were.
     */
    private void loadRadioLists() {
        if (!isNetworkAvailable()) {
            return; //no need to proceed
        }

        // One try covers every list. An exception while loading, say, the audio feed leaves
        // radioStations already set and skips audioItems, hindiRadioItems and songItems for this
        // run.
        try {
            List<MediaItem> items;

            // The same type key is used for the change check, the parser, the save and the cached
            // read, so renaming it means changing all four places in each block.
            if (radioCache.hasChangedSince("http://mynepal-site.example/radio4.xml", "radio")) {
                items = new RadioListParser("http://mynepal-site.example/radio4.xml", "radio").parse();
                radioCache.saveStationsByType(items, "radio");
                ((MyNepalApplication) getApplication()).radioStations = items;
            } else {
                ((MyNepalApplication) getApplication()).radioStations = radioCache.getStationsByType("radio");
            }
            if (radioCache.hasChangedSince("http://mynepal-site.example/radiomisc4.xml", "audio")) {
                items = new RadioListParser("http://mynepal-site.example/radiomisc4.xml", "audio").parse();
                radioCache.saveStationsByType(items, "audio");
                ((MyNepalApplication) getApplication()).audioItems = items;
            } else {
                ((MyNepalApplication) getApplication()).audioItems = radioCache.getStationsByType("audio");
            }
            if (radioCache.hasChangedSince("http://mynepal-site.example/hindiradio.xml", "hindiradio")) {
                items = new RadioListParser("http://mynepal-site.example/hindiradio.xml", "hindiradio").parse();
                radioCache.saveStationsByType(items, "hindiradio");
                ((MyNepalApplication) getApplication()).hindiRadioItems = items;
            } else {
                ((MyNepalApplication) getApplication()).hindiRadioItems = radioCache.getStationsByType("hindiradio");
            }

            ((MyNepalApplication) getApplication()).songItems = new RadioListParser("http://mynepal-site.example/NepaliMusicMyNepal.aspx?type=category", "Songs").parse();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Wraps loadRadioLists for the plain Thread started near the end of onCreate, so the network
     * reads and parsing run off the UI thread; the application fields are therefore written from
     * that thread.
     */
    public Runnable fetchRadioTask = new Runnable() {

        @Override
        public void run() {
            try {
                loadRadioLists();
            } catch (Exception e) {
                //ignore
            }
        }
    };


    /**
     * Uses the installed Facebook app when its package is found and picks the URI form from the
     * app's versionCode. When the package lookup throws NameNotFoundException, it falls back to
     * the web URL, which opens in whatever handles ACTION_VIEW.
     */
    private void openFacebook() {
        String FACEBOOK_URL = "https://www.facebook.com/000000000000000";
        String FACEBOOK_PAGE_ID = "000000000000000";
        try {
            int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            Intent intent;
            // At or above this versionCode the app gets a facewebmodal link that wraps the web
            // URL; below it, it gets a page link built from the page id.
            if (versionCode >= 3002850) { //newer versions of fb app
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL));
            } else { //older versions of fb app
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + FACEBOOK_PAGE_ID));
            }
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(FACEBOOK_URL))); //normal web url
        }
    }

    /**
     * Starts AboutActivity by its class name within this package.
     */
    private void openAbout() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(this, AboutActivity.class.getName());
        startActivity(intent);
    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
            startActivity(goToMarket);
        }
    }

    /**
     * Fetches the news feed given as the first execute argument. doInBackground runs on a worker
     * thread and only parses and saves; onPostExecute runs on the UI thread and is the only place
     * where the adapter and views are touched.
     */
    private class RssNewsTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays null when fetching or parsing throws, and onPostExecute takes null as a failed
         * load.
         */
        List<RssItem> feedItems = null;

        @Override
        protected Void doInBackground(String... url) {
            try {
                feedItems = new RssFetcher(url[0]).parseItems();
            } catch (Exception exception) {
                Log.v("Error Parsing Data", exception + "");
            }
            if (feedItems != null) {
                // Saved only on success, so a failed refresh does not overwrite the headlines
                // stored earlier.
                settings.saveNewsItems(feedItems);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Reattached on every run, whether the task came from onCreate or from the refresh
            // button.
            newsListView.setAdapter(newsAdapter);
            LinearLayout newsLayout = (LinearLayout) findViewById(R.id.newsLayout);
            int visibility = View.VISIBLE;
            // Example: a feed of 20 items replaces the list contents with those 20 and shows the
            // block. A throw leaves feedItems null, and the whole news block is set to GONE until
            // a later run succeeds and makes it VISIBLE again.
            if (feedItems != null) {
                newsAdapter.clear();
                newsAdapter.addAll(feedItems);
            } else {
                visibility = View.GONE;
            }
            newsLayout.setVisibility(visibility);
        }
    }

    /**
     * Follows the same fetch-and-save pattern as RssNewsTask, for the video feed; results go to
     * the settings store, while the list on this screen is not filled.
     */
    private class RssVideoTask extends AsyncTask<String, Void, Void> {

        List<RssItem> feedItems = null;

        @Override
        protected Void doInBackground(String... url) {
            try {
                feedItems = new RssFetcher(url[0]).parseItems();
            } catch (Exception exception) {
                Log.v("Error Parsing Data", exception + "");
            }
            if (feedItems != null) {
                settings.saveVideoItems(feedItems);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            LinearLayout videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
            videoListView.setAdapter(videoAdapter);
            videoLayout.setVisibility(feedItems != null ? View.GONE : View.GONE); //always hidden
        }
    }

    /**
     * Keeps the top banner hidden until the ad library reports a loaded ad, and hides it again on
     * failure, so no empty ad space shows.
     */
    private void loadAds() {
        // NoClassDefFoundError is caught before the general Error because Java rejects a catch for
        // a subclass placed after its superclass. Together with the Exception catch, these stop a
        // missing or broken ad library from ending onCreate.
        try {
            AdView adView = findViewById(R.id.adViewTop);
            adView.setVisibility(View.GONE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        } catch (Exception exc) {
            exc.printStackTrace();
        } catch (NoClassDefFoundError exc2) {
            exc2.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }

    }

    /**
     * Binds the buttons on the home layout, so it must run after setContentView; onCreate calls it
     * once, after the drawer and ads. Most handlers open WebViewMyNepal or RadioList, and the
     * "type" extra is either a keyword such as "calendar" or a full URL.
     */
    public void setupButtons() {
        refreshNewsButton = (Button) findViewById(R.id.buttonRefreshNews);
        refreshNewsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made on each click because an AsyncTask instance can be executed
                // only once.
                new RssNewsTask().execute("https://feeds.bbci.co.uk/nepali/rss.xml");
                newsListView.setOnItemClickListener(new NewsItemClickListener());
            }
        });

        seeMoreNewsButton = (Button) findViewById(R.id.buttonSeeMoreNews);
        seeMoreNewsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, NewsList.class);
                startActivity(intent);

            }
        });

        refreshVideoButton = (Button) findViewById(R.id.buttonRefreshVideo);
        refreshVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new RssVideoTask().execute("http://mynepal-site.example/youtubeservice1.aspx?mynepal=1");
                newsListView.setOnItemClickListener(new VideoItemClickListener());
            }
        });
        // The video refresh and see-more buttons get handlers but are hidden right away.
        refreshVideoButton.setVisibility(View.GONE);
        seeMoreVideoButton = (Button) findViewById(R.id.buttonSeeMoreVideo);
        seeMoreVideoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, VideoList.class);
                startActivity(intent);

            }
        });
        seeMoreVideoButton.setVisibility(View.GONE);

        myNepalButton = (Button) findViewById(R.id.buttonMyNepal);
        myNepalButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "all");
                startActivity(intent);

            }
        });


        hamroNewsButton = (Button) findViewById(R.id.buttonHamroNews);
        // On API 11 and later the label is replaced with Devanagari text; older devices keep
        // whatever label the view already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hamroNewsButton.setText("आजको ताजा खबर");
        }

        hamroNewsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                // The type is a long pre-encoded URL, passed on unchanged.
                String type = "http://www.mynepal-site.example/nepalifmvideo/canadanepal_crawler.aspx?Title=%E0%A4%A4%E0%A4%BE%E0%A4%9C%E0%A4%BE%20%E0%A4%96%E0%A4%AC%E0%A4%B0%20%E0%A4%B8%E0%A4%82%E0%A4%97%E0%A4%BE%E0%A4%B2%E0%A5%8B%20&type=http://mynepal-site.example/nepalifmdate.aspx?Title=Taja%20Khabar";

                intent.putExtra("type", type);
                startActivity(intent);

            }
        });

        hamroPatroButton = (Button) findViewById(R.id.buttonHamropatro);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The label shows connectivity as it was when the screen was built, but the click
            // handler checks again, so a device that has gone offline since then still gets the
            // offline calendar keyword.
            boolean networkAvailable = isNetworkAvailable();
            String title = networkAvailable ? "नेपाली पात्रो" : "Offline पात्रो";
            hamroPatroButton.setText(title);
        }

        hamroPatroButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                boolean networkAvailable = isNetworkAvailable();
                intent.putExtra("type", networkAvailable ? "calendar" : "nepalipatroOffline");
                startActivity(intent);

            }
        });

        lokDohariButton = (Button) findViewById(R.id.buttonLokDohari);
        lokDohariButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "https://www.youtube.com/results?search_query=lok+dohori+songs&sp=EgQIBRAB");
                startActivity(intent);

            }
        });
        newsPaperButton = (Button) findViewById(R.id.buttonallNewsPaper);
        newsPaperButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "http://www.mynepal-site.example/nepalifmvideo/allnews.html");
                startActivity(intent);

            }
        });

        tvSeriesButton = (Button) findViewById(R.id.buttontvseries);
        tvSeriesButton.setText(Html.fromHtml("<b><span style='font-size:17dp'> Nepali TV Series</span></b><br /><i><small><font color='#4C5456'>Updated Meri Bassai, Tito Satya, Bhadagol...</font></small></i><br />"));

        tvSeriesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "tvseries");
                startActivity(intent);

            }
        });

        calendarButton = (Button) findViewById(R.id.buttoncalendar);
        // Picks a Devanagari or an English label by API level and renders it through
        // Html.fromHtml, like the other styled buttons.
        boolean honeycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        String labelHtml = honeycombOrLater ? "<b><span style='font-size:17dp;display:block'> नेपाली पात्रो </span></b><i><small><font color='#4C5456'>बिक्रम सम्बत पात्रो  </font></small></i>" : "<b><span style='font-size:17dp'> Nepali Calendar</span></b><i><small></small></i>";
        calendarButton.setText(Html.fromHtml(labelHtml));

        calendarButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "calendar");
                startActivity(intent);

            }
        });


        moviesButton = (Button) findViewById(R.id.buttonmovies);
        moviesButton.setText(Html.fromHtml("<b><span style='font-size:17dp'> नेपाली चलचित्र</span></b><br /><i><small><font color='#4C5456'>नंया तथा पुरानो नेपाली चलचित्रको संगालो </font></small></i><br />"));
        moviesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "movies");
                startActivity(intent);

            }
        });

        bbcButton = (Button) findViewById(R.id.btnBBC);
        bbcButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three radio buttons share type "radio" and differ only in the "filter"
                // extra; nepaliFmButton below passes no extras at all.
                Intent intent = new Intent(MainScreen.this, RadioList.class);
                intent.putExtra("type", "radio");
                intent.putExtra("filter", "BBC");
                startActivity(intent);

            }
        });

        podcastButton = (Button) findViewById(R.id.btnPodcast);
        podcastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, RadioList.class);
                intent.putExtra("type", "radio");
                intent.putExtra("filter", "podcast");
                startActivity(intent);

            }
        });

        englishRadioButton = (Button) findViewById(R.id.btnEnglishRadio);
        englishRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, RadioList.class);
                intent.putExtra("type", "radio");
                intent.putExtra("filter", "english");
                startActivity(intent);

            }
        });

        nepaliFmButton = (Button) findViewById(R.id.buttonNepaliFM);
        nepaliFmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, RadioList.class);
                startActivity(intent);

            }
        });
        recordedButton = (Button) findViewById(R.id.buttonRecorded);
        recordedButton.setText(Html.fromHtml("<b><span style='font-size:17dp'></span></b><i><small>Your Recordings</small></i>"));

        recordedButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // "recorded" here and "faved" below select other RadioList modes through the same
                // "type" extra.
                Intent intent = new Intent(MainScreen.this, RadioList.class);
                intent.putExtra("type", "recorded");
                startActivity(intent);

            }
        });
        favouritesButton = (Button) findViewById(R.id.buttonFav);
        favouritesButton.setText(Html.fromHtml("<b><span style='font-size:17dp'></span></b><i><small>Your Favourites</small></i>"));

        favouritesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, RadioList.class);
                intent.putExtra("type", "faved");
                startActivity(intent);

            }
        });
        nepaliNewsButton = (Button) findViewById(R.id.buttonnews);
        nepaliNewsButton.setText(Html.fromHtml("<b><span style='font-size:17dp'> Nepali News</span></b><br /><i><small><font color='#4C5456'>24/7 Breaking News</font></small></i><br />"));

        nepaliNewsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "news");
                startActivity(intent);

            }
        });

        audioButton = (Button) findViewById(R.id.buttonaudio);
        audioButton.setText(Html.fromHtml("<b><span style='font-size:17dp'> </span></b><br /><i><small><font color='#4C5456'></font></small></i><br />"));

        audioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                String type;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // "audio" is the same type key that loadRadioLists uses for the audio feed.
                    intent = new Intent(MainScreen.this, ExpandableRadioList.class);
                    type = "audio";
                } else {
                    intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                    type = "http://" + siteName + ".example/nepalifmstuff/audio.aspx?type=/radiomisc4.xml";
                }
                intent.putExtra("type", type);
                startActivity(intent);

            }
        });

        bollywoodButton = (Button) findViewById(R.id.buttonBollywood);
        bollywoodButton.setText(Html.fromHtml("<b><span style='font-size:17dp'></span></b><br /><i><small><font color='#4C5456'></font></small></i><br />"));

        bollywoodButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, RadioList.class);
                // "hindiradio" matches the key under which loadRadioLists stores the Hindi station
                // list.
                intent.putExtra("type", "hindiradio");
                startActivity(intent);

            }
        });


        nepaliMusicButton = (Button) findViewById(R.id.btnNepaliMusic);
        nepaliMusicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                String type = "http://www.mynepal-site.example/livetv.html";
                intent.putExtra("type", type);
                startActivity(intent);

            }
        });

        jokesButton = (Button) findViewById(R.id.buttonjokes);
        jokesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "jokes");
                startActivity(intent);

            }
        });
        jokesOnlineButton = (Button) findViewById(R.id.buttonjokesOnline);

        jokesOnlineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                intent.putExtra("type", "http://www." + siteName + ".example/nepalifmstuff/plastic-lists_main.html");
                startActivity(intent);

            }
        });

        // The top banner blinks and becomes clickable only when a network is connected as the
        // screen is built; otherwise it gets no click handler.
        topAreaButton = (Button) findViewById(R.id.buttonTopArea);
        if (isNetworkAvailable()) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible

            // With REVERSE and INFINITE repeat, one fade-out plus one fade-in takes 3000 ms, and
            // the cycle continues until the click clears it.
            animation.setDuration(1500);

            animation.setInterpolator(new LinearInterpolator());
            // do not alter animation rate

            animation.setRepeatCount(Animation.INFINITE);
            // Repeat animation infinitely

            animation.setRepeatMode(Animation.REVERSE);
            // Reverse animation at the end so the button will fade back in

            topAreaButton.startAnimation(animation);
            topAreaButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();

                    Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                    // updateTime sets the tag from the remote top text. If the click comes before
                    // that thread has posted it, the default video page opens.
                    String type = topAreaButton.getTag() != null ? topAreaButton.getTag().toString() : "http://mynepal-site.example/nepalifmvideo/video.html";
                    intent.putExtra("type", type);
                    startActivity(intent);

                }
            });
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent and hands it to the share provider; the MenuItem
     * argument is not read. Any exception, such as shareProvider not yet being set, is swallowed
     * and leaves the share target as it was.
     */
    public void shareApp(MenuItem item) {
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String content = "My Nepal: Nepali Android App";
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, content);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "I am using My Nepal android app for Nepali FM, Video and Audio books. " +
                            "Get it from google play store. https://play.google.com/store/apps/details?id=com.example.mynepal1&hl=en");
            shareProvider.setShareIntent(shareIntent);
        } catch (Exception e) {
        }
    }


    /**
     * Returns true as soon as any network entry is in the CONNECTED state. No connectivity
     * service, a null array or an empty array all give false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo[] allNetworks = connectivityManager.getAllNetworkInfo();
        if (allNetworks == null) {
            return false;
        }

        for (int i = 0; i < allNetworks.length; i++) {
            if (allNetworks[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stops the playback service, finishes the activity and then ends the process with
     * System.exit(0). Because the process ends here, nothing after a call to exitApp runs; for
     * example, drawer row 13 never reaches its closeDrawer call.
     */
    public void exitApp() {
        stopService(new Intent(MainScreen.this, MediaPlayerService.class));
        finish();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Forwards the change to drawerToggle so the drawer indicator adapts to the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Obtain handles to UI objects

        super.onCreate(savedInstanceState);
        // OneSignal is set up before the layout: notifications that arrive while the app is in
        // focus are shown as system notifications, and the device is unsubscribed while the user
        // has notifications turned off.
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
        setContentView(R.layout.main_screen);
        // Set before the news task starts: it saves the headlines from its background thread.
        settings.context = this;
        topAreaLayout = (LinearLayout) findViewById(R.id.topArea);
        newsListView = (ListView) findViewById(R.id.list);
        // The adapter starts with an empty list so the view is attached before the task's
        // onPostExecute fills it.
        List<RssItem> items = new ArrayList<RssItem>();
        newsAdapter = new NewsListAdapter(this, items);
        newsListView.setAdapter(newsAdapter);
        new RssNewsTask().execute("https://feeds.bbci.co.uk/nepali/rss.xml");
        newsListView.setOnItemClickListener(new NewsItemClickListener());
        // items is reassigned so the video adapter gets its own empty list instead of sharing, and
        // mutating, the news one.
        items = new ArrayList<RssItem>();
        videoListView = (ListView) findViewById(R.id.listVideo);
        videoAdapter = new VideoListAdapter(this, items);
        videoListView.setVisibility(View.GONE);
        drawerListView = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerAdapter = new DrawerAdapter(this, drawerItems);
        drawerListView.setAdapter(drawerAdapter);
        // Positions follow drawerItems, and each case builds its own intent; closeDrawer runs
        // after every case except Exit.
        drawerListView.setOnItemClickListener(new DrawerItemClickListener() {

            private void selectItem(int position) {
                switch (position) {

                    // Row 0 ("Today") and row 3 ("Patro - Offline") open the same offline calendar
                    // keyword.
                    case 0: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        intent.putExtra("type", "nepalipatroOffline");
                        startActivity(intent);
                        break;
                    }

                    case 1: {
                        Intent intent = new Intent(MainScreen.this, NewsList.class);
                        startActivity(intent);
                        break;
                    }
                    // Rows 2, 4 to 8, 11 and 12 pass full URLs as the type; rows 0, 3, 9 and 10
                    // pass keywords, the same mix the buttons use.
                    case 2: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        String type = "http://mynepal-site.example/nepalifmvideo/video.html";
                        intent.putExtra("type", type);
                        startActivity(intent);

                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        String type = "nepalipatroOffline";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        String type = "https://www.youtube.com/results?search_query=aajako+rashifal&sp=EgIIAg%253D%253D";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                     String type = "https://www.google.com/search?q=exchange+rate+nepal+lates&oq=exchange+rate" +
                                "+nepal+lates&aqs=chrome..69i57j69i64.2503j0j1&sourceid=chrome&ie=UTF-8";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        String type = "https://www.goldrate24.com/gold-prices/asia/nepal/tola/";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 7: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        String type = "https://www.youtube.com/results?search_query=latest+nepali+news&sp=EgIIAg%253D%253D";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 8: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
						String type = "http://mynepal-site.example/notification.html";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                     case 9: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
						String type = "nationalsong";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 10: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
						String type = "game1";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 11: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
						String type = "https://www.typenepali.com/";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 12: {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        String type = "http://www." + siteName + ".example/policy.html";
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    }
                    case 13: {
                        exitApp();
                        break;
                    }

                    default: {
                        break;

                    }
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
            }

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                selectItem(position);
            }
        });
        // Links the action-bar home button to the drawer. On open and close it swaps the title
        // between "Menu" and "Nepali FM" and calls invalidateOptionsMenu, so onCreateOptionsMenu
        // runs again and refreshes items such as Now Playing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                MainScreen.this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Menu</font>"));
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
                MainScreen.this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Nepali FM</font>"));
                invalidateOptionsMenu();

            }
        };

        // Registers the toggle so it receives the open and close callbacks above.
        drawerLayout.setDrawerListener(drawerToggle);
        loadAds();
        menuButtonImage = findViewById(R.drawable.mobile_menu_button);
        timeTextView = (TextView) findViewById(R.id.text_timeInNepal);
        // Gives radioCache the application context before the radio thread below and onStart's
        // time thread use it.
        radioCache.setContext(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupButtons();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CD0000")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Nepali FM</font>"));

        // AppRater decides whether this launch shows an interstitial. If the application's ad is
        // not loaded yet, a load is requested instead of waiting, so this launch shows none.
        AppRater.appLaunched(this);
        // The lists load on their own thread, so onCreate returns without waiting for the four
        // remote feeds.
        new Thread(fetchRadioTask).start();
        if (AppRater.shouldShowAd(this)) {
            InterstitialAd interstitialAd = ((MyNepalApplication) getApplication()).interstitialAd;
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                ((MyNepalApplication) getApplication()).loadAd();
            }


        }


    }

    /**
     * Rebuilt on each invalidateOptionsMenu. The notification item is retitled from the saved
     * flag, and the share provider is taken from the menuReload item and given its intent at once.
     * Now Playing is shown only while radioPlaying is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        if (settings.isNotificationDisabled()) {

            menu.findItem(R.id.menuDisableNotfication).setTitle("Enable Notification");

        }
        menu.findItem(R.id.menuDisableNotfication).setVisible(true);
        // Kept so onOptionsItemSelected can retitle the notification item later.
        optionsMenu = menu;
        MenuItem menuItem = menu.findItem(R.id.menuReload);
        if ((shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem)) != null) {
            shareApp(menuItem);
        }
        if (((MyNepalApplication) getApplication()).radioPlaying) {
            menu.findItem(R.id.menuNowPlaying).setVisible(true);
        } else {
            menu.findItem(R.id.menuNowPlaying).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {

    }

    /**
     * The back key exits the whole app when nothing is playing. While radio plays, the key falls
     * through to the default handling, which does not call exitApp, so MediaPlayerService is not
     * stopped from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !((MyNepalApplication) getApplication()).radioPlaying) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at each item, so the home button opens or closes the
        // drawer before the switch sees it.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {

            case R.id.menuClose:
                exitApp();
                return true;

            case R.id.menuFacebook:
                openFacebook();
                return true;
            case R.id.menuAbout:
                openAbout();
                return true;
            case R.id.menuReload:
                shareApp(item);
                return true;
            // Flips the saved flag and then titles the item by the new value: disabled shows
            // "Enable Notification", enabled shows "Disable Notification".
            case R.id.menuDisableNotfication:
                settings.setNotificationDisabled(!settings.isNotificationDisabled());
                if (settings.isNotificationDisabled()) {
                    optionsMenu.findItem(R.id.menuDisableNotfication).setTitle("Enable Notification");

                }
                if (!settings.isNotificationDisabled()) {
                    optionsMenu.findItem(R.id.menuDisableNotfication).setTitle("Disable Notification");

                }
                return true;
            case R.id.menuClearCache:
                return true;
            case R.id.menuHome:
                break;
            case R.id.menuChat:
                openMarket();
                return true;
            // Toggles through the application's flags: playing becomes paused with a play icon,
            // and paused becomes playing with a pause icon. When neither flag is set nothing
            // changes. The break leads to the return true below.
            case R.id.menuNowPlaying:
                if (((MyNepalApplication) getApplication()).radioPlaying) {
                    ((MyNepalApplication) getApplication()).playerService.pausePlayback();
                    ((MyNepalApplication) getApplication()).radioPlaying = false;
                    ((MyNepalApplication) getApplication()).radioPaused = true;
                    item.setIcon(R.drawable.play);
                } else if (((MyNepalApplication) getApplication()).radioPaused) {
                    ((MyNepalApplication) getApplication()).playerService.showNotification();
                    item.setIcon(R.drawable.pause);
                    ((MyNepalApplication) getApplication()).radioPlaying = true;
                    ((MyNepalApplication) getApplication()).radioPaused = false;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * syncState runs after restore so the drawer indicator matches whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();
    }

    /**
     * When radio is playing on return, the menu is rebuilt so Now Playing shows; if reading the
     * flag throws, the menu is rebuilt anyway.
     */
    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        try {
            if (((MyNepalApplication) getApplication()).radioPlaying) {
                invalidateOptionsMenu();
            }
        } catch (Exception exc) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Runs updateTime on a plain thread because it makes network reads; failures are dropped, and
     * the time text stays as it was.
     */
    public Runnable fetchTimeTask = new Runnable() {

        @Override
        public void run() {
            try {
                updateTime();
            } catch (Exception e) {
                //ignore

            }
        }
    };

    /**
     * A new time thread starts on each onStart, so the clock shows a snapshot taken when the
     * screen becomes visible, not a ticking display.
     */
    @Override
    protected void onStart() {
        super.onStart();

        new Thread(fetchTimeTask).start();
    }

    /**
     * Reads the texts on the calling background thread and changes the views on the UI thread.
     */
    public void updateTime() {

        // Uses the pattern "E h:mm:ss a" in the fixed +05:45 zone; for example, 09:30 UTC on a
        // Monday prints "Mon 3:15:00 PM".
        SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm:ss a", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:45"));
        // Final so the UI-thread Runnable below can read it after the background reads have
        // appended to it.
        final StringBuilder timeText = new StringBuilder("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            timeText.append("नेपालको समय: " + timeFormat.format(new Date()) + "\n");
            String topText = "";
            if (isNetworkAvailable()) {
                // Both remote reads happen only when connected. Offline, the text holds just the
                // time line and topText stays empty.
                timeText.append(radioCache.readUrlContent("http://mynepal-site.example/nepalicalc.txt"));
                topText = radioCache.readUrlContent("http://mynepal-site.example/nepaliFMAndroidtoptext.txt");
            }
            // The top text is split on commas, so "A,B" gives button text "A" and tag "B". An
            // empty string splits into one element, and then the top area is hidden.
            final String values[] = topText.split(",");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (values.length > 1) {
                        topAreaButton.setText(values[0]);
                        topAreaButton.setTag(values[1]);
                    } else {
                        topAreaLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Older API levels show only the English time line with no remote texts, and the top
            // area is left as it is.
            timeText.append("Time in Nepal \n" + timeFormat.format(new Date()));
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeTextView.setText(timeText.toString());
                // The listener is set inside this posted Runnable, so tapping the time opens the
                // offline calendar only after updateTime has run.
                timeTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainScreen.this, WebViewMyNepal.class);
                        intent.putExtra("type", "nepalipatroOffline");
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
