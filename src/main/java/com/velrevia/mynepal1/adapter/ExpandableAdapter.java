/*
 * Backs an expandable list of string groups, each with a list of child strings, and can filter the
 * children by text. The constructor keeps copies of the full group list and child map, and the
 * filter always works from those copies. It writes its result back into the caller's own list and
 * map, then notifies the view. Ids are plain positions, so rows are matched by index alone.
 */
package com.velrevia.mynepal1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups with their child rows. The filter narrows the given group list and child map in place,
 * so whoever built them reads the rows that are shown.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter implements Filterable {
    private final Context context;
    /**
     * The caller's list; the filter clears and refills it.
     */
    private final List<String> groups;
    private final HashMap<String, List<String>> children;
    /**
     * The full group list in its original order, used as the source for every filter pass.
     */
    private final List<String> allGroups;
    /**
     * A separate map so that clearing children leaves it intact; the child lists inside it are
     * shared but never modified, because the filter builds new lists.
     */
    private final HashMap<String, List<String>> allChildren;

    public ExpandableAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.allGroups = new ArrayList<String>(groups);
        this.allChildren = new HashMap<String, List<String>>(children);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each shown group must have an entry in children; the filter only keeps groups that have
        // one.
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever filtering moves rows.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    private View row(int layout, String text, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is passed; both layouts have a TextView root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** Keeps the children whose text holds the query, ignoring case, and the groups left with any. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // An empty query matches every child, because any string contains "".
                String text = query.toString().toLowerCase();
                HashMap<String, List<String>> matches = new HashMap<String, List<String>>();
                for (String group : allGroups) {
                    List<String> kept = new ArrayList<String>();
                    // Reads only the full copies, so it does not touch the lists the view is
                    // reading while it filters.
                    for (String child : allChildren.get(group)) {
                        if (child.toLowerCase().contains(text)) kept.add(child);
                    }
                    // A group with no matching child is dropped. For example, with query "fm",
                    // children ["Kantipur FM", "Songs"] keep only "Kantipur FM", and a group whose
                    // children are all "Songs" disappears.
                    if (!kept.isEmpty()) matches.put(group, kept);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                HashMap<String, List<String>> matches = (HashMap<String, List<String>>) results.values;
                groups.clear();
                children.clear();
                // Walks allGroups because the HashMap has no order; this keeps the groups that
                // remain in their original order.
                for (String group : allGroups) {
                    if (matches.containsKey(group)) groups.add(group);
                }
                // The children map now holds the new narrowed lists.
                children.putAll(matches);
                notifyDataSetChanged();
            }
        };
    }
}
