/*
 * Sends form-encoded POST requests to the API server, one new thread per call, and hands the
 * response text back on the main thread through a callback. The form is built on the calling
 * thread, and the network work runs in a static helper that turns any failure into an empty
 * string. One shared flag, once set by cancel, stops every later delivery from this loader.
 */
package com.ixteren.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixteren.config.AppConfig;
import com.ixteren.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiRequestLoader {

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so a flag set on one thread is seen by the main-thread delivery; it is never reset,
	 * so a cancelled loader stays silent for good.
	 */
	private volatile boolean cancelled;

	public static ApiRequestLoader create(Context context) {
		return new ApiRequestLoader();
	}

	/**
	 * Posts params as a form to AppConfig.apiUrl + url off the main thread. The body, or "" when
	 * the request fails, reaches the callback on the main thread unless cancel() came first.
	 */
	public void load(final String url, final ApiResponseCallback callback, List<NameValuePair> params) {
		// Encoded now, as the caller reuses the list.
		StringBuilder form = new StringBuilder();
		// Any failure ends the loop there; the pairs already appended are still sent.
		try {
			for (NameValuePair param : params) {
				// Pairs are joined with '&', so (a, 1) and (b, x y) give "a=1&b=x+y".
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			AppLog.log("ApiRequestLoader", e.toString());
		}
		final String body = form.toString();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String response = post(AppConfig.apiUrl + url, body);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Checked at delivery time, so a cancel() that comes after the request
						// finished but before this runs still suppresses the callback.
						if (!cancelled) {
							callback.onResponse(response);
						}
					}
				});
			}
		}).start();
	}

	private static String post(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads to end of stream in 4 KB chunks; the bytes are decoded as UTF-8 only once all
			// are in.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			AppLog.log("ApiRequestLoader", e.toString());
			return "";
		}
	}

	public void cancel() {
		cancelled = true;
	}
}
