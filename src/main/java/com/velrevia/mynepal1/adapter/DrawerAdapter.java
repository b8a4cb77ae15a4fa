/*
 * Fills each drawer row with an entry's title, taken from toString, and shows its icon on the
 * left.
 */
package com.velrevia.mynepal1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrevia.mynepal1.rssreader.TitledCount;

/**
 * Drawer rows: each entry's icon beside its title.
 */
public class DrawerAdapter extends ArrayAdapter<TitledCount> {

    public DrawerAdapter(Context context, TitledCount[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_list_item_1 is a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Zero for the other three sides means no drawable there; the icon is a drawable resource
        // id.
        row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
        // The gap between icon and text, in pixels.
        row.setCompoundDrawablePadding(16);
        return row;
    }
}
