/*
 * Opens the tapped row's RssItem link in WebViewMyNepal, passing the link in the "type" extra.
 */
package com.velrevia.mynepal1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velrevia.mynepal1.WebViewMyNepal;
import com.velrevia.mynepal1.rssreader.RssItem;

/**
 * Opens the tapped item's link in the app's web page screen.
 */
public class NewsItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter must hold RssItem rows, or this cast fails.
        RssItem item = (RssItem) parent.getItemAtPosition(position);
        Context context = parent.getContext();
        Intent intent = new Intent(context, WebViewMyNepal.class);
        // The web screen reads the address from the "type" extra.
        intent.putExtra("type", item.getLink());
        context.startActivity(intent);
    }
}
