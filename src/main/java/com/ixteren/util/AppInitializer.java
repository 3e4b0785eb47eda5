/*
 * Fills the fixed sort and status option lists in AppConfig; calling it again replaces them.
 */
package com.ixteren.util;

import com.ixteren.config.AppConfig;

public class AppInitializer {

	public static void initialize() {
		AppConfig.sortOptions = new String[] { "Popular", "Newest", "Rating", "A-Z" };
		AppConfig.statusOptions = new String[] { "All", "Ongoing", "Ended" };
	}
}
