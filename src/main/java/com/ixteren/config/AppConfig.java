/*
 * Holds process-wide settings as mutable static fields, read and written from anywhere: the server
 * address, the request key parts, options sent by the server and the filter option lists.
 */
package com.ixteren.config;

public class AppConfig {

	// The API server's address; the screens post their requests to it.
	public static String apiUrl = "http://localhost:8080/";

	public static String signApp;
	public static String tokenPart1 = "YOUR_TOKEN_PART_1";
	public static String tokenPart2 = "YOUR_TOKEN_PART_2";
	public static String tokenPart3 = "YOUR_TOKEN_PART_3";
	public static String promoUrl = "";
	public static String pid = "";
	public static String userMail;

	/**
	 * Null until filled, genres by JsonParser and the two option lists by AppInitializer.
	 */
	public static String[] genres;
	public static String[] sortOptions;
	public static String[] statusOptions;

	public static int adsMode = 0;
	public static String adsEnabled = "0";
	public static int keepScreenOn = 0;
	public static boolean initialized = false;
}
