/*
 * Checks the list screens, RadioList and the grouped ExpandableRadioList, against the station and
 * audio lists parsed in setUp. The checks cover what rows they show under type and filter extras
 * and the search box, and what intent a tap starts. Taps are simulated by performItemClick, and
 * the started intent is read back from the application's shadow. Some tests then build the player
 * from that intent to confirm the service plays the tapped item. Search filtering is checked by
 * handing row-count conditions to Host.waitFor after the text changes.
 */
package com.velrevia.mynepal1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RadioListTest {
    MyNepalApplication app;

    @Before
    public void setUp() throws Exception {
        // Host.start comes first. After it, both the radio list, nine stations, and the audio list
        // are parsed into the application's caches, which the screens read.
        Host.start();
        app = (MyNepalApplication) RuntimeEnvironment.getApplication();
        app.radioStations = new RadioListParser("http://mynepal-site.example/radio4.xml", "radio").parse();
        app.audioItems = new RadioListParser("http://mynepal-site.example/radiomisc4.xml", "audio").parse();
    }

    /**
     * Builds and sets up the given screen with a type extra. The filter extra is added only when
     * non-null.
     */
    private <T extends android.app.Activity> T open(Class<T> screen, String type, String filter) {
        Intent intent = new Intent(app, screen).putExtra("type", type);
        if (filter != null) intent.putExtra("filter", filter);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent tap(ListView list, int position) {
        // Passes the adapter's own view for the row, the row position, and an id equal to the
        // position, then returns the next activity the tap started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void search(android.app.Activity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.inputSearch)).setText(text);
        // The 200 ms pause runs after the text change. Callers still wait on the row count,
        // because the sleep alone is not relied on.
        Thread.sleep(200);
    }

    @Test
    public void tapOpensThePlayerAtTheStation() {
        ListView list = open(RadioList.class, "radio", null).findViewById(R.id.list);
        // Nine rows match the nine parsed stations. Tapping row 2 must carry type "radio",
        // position 2 and clickedFromMainPage=1 to the native player.
        assertEquals(9, list.getCount());
        Intent player = tap(list, 2);
        assertEquals(MainActivityRadioWithNativePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("radio", player.getStringExtra("type"));
        assertEquals(2, player.getIntExtra("position", -1));
        assertEquals(1, player.getIntExtra("clickedFromMainPage", 0));
    }

    /** A station that only speaks of BBC in its description stands before the BBC category. */
    @Test
    public void filterExtraNarrowsByCategoryAndThePlayerPlaysTheTappedStation() {
        // The added station's category is Nepali FM, and only its description mentions BBC.
        // Inserting it at index 0 shifts every other station's index by one.
        MediaItem relay = new MediaItem();
        relay.setName("Relay FM");
        relay.setCategory("Nepali FM");
        relay.setDescription("relays BBC news");
        relay.setUrl("http://media.example/relay");
        app.radioStations.add(0, relay);
        MediaPlayerService service = Host.playerService();
        ListView list = open(RadioList.class, "radio", "BBC").findViewById(R.id.list);
        // The BBC filter gives two rows, with BBC World Service at row 1. The tapped intent keeps
        // the filter, and the player built from it must play BBC World Service, not the item at
        // that index in the unfiltered list.
        assertEquals(2, list.getCount());
        assertEquals("BBC World Service", list.getItemAtPosition(1));
        Intent player = tap(list, 1);
        assertEquals("BBC", player.getStringExtra("filter"));
        Robolectric.buildActivity(MainActivityRadioWithNativePlayer.class, player).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BBC World Service", service.getMediaPlayer().getStation().getName());
    }

    @Test
    public void afterTheSearchBoxNarrowsTheRowsATapSendsTheTappedStation() throws Exception {
        final RadioList screen = open(RadioList.class, "radio", null);
        final ListView list = screen.findViewById(R.id.list);
        search(screen, "Sagarmatha");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        Intent player = tap(list, 0);
        // After the search narrows the list to one row, the position extra must index the full
        // radio list, here at Radio Sagarmatha, not row 0 of the filtered view.
        assertEquals("Radio Sagarmatha", app.radioStations.get(player.getIntExtra("position", -1)).getName());
    }

    @Test
    public void songsSendTheAlbumList() throws Exception {
        // The songs cache holds the category list. Tapping its first row must send an album URL
        // for Classics, with position 0.
        app.songItems = new RadioListParser(
                "http://mynepal-site.example/NepaliMusicMyNepal.aspx?type=category", "Songs").parse();
        Intent player = tap((ListView) open(RadioList.class, "songs", null).findViewById(R.id.list), 0);
        assertEquals("http://mynepal-site.example/NepaliMusicMyNepal.aspx?type=album&name=Classics",
                player.getStringExtra("songsURL"));
        assertEquals(0, player.getIntExtra("position", -1));
    }

    @Test
    public void aListNotLoadedSaysSo() {
        // With the hindiradio cache cleared, the list screen shows no rows and a toast saying the
        // list is empty.
        app.hindiRadioItems = null;
        ListView list = open(RadioList.class, "hindiradio", null).findViewById(R.id.list);
        assertEquals(0, list.getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is nothing in the list"));
    }

    private static void delete(RadioList screen, final ListView list, final int row) {
        // Simulates the context menu's Delete on a row. The menu info reports that row's view,
        // position and id.
        screen.onContextItemSelected(new RoboMenuItem(R.id.deleteItem) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, row);
            }
        });
    }

    /** A Delete under a search, then a Delete and a tap after the search is cleared. */
    @Test
    public void deletingARecordingRemovesItsFileRowAndEntry() throws Exception {
        AppSettings settings = new AppSettings();
        settings.context = app;
        final File first = File.createTempFile("first", ".mp3");
        File second = File.createTempFile("second", ".mp3");
        File third = File.createTempFile("third", ".mp3");
        final File fourth = File.createTempFile("fourth", ".mp3");
        // Four temporary files are saved as recordings, in this order: first, second, third,
        // fourth.
        for (File file : new File[] {first, second, third, fourth}) {
            MediaItem recording = new MediaItem();
            recording.setName(file.getName());
            recording.setUrl(file.getPath());
            settings.getRecordings().add(recording);
        }
        settings.saveRecordings();

        RadioList screen = open(RadioList.class, "recorded", null);
        final ListView list = screen.findViewById(R.id.list);
        assertEquals(4, list.getCount());
        // Searching "second" leaves one row. Deleting row 0 must remove that file and leave the
        // others.
        search(screen, "second");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        delete(screen, list, 0);
        assertTrue(first.exists());
        assertFalse(second.exists());
        // Clearing the search brings back three rows, starting with first. Row 1 is then third,
        // and deleting it removes that file.
        search(screen, "");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 3 && first.getName().equals(list.getItemAtPosition(0));
            }
        });
        delete(screen, list, 1);
        assertFalse(third.exists());
        assertTrue(fourth.exists());
        // A fresh AppSettings reads the stored list back: two entries remain, with fourth at index
        // 1.
        AppSettings reread = new AppSettings();
        reread.context = app;
        List<MediaItem> left = reread.getRecordings();
        assertEquals(2, left.size());
        assertEquals(fourth.getPath(), left.get(1).getUrl());
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2 && fourth.getName().equals(list.getItemAtPosition(1));
            }
        });
        assertEquals(first.getName(), list.getItemAtPosition(0));

        MediaPlayerService service = Host.playerService();
        // Row 1, fourth, is tapped, and the player built from that intent must play it.
        Intent player = tap(list, 1);
        Robolectric.buildActivity(MainActivityRadioWithNativePlayer.class, player).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fourth.getName(), service.getMediaPlayer().getStation().getName());
    }

    /**
     * Builds the player from a tap's intent, idles the looper, and returns the name the service is
     * playing.
     */
    private String playedAt(Intent player) {
        MediaPlayerService service = Host.playerService();
        Robolectric.buildActivity(MainActivityRadioWithNativePlayer.class, player).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return service.getMediaPlayer().getStation().getName();
    }

    /** Under a filter extra, a tap on an audio category or child opens the player at that item. */
    @Test
    public void filteredAudioListsOpenThePlayerAtTheTappedItem() {
        // With a filter extra, both the flat audio list, filtered to Comedy, and the grouped list,
        // filtered to poem, must play the item that was tapped.
        ListView list = open(RadioList.class, "audio", "Comedy").findViewById(R.id.list);
        assertEquals("Hasya Sanjh", playedAt(tap(list, 0)));
        ExpandableListView groups = open(ExpandableRadioList.class, "audio", "poem").findViewById(R.id.lvExp);
        assertEquals("Songs of the Hills", playedAt(tapChild(groups, 0, 1)));
    }

    @Test
    public void aSingleCategoryKeepsItsChildren() {
        // Items 2 and 3 of the audio list share one category, so the grouped list has one group
        // holding both as children.
        app.audioItems = app.audioItems.subList(2, 4);
        ExpandableListView list = open(ExpandableRadioList.class, "audio", null).findViewById(R.id.lvExp);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }

    private Intent tapChild(ExpandableListView list, int group, int child) {
        // The group is expanded first so that the child has a flat list position; that position
        // and the child index are what the click passes.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, flat, child);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void audioIsGroupedByCategoryAndAChildTapOpensThePlayerAtIt() {
        ExpandableListView list = open(ExpandableRadioList.class, "audio", null).findViewById(R.id.lvExp);
        // Three categories make three groups. Children are shown with a ">> " prefix, and a
        // child's position extra indexes the full audio list.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Poems", list.getExpandableListAdapter().getGroup(1));
        assertEquals(">> Songs of the Hills", list.getExpandableListAdapter().getChild(1, 1));
        Intent player = tapChild(list, 1, 1);
        assertEquals(MainActivityRadioWithNativePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("audio", player.getStringExtra("type"));
        assertEquals("Songs of the Hills", app.audioItems.get(player.getIntExtra("position", -1)).getName());
    }

    @Test
    public void audioSearchNarrowsTheGroupsAndChildren() throws Exception {
        ExpandableRadioList screen = open(ExpandableRadioList.class, "audio", null);
        final ExpandableListView list = screen.findViewById(R.id.lvExp);
        // Searching "verses" leaves one group with one child. That child's position still indexes
        // the full audio list, at Evening Verses.
        search(screen, "verses");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        Intent player = tapChild(list, 0, 0);
        assertEquals("Evening Verses", app.audioItems.get(player.getIntExtra("position", -1)).getName());
    }
}
