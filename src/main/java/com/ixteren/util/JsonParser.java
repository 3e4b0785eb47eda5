/*
 * Copies the settings from a server answer, given as JSON text, into the static fields of
 * AppConfig.
 */
package com.ixteren.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixteren.config.AppConfig;

public class JsonParser {

	/**
	 * Each setting is taken only when present. A malformed answer leaves AppConfig as it was.
	 */
	public static void parse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONArray genres = json.optJSONArray("genres");
			if (genres != null) {
				// Replaces the whole genres array at its new length; optString gives each entry's
				// string form, so a number such as 3 becomes "3".
				AppConfig.genres = new String[genres.length()];
				for (int i = 0; i < genres.length(); i++) {
					AppConfig.genres[i] = genres.optString(i);
				}
			}
			// Each opt call falls back to the current value, so a missing key, or a value that
			// cannot be read as the right type, leaves that setting as it was.
			AppConfig.adsMode = json.optInt("adsMode", AppConfig.adsMode);
			AppConfig.adsEnabled = json.optString("adsEnabled", AppConfig.adsEnabled);
			AppConfig.keepScreenOn = json.optInt("keepScreenOn", AppConfig.keepScreenOn);
			AppConfig.promoUrl = json.optString("promoUrl", AppConfig.promoUrl);
			AppConfig.pid = json.optString("pid", AppConfig.pid);
		} catch (JSONException e) {
			AppLog.log("JsonParser", e.toString());
		}
	}
}
