/*
 * Returns the signatures array held by the given package info, as is.
 */
package com.google.android.gms.common;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

public class Fix {

	public static Signature[] getSignatures(PackageInfo info) {
		return info.signatures;
	}
}
