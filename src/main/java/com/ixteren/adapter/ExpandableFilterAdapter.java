/*
 * Backs an expandable list with a sparse array of filter groups: each group row shows the group's
 * name and each child row one of its item strings. Group positions map onto the array's index
 * order and child positions onto the group's item list. Both row kinds go through one helper,
 * which reuses the recycled view or inflates a stock platform layout from the activity.
 */
package com.ixteren.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * Groups, in key order, show their names; children show their items.
 */
public class ExpandableFilterAdapter extends BaseExpandableListAdapter {

	private final Activity activity;
	/**
	 * The caller's array is held, not copied, and read again on every call.
	 */
	private final SparseArray<FilterGroup> groups;

	public ExpandableFilterAdapter(Activity activity, SparseArray<FilterGroup> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).items.size();
	}

	@Override
	public FilterGroup getGroup(int groupPosition) {
		// valueAt takes the index-th entry in key order, so keys 0, 5, 9 give positions 0, 1, 2;
		// the keys themselves never reach the list.
		return groups.valueAt(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textView(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition).name, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return textView(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
	}

	private View textView(int layout, String text, View convertView, ViewGroup parent) {
		// A recycled view is cast to TextView as well, so rows must all come from text-only
		// layouts; only the text is replaced.
		TextView view = (TextView) (convertView != null ? convertView
				: activity.getLayoutInflater().inflate(layout, parent, false));
		view.setText(text);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
