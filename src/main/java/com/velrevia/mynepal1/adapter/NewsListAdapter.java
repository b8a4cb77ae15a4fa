/*
 * Shows each RssItem as one line of simple_list_item_1, using its toString, which is the title.
 */
package com.velrevia.mynepal1.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velrevia.mynepal1.rssreader.RssItem;

import java.util.List;

/**
 * Headline rows, one title each.
 */
public class NewsListAdapter extends ArrayAdapter<RssItem> {

    public NewsListAdapter(Context context, List<RssItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
