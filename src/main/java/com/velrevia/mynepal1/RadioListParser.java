package com.velrevia.mynepal1;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a station list: a document of station elements, each with name, url, description,
 * category and tags, into MediaItems of the given type.
 */
public class RadioListParser extends UrlSource {
    private final String type;

    public RadioListParser(String url, String type) {
        super(url);
        this.type = type;
    }

    /** Throws when the list can't be read or isn't a well-formed document. */
    public List<MediaItem> parse() throws Exception {
        NodeList stations = readElements("station");
        List<MediaItem> items = new ArrayList<MediaItem>();
        for (int i = 0; i < stations.getLength(); i++) {
            Element station = (Element) stations.item(i);
            MediaItem item = new MediaItem();
            item.setName(childText(station, "name"));
            item.setUrl(childText(station, "url"));
            item.setDescription(childText(station, "description"));
            item.setCategory(childText(station, "category"));
            item.setTags(childText(station, "tags"));
            item.setType(type);
            items.add(item);
        }
        return items;
    }
}
