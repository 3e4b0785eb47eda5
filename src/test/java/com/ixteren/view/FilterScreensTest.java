/*
 * Robolectric tests for the movie and TV filter screens, run against a local HTTP server from
 * Screens and a fake device account. Each test writes a genre file, starts the server with the
 * shared settings, registers the account and saved mail, builds the activity and lets
 * Screens.settle wait for the background request. The assertions then read the list adapter and
 * the loading, retry and ad layouts. reset restores the AppConfig fields that parsing changes, and
 * the server is stopped after each test and before each new start, so a test can restart it with
 * another genre count.
 */
package com.ixteren.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdView;
import com.ixteren.adapter.FilterGroup;
import com.ixteren.config.AppConfig;
import com.ixteren.util.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FilterScreensTest {

	static final String MAIL = "user@example.com";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;
	/**
	 * Handed to the server when it starts, so tests set entries before opening a screen.
	 */
	Properties settings = new Properties();

	@Before
	public void reset() {
		// AppConfig is static and outlives each test, so values parsed in one would leak into the
		// next.
		AppConfig.genres = null;
		AppConfig.userMail = null;
		AppConfig.adsMode = 0;
		AppConfig.adsEnabled = "0";
		AppConfig.keepScreenOn = 0;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	void serve(int genreCount) throws Exception {
		// Stops any earlier server first, so a test can call serve again to change the answer.
		stopServer();
		StringBuilder genres = new StringBuilder();
		// A count of 3 writes "Genre 1", "Genre 2" and "Genre 3", one per line.
		for (int i = 1; i <= genreCount; i++) {
			genres.append("Genre ").append(i).append('\n');
		}
		File file = folder.newFile();
		Files.write(file.toPath(), genres.toString().getBytes());
		server = Screens.startServer(file.getPath(), settings);
	}

	<T extends Activity> ActivityController<T> open(Class<T> screen, int genreCount, String token) throws Exception {
		serve(genreCount);
		Screens.addAccount(MAIL, token);
		// The saved mail lets the token fetch go ahead without opening the account chooser.
		RuntimeEnvironment.getApplication().getSharedPreferences("MAIL", 0).edit().putString("user_mail", MAIL).commit();
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		Screens.settle(controller.get());
		return controller;
	}

	static String[] groups(Activity screen) throws Exception {
		ExpandableListAdapter adapter = ((ExpandableListView) Screens.view(screen, "filterList")).getExpandableListAdapter();
		String[] names = new String[adapter.getGroupCount()];
		for (int g = 0; g < names.length; g++) {
			// Each group is summed up as its name plus its child count, e.g. "Sort 4".
			names[g] = ((FilterGroup) adapter.getGroup(g)).name + " " + adapter.getChildrenCount(g);
		}
		return names;
	}

	static int visibility(Activity screen, String field) throws Exception {
		return Screens.view(screen, field).getVisibility();
	}

	@Test
	public void moviesListSortAndGenresOfTheServer() throws Exception {
		// With eleven genres the screen must show four sort options and all eleven genres, with no
		// loading, retry or ad area.
		FilterMoviesActivity screen = open(FilterMoviesActivity.class, 11, "token").get();
		assertEquals("Filter Movies", screen.getSupportActionBar().getTitle());
		assertArrayEquals(new String[] { "Sort 4", "Genres 11" }, groups(screen));
		assertEquals(View.GONE, visibility(screen, "loadingLayout"));
		assertEquals(View.GONE, visibility(screen, "retryLayout"));
		assertEquals(View.GONE, visibility(screen, "adsLayout"));
	}

	@Test
	public void tvShowsListSortStatusAndGenres() throws Exception {
		FilterTVShowActivity screen = open(FilterTVShowActivity.class, 12, "token").get();
		assertEquals("Filter TV Shows", screen.getSupportActionBar().getTitle());
		assertArrayEquals(new String[] { "Sort 4", "Status 3", "Genres 12" }, groups(screen));
	}

	@Test
	public void tenGenresOrNoServerShowRetryAndRetryAsksAgain() throws Exception {
		// Ten genres, and below no server at all, leave the screen on retry with no adapter;
		// eleven succeed.
		FilterMoviesActivity screen = open(FilterMoviesActivity.class, 10, "token").get();
		assertEquals(View.VISIBLE, visibility(screen, "retryLayout"));
		assertNull(screen.filterList.getExpandableListAdapter());

		// With the server stopped the new request fails, and retry stays visible.
		server.stop(0);
		screen.retryButton.performClick();
		Screens.settle(screen);
		assertEquals(View.VISIBLE, visibility(screen, "retryLayout"));

		// Each retry sends a new request, which now reaches the restarted server.
		serve(11);
		screen.retryButton.performClick();
		Screens.settle(screen);
		assertArrayEquals(new String[] { "Sort 4", "Genres 11" }, groups(screen));
		assertEquals(View.GONE, visibility(screen, "retryLayout"));
	}

	@Test
	public void withNoSavedAccountTheChosenOneIsSavedAndUsed() throws Exception {
		serve(11);
		Screens.addAccount(MAIL, "token");
		FilterTVShowActivity screen = Robolectric.buildActivity(FilterTVShowActivity.class).setup().get();
		Screens.settle(screen);
		// With no saved mail the screen starts the chooser under request code 1000 instead of
		// loading.
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1000, chooser.requestCode);

		// Cancelling the chooser leaves retry showing, and retry then opens the chooser again.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, visibility(screen, "retryLayout"));
		screen.retryButton.performClick();
		chooser = shadowOf(screen).getNextStartedActivityForResult();
		// The chosen account comes back under authAccount, and the screen saves it to
		// MAIL/user_mail before loading.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", MAIL));
		assertEquals(MAIL, screen.getSharedPreferences("MAIL", 0).getString("user_mail", null));
		Screens.settle(screen);
		assertEquals("Genres 11", groups(screen)[2]);
	}

	@Test
	public void emptyTokenStartsNoLoadAndShowsRetry() throws Exception {
		// A null token means no request: no loader exists, retry shows and loading stays hidden,
		// on both screens.
		FilterMoviesActivity movies = open(FilterMoviesActivity.class, 11, null).get();
		assertNull(movies.movieLoader);
		assertEquals(View.VISIBLE, visibility(movies, "retryLayout"));
		assertEquals(View.GONE, visibility(movies, "loadingLayout"));
		assertEquals(View.VISIBLE, visibility(open(FilterTVShowActivity.class, 11, null).get(), "retryLayout"));
	}

	@Test
	public void bannerFillsAdsAreaOnceAlsoAfterRotation() throws Exception {
		// Both values reach the screen through the server's answer; with them the banner is shown.
		settings.setProperty("adsMode", "1");
		settings.setProperty("adsEnabled", "1");
		ActivityController<FilterTVShowActivity> controller = open(FilterTVShowActivity.class, 11, "token");
		ViewGroup ads = controller.get().adsLayout;
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertTrue(ads.getChildAt(0) instanceof AdView);

		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After the configuration change the ad area still holds exactly one child, not a second
		// banner.
		controller.configurationChange(landscape);
		assertEquals(1, controller.get().adsLayout.getChildCount());
	}

	@Test
	public void keepScreenOnAndHomeGoesBack() throws Exception {
		settings.setProperty("keepScreenOn", "1");
		// The first screen only brings keepScreenOn into the static AppConfig; the second one is
		// created without any wait and must still read it.
		open(FilterMoviesActivity.class, 11, "token");
		SherlockActivity screen = Robolectric.buildActivity(FilterTVShowActivity.class).setup().get();
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// The home item finishes the screen.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void stopCancelsTheLoadInFlightAndReturnStartsItAgain() throws Exception {
		stopCancelsAndReturnRestarts(FilterMoviesActivity.class);
		stopCancelsAndReturnRestarts(FilterTVShowActivity.class);
	}

	<T extends Activity> void stopCancelsAndReturnRestarts(Class<T> screen) throws Exception {
		// Runs twice in one test, so AppConfig is reset by hand here.
		reset();
		// A server that never answers keeps the load in flight until the socket closes.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		AppConfig.apiUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		Screens.addAccount(MAIL, "token");
		// The mail is given through AppConfig.userMail, with no saved preference, and no chooser
		// is expected.
		AppConfig.userMail = MAIL;
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		// Polls up to 100 times, 10 ms apart, running main-thread work between checks, until the
		// loading layout appears.
		for (int i = 0; i < 100 && visibility(controller.get(), "loadingLayout") != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, visibility(controller.get(), "loadingLayout"));

		// Stopping must cancel the request; closing the socket then makes it fail, but that late
		// failure must not switch the screen to retry.
		controller.pause().stop();
		silent.close();
		// The pause gives the background failure time to post its result before the main queue
		// runs.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, visibility(controller.get(), "retryLayout"));
		assertEquals(View.VISIBLE, visibility(controller.get(), "loadingLayout"));

		serve(11);
		// Coming back starts a fresh load, which this time reaches the new server.
		controller.restart().resume();
		Screens.settle(controller.get());
		assertEquals(View.GONE, visibility(controller.get(), "loadingLayout"));
		String[] groups = groups(controller.get());
		assertEquals("Genres 11", groups[groups.length - 1]);
	}

	@Test
	public void parserTakesSettingsPresentAndLeavesAllOnMalformedAnswer() {
		AppConfig.pid = "kept";
		// pid is missing from the answer, so the value set before survives.
		JsonParser.parse("{\"genres\":[\"A\",\"B\"],\"adsMode\":1,\"adsEnabled\":\"1\"}");
		assertArrayEquals(new String[] { "A", "B" }, AppConfig.genres);
		assertEquals(1, AppConfig.adsMode);
		assertEquals("1", AppConfig.adsEnabled);
		assertEquals("kept", AppConfig.pid);

		// The truncated JSON fails to parse before any field is set, so genres stay A and B.
		JsonParser.parse("{\"genres\":[\"C\"");
		assertArrayEquals(new String[] { "A", "B" }, AppConfig.genres);
	}
}
