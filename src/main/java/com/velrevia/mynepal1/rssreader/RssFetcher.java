package com.velrevia.mynepal1.rssreader;

import com.velrevia.mynepal1.UrlSource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS feed, each with its title and link.
 */
public class RssFetcher extends UrlSource {

    public RssFetcher(String url) {
        super(url);
    }

    /** Throws when the feed can't be read or isn't a well-formed document. */
    public List<RssItem> parseItems() throws Exception {
        NodeList elements = readElements("item");
        List<RssItem> items = new ArrayList<RssItem>();
        for (int i = 0; i < elements.getLength(); i++) {
            Element item = (Element) elements.item(i);
            items.add(new RssItem(childText(item, "title"), childText(item, "link")));
        }
        return items;
    }
}
