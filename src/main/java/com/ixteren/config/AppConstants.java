/*
 * Holds the static account type and token scope used by AccountTokenManager, plus a token seed.
 */
package com.ixteren.config;

public class AppConstants {

	public static String tokenSeed = "YOUR_TOKEN_SEED";
	public static String accountType = "com.google";
	public static String authTokenType = "oauth2:email";
}
