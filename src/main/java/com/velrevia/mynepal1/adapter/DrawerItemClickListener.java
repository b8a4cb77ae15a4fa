package com.velrevia.mynepal1.adapter;

import android.widget.AdapterView;

/**
 * Handles a tap on a drawer entry.
 */
public interface DrawerItemClickListener extends AdapterView.OnItemClickListener {
}
