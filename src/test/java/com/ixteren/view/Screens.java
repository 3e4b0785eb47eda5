/*
 * Test helpers that start the local API stub on a free port and point AppConfig.apiUrl at it,
 * register a Robolectric account with an auth token, and run the main looper until an activity's
 * load visibly ends. settle finds views through view, which reads the activity's private fields by
 * name.
 */
package com.ixteren.view;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixteren.config.AppConfig;
import com.ixteren.config.AppConstants;
import com.ixteren.stub.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

/** The host's part, shared by the start and the tests: server, account, waiting for a load. */
public class Screens {

	/**
	 * Port 0 takes any free port, which is read back so that apiUrl targets this server.
	 */
	public static HttpServer startServer(String genresFile, Properties settings) throws Exception {
		HttpServer server = ApiServer.start(0, genresFile, settings);
		AppConfig.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return server;
	}

	public static void addAccount(String mail, String token) {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account(mail, AppConstants.accountType);
		shadowOf(am).addAccount(account);
		am.setAuthToken(account, AppConstants.authTokenType, token);
	}

	/**
	 * Only the activity's own class is searched, so an inherited field throws
	 * NoSuchFieldException.
	 */
	public static View view(Activity activity, String field) throws Exception {
		java.lang.reflect.Field f = activity.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (View) f.get(activity);
	}

	/** Runs the main thread until the list or the retry view shows or the chooser opens (5 s at most). */
	public static void settle(Activity activity) throws Exception {
		// 100 rounds with 50 ms sleeps give the 5 s limit; on timeout the method returns silently.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (view(activity, "retryLayout").getVisibility() == View.VISIBLE
					|| ((ExpandableListView) view(activity, "filterList")).getExpandableListAdapter() != null
					|| shadowOf(activity).peekNextStartedActivityForResult() != null) {
				return;
			}
			Thread.sleep(50);
		}
	}
}
