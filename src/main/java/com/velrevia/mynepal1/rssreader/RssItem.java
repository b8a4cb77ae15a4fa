package com.velrevia.mynepal1.rssreader;

/**
 * One headline of a feed. Lists show it by its title.
 */
public class RssItem {
    private final String title;
    private final String link;

    public RssItem(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return title;
    }
}
