/*
 * Behaves exactly like the adapter it extends; the constructor only forwards the activity and
 * groups.
 */
package com.ixteren.adapter;

import android.app.Activity;
import android.util.SparseArray;

public class ExpandableTvFilterAdapter extends ExpandableFilterAdapter {

	public ExpandableTvFilterAdapter(Activity activity, SparseArray<FilterGroup> groups) {
		super(activity, groups);
	}
}
