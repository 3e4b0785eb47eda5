/*
 * Builds a banner view for an activity and starts its ad load; the caller must still place the
 * view in a layout.
 */
package com.ixteren.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdUtils {

	/**
	 * Makes the banner for the activity and starts its ad request.
	 */
	public static AdView createAdView(Activity activity) {
		AdView adView = new AdView(activity);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}
}
