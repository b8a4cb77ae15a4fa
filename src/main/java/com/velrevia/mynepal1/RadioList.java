/*
 * Shows one kind of media item as a searchable list and opens the player for the tapped row.
 * onCreate reads the type and filter extras. loadStations then picks the item list for that type,
 * filterByText narrows it by the filter, and populateList turns it into row labels and wires the
 * tap handler. The search box filters only the adapter's rows and leaves stations as loaded, so
 * taps and deletes map a row back to stations by its text. For recordings, a long press offers
 * deleting the file.
 */
package com.velrevia.mynepal1;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velrevia.mynepal1.network.StreamUtils;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RadioList extends AppCompatActivity {
    /**
     * List kind from the type extra, set to radio by loadStations when absent; it chooses the
     * source list and how rows are built and how taps are handled.
     */
    String type;
    /**
     * Optional filter extra; when set, stations is narrowed once at start and the filter is passed
     * on to the player.
     */
    String filter;
    EditText searchInput;
    ArrayAdapter<String> adapter;
    /**
     * Row texts backing the adapter: unique categories for audio, item names otherwise, in
     * stations order.
     */
    List<String> labels = new ArrayList<String>();
    /**
     * Items for this screen; null when type matches none of the known kinds, which populateList
     * reports with a toast.
     */
    List<MediaItem> stations;
    Handler handler = new Handler();
    AppSettings store = new AppSettings();

    /**
     * Replaces stations with the items whose category contains filterText, ignoring case, e.g.
     * filter pop keeps category K-Pop; items with neither a category nor a name are dropped.
     */
    private void filterByText(String filterText){
        List<MediaItem> filteredStations = new ArrayList<>();
        if (stations==null){
            return;
        }
        for (MediaItem ri:stations) {
            // the name is only checked when there is no category
            if (ri.getCategory()!=null ? ri.getCategory().toLowerCase().contains(filterText.toLowerCase()) :
                    (ri.getName()!=null && ri.getName().toLowerCase().contains(filterText.toLowerCase()))){
                filteredStations.add(ri);
            }
        }
        stations = filteredStations;
    }

    /** Index in stations of the first item with this name, or -1. */
    private int indexOfName(String name){
        for (int i=0;i<stations.size();i++){
            // Matching is exact and case-sensitive, unlike filterByText.
            if (name.equals(stations.get(i).getName())) return i;
        }
        return -1;
    }

    /**
     * Picks stations by type: audio, radio, hindiradio and songs use the application's lists,
     * while recorded and faved come from store; any other type leaves stations null.
     */
    private void loadStations() {
        if (type==null){
            type="radio";
        }
        if(type.equals("audio")) {
            stations = ((MyNepalApplication) getApplication()).audioItems;
        }else if(type.equals("radio")) {
            stations = ((MyNepalApplication) getApplication()).radioStations;
        }else if(type.equals("hindiradio")) {
            stations = ((MyNepalApplication) getApplication()).hindiRadioItems;
        }else if(type.equals("songs")) {
            stations = ((MyNepalApplication) getApplication()).songItems;
        }
        if(type.equals("recorded")) {
            stations = store.getRecordings();
        }
        if(type.equals("faved")){
            stations = store.getFavorites();
        }
    }

    /**
     * Requests an ad for the top banner, which onCreate hides first; the listener shows it only
     * once an ad loads and hides it again on failure.
     */
    private void loadAd(AdView mAdView) {
        try {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                }
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to labels, so it runs once; the adapter shares labels, and the click and delete
     * handlers read the tapped row's text back from it.
     */
    private void populateList(){
        ListView listViewForStations = (ListView) findViewById(R.id.list);
        if (stations==null){
            new StreamUtils().showThrottledToast(this, "Alert","There is nothing in the list, please make sure you have internet and restart the app.",false);
        } else {
            for (MediaItem ri : stations) {
                if(type.equals("audio")){
                    // each audio group is listed only once
                    boolean isStationExist = false;
                    // Items without a category add no row, since only a non-null category is
                    // appended below.
                    for (Object s:labels.toArray()){
                        if(s!=null&&s.toString().equals(ri.getCategory())){
                            isStationExist = true;
                            break;
                        }
                    }
                    if(isStationExist) continue;
                    if(ri.getCategory()!=null){
                        labels.add(ri.getCategory());
                    }
                }else{
                    labels.add(ri.getName());
                }
            }
            adapter = new ArrayAdapter<String>(this, R.layout.rowlayoutradio, R.id.labeltext, labels);
            listViewForStations.setAdapter(adapter);
            listViewForStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Text of the clicked item
                    String selectedFromList = (String) (parent.getItemAtPosition(position));
                    String key = type;
                    if(filter!=null){
                        key = type+filter;
                    }
                    Intent intent = new Intent(RadioList.this,MainActivityRadioWithNativePlayer.class);
                    intent.putExtra("type",type);
                    if(filter!=null){
                        intent.putExtra("filter", filter);
                    }
                    // Under a filter, index counts the items before the first one with the tapped
                    // name; if none matches it ends at stations.size().
                    int index=0;
                    if(filter!=null){
                        for (MediaItem s : stations) {
                            if (selectedFromList.equals(s.getName())) break;
                            index++;
                        }
                    }

                    // Audio rows are categories, so their index is counted again from 0, also
                    // under a filter.
                    if(type.equals("audio")){
                        index=0;
                        // E.g. categories A, A, B: tapping B gives 2, the first item of that
                        // group.
                        for (MediaItem s : stations) {
                            if (selectedFromList.equals(s.getCategory())) break;
                            index++;
                        }
                    }

                    // Unfiltered, non-audio lists send the tapped name's index in stations, which
                    // stays right after the search box has narrowed the rows and after a Delete.
                    if(!type.equals("audio")&&filter==null) {
                        intent.putExtra("position", indexOfName(selectedFromList));
                    }else{
                        intent.putExtra("position", index);
                    }
                    intent.putExtra("clickedFromMainPage",1);
                    // Songs send the URL of the item with the tapped name, the last such item
                    // since the loop does not stop, and position 0; each match clears the
                    // application's cachedSongs, and with no match the first item's URL is sent.
                    if (type.equals("songs")){
                        boolean songFound = false;
                        for (MediaItem r :stations) {
                            if(selectedFromList.equals(r.getName())){
                                intent.putExtra("songsURL",r.getUrl());
                                ((MyNepalApplication)getApplication()).cachedSongs=null;
                                songFound=true;
                            }
                        }
                        if(!songFound) intent.putExtra("songsURL",stations.get(0).getUrl());
                        intent.putExtra("position", 0);
                    }
                    startActivity(intent);
                }
            });
            // Only recordings get the long-press delete menu.
            if(type.equals("recorded")) registerForContextMenu(listViewForStations);
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row among the adapter's shown rows, which the search box may have
        // narrowed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.deleteItem: {
                // delete
                try {
                    // The row's name gives the stations index, also after the search box has
                    // narrowed the rows.
                    int index = indexOfName(adapter.getItem(info.position));
                    File file = new File (stations.get(index).getUrl());
                    if(file.delete()) {
                        // The row leaves the adapter only if the file was deleted, but the stored
                        // entry is removed either way. Filtering again with the search box's text
                        // takes the row off the shown rows too.
                        adapter.remove(adapter.getItem(info.position));
                        adapter.getFilter().filter(searchInput.getText());
                    }
                    store.deleteRecording(index);
                    Toast.makeText(this, "The selected Item is deleted.", Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    Toast.makeText(this, "Error Occured, Plese delete the file manually.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
        // Returns true for every item, so the menu event is always treated as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radiolist);
        Intent intent = getIntent();
        filter = intent.getStringExtra("filter");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CD0000")));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Radio/Audio List</font>"));
        actionBar.setIcon(R.drawable.rlatest);
        AdView mAdView = (AdView) findViewById(R.id.adViewTop);
        // Hidden until loadAd's listener reports a loaded ad.
        mAdView.setVisibility(View.GONE);
        loadAd(mAdView);
        // store gets the application context before loadStations reads recordings or favorites
        // from it.
        store.context=this.getApplicationContext();
        type = intent.getStringExtra("type");
        loadStations();
        // The filter narrows stations before rows are built, so the list holds only matching
        // items; the search box narrows rows further without touching stations.
        if(filter!=null) filterByText(filter);
        populateList();
        searchInput = (EditText) findViewById(R.id.inputSearch);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                try {
                    // adapter stays null when stations was null, and the resulting exception is
                    // ignored here, so typing then has no effect.
                    RadioList.this.adapter.getFilter().filter(cs);
                } catch (Exception e) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Offers the delete item handled in onContextItemSelected; registered only for recorded
        // lists.
        inflater.inflate(R.menu.contextmenu_radio, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
