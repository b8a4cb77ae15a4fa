/*
 * Helpers around station lists. hasChangedSince checks a remote list by its last-modified header,
 * readUrlContent fetches a URL body, and lists are loaded and saved per type through AppSettings.
 * The type strings "audio", "radio" and "hindiradio" select which stored list and which
 * last-modified value are used. Other helpers filter lists by a query, format durations and limit
 * how often toasts appear.
 */
package com.velrevia.mynepal1.network;

import android.content.Context;
import android.widget.Toast;

import com.velrevia.mynepal1.AppSettings;
import com.velrevia.mynepal1.MediaItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamUtils {

	/**
	 * Each instance holds its own AppSettings, and setContext sets the context on this one only.
	 */
	AppSettings settings = new AppSettings();

	public StreamUtils() {

	}
	/**
	 * Sends a HEAD request, compares the server's last-modified value with the one stored for the
	 * type, then stores the new value. Example: stored "A" and server "A" give false; server "B"
	 * gives true and stores "B". Any type other than the three known ones reports true, as does
	 * "radio" with nothing stored.
	 */
	public boolean hasChangedSince(String urlString, String type ) {
		boolean changed = true;
		HttpClient client = new DefaultHttpClient();
		HttpHead head = new HttpHead(urlString);
		HttpResponse response = null;
		try {
			response = client.execute(head);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request or a missing header counts as changed
		Header lastModifiedHeader =
				response != null ? response.getFirstHeader("last-modified") : null;
		String serverlastModifiedStr =
				lastModifiedHeader != null ? lastModifiedHeader.getValue() : null;
		// Shut down before the comparison, because only the header string is needed from here on.
		client.getConnectionManager().shutdown();
		if (serverlastModifiedStr != null) {
			if (type.equals("radio")) {
				if (settings.getRadioLastModified() != null) {
					changed = !settings.getRadioLastModified().equals(serverlastModifiedStr);
				} else {
					changed = true;
				}

				settings.setRadioLastModified(serverlastModifiedStr);
			} else {
				// Types other than radio default to changed; the audio and hindiradio checks below
				// may then override this.
				changed = true;
			}
			if (type.equals("audio")) {
				if (settings.getAudioLastModified() != null)
					changed = !settings.getAudioLastModified().equals(serverlastModifiedStr);
				settings.setAudioLastModified(serverlastModifiedStr);
			}
			if (type.equals("hindiradio")) {
				if (settings.getHindiRadioLastModified() != null)
					changed = !settings.getHindiRadioLastModified().equals(serverlastModifiedStr);
				settings.setHindiRadioLastModified(serverlastModifiedStr);
			}
		}

		return (changed);
	}
	
	/**
	 * A null query returns the input list itself, not a copy, and null items return null. Matching
	 * is a case-insensitive substring test on the category when present, otherwise on the name, as
	 * RadioList narrows its rows. For example, query "FM" matches category "nepali fm".
	 */
	public List<MediaItem> filterByQuery(String query, List<MediaItem> items){
		if (query == null) return items;
		if (items == null) return null;
		List<MediaItem> outItems = new ArrayList<MediaItem>();
		
		for (MediaItem station : items) {
			if (station.getCategory() != null ? (station.getCategory().toLowerCase().contains(query.toLowerCase())):
				(station.getName().toLowerCase().contains(query.toLowerCase()))) {
				outItems.add(station);
			}
		}
		return outItems;
	}

	/**
	 * Returns the body's lines joined together, or an empty string when the connection cannot be
	 * opened or reading fails. Errors are only printed.
	 */
	public String readUrlContent (String targetUrl) {
		URL url;
		HttpURLConnection conn;
		BufferedReader rd;
		String line;
		String result = "";
		try {
			url = new URL(targetUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (conn == null) return(result);
			try{
				System.out.println ("****** Content of the URL ********");	
				rd = new BufferedReader (
						new InputStreamReader(conn.getInputStream()));

				while ((line = rd.readLine()) != null) {
					// Lines are joined with no separator, so a body of "a" and "b" on two lines
					// returns "ab".
					result += line;
				}
				rd.close();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return(result);
	}
	/**
	 * Maps the three known type strings to their stored lists; any other type returns null, and a
	 * null type throws.
	 */
	public List<MediaItem> getStationsByType(String type) {
		if (type.equals("audio")) {
			return settings.getAudioStations();
		}
		else if (type.equals("radio")) {
			return settings.getRadioStations();
		}
		else if (type.equals("hindiradio")) {
			return settings.getHindiRadioStations();
		} 
		return null;
	}

	/**
	 * Hours appear only when nonzero, minutes are not padded and seconds get two digits. Example:
	 * 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2 and seconds 5,000 / 1,000 = 5, so
	 * "1:2:05"; 65,000 ms gives "1:05".
	 */
	public String formatDuration(long millis) {
	    int hours = (int) (millis / (1000 * 60 * 60));
	    int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
	    int seconds = (int) ((millis % (1000 * 60)) / 1000);

	    String durationStr = "";

	    if (hours > 0) {
	        durationStr += hours + ":";
	    }

	    durationStr += minutes + ":";

	    if (seconds < 10) {
	        durationStr += "0" + seconds;
	    } else {
	        durationStr += seconds;
	    }

	    return durationStr;
	}

	
	public boolean isPlayableCategory(String category) {
		// Every path returns true; the keyword checks only return sooner, and a null category
		// throws.
		boolean playableCategory = true;
		//no playableCategory yet
		if (category.toLowerCase().contains("bbc")) return true;
		if (category.toLowerCase().contains("audio")) return true;
		if (category.toLowerCase().contains("songs")) return true;
		if (category.toLowerCase().contains("recorded")) return true;
		if (category.toLowerCase().contains("podcast")) return true;
		if (category.toLowerCase().contains("fav")) return true;
		return playableCategory;
	}
	//TODO implementing isPlayableStation() function
	public boolean isPlayableStation(MediaItem station) {
		// Every return gives true, so MediaPlayerService.playStation always keeps isRadio set; a
		// station with a type but a null name throws at the name check.
		if (station == null) return true;
		if (station.getType() == null) return true;
		if (station.getName().toLowerCase().contains("bbc")) return true;
		if (station.getType().equals("audio")) return true;
		if (station.getType().equals("songs")) return true;
		if (station.getType().equals("recorded")) return true;
		if (station.getDescription() != null && station.getDescription().contains("podcast")) return true;
		if (station.getType().toLowerCase().contains("fav")) return true;
		return true;
	}
	/**
	 * Stores items under the matching type and returns the same list; an unknown type stores
	 * nothing.
	 */
	public List<MediaItem> saveStationsByType(List<MediaItem> items, String type) {
		if (type.equals("audio")) {
			settings.setAudioStations(items);
		}
		if (type.equals("radio")) {
			settings.setRadioStations(items);
		}
		if (type.equals("hindiradio")) {
			settings.setHindiRadioStations(items);
		}
		return items;
	}
	public void setContext(Context c) {
		settings.context = c;

	}
	/**
	 * Kept per instance, so toasts are limited only among calls on the same StreamUtils.
	 */
	private long lastToastTime = 0;

    public void showThrottledToast(Context context, String title, String message, Boolean recentlyPlayed) {
        long currentTime = System.currentTimeMillis();
        // The first call always shows a toast; later calls show one only when more than 5000 ms
        // have passed since the last one shown. Example: shown at t, skipped at t+3000, shown at
        // t+5001. Skipped calls do not move the timer.
        if (lastToastTime == 0) {
            lastToastTime = currentTime;
        	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            
        } else if (currentTime - lastToastTime > 5000) {
            lastToastTime = currentTime;
        	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
	
}
