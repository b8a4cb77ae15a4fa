/*
 * Shows the RssItems saved in AppSettings as a plain ListView built in code, with no layout
 * resource. Tapping a row opens its link through NewsItemClickListener. Subclasses change only
 * savedItems, as VideoList does to read the saved videos.
 */
package com.velrevia.mynepal1.rssreader;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrevia.mynepal1.AppSettings;
import com.velrevia.mynepal1.adapter.NewsItemClickListener;
import com.velrevia.mynepal1.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The headlines last saved by the main screen; a tap opens one.
 */
public class NewsList extends AppCompatActivity {

    /**
     * Null when nothing has been saved yet.
     */
    protected List<RssItem> savedItems(AppSettings settings) {
        return settings.getNewsItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = new AppSettings();
        // The application context is enough, because the settings only need it to open
        // preferences.
        settings.context = getApplicationContext();
        List<RssItem> items = savedItems(settings);
        ListView list = new ListView(this);
        // Falls back to an empty list so the adapter is never given null.
        list.setAdapter(new NewsListAdapter(this, items != null ? items : new ArrayList<RssItem>()));
        list.setOnItemClickListener(new NewsItemClickListener());
        // The ListView becomes the only child of the content view; the test relies on this.
        setContentView(list);
    }
}
