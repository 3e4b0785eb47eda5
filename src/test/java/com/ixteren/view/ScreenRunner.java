/*
 * Single Robolectric entry point: it starts the stub server, optionally registers an account and
 * launches the requested screen. If an account chooser opens, it answers it; it then prints the
 * filter groups and the visibility of the layouts and saves a PNG of the window. The screen is
 * looked up among the launcher activities of the app's package, so only screens declared as
 * launchers can run.
 */
package com.ixteren.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs one screen in its host, Robolectric, against the API server stand-in.
 * -Dscreen=FilterMoviesActivity|FilterTVShowActivity, -Dgenres=file, -Daccount=mail|none,
 * server settings -DadsMode -DadsEnabled -DkeepScreenOn -DpromoUrl -Dpid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

	@Test
	public void run() throws Exception {
		String screen = System.getProperty("screen", "FilterMoviesActivity");
		String mail = System.getProperty("account", "user@example.com");
		// All system properties go to the server, so the -D settings shape its answer.
		Screens.startServer(System.getProperty("genres", "stubs/genres.txt"), System.getProperties());
		if (!mail.equals("none")) {
			// The token is "token-" plus the mail, so a named account always has a non-empty
			// token.
			Screens.addAccount(mail, "token-" + mail);
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> screenClass = null;
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			// Matched by class name suffix; when several match, the last one listed wins.
			if (info.activityInfo.name.endsWith("." + screen)) {
				screenClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			}
		}
		if (screenClass == null) {
			throw new IllegalArgumentException("No launcher screen " + screen);
		}
		SherlockActivity activity = (SherlockActivity) Robolectric.buildActivity(screenClass).setup().get();
		Screens.settle(activity);
		// With account=none the chooser is only reported and left unanswered, so the screen loads
		// nothing.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		if (chooser != null) {
			System.out.println("Account chooser opened for request " + chooser.requestCode
					+ (mail.equals("none") ? "; no account on the device" : "; chose " + mail));
			if (!mail.equals("none")) {
				shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
						new Intent().putExtra("authAccount", mail));
				Screens.settle(activity);
			}
		}
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ExpandableListView list = (ExpandableListView) Screens.view(activity, "filterList");
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A null adapter, as after a failed load, prints no groups.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			list.expandGroup(g);
			StringBuilder items = new StringBuilder();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				items.append(c > 0 ? ", " : "").append(adapter.getChild(g, c));
			}
			// The group view is built fresh, with no recycled view, and its text is the group's
			// name.
			TextView group = (TextView) adapter.getGroupView(g, true, null, list);
			System.out.println(group.getText() + ": " + items);
		}
		for (String field : new String[] { "loadingLayout", "retryLayout", "adsLayout" }) {
			View view = Screens.view(activity, field);
			System.out.println(field + ": " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
		// Runs pending main-thread work, such as layout, before the window is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view; a width or height of zero would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Writes into target/, which must already exist, or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/" + screen + ".png");
	}
}
