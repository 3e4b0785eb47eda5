/*
 * Receives one auth token, or null when none could be fetched.
 */
package com.ixteren.auth;

public interface AuthTokenCallback {

	void onToken(String authToken);
}
