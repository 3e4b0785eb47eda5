/*
 * Static helpers for an Android app: unit conversion, download folders and queued video downloads,
 * device and version strings, orientation codes, promo links and hashed identifiers built on a
 * shared hex MD5 routine. Most methods are independent and take a Context only when they query the
 * platform. Some write shared state as a side effect: getAppVersionName sets AppConfig.signApp,
 * and openPromoLink saves AppConfig.pid to preferences before it opens a link. Many methods
 * swallow errors and return an empty, null or fallback value instead of throwing.
 */
package com.ixteren.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.Fix;
import com.ixteren.mobizen.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppUtils {

	static String secretKey = "YOUR_SECRET_KEY";

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating; 3dp at
	 * density 1.5 gives 4.5 + 0.5 = 5 rather than 4.
	 */
	public static int dpToPx(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}


	/**
	 * Builds the folder from the external storage root plus a fixed two-level path and creates any
	 * missing levels; downloadFile uses the same relative path as its destination, so the two must
	 * change together.
	 */
	public static File getAppDownloadDir(Context context) {
		File dir = null;
		String folderName = "/CartoonHD" + File.separator + "Download";
		String s = Environment.getExternalStorageDirectory().getPath();
		dir = new File(s + folderName);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
	
	/**
	 * Same pattern as getAppDownloadDir, but the two path segments are in the opposite order, so
	 * this is a different folder.
	 */
	public static File getDownloadDir(Context context){
		File dir=null;
		String folderName = "/Download" + File.separator + "CartoonHD";
    	String s = Environment.getExternalStorageDirectory().getPath();
    	dir = new File(s+folderName);
    	if (!dir.exists()) dir.mkdirs();
    	return dir;
	}

	/**
	 * When the model already begins with the manufacturer, the capitalized model is returned with
	 * its spaces and without an OS suffix; otherwise manufacturer "acme" and model "X 100" on SDK
	 * 30, release "11", give "Acme-X-100-30-11".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			// Spaces are replaced before the OS version is appended, so any space in the release
			// string is kept.
			return (capitalize(manufacturer) + "-" + model).replace(" ", "-")
					+ "-" + getOsVersion();
		}
	}

	/**
	 * Only the first character changes; "galaxy" becomes "Galaxy", and null or empty input gives
	 * "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Drops every character found in BAD_CHARS and keeps all others in order, so "a:b?.mp4"
	 * becomes "ab.mp4"; a null argument throws NullPointerException.
	 */
	public static String sanitizeFileName(String str) {
		String BAD_CHARS = "|\\?*#<\":>+[]/'";
		StringBuilder filename = new StringBuilder();
		for (Character c : str.toCharArray()) {
			if (BAD_CHARS.indexOf(c) == -1) {
				filename.append(c);
			}
		}

		return filename.toString();
	}

	public static String replaceText(String str, String regex, String replace) {
		// String.replace matches the pattern literally, not as a regular expression, so "."
		// replaces only real dots.
		return str.replace(regex, replace);
	}

	/**
	 * The result depends only on whether the device counts as a tablet and whether the
	 * configuration is landscape: tablet gives 6 or 4, other devices 5 or 3, for landscape or
	 * portrait.
	 */
	public static int getOrientationLock(Configuration config, Activity activity)
	{
		int orientation = 0;
		if (AppUtils.isTablet(activity))
		{
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = 6;
			}
			else
			{
				orientation = 4;
			}
		}
		else
		{
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = 5;
			}
			else
			{
				orientation = 3;
			}
		}
		return orientation;
	}

	/**
	 * Tablets give 3 in landscape and 2 otherwise; other devices give 2 in landscape and 1
	 * otherwise.
	 */
	public static int getOrientationMode(Configuration config, Activity activity)
	{
		int level = 0;
		if (AppUtils.isTablet(activity))
		{
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				level = 3;
			}
			else
			{
				level = 2;
			}
		}
		else
		{
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				level = 2;
			}
			else
			{
				level = 1;
			}
		}
		return level;
	}
	/**
	 * Returns the same values as getOrientationMode for every input.
	 */
	public static int getOrientationLevel(Configuration config, Activity activity)
	{
		int level = 0;
		if (AppUtils.isTablet(activity))
		{
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				level = 3;
			}
			else
			{
				level = 2;
			}
		}
		else
		{
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				level = 2;
			}
			else
			{
				level = 1;
			}
		}
		return level;
	}
	public static void deleteFile(Context context, String filePath) {
		try {
			File file = new File(filePath);
			file.delete();
		} catch (Exception ex) {
			AppLog.showMessage(context.getApplicationContext(), "Can't not delete this file", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Returns true once the request is queued, not when the download ends; any exception while
	 * building or queuing the request gives false.
	 */
	@SuppressLint("NewApi")
	public static boolean downloadFile(Context context, String quality,
			String fileName, String fileUrl) {
		try {
			DownloadManager mgr = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(fileUrl);
			DownloadManager.Request request = new DownloadManager.Request(uri);

			// Creates the quality subfolder ahead of time, on the same path that
			// setDestinationInExternalPublicDir uses below.
			File downloadFolder = new File(getAppDownloadDir(context)
					.getAbsolutePath()
					+ File.separator
					+ quality);
			downloadFolder.mkdirs();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.setTitle(fileName);
				request.setDescription(quality);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// The saved file is always named with an .mp4 extension added to fileName.
			request.setDestinationInExternalPublicDir("CartoonHD/Download/" + quality,
					fileName + ".mp4");
			mgr.enqueue(request);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * fileName is resolved directly under the download folder, so a file saved by downloadFile
	 * must be passed as quality/name.mp4 to be found.
	 */
	public static Boolean isFileDownloaded(String fileName) {
		String folderName = "/CartoonHD" + File.separator + "Download";
		String s = Environment.getExternalStorageDirectory().getPath();
		File file = new File(s + folderName + "/" + fileName);
		return file.exists();
	}

	/**
	 * Returns 32 lowercase hex characters, or "" if MD5 is unavailable; getBytes uses the platform
	 * default charset.
	 */
	public static String md5(String s) {
		String result = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF makes negative bytes print as 00 to ff, and the loop below
				// pads one-digit values, so 0x0A becomes "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			result = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			result = "";
			e.printStackTrace();
		}
		return result;
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static String getOsVersion() {
		String release = android.os.Build.VERSION.RELEASE;
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		return sdkVersion + "-" + release;
	}

	/**
	 * If the package lookup fails, returns "" and leaves AppConfig.signApp unset; a version "1.2
	 * beta" is returned URL-encoded as "1.2+beta".
	 */
	public static String getAppVersionName(Context context) {
		String version = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);

			try {
				version = URLEncoder.encode("" + info.versionName, "UTF-8");
				// Loading signApp here means AppConfig.signApp holds the resource value only after
				// this method has run.
				com.ixteren.config.AppConfig.signApp = context.getResources().getString(R.string.abs_signapp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getAppKey() {
		return md5("YOUR_APP_ID");
	}

	public static String getPackageNameHash(Context context) {
		String packageName = null;
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Gives the hex MD5 in uppercase.
		return md5(packageName).toUpperCase();
	}

	/**
	 * The result depends only on the token fields: their hex MD5 is 32 bytes, Base64 DEFAULT turns
	 * them into 44 characters with one "=" and a trailing newline, and URL encoding turns those
	 * into %3D and %0A.
	 */
	public static String buildEncodedUrlParam(String params) {
		String urlparam = "";
		try {
			String md5Key = md5(com.ixteren.config.AppConstants.tokenSeed + com.ixteren.config.AppConfig.tokenPart1 + com.ixteren.config.AppConfig.tokenPart2 + com.ixteren.config.AppConfig.tokenPart3);
			byte[] data = md5Key.getBytes();
			String urlEncoded = Base64.encodeToString(data, Base64.DEFAULT);
			urlparam = URLEncoder.encode(urlEncoded, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlparam;
	}

	public static String getVersionCode(Context context) {
		String versionCode = null;
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			try {
				// Returns null if the package lookup fails.
				versionCode = "" + info.versionCode;
				versionCode = URLEncoder.encode(versionCode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout, so both large and xlarge screens count as
		// tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * savePid runs even when no URL is configured. For URLs containing the checked substring, the
	 * matching app, if installed at version code 3002850 or higher, gets its own deep-link scheme;
	 * if older or not installed, the plain URL is opened.
	 */
	public static void openPromoLink(Context act) {
		savePid(act);
		String promoUrl = com.ixteren.config.AppConfig.promoUrl;
		if (promoUrl != null && !promoUrl.isEmpty()) {
			if (promoUrl.contains("facebook")) {
				try {
					PackageInfo pinfo = act.getPackageManager()
							.getPackageInfo("com.facebook.katana", 0);
					int versionNumber = pinfo.versionCode;
					if (versionNumber >= 3002850)
					// newer Facebook apps open the page through a facewebmodal link
					{
						Uri uri = Uri.parse("fb://facewebmodal/f?href="
								+ promoUrl);
						act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} else {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(promoUrl)));
					}
				} catch (PackageManager.NameNotFoundException e) {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(promoUrl)));
				}
			} else {
				act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(promoUrl)));
			}
		}
	}

	public static void savePid(Context act) {
		// commit writes synchronously, so the value is on disk before openPromoLink starts the
		// activity.
		SharedPreferences mPrefs = act.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("key_pid", com.ixteren.config.AppConfig.pid);
		ed.commit();
	}

	/**
	 * Each signature is SHA-digested and Base64-encoded, but the loop overwrites the result each
	 * time, so only the last signature affects the returned MD5; lookup errors are swallowed and
	 * leave signature null.
	 */
	public static String getSignatureHash(Context context) {
		String signature = null;
		String packageName = null;
		try {
			packageName = context.getApplicationContext().getPackageName();

			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			AppLog.log("Package Name=", context.getApplicationContext()
					.getPackageName());

			Signature[] signatures = Fix.getSignatures(info);
			for (Signature packageSignature : signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(packageSignature.toByteArray());
				// Base64 DEFAULT appends a newline, which becomes part of the string that is
				// MD5-hashed.
				signature = new String(Base64.encode(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (Exception e) {
		}
		return AppUtils.md5(signature);
	}

	public static String getDeviceId(Context context) {
		String id = null;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			id = telephonyManager.getDeviceId();
		}
		// Falls back to ANDROID_ID when telephony is absent or gives a null or empty ID.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String getNetworkCountry(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the ISO country code of the current mobile network.
		return telephonyManager.getNetworkCountryIso();
	}
	
	/**
	 * Always returns a 32-character MD5: the real MAC when it can be read and is non-empty,
	 * otherwise the fixed address literal below.
	 */
	public static String getMacAddress2(Context context) {
		String macAddress="";
		try {
			  WifiManager wifiMgr = (WifiManager) context
					    .getSystemService(Context.WIFI_SERVICE);
					  WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					  macAddress  = wifiInfo.getMacAddress();
					if (macAddress != null && macAddress.length() > 0) {
						Log.d("TRACE mac", "mac" + macAddress);
						return AppUtils.md5(macAddress);
					}
				} catch (Exception e) {
					Log.d("TRACE", "Error in getMac" + e.toString());
				}
		macAddress="00:00:00:00:00:00";
		return AppUtils.md5(macAddress);
	}
}
