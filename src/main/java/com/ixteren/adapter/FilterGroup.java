/*
 * Named group whose item list starts empty and is filled by callers.
 */
package com.ixteren.adapter;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup {

	public String name;
	public List<String> items = new ArrayList<String>();

	public FilterGroup(String name) {
		this.name = name;
	}
}
