/*
 * Turns a map of form fields into the name-value pairs the client encodes, in the map's iteration
 * order; a null map gives an empty form.
 */
package com.netease.cc.record.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The form fields of a POST.
 */
public class RequestParams {

	private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	public RequestParams(Map<String, String> source) {
		if (source != null) {
			for (Map.Entry<String, String> entry : source.entrySet()) {
				mParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
	}

	List<NameValuePair> getParams() {
		return mParams;
	}
}
