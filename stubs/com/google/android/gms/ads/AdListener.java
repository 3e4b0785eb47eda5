/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry here serves: only the members
 * that the app calls.
 */
package com.google.android.gms.ads;

/**
 * The library's AdListener also has onAdOpened, onAdClosed and onAdClicked.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
