/*
 * Receives the response text of one request, which is empty when the request failed.
 */
package com.ixteren.api;

public interface ApiResponseCallback {

	void onResponse(String response);
}
