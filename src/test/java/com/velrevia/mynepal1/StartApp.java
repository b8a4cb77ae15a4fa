package com.velrevia.mynepal1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The app's start with Robolectric as its host (README): runs the site stand-in, launches the
 * launcher activity, follows it to the main screen and prints what that shows once the background
 * loads end. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        final MyNepalApplication app = (MyNepalApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(app).getNextStartedActivity();
        final MainScreen screen = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        final TextView time = screen.findViewById(R.id.text_timeInNepal);
        final ListView news = screen.findViewById(R.id.list);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.songItems != null && news.getCount() > 0 && time.getText().length() > 0;
            }
        });
        System.out.println("Title: " + screen.getSupportActionBar().getTitle());
        System.out.println(time.getText());
        for (int i = 0; i < news.getCount(); i++) {
            System.out.println("News: " + news.getItemAtPosition(i));
        }
        System.out.println("Radio stations: " + app.radioStations.size() + ", audio: " + app.audioItems.size()
                + ", Hindi radio: " + app.hindiRadioItems.size() + ", song albums: " + app.songItems.size());
    }
}
