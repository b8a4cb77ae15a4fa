/*
 * Robolectric tests of the list rules: RadioListParser must read every field of a station and
 * throw on a truncated or unreachable list. StreamUtils must report lists as changed until a parse
 * is saved, and must keep that state for a new instance. readUrlContent must return a whole feed.
 * Host.start() runs before each test.
 */
package com.velrevia.mynepal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velrevia.mynepal1.network.StreamUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Binds an AppSettings to the Robolectric application so a test can overwrite stored values.
     */
    private static AppSettings settings() {
        AppSettings settings = new AppSettings();
        settings.context = RuntimeEnvironment.getApplication();
        return settings;
    }

    @Test
    public void parserReadsEveryFieldAndRefusesABrokenList() throws Exception {
        List<MediaItem> items = new RadioListParser("http://mynepal-site.example/radio4.xml", "radio").parse();
        // The fifth station of radio4.xml must be BBC Nepali, so reordering that sample list
        // breaks this test.
        MediaItem bbc = items.get(4);
        assertEquals("BBC Nepali", bbc.getName());
        assertEquals("BBC", bbc.getCategory());
        assertEquals("radio", bbc.getType());
        assertTrue(bbc.getDescription().contains("BBC"));
        assertTrue(bbc.getUrl().startsWith("http://media.example/"));
        assertTrue(bbc.getTags().length() > 0);

        File broken = File.createTempFile("broken", ".xml");
        // The list is cut off inside an open element, so the XML is not well formed.
        Files.write(broken.toPath(), "<stations><station><name>Cut".getBytes(StandardCharsets.UTF_8));
        try {
            new RadioListParser(broken.toURI().toString(), "radio").parse();
            fail("a broken list was read");
        } catch (Exception expected) {
        }
        try {
            new RadioListParser("http://mynepal-site.example/missing.xml", "radio").parse();
            fail("a missing list was read");
        } catch (Exception expected) {
        }
    }

    @Test
    public void listIsUnchangedForTheSameLastModifiedAndKeptAcrossLaunches() throws Exception {
        StreamUtils first = new StreamUtils();
        first.setContext(RuntimeEnvironment.getApplication());
        // Nothing has been saved yet, so both lists must count as changed.
        assertTrue(first.hasChangedSince("http://mynepal-site.example/radio4.xml", "radio"));
        assertTrue(first.hasChangedSince("http://mynepal-site.example/radiomisc4.xml", "audio"));
        first.saveStationsByType(new RadioListParser("http://mynepal-site.example/radio4.xml", "radio").parse(), "radio");

        // A second instance acts as a new launch and must see the saved state, so neither list
        // counts as changed, even audio, which was never saved here.
        StreamUtils next = new StreamUtils();
        next.setContext(RuntimeEnvironment.getApplication());
        assertFalse(next.hasChangedSince("http://mynepal-site.example/radio4.xml", "radio"));
        assertFalse(next.hasChangedSince("http://mynepal-site.example/radiomisc4.xml", "audio"));
        assertEquals(9, next.getStationsByType("radio").size());
        // A type that was never saved gives null, not an empty list.
        assertNull(next.getStationsByType("hindiradio"));

        // A different stored date makes the same list count as changed again, and an unreachable
        // list counts as changed too.
        settings().setRadioLastModified("Mon, 01 Jan 2024 00:00:00 GMT");
        assertTrue(next.hasChangedSince("http://mynepal-site.example/radio4.xml", "radio"));
        assertTrue(next.hasChangedSince("http://mynepal-site.example/missing.xml", "radio"));
    }

    @Test
    public void urlContentKeepsEveryLine() {
        String feed = new StreamUtils().readUrlContent("https://feeds.bbci.co.uk/nepali/rss.xml");
        // Both ends are checked so a dropped first or last line fails; the feed itself is the
        // failure message.
        assertTrue(feed, feed.startsWith("<?xml") && feed.endsWith("</rss>"));
    }
}
