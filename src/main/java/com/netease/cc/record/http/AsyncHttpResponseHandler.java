package com.netease.cc.record.http;

/**
 * Callbacks of AsyncHttpClient, called on the main thread: onSuccess for a 2xx answer,
 * onFailure for any other answer (with its body) or a failed request (content null).
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
