package com.velrevia.mynepal1.rssreader;

import com.velrevia.mynepal1.AppSettings;

import java.util.List;

/**
 * The video links last saved by the main screen; a tap opens one.
 */
public class VideoList extends NewsList {

    @Override
    protected List<RssItem> savedItems(AppSettings settings) {
        return settings.getVideoItems();
    }
}
