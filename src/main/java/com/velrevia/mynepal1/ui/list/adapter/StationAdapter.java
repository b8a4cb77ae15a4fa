package com.velrevia.mynepal1.ui.list.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velrevia.mynepal1.MediaItem;

/**
 * The players' station picker rows, one name each.
 */
public class StationAdapter extends ArrayAdapter<MediaItem> {

    public StationAdapter(Context context, int resource) {
        super(context, resource);
    }
}
