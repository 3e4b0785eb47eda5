/*
 * Shows an expandable filter list with Sort, Status and Genres groups taken from AppConfig. With
 * ten genres or fewer, populateList requests a token, the token callback starts an
 * ApiRequestLoader request, and the response callback parses the reply into AppConfig and calls
 * populateList again. The spinner marks a pending request, the retry layout a failed step, and the
 * retry button restarts from the token. onStop cancels the loader and onResume reissues it while
 * the spinner shows.
 */
package com.ixteren.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ixteren.adapter.ExpandableTvFilterAdapter;
import com.ixteren.adapter.FilterGroup;
import com.ixteren.api.ApiRequestLoader;
import com.ixteren.api.ApiResponseCallback;
import com.ixteren.config.AppConfig;
import com.ixteren.auth.AccountTokenManager;
import com.ixteren.auth.AuthTokenCallback;
import com.ixteren.mobizen.R;
import com.ixteren.util.AdUtils;
import com.ixteren.util.AppInitializer;
import com.ixteren.util.AppLog;
import com.ixteren.util.JsonParser;
import com.ixteren.util.RequestParamUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FilterTVShowActivity extends SherlockActivity {
	ExpandableListView filterList;
	ExpandableTvFilterAdapter adapter;

	RelativeLayout loadingLayout;
	RelativeLayout retryLayout;
	RelativeLayout adsLayout;
	Button retryButton;
	AdView adView;
	protected ApiRequestLoader movieLoader;
	protected AccountTokenManager tokenManager;
	SharedPreferences preferences;
	String logTag = "FilterTVShowActivity";
	/**
	 * Group position to group: 0 Sort, 1 Status, 2 Genres. A rebuild overwrites these keys because
	 * SparseArray.append acts as put when the key is not above the largest present.
	 */
	SparseArray<FilterGroup> filterGroups = new SparseArray<FilterGroup>();
	/**
	 * Last non-empty token from authCallback; fetchTvShows reads this field when building the
	 * request.
	 */
	private String accessToken = "";

	/**
	 * Kept across loads; each fetch passes it through RequestParamUtils.prepare before appending
	 * access_token.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	protected ApiResponseCallback loadCallback = new ApiResponseCallback() {

		@Override
		public void onResponse(String response) {
			// Only a non-empty body is parsed. JsonParser fills AppConfig, so the genre count is
			// read afterwards: 10 genres show retry, 11 build the list. That test mirrors
			// populateList's, so the call here always builds rather than requesting another token.
			if (!TextUtils.isEmpty(response)) {
				JsonParser.parse(response);
				if (AppConfig.genres == null
						|| AppConfig.genres.length <= 10) {
					showRetry();
				} else {
					populateList();
					hideLoading();
				}
			} else {
				showRetry();
			}
		}
	};
	protected AuthTokenCallback authCallback = new AuthTokenCallback() {
		
		@Override
		public void onToken(String freshAuthToken) {
			
			AppLog.log(logTag, " Token :" + (TextUtils.isEmpty(freshAuthToken) ? "empty" : "received"));
			// A null or empty token ends the chain here. No load starts, and retry is shown.
			if (freshAuthToken == null || freshAuthToken.equals("")) {
				showRetry();
				return;
			}
			accessToken = freshAuthToken;
			startTvLoad(freshAuthToken);

		}

	};

	/**
	 * Any earlier manager is cancelled before being replaced; onActivityResult later calls
	 * fetchToken on the manager this leaves in place.
	 */
	protected void requestAuthToken() {
		if (tokenManager != null) {
			tokenManager.cancel();
		}
		tokenManager = AccountTokenManager.create(this);
		tokenManager.fetchToken(AppConfig.userMail, authCallback, this);
	}

	/**
	 * The loader is cancelled and replaced before fetching, so onStop and onResume act on the
	 * current one.
	 */
	protected void startTvLoad(String freshAuthToken) {
		if (movieLoader != null) {
			movieLoader.cancel();
		}
		movieLoader = ApiRequestLoader.create(getApplicationContext());
		fetchTvShows();

	}

	/**
	 * With refresh true, retry is hidden and, if productsExist, the spinner shown; with refresh
	 * false only the spinner is hidden, so showRetry's earlier VISIBLE on retry survives.
	 */
	public void setLoading(boolean refresh, boolean productsExist) {
		if (refresh) {
			retryLayout.setVisibility(View.GONE);
			if (productsExist) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The spinner goes up first so onResume can tell a load is owed; the request carries
	 * loadCallback and the prepared list plus access_token.
	 */
	protected void fetchTvShows() {
		setLoading(true, true);
		RequestParamUtils.prepare(params);
		params.add(new BasicNameValuePair("access_token", accessToken));
		movieLoader.load("", loadCallback, params);
	}

	public void hideLoading() {
		setLoading(false, false);
	}

	public void showRetry() {
		retryLayout.setVisibility(View.VISIBLE);
		setLoading(false, false);
	}

	public void hideStatusViews() {
		retryLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the banner each call, then either starts the token chain (ten genres or fewer) or
	 * builds the three groups and attaches a new adapter.
	 */
	public void populateList() {
		maybeLoadAdView();

		if (AppConfig.genres == null
				|| AppConfig.genres.length <= 10) {
			requestAuthToken();
		} else {
			buildFilterGroups();
			adapter = new ExpandableTvFilterAdapter(this, filterGroups);
			filterList.setAdapter(adapter);
		}

	}

	public void buildFilterGroups() {

		addSortGroup();
		addStatusGroup();
		addGenreGroup();

	}

	public void addSortGroup() {
		FilterGroup sortGroup = new FilterGroup("Sort");
		for (int i = 0; i < AppConfig.sortOptions.length; i++) {
			sortGroup.items.add(AppConfig.sortOptions[i]);

		}
		filterGroups.append(0, sortGroup);
	}

	public void addStatusGroup() {
		FilterGroup statusGroup = new FilterGroup("Status");
		for (int i = 0; i < AppConfig.statusOptions.length; i++) {
			statusGroup.items.add(AppConfig.statusOptions[i]);
		}
		filterGroups.append(1, statusGroup);
	}

	/**
	 * Group 2; reached only after a caller has confirmed AppConfig.genres is non-null with more
	 * than ten entries.
	 */
	public void addGenreGroup() {
		FilterGroup genreGroup = new FilterGroup("Genres");
		for (int i = 0; i < AppConfig.genres.length; i++) {
			genreGroup.items.add(AppConfig.genres[i]);
		}
		filterGroups.append(2, genreGroup);
	}

	protected void maybeLoadAdView() {
		if (AppConfig.adsMode == 1 && AppConfig.adsEnabled.equals("1")) {
			loadAdView();
		}

	}

	protected void loadAdView() {

		// Removing old children first leaves a single banner, since this runs on every
		// populateList and configuration change that passes the ads check.
		if (adsLayout.getChildCount() > 0) {
			adsLayout.removeAllViews();
		}

		adsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		adsLayout.setVisibility(View.VISIBLE);

		adView = AdUtils.createAdView(this);
		adsLayout.addView(adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int error) {
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1000 is handled. The chosen account arrives in the authAccount extra
		// and is persisted under MAIL/user_mail, then the token fetch is retried with the existing
		// tokenManager. A cancelled chooser, or a fetch that throws, shows retry.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			AppConfig.userMail = data.getStringExtra("authAccount");
			preferences = getSharedPreferences("MAIL", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("user_mail", AppConfig.userMail);
			editor.commit();
			try {
				AppLog.log(logTag, "CallBack");
				// If no token request has run yet, tokenManager is null; the resulting
				// NullPointerException is caught and shows retry.
				tokenManager.fetchToken(AppConfig.userMail, authCallback, this);
			} catch (Exception e) {
				e.printStackTrace();
				showRetry();
			}
		} else if (requestCode == 1000) {
			showRetry();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		maybeLoadAdView();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_filtertvshows);
		ActionBar ab = getSupportActionBar();

		if (AppConfig.keepScreenOn == 1)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ab.setTitle("Filter TV Shows");
		ab.setHomeButtonEnabled(true);
		AppInitializer.initialize();
		filterList = (ExpandableListView) findViewById(R.id.listViewFilterTV);
		adsLayout = (RelativeLayout) findViewById(R.id.rela_ads_filter_tvshow);
		loadingLayout = (RelativeLayout) findViewById(R.id.rela_loading_filter_tvshow);
		retryLayout = (RelativeLayout) findViewById(R.id.Rela_retry_tvshow);
		retryButton = (Button) findViewById(R.id.btretry_tvshow);
		// Retry restarts at the token request, so each attempt asks for a token again before
		// loading.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				requestAuthToken();

			}
		});
		// Runs after every view lookup, since both calls change those layouts;
		// AppConfig.initialized is set only once the first populateList returns.
		hideStatusViews();
		populateList();
		AppConfig.initialized = true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A load that onStop cancelled while the spinner showed is issued again.
		if (movieLoader == null && loadingLayout.getVisibility() == View.VISIBLE) {
			startTvLoad(accessToken);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops any in-flight load when the activity leaves the screen. onResume starts it again.
		if (movieLoader != null) {
			movieLoader.cancel();
			// The null reference is what onResume checks; together with a visible spinner it
			// triggers a new load.
			movieLoader = null;
		}
		AppLog.showToast(getApplicationContext(), " onStop:", Toast.LENGTH_SHORT);

	}

}
