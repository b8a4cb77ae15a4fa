package com.velrevia.mynepal1;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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

	/** Reads the document at the url and returns its elements with the given tag. */
	protected NodeList readElements(String tag) throws Exception {
		InputStream stream = openStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
					.getElementsByTagName(tag);
		} finally {
			if (stream != null) stream.close();
		}
	}

	/** The trimmed text of the element's first child with the given tag, or null when it has none. */
	protected static String childText(Element element, String tag) {
		NodeList children = element.getElementsByTagName(tag);
		return children.getLength() > 0 ? children.item(0).getTextContent().trim() : null;
	}
}
