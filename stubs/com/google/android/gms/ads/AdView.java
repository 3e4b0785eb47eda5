/*
 * Stand-in for Google Mobile Ads' AdView, which no registry here serves: no ad service is
 * reached. It shows a plain placeholder banner, one solid bar with the word "Ad", and reports
 * each load to its listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.YELLOW);
		setGravity(Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * context.getResources().getDisplayMetrics().density)));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Ignores the request and always reports success. The library's AdView instead needs an ad
	 * size and an ad unit ID set first.
	 */
	public void loadAd(AdRequest request) {
		post(new Runnable() {

			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}
}
