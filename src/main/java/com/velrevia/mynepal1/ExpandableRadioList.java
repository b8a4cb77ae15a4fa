/*
 * Shows one media list chosen by the "type" intent extra, optionally narrowed by a "filter" extra,
 * in an expandable list with a live search box. onCreate reads the extras, loadItems picks the
 * list from the application or from AppSettings, filterItems narrows it, and setupList turns it
 * into groups through buildGroups and attaches the click handlers. A click builds a key from type,
 * filter and the clicked text to decide which player activity opens, and passes type, filter and
 * an index into items as extras. Recorded lists also get a delete context menu.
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.velrevia.mynepal1.adapter.ExpandableAdapter;
import com.velrevia.mynepal1.network.StreamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableRadioList extends androidx.appcompat.app.AppCompatActivity {
	
	EditText searchInput;
	ArrayAdapter<String> listAdapter;
	ExpandableAdapter expandableAdapter;
	String type;
	String filter;
	List<MediaItem> items;
	List<String> displayNames = new ArrayList<>();
	List<String> groupTitles;
	HashMap<String, List<String>> childMap;
	ExpandableListView listView;
	AppSettings store = new AppSettings();

	public ExpandableRadioList() {
		new Handler();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.expandable_list);
		Intent intent = getIntent();
		filter = intent.getStringExtra("filter");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#CD0000"));

		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Audio List</font>"));
		// The settings store gets the application context before loadItems runs, because recorded
		// and faved lists are read from the store.
		store.context = getApplicationContext();
		type = intent.getStringExtra("type");

		loadItems();
		// Filtering runs before setupList, so the groups and the click indexes are built from the
		// narrowed list.
		if (filter != null)
			filterItems(filter);

		setupList();

		searchInput = (EditText) findViewById(R.id.inputSearch);

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Any exception from filtering is swallowed, so typing never crashes the list.
				try {
					expandableAdapter.getFilter().filter(arg0);

				} catch (Exception e) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

	/**
	 * A missing type defaults to radio. An unknown type matches no branch and leaves items null,
	 * which setupList reports with a toast. For the four shared types, items is the application's
	 * own list object.
	 */
	private void loadItems() {
		if (type == null)
			type = "radio";

		if (type.equals("audio"))
			items = ((MyNepalApplication) getApplication()).audioItems;
		else if (type.equals("radio"))
			items = ((MyNepalApplication) getApplication()).radioStations;
		else if (type.equals("hindiradio"))
			items = ((MyNepalApplication) getApplication()).hindiRadioItems;
		else if (type.equals("songs"))
			items = ((MyNepalApplication) getApplication()).songItems;

		if (type.equals("recorded"))
			items = store.getRecordings();

		if (type.equals("faved"))
			items = store.getFavorites();

	}

	/**
	 * Keeps items whose tags contain the filter text ignoring case, or whose name does when the
	 * tags are null; for example filter "pop" keeps an item tagged "Folk,Pop". The result is a new
	 * list, so the application's shared list is not changed.
	 */
	private void filterItems(String filterText) {
		List<MediaItem> items = new ArrayList<MediaItem>();
		for (MediaItem item : this.items) {
			if ((item.getTags()!=null?item.getTags().toLowerCase():item.getName().toLowerCase()).contains(filterText.toLowerCase()))
				items.add(item);
		}

		this.items = items;
	}

	private void setupList() {

		listView = ((ExpandableListView) findViewById(R.id.lvExp));

	// With no list the screen stays empty: no adapter is set and no listeners are attached, so
	// later typing in the search box ends in the swallowed exception.
	if(items==null) {
		new StreamUtils().showThrottledToast(this,"Alert","There is nothing in the list, please make sure you have internet and restart the app.",false);
		return;
	}

		buildGroups(items);

		expandableAdapter = new ExpandableAdapter(this, groupTitles, childMap);
		listView.setAdapter(expandableAdapter);

		listView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView view, View v, int groupPosition, int childPosition, long id) {
						// childMap is filled only for audio, so the child text here is a ">>
						// "-prefixed item name.
						final String selected = childMap.get(groupTitles.get(groupPosition)).get(childPosition);
						int urlPosition = 0;
						String key=type;
						if (filter!=null)
							key+=filter;
							Intent playerIntent ;

						// The category check chooses between the native player and MainActivity;
						// for example type "radio" with no filter and child "X" checks "radioX".
						if (new StreamUtils().isPlayableCategory(key+selected)) {
							playerIntent = new Intent(
									ExpandableRadioList.this,
									MainActivityRadioWithNativePlayer.class);
						} else {
							playerIntent = new Intent(
									ExpandableRadioList.this,
									MainActivity.class);
						}

						playerIntent.putExtra("type", type);
						if (filter != null)
							playerIntent.putExtra("filter", filter);


						// Under a filter the index is that of the first item whose name equals the
						// clicked text; if nothing matches, it ends at items.size().
						if (filter != null) {
							urlPosition = 0;
							for (MediaItem item : items) {
								if (selected.equals(item.getName())) {
									break;
								}

								urlPosition++;
							}
						}

						// For audio the children are ">> " names, so the index is counted again
						// from 0, also under a filter.
						if (type.equals("audio")) {
							urlPosition = 0;
							for (MediaItem item : items) {
								if (selected.equals(">> "+item.getName())) {
									break;
								}

								urlPosition++;
							}
						}
						// Unfiltered non-audio child clicks always send index 0.
						if (!type.equals("audio") && filter == null)
							playerIntent.putExtra("position", 0);
						else
							playerIntent.putExtra("position", urlPosition);
						playerIntent.putExtra("clickedFromMainPage", 1);
						// For songs the URL of the matching song is sent and cached songs are
						// cleared; a later duplicate name wins because the loop does not break.
						// With no match the first item's URL is used, and the position is set to 0
						// for every song click.
						if (type.equals("songs")) {
							boolean exists = false;
						for(MediaItem song : items) {
							if(selected.equals(song.getName())) {
								playerIntent.putExtra("songsURL", song.getUrl());
								((MyNepalApplication) getApplication()).cachedSongs = null;
								exists = true;
							}
						}
							if (!exists)
								playerIntent.putExtra("songsURL", items.get(0).getUrl());
								playerIntent.putExtra("position", 0);
						}

						startActivity(playerIntent);
						// Returning false leaves the click unconsumed by this handler.
						return false;
					}
				});

		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Here the clicked row's adapter item, looked up by flat position, is read as a
				// String.
				final String selected = (String) parent
						.getItemAtPosition(position);
				int urlPosition = 0;

				String key=type;
				if (filter!=null)
					key+=filter;
				Intent playerIntent ;
				if (new StreamUtils().isPlayableCategory(key+selected)) {
					playerIntent = new Intent(
							ExpandableRadioList.this,
							MainActivityRadioWithNativePlayer.class);
				} else {
					playerIntent = new Intent(
							ExpandableRadioList.this,
							MainActivity.class);
				}
				playerIntent.putExtra("type", type);

				if (filter != null)
					playerIntent.putExtra("filter", filter);

				if (filter != null) {
					urlPosition = 0;
					for (MediaItem item : items) {
						if (selected.equals(item.getName())) {
							break;
						}

						urlPosition++;
					}
				}

				// For audio the clicked text is compared with categories, so the index points at
				// the first item of that group.
				if (type.equals("audio")) {
					urlPosition = 0;
					for (MediaItem item : items) {
						if (selected.equals(item.getCategory())) {
							break;
						}

						urlPosition++;
					}
				}
				// Unfiltered non-audio clicks pass the row position straight through, unlike the
				// child listener, which sends 0.
				if (!type.equals("audio") && filter == null)
					playerIntent.putExtra("position", position);
				else
					playerIntent.putExtra("position", urlPosition);
				playerIntent.putExtra("clickedFromMainPage", 1);
				if (type.equals("songs")) {
					boolean exists = false;
					for (MediaItem song : items) {
						if (selected.equals(song.getName())) {
							playerIntent.putExtra("songsURL", song.getUrl());
							((MyNepalApplication) getApplication()).cachedSongs = null;
							exists = true;
						}
					}
					if (!exists)
						playerIntent.putExtra("songsURL", items.get(0).getUrl());
					playerIntent.putExtra("position", 0);
				}

				startActivity(playerIntent);

			}
		});

	// Only recorded lists get the long-press delete menu.
	if (type.equals("recorded"))
	{
		registerForContextMenu(listView);
	}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contextmenu_radio, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.deleteItem:
				try {

					// The file named by the item's URL is deleted, then the store entry at the
					// same position is removed even if the file delete returned false; any
					// exception only shows a toast asking for manual deletion.
					if (new File(items.get(info.position).getUrl()).delete())
						listAdapter.remove(listAdapter.getItem(info.position));

					store.deleteRecording(info.position);

					Toast.makeText(this, "The selected Item is deleted.", Toast.LENGTH_SHORT).show();

				} catch (Exception e) {

					Toast.makeText(this, "Error Occured, Plese delete the file manually.", Toast.LENGTH_SHORT).show();
				}
				// Every selection returns true, so the menu event is always treated as handled.
				return true;
			default:
				return true;
		}
	}

	/**
	 * For audio, groups consecutive items by category: displayNames records each category once,
	 * and when a new one appears the children gathered so far are stored under the previous
	 * category. For example A/x, A/y, B/z gives A mapped to [">> x", ">> y"], then the final flush
	 * maps B to [">> z"]. Items with a null category, or with a category seen earlier, join the
	 * group being collected. Other types only add item names to displayNames and build no groups.
	 */
	private void buildGroups(List<MediaItem> items) {

		groupTitles = new ArrayList<>();
		childMap = new HashMap<>();
		List<String> children = new ArrayList<>();

		if(displayNames==null)
			return;

		for (int j = 0; j < items.size(); j++) {

			final MediaItem item = items.get(j);

			if (type.equals("audio")) {
				boolean unique = true;

				for (Object name : displayNames.toArray()) {
					if (name != null && name.toString().equals(item.getCategory())) {
						unique = false;
						break;
					}

				}

				//Finding New Group.
				if (unique && item.getCategory() != null) {
					displayNames.add(item.getCategory());
					groupTitles.add(item.getCategory());

					// The first category has no earlier group to close, so children collected
					// before it, such as items with a null category, end up under it.
					if (displayNames.size() != 1) {
						// A copy is stored because children is cleared right after.
						List<String> content = new ArrayList<String>();
						content.addAll(children);

						childMap.put(displayNames.get(displayNames.size() - 2), content);

						children.clear();
					}
				}
children.add(">> "+item.getName());
			}
			else {
				displayNames.add(item.getName());
			}
		}
		// Flushes the last group, also when there is only a single category.
		if (!children.isEmpty() && displayNames.size() > 0){
			childMap.put(displayNames.get(displayNames.size() - 1), children);
		}
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar up arrow just closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
