package com.velrevia.mynepal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MyNepalApplication app;

    @Before
    public void setUp() {
        Host.start();
        app = (MyNepalApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashOpensMainScreenAndFinishes() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startLoadsRadioListsTimeAndNews() throws Exception {
        final MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.songItems != null
                        && ((ListView) screen.findViewById(R.id.list)).getCount() > 0
                        && ((TextView) screen.findViewById(R.id.text_timeInNepal)).getText().length() > 0;
            }
        });
        assertEquals(9, app.radioStations.size());
        assertEquals("radio", app.radioStations.get(0).getType());
        assertEquals(6, app.audioItems.size());
        assertEquals(3, app.hindiRadioItems.size());
        assertEquals(3, app.songItems.size());
        String time = ((TextView) screen.findViewById(R.id.text_timeInNepal)).getText().toString();
        assertTrue(time, time.startsWith("नेपालको समय: "));
        assertTrue(time, time.contains("२०८३"));
        Button top = screen.findViewById(R.id.buttonTopArea);
        assertEquals("http://mynepal-site.example/nepalifmvideo/video.html", top.getTag());
        assertEquals(4, ((ListView) screen.findViewById(R.id.list)).getCount());
    }
}
