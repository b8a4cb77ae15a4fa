/*
 * Adds nothing to NewsListAdapter; video rows look the same as headline rows.
 */
package com.velrevia.mynepal1.adapter;

import android.content.Context;

import com.velrevia.mynepal1.rssreader.RssItem;

import java.util.List;

/**
 * Video rows, shown like headlines.
 */
public class VideoListAdapter extends NewsListAdapter {

    public VideoListAdapter(Context context, List<RssItem> items) {
        super(context, items);
    }
}
