/*
 * Receives the results of UPRestClient calls: parsed success data, or a failure given either as
 * raw text or as a parsed response with a nonzero status.
 */
package com.talrivia.upapp.rest;

import com.talrivia.upapp.rest.protocol.BaseRestResponse;

import org.apache.http.Header;

public interface AsyncRestCallback {

	public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response);
	
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error);

	public void onFailure(int statusCode, Header[] headers, Throwable error,
			BaseRestResponse errorResponse);
}
