/*
 * Keeps the app's saved state in one private preferences file named "settings", read again on
 * every call through prefs(). Lists go through Gson as JSON strings under fixed keys, and plain
 * values are stored as they are. Favourites and recordings are loaded once per instance and then
 * kept in memory, so callers change the returned list and call the matching save method.
 * Headlines, videos and station lists are decoded fresh on every read. Every write uses commit(),
 * so the value is on disk before the method returns.
 */
package com.velrevia.mynepal1;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrevia.mynepal1.rssreader.RssItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored state, kept in SharedPreferences: favourites, recordings, the last headlines,
 * the notification choice, and per type the station list with its server's last-modified value.
 * Lists are stored as JSON. The context must be set before the first read or write.
 */
public class AppSettings {
    /**
     * The element type is captured through TypeToken because generics are erased; with a bare List
     * type Gson would build maps instead of MediaItems or RssItems.
     */
    private static final Type MEDIA_ITEMS = new TypeToken<List<MediaItem>>() {}.getType();
    private static final Type RSS_ITEMS = new TypeToken<List<RssItem>>() {}.getType();

    /**
     * Must be set before the first call; prefs() dereferences it on every read and write.
     */
    public Context context;
    private final Gson gson = new Gson();
    /**
     * Null until first read; after that, store changes made through another AppSettings instance
     * are not seen here.
     */
    private List<MediaItem> favorites;
    private List<MediaItem> recordings;

    private SharedPreferences prefs() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private <T> List<T> readList(String key, Type type) {
        String json = prefs().getString(key, null);
        // Null when the key was never written; callers choose their own fallback.
        return json == null ? null : gson.<List<T>>fromJson(json, type);
    }

    private void writeList(String key, List<?> items) {
        // Replaces the whole stored list; commit() writes synchronously rather than in the
        // background.
        prefs().edit().putString(key, gson.toJson(items)).commit();
    }

    private String readString(String key) {
        return prefs().getString(key, null);
    }

    private void writeString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    /** The same list is returned each time, so callers edit it in place and then save it. */
    public List<MediaItem> getFavorites() {
        // Loaded once, so repeated calls return the same list object.
        if (favorites == null) {
            favorites = readList("favorites", MEDIA_ITEMS);
            // Nothing saved yet gives an empty list, so callers never get null here.
            if (favorites == null) favorites = new ArrayList<MediaItem>();
        }
        return favorites;
    }

    public void saveFavorites() {
        // Saves the cached list, including any in-place edits callers made to it.
        writeList("favorites", getFavorites());
    }

    public List<MediaItem> getRecordings() {
        if (recordings == null) {
            recordings = readList("recordings", MEDIA_ITEMS);
            if (recordings == null) recordings = new ArrayList<MediaItem>();
        }
        return recordings;
    }

    public void saveRecordings() {
        writeList("recordings", getRecordings());
    }

    public void deleteRecording(int position) {
        // The position must be a valid index, or IndexOutOfBoundsException is thrown before
        // anything is saved.
        getRecordings().remove(position);
        saveRecordings();
    }

    public List<RssItem> getNewsItems() {
        // Null until headlines are first saved; each call decodes a new list.
        return readList("news", RSS_ITEMS);
    }

    public void saveNewsItems(List<RssItem> items) {
        writeList("news", items);
    }

    public List<RssItem> getVideoItems() {
        return readList("videos", RSS_ITEMS);
    }

    public void saveVideoItems(List<RssItem> items) {
        writeList("videos", items);
    }

    public boolean isNotificationDisabled() {
        // False until the user turns notifications off.
        return prefs().getBoolean("notificationDisabled", false);
    }

    public void setNotificationDisabled(boolean disabled) {
        prefs().edit().putBoolean("notificationDisabled", disabled).commit();
    }

    public String getRadioLastModified() {
        // Null until first set; the same holds for the other last-modified values.
        return readString("radioLastModified");
    }

    public void setRadioLastModified(String lastModified) {
        writeString("radioLastModified", lastModified);
    }

    public String getAudioLastModified() {
        return readString("audioLastModified");
    }

    public void setAudioLastModified(String lastModified) {
        writeString("audioLastModified", lastModified);
    }

    public String getHindiRadioLastModified() {
        return readString("hindiRadioLastModified");
    }

    public void setHindiRadioLastModified(String lastModified) {
        writeString("hindiRadioLastModified", lastModified);
    }

    public List<MediaItem> getRadioStations() {
        // Null when no list was stored, which callers can tell apart from an empty stored list.
        return readList("radioStations", MEDIA_ITEMS);
    }

    public void setRadioStations(List<MediaItem> stations) {
        writeList("radioStations", stations);
    }

    public List<MediaItem> getAudioStations() {
        return readList("audioStations", MEDIA_ITEMS);
    }

    public void setAudioStations(List<MediaItem> stations) {
        writeList("audioStations", stations);
    }

    public List<MediaItem> getHindiRadioStations() {
        return readList("hindiRadioStations", MEDIA_ITEMS);
    }

    public void setHindiRadioStations(List<MediaItem> stations) {
        writeList("hindiRadioStations", stations);
    }
}
