/*
 * Resets a reused parameter list to the four common request fields, taken from AppUtils in this
 * order: app key, OS version, device name, country.
 */
package com.ixteren.util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParamUtils {

	/**
	 * The screens reuse one list, so it is cleared before the common params go in.
	 */
	public static void prepare(List<NameValuePair> params) {
		params.clear();
		params.add(new BasicNameValuePair("app_key", AppUtils.getAppKey()));
		params.add(new BasicNameValuePair("os_version", AppUtils.getOsVersion()));
		params.add(new BasicNameValuePair("device_name", AppUtils.getDeviceName()));
		params.add(new BasicNameValuePair("country", AppUtils.getCountryCode()));
	}
}
