package com.velrevia.mynepal1;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public  abstract class UrlSource {
	final URL url;
 
 	protected UrlSource(String url) {
 		try {
 			this.url = new URL(url);
 
 		} catch (MalformedURLException e) {
 			throw new RuntimeException(e);
 		}
 	}
 
 	protected InputStream openStream() {
 		try {
			URLConnection connection = url.openConnection();
			InputStream stream = connection.getInputStream();
 			return stream;
 		} catch (IOException e) {
 			return null;
 		}
 	}
}
