/*
 * Robolectric tests that pin down what AppUtils returns for device identity, request keys,
 * downloads and file names, screen orientation values and the promo link. Each test sets the
 * simulated device state through shadows, then compares the results with values computed the same
 * way here, such as md5 digests or Base64 of a SHA-1, rather than hard-coding them. The tests
 * share the application instance and also change process-wide state such as the default locale and
 * AppConfig fields.
 */
package com.ixteren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ixteren.config.AppConfig;
import com.ixteren.config.AppConstants;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	/**
	 * The tests edit this application's package manager, secure settings and permissions through
	 * their shadows.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void identity() throws Exception {
		// Maker "acme" and model "X 1" must give "Acme-X-1-" plus the OS version: the maker
		// capitalised, spaces turned into dashes.
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("X 1");
		assertEquals("Acme-X-1-" + AppUtils.getOsVersion(), AppUtils.getDeviceName());
		// When the model already starts with the maker, the expected result is only the model with
		// the maker capitalised, "Acme X", with no version.
		ShadowBuild.setModel("acme X");
		assertEquals("Acme X", AppUtils.getDeviceName());
		assertEquals("35-15", AppUtils.getOsVersion());
		// This changes the JVM default locale for the rest of the run, not only for this test.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("DE", AppUtils.getCountryCode());

		// With only the secure Android id set, that id is returned; once telephony reports an id,
		// the next call must return that one instead.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		assertEquals("android-id", AppUtils.getDeviceId(app));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("imei");
		shadowOf(telephony).setNetworkCountryIso("fr");
		assertEquals("imei", AppUtils.getDeviceId(app));
		assertEquals("fr", AppUtils.getNetworkCountry(app));
		String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// The Wi-Fi MAC is never compared raw; the expected value is its md5.
		assertEquals(AppUtils.md5(mac), AppUtils.getMacAddress2(app));

		assertEquals("1.0", AppUtils.getAppVersionName(app));
		// AppConfig declares no value for signApp, so this passes only once code outside AppConfig
		// has set it.
		assertEquals("YOUR_SIGN_APP", AppConfig.signApp);
		assertEquals("1", AppUtils.getVersionCode(app));
		// The package name hash is upper-case md5, while the app key stays the lower-case md5.
		assertEquals(AppUtils.md5("com.ixteren.mobizen").toUpperCase(), AppUtils.getPackageNameHash(app));
		assertEquals(AppUtils.md5("YOUR_APP_ID"), AppUtils.getAppKey());

		// The package record is edited in place, so getSignatureHash sees the one fake signature.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// The Signature is built from the hex text "0102", i.e. the bytes 1 and 2, which is why
		// the digest below is taken over {1, 2}.
		info.signatures = new Signature[] { new Signature("0102") };
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(new byte[] { 1, 2 });
		// Expected chain: SHA-1 of the signature bytes, then Base64 with default flags, which adds
		// a trailing newline, then md5 of that text.
		assertEquals(AppUtils.md5(Base64.encodeToString(sha1, Base64.DEFAULT)), AppUtils.getSignatureHash(app));
	}

	@Test
	public void requestKey() throws Exception {
		// These known digests pin the format to 32 lower-case hex digits.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.md5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.md5("a"));

		// Even for an empty argument the result is URL-encoded Base64 whose padding and newline
		// appear as %3D%0A.
		String param = AppUtils.buildEncodedUrlParam("");
		assertTrue(param.endsWith("%3D%0A"));
		// Undoing the URL encoding and then Base64 must give the md5 of the seed followed by the
		// three token parts, in that order.
		String key = AppConstants.tokenSeed + AppConfig.tokenPart1 + AppConfig.tokenPart2 + AppConfig.tokenPart3;
		assertEquals(AppUtils.md5(key), new String(Base64.decode(URLDecoder.decode(param, "UTF-8"), Base64.DEFAULT)));
	}

	/**
	 * The device's storage as an app that targets SDK 28 has it: any folder under external storage.
	 * Robolectric's own shadow allows only the standard folders, as scoped storage does.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

		/**
		 * Robolectric injects the real Request behind this shadow, so the method can return it for
		 * chaining.
		 */
		@RealObject
		DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The file goes under external storage, then dirType, then subPath, whatever the
			// folder name.
			setDestinationFromBase(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
			return request;
		}
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void downloadsAndFiles() throws Exception {
		// The second argument must become the request's description and the third its title.
		AppUtils.downloadFile(app, "HD", "Film", "http://localhost/film.mp4");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals("Film", shadowOf(request).getTitle());
		assertEquals("HD", shadowOf(request).getDescription());
		// The destination shows the layout: the description as a sub folder of the app download
		// dir, and the URL's extension added to the title.
		File file = new File(AppUtils.getAppDownloadDir(app), "HD/Film.mp4");
		assertEquals(file.getPath(), shadowOf(request).getDestination().getPath());
		assertTrue(AppUtils.getDownloadDir(app).isDirectory());

		// The check looks at the disk under the download folder, so creating and then deleting the
		// file flips it.
		assertFalse(AppUtils.isFileDownloaded("HD/Film.mp4"));
		assertTrue(file.createNewFile());
		assertTrue(AppUtils.isFileDownloaded("HD/Film.mp4"));
		AppUtils.deleteFile(app, file.getPath());
		assertFalse(AppUtils.isFileDownloaded("HD/Film.mp4"));

		// Every one of these characters is dropped, not replaced, so the name shrinks to "ab.mp4".
		assertEquals("ab.mp4", AppUtils.sanitizeFileName("a|\\?*#<\":>+[]/'b.mp4"));
		// Every match is replaced, not just the first.
		assertEquals("a b c", AppUtils.replaceText("a-b-c", "-", " "));
	}

	@Test
	public void screen() {
		// hdpi scales by 1.5, so 3 dp is 4.5 px, which must come back as 5.
		RuntimeEnvironment.setQualifiers("hdpi");
		assertEquals(5, AppUtils.dpToPx(3, app));
		Configuration portrait = new Configuration();
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		Configuration landscape = new Configuration();
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		Activity phone = Robolectric.setupActivity(Activity.class);
		assertFalse(AppUtils.isTablet(phone));
		// For the same orientation a tablet must get one more than a phone: portrait 3 against 4,
		// landscape 5 against 6.
		assertEquals(3, AppUtils.getOrientationLock(portrait, phone));
		assertEquals(5, AppUtils.getOrientationLock(landscape, phone));
		assertEquals(1, AppUtils.getOrientationMode(portrait, phone));
		assertEquals(2, AppUtils.getOrientationLevel(landscape, phone));

		// Qualifiers apply only to activities set up after this call, hence the new activity.
		RuntimeEnvironment.setQualifiers("large");
		Activity tablet = Robolectric.setupActivity(Activity.class);
		assertTrue(AppUtils.isTablet(tablet));
		assertEquals(4, AppUtils.getOrientationLock(portrait, tablet));
		assertEquals(6, AppUtils.getOrientationLock(landscape, tablet));
		assertEquals(3, AppUtils.getOrientationMode(landscape, tablet));
		assertEquals(2, AppUtils.getOrientationLevel(portrait, tablet));
	}

	@Test
	public void promoLink() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Without the other app installed, the promo URL is opened as is, and the pid is saved
		// under setting/key_pid.
		AppConfig.pid = "pid-1";
		AppConfig.promoUrl = "https://www.facebook.com/page";
		AppUtils.openPromoLink(activity);
		assertEquals(AppConfig.promoUrl, shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("pid-1", activity.getSharedPreferences("setting", 0).getString("key_pid", null));

		// With this package installed at this version code, the same URL must be wrapped in the
		// app's own link scheme.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.versionCode = 3002850;
		shadowOf(app.getPackageManager()).installPackage(facebook);
		AppUtils.openPromoLink(activity);
		assertEquals("fb://facewebmodal/f?href=" + AppConfig.promoUrl,
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
