/*
 * Holds one drawer entry: toString gives the title shown in the row, and getIcon gives the
 * drawable resource id DrawerAdapter puts beside it.
 */
package com.velrevia.mynepal1.rssreader;

/**
 * A drawer entry: its title and icon.
 */
public class TitledCount {
    private final String title;
    private final int icon;

    public TitledCount(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * Must be a valid drawable id, or 0 for no icon.
     */
    public int getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return title;
    }
}
