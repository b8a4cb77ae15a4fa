/*
 * Robolectric tests for WebViewMyNepal, the screen opened with a "type" extra. Each known type
 * must load its page or bundled asset with JavaScript on and set its title, and an unknown type
 * must finish the activity. With no network, pages must come from the cache with scripts off, and
 * the calendar must switch to the offline one. Further tests drive its WebViewClient callbacks,
 * buttons, menu and back key, and check that the bundled assets and the About screen have content.
 * open() sets up the activity for one type, and next() takes the latest intent the application
 * started.
 */
package com.velrevia.mynepal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Set in setUp from the Robolectric application; open(), next() and asset() all rely on it.
     */
    MyNepalApplication app;

    @Before
    public void setUp() {
        Host.start();
        app = (MyNepalApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Creates, starts and resumes the activity with the type extra, as if another screen had
     * launched it.
     */
    private WebViewMyNepal open(String type) {
        return Robolectric.buildActivity(WebViewMyNepal.class,
                new Intent(app, WebViewMyNepal.class).putExtra("type", type)).setup().get();
    }

    private static WebView web(WebViewMyNepal page) {
        return page.findViewById(R.id.webView);
    }

    /**
     * Takes the next intent the app started; each call consumes one, so calls must follow the
     * clicks in the same order.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachTypeOpensItsPageOrAsset() {
        // Each row holds a type, the expected loaded URL and the expected action-bar title, and a
        // null title is not checked. The last row shows that a type which is itself a URL is
        // loaded as given.
        String[][] pages = {
                {"all", "http://mysite.example/redirectvideo.html", "Latest News/Video"},
                {"video", "http://mysite.example/nepalifmstuff/redirectvideo.html", "Video"},
                {"tvseries", "http://mysite.example/nepalifmstuff/Video.aspx?../nepalifmvideo/comedytvseries.xml", "Nepali Comedy"},
                {"news", "http://mysite.example/redirectnews.html", "News"},
                {"calendar", "http://mysite.example/nepalifmstuff/NepaliCalendar.html#mynepal", "Nepali Patro"},
                {"currency", "http://mysite.example/nepalifmstuff/currency.html#mynepal", "Currency"},
                {"movies", "http://mysite.example/nepalifmstuff/movies.html#mynepal", "Movies"},
                {"loadshedding", "http://mysite.example/nepalifmstuff/loadshedding.html", "LoadShedding"},
                {"facebook", "https://www.facebook.com/exampleapp", null},
                {"jokes", "file:///android_asset/Jokes_allnew.html", null},
                {"nepalipatroOffline", "file:///android_asset/index.html", "Offline Patro"},
                {"game1", "file:///android_asset/PlusMinusGame.html", "Offline Game"},
                {"nationalsong", "file:///android_asset/anthem.html", "National Song"},
                {"http://www.mynepal-site.example/livetv.html", "http://www.mynepal-site.example/livetv.html", "विविध"},
        };
        for (String[] page : pages) {
            WebViewMyNepal screen = open(page[0]);
            assertEquals(page[0], page[1], shadowOf(web(screen)).getLastLoadedUrl());
            assertFalse(page[0], screen.isFinishing());
            assertTrue(web(screen).getSettings().getJavaScriptEnabled());
            if (page[2] != null) assertEquals(page[2], screen.getSupportActionBar().getTitle().toString());
        }
        // An unknown type must make the activity finish itself.
        assertTrue(open("unknown").isFinishing());
    }

    @Test
    public void offlineUsesTheCacheWithoutScriptsAndTheOfflinePatro() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both Wi-Fi and mobile as disconnected, so the page must find no connection on
        // either.
        for (int network : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(network, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        WebView news = web(open("news"));
        // Offline, news must load from the cache, falling back to the network, with JavaScript
        // off, while loadshedding keeps its scripts on.
        assertEquals(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK, news.getSettings().getCacheMode());
        assertFalse(news.getSettings().getJavaScriptEnabled());
        assertTrue(web(open("loadshedding")).getSettings().getJavaScriptEnabled());
        // With no network, the calendar type falls back to the bundled offline patro page.
        assertEquals("file:///android_asset/index.html", shadowOf(web(open("calendar"))).getLastLoadedUrl());
    }

    @Test
    public void errorsSslAndLinksForOtherApps() {
        WebViewMyNepal page = open("news");
        WebView webView = web(page);
        // The client is called directly, so no real page loads, and each callback's effect is read
        // from the shadows.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "http://mysite.example/redirectnews.html", null);
        // A page start must show a progress dialog, and a page finish must hide it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(webView, "http://mysite.example/redirectnews.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A load error such as a failed host lookup replaces the page with the bundled error page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://x.example/");
        assertEquals("file:///android_asset/error.html", shadowOf(webView).getLastLoadedUrl());

        final boolean[] proceededOrCancelled = {false, false};
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceededOrCancelled[0] = true;
            }

            @Override
            public void cancel() {
                proceededOrCancelled[1] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://x.example/"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An untrusted certificate authority must be named in the prompt, and the prompt's
        // positive button must cancel the load, not proceed.
        assertEquals("The certificate authority is not trusted", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceededOrCancelled[0]);
        assertTrue(proceededOrCancelled[1]);

        // A vnd.youtube link is handed to another app through an intent that carries the link as
        // its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vnd.youtube:abc123"));
        assertEquals("vnd.youtube:abc123", next().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://media.example/songs/a.mp3"));
        assertEquals("audio/*", next().getType());
        // Other http links are still claimed by the client, which loads them in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://mysite.example/other.html"));
        assertEquals("http://mysite.example/other.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void buttonsMenuAndBack() {
        WebViewMyNepal page = open("news");
        // The Home and Nepali FM buttons must open MainScreen and RadioList, in that order.
        page.findViewById(R.id.buttonHome).performClick();
        assertEquals(MainScreen.class.getName(), next().getComponent().getClassName());
        page.findViewById(R.id.buttonNepaliFM).performClick();
        assertEquals(RadioList.class.getName(), next().getComponent().getClassName());
        // The Facebook item is checked only by the type extra of the intent it starts.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menuFacebook));
        assertEquals("facebook", next().getStringExtra("type"));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menuAbout));
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        // Back must both finish this page and start MainScreen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(MainScreen.class.getName(), next().getComponent().getClassName());
        // Close must stop MediaPlayerService.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menuClose));
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Reads a whole asset as UTF-8, because the \A delimiter matches only at the start of input,
     * so next() returns everything; closing the Scanner also closes the stream.
     */
    private String asset(String name) throws Exception {
        InputStream in = app.getAssets().open(name);
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    @Test
    public void offlinePagesAndAboutAreThere() throws Exception {
        // Each bundled page must contain a marker of its content, so an emptied or swapped asset
        // fails here.
        assertTrue(asset("index.html").contains("id=\"today\""));
        assertTrue(asset("anthem.html").contains("सयौं थुँगा फूलका"));
        assertTrue(asset("PlusMinusGame.html").contains("<script"));
        assertTrue(asset("Jokes_allnew.html").contains("<li"));
        assertTrue(asset("radiorunning.html").contains("playing"));
        assertTrue(asset("error.html").contains("could not be loaded"));
        // 0x89 is the first byte of the PNG signature, so offline.png must really be a PNG file.
        assertTrue(app.getAssets().open("offline.png").read() == 0x89);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The About screen must have inflated at least one view into its content frame.
        assertTrue(((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildCount() > 0);
    }
}
