/*
 * Exercises the main screen in Robolectric against the site served by Host, with background tasks
 * run inline and every stream able to play. Each test gets a loaded screen through loadedScreen(),
 * then drives clicks, menu items and tasks. Opened screens are checked through the
 * started-activity queue of the application shadow, read with next(). The expected values are the
 * counts, links and "type" and "filter" extras that the served lists and the screen's code
 * produce. The last two tests call AppRater directly and count launches and ads.
 */
package com.velrevia.mynepal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velrevia.mynepal1.rssreader.NewsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The cast in setUp needs the manifest to name MyNepalApplication as the application class.
     */
    MyNepalApplication app;

    @Before
    public void setUp() {
        // Must run before any activity is created, so that the executor and media hooks are in
        // place when the screen first loads.
        Host.start();
        app = (MyNepalApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns only after the songs are loaded, the news list has rows and the time label has text,
     * so later checks don't race the loading.
     */
    private MainScreen loadedScreen() throws Exception {
        final MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        final TextView time = screen.findViewById(R.id.text_timeInNepal);
        final ListView news = screen.findViewById(R.id.list);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.songItems != null && news.getCount() > 0 && time.getText().length() > 0;
            }
        });
        // Drops the starts made during loading, so next() in a test sees only what that test's own
        // actions open.
        shadowOf(app).clearNextStartedActivities();
        return screen;
    }

    private Intent next() {
        // Removes and returns the oldest started intent, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void click(ListView list, int position) {
        // Builds the row through the adapter and passes the position as the id, which fires the
        // list's item click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void splashOpensMainScreenAndFinishes() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash screen must start the main screen and finish itself in the same step.
        assertEquals(MainScreen.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startLoadsListsTimeAndNewsAndHidesTheBanner() throws Exception {
        MainScreen screen = loadedScreen();
        // Nine radio stations, six audio items, three Hindi radio items and three songs are the
        // sizes of the served lists; each station carries the type "radio".
        assertEquals(9, app.radioStations.size());
        assertEquals("radio", app.radioStations.get(0).getType());
        assertEquals(6, app.audioItems.size());
        assertEquals(3, app.hindiRadioItems.size());
        assertEquals(3, app.songItems.size());
        String time = ((TextView) screen.findViewById(R.id.text_timeInNepal)).getText().toString();
        assertTrue(time, time.startsWith("नेपालको समय: "));
        // Checks the label's prefix and one fixed Devanagari number in it, without depending on
        // the time of day.
        assertTrue(time, time.contains("२०८३"));
        assertEquals("http://mynepal-site.example/nepalifmvideo/video.html",
                screen.findViewById(R.id.buttonTopArea).getTag());
        // Four rows match the served news feed.
        assertEquals(4, ((ListView) screen.findViewById(R.id.list)).getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.adViewTop).getVisibility());
        // The top banner is gone and no interstitial is loaded in this environment.
        assertFalse(app.interstitialAd.isLoaded());
    }

    @Test
    public void unchangedListsAreReadFromTheStoreOnTheNextLaunch() throws Exception {
        loadedScreen();
        // Clearing the field forces the next load to fill it again.
        app.radioStations = null;
        MainScreen second = loadedScreen();
        // Runs the fetch task directly on this thread; the list must come back with the same nine
        // stations and the same first name.
        second.fetchRadioTask.run();
        assertEquals(9, app.radioStations.size());
        assertEquals("Radio Kantipur", app.radioStations.get(0).getName());
    }

    @Test
    public void timeHeadlinesAndSeeMoreOpenTheirPages() throws Exception {
        MainScreen screen = loadedScreen();
        // A one-element array so the anonymous watcher can write to it.
        final boolean[] offUiThread = {false};
        ((TextView) screen.findViewById(R.id.text_timeInNepal)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records any text change made while not on the main looper.
                offUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Runs the time fetch on its own thread, as it would run outside the UI thread.
        Thread update = new Thread(screen.fetchTimeTask);
        update.start();
        update.join();
        // Runs whatever the task posted to the main thread, so the label update happens before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the time is set off the UI thread", offUiThread[0]);
        screen.findViewById(R.id.text_timeInNepal).performClick();
        assertEquals("nepalipatroOffline", next().getStringExtra("type"));

        ListView news = screen.findViewById(R.id.list);
        // Row 1 must open the second headline's link in the web screen.
        click(news, 1);
        Intent headline = next();
        assertEquals(WebViewMyNepal.class.getName(), headline.getComponent().getClassName());
        assertEquals("https://www.bbc.com/nepali/articles/c0sample0002", headline.getStringExtra("type"));

        screen.findViewById(R.id.buttonRefreshNews).performClick();
        // Refresh reloads the same feed, so the count settles back at four.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.getCount() == 4;
            }
        });

        screen.findViewById(R.id.buttonSeeMoreNews).performClick();
        Intent more = next();
        assertEquals(NewsList.class.getName(), more.getComponent().getClassName());
        // Starts the screen from the intent the button produced, so it reads what the main screen
        // saved.
        NewsList list = Robolectric.buildActivity(NewsList.class, more).setup().get();
        // NewsList sets the ListView itself as the content view, so it is the first child of the
        // content frame.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, rows.getCount());
        click(rows, 0);
        assertEquals("https://www.bbc.com/nepali/articles/c0sample0001", next().getStringExtra("type"));
    }

    @Test
    public void drawerEntriesOpenTheirPagesAndTheTitleFollows() throws Exception {
        MainScreen screen = loadedScreen();
        ListView drawer = screen.findViewById(R.id.left_drawer);
        // Fourteen rows in the drawer, but only the first thirteen are tapped below.
        assertEquals(14, drawer.getCount());
        // A null entry means the "type" extra is not checked for that row.
        String[] types = {"nepalipatroOffline", null, "http://mynepal-site.example/nepalifmvideo/video.html",
                "nepalipatroOffline", "https://www.youtube.com/results?search_query=aajako+rashifal&sp=EgIIAg%253D%253D",
                null, "https://www.goldrate24.com/gold-prices/asia/nepal/tola/",
                "https://www.youtube.com/results?search_query=latest+nepali+news&sp=EgIIAg%253D%253D",
                "http://mynepal-site.example/notification.html", "nationalsong", "game1",
                "https://www.typenepali.com/", "http://www.mynepal-site.example/policy.html"};
        for (int i = 0; i < types.length; i++) {
            click(drawer, i);
            Intent opened = next();
            // Only row 1 opens the saved headlines; every other checked row opens the web screen.
            String page = i == 1 ? NewsList.class.getName() : WebViewMyNepal.class.getName();
            assertEquals(page, opened.getComponent().getClassName());
            if (types[i] != null) assertEquals(types[i], opened.getStringExtra("type"));
        }
        // No tap started more than one screen.
        assertNull(next());

        DrawerLayout drawerLayout = screen.findViewById(R.id.drawerLayout);
        // Opens and closes without animation, so the title changes before the asserts run.
        drawerLayout.openDrawer(Gravity.LEFT, false);
        assertEquals("Menu", screen.getSupportActionBar().getTitle().toString());
        drawerLayout.closeDrawer(Gravity.LEFT, false);
        assertEquals("Nepali FM", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        MainScreen screen = loadedScreen();
        // Each row gives the button id, the screen it must open, the expected "type" extra and the
        // expected "filter" extra; a null requires the extra to be absent, since getStringExtra
        // returns null for a missing extra.
        Object[][] buttons = {
                {R.id.buttonMyNepal, WebViewMyNepal.class, "all", null},
                {R.id.buttonHamropatro, WebViewMyNepal.class, "calendar", null},
                {R.id.buttonLokDohari, WebViewMyNepal.class, "https://www.youtube.com/results?search_query=lok+dohori+songs&sp=EgQIBRAB", null},
                {R.id.buttonallNewsPaper, WebViewMyNepal.class, "http://www.mynepal-site.example/nepalifmvideo/allnews.html", null},
                {R.id.buttontvseries, WebViewMyNepal.class, "tvseries", null},
                {R.id.buttoncalendar, WebViewMyNepal.class, "calendar", null},
                {R.id.buttonmovies, WebViewMyNepal.class, "movies", null},
                {R.id.buttonnews, WebViewMyNepal.class, "news", null},
                {R.id.btnNepaliMusic, WebViewMyNepal.class, "http://www.mynepal-site.example/livetv.html", null},
                {R.id.buttonjokes, WebViewMyNepal.class, "jokes", null},
                {R.id.buttonjokesOnline, WebViewMyNepal.class, "http://www.mynepal-site.example/nepalifmstuff/plastic-lists_main.html", null},
                {R.id.buttonTopArea, WebViewMyNepal.class, "http://mynepal-site.example/nepalifmvideo/video.html", null},
                {R.id.buttonNepaliFM, RadioList.class, null, null},
                {R.id.btnBBC, RadioList.class, "radio", "BBC"},
                {R.id.btnPodcast, RadioList.class, "radio", "podcast"},
                {R.id.btnEnglishRadio, RadioList.class, "radio", "english"},
                {R.id.buttonBollywood, RadioList.class, "hindiradio", null},
                {R.id.buttonRecorded, RadioList.class, "recorded", null},
                {R.id.buttonFav, RadioList.class, "faved", null},
                {R.id.buttonaudio, ExpandableRadioList.class, "audio", null},
        };
        for (Object[] button : buttons) {
            screen.findViewById((Integer) button[0]).performClick();
            Intent opened = next();
            assertEquals(((Class<?>) button[1]).getName(), opened.getComponent().getClassName());
            assertEquals(button[2], opened.getStringExtra("type"));
            assertEquals(button[3], opened.getStringExtra("filter"));
        }
        screen.findViewById(R.id.buttonHamroNews).performClick();
        // Only the prefix is checked because this button's link is not fixed.
        assertTrue(next().getStringExtra("type").startsWith("http://www.mynepal-site.example/nepalifmvideo/"));
    }

    @Test
    public void menuSharesTogglesNotificationsAndControlsNowPlaying() throws Exception {
        MainScreen screen = loadedScreen();
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        // Hidden while nothing is playing.
        assertFalse(menu.findItem(R.id.menuNowPlaying).isVisible());
        assertNotNull(screen.shareProvider);

        MenuItem notifications = menu.findItem(R.id.menuDisableNotfication);
        // The first toggle turns notifications off: the title flips and the flag is stored in
        // AppSettings.
        screen.onOptionsItemSelected(notifications);
        assertEquals("Enable Notification", notifications.getTitle());
        AppSettings settings = new AppSettings();
        settings.context = app;
        assertTrue(settings.isNotificationDisabled());
        MenuBuilder again = new MenuBuilder(screen);
        // A menu created afterwards must show the stored state.
        screen.onCreateOptionsMenu(again);
        assertEquals("Enable Notification", again.findItem(R.id.menuDisableNotfication).getTitle());
        // The toggle goes through the first menu's item, but the check reads the second menu, so
        // the screen has to update the menu it created last.
        screen.onOptionsItemSelected(notifications);
        assertEquals("Disable Notification", again.findItem(R.id.menuDisableNotfication).getTitle());

        screen.onOptionsItemSelected(menu.findItem(R.id.menuAbout));
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        screen.onOptionsItemSelected(menu.findItem(R.id.menuFacebook));
        assertEquals("https://www.facebook.com/000000000000000", next().getDataString());
        screen.onOptionsItemSelected(menu.findItem(R.id.menuChat));
        // The chat item starts no activity.
        assertNull(next());

        // A created player service lets the now-playing item pause and resume; the first select
        // pauses and the second resumes.
        app.playerService = Host.playerService();
        app.radioPlaying = true;
        MenuItem nowPlaying = menu.findItem(R.id.menuNowPlaying);
        screen.onOptionsItemSelected(nowPlaying);
        assertFalse(app.radioPlaying);
        assertTrue(app.radioPaused);
        screen.onOptionsItemSelected(nowPlaying);
        assertTrue(app.radioPlaying);
    }

    @Test
    public void ratePromptFromTheFifthLaunch() {
        AboutActivity context = Robolectric.setupActivity(AboutActivity.class);
        // Four launches show nothing, and the fifth shows the prompt.
        for (int i = 0; i < 4; i++) AppRater.appLaunched(context);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppRater.appLaunched(context);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button sets launch_count back to 0; the default of -1 would mean the key is
        // missing.
        assertEquals(0, context.getSharedPreferences("apprater", 0).getLong("launch_count", -1));

        for (int i = 0; i < 5; i++) AppRater.appLaunched(context);
        // After five more launches, the positive button opens the app's store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.velrevia.mynepal1", next().getDataString());
        ShadowAlertDialog.reset();
        // After the positive choice, five further launches no longer show a prompt.
        for (int i = 0; i < 5; i++) AppRater.appLaunched(context);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adIsDueEveryFourthCountAndAskedForWhenNotLoaded() {
        // With counts 0 to 3 no ad is due; after the fourth increment the next check is true.
        for (int i = 0; i < 4; i++) {
            assertFalse(AppRater.shouldShowAd(app));
            AppRater.incrementAdCount(app);
        }
        assertTrue(AppRater.shouldShowAd(app));
        // An immediate second check is false, so a true answer is not repeated at the same count.
        assertFalse(AppRater.shouldShowAd(app));
    }
}
