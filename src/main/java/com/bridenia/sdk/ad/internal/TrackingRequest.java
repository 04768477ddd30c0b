/*
 * Holds one tracking URL and the time it was requested. The constructor substitutes
 * Date.toString() for every %%TIMESTAMP%% placeholder into resolvedUrl, while rawUrl keeps the
 * template.
 */
package com.bridenia.sdk.ad.internal;

import java.io.Serializable;
import java.util.Date;

import com.bridenia.sdk.ad.util.StringHelper;

public class TrackingRequest implements Serializable {
	
	private static final long serialVersionUID = -5691023006054852117L;
	public String rawUrl;
	public String resolvedUrl = "";
	public Date timestamp;
	

	public TrackingRequest(String urlToLoad, Date time)
	{
		this.rawUrl = urlToLoad;
		this.timestamp = time;
		// Both a non-empty url and a time are needed; without either, resolvedUrl stays at its
		// initial value and RequestQueue will not accept the request.
		if(StringHelper.isNotEmpty(urlToLoad) && time != null) {
			if(urlToLoad.contains("%%TIMESTAMP%%")) {
				this.resolvedUrl = urlToLoad.replace("%%TIMESTAMP%%", time.toString());
			} else {
				this.resolvedUrl = urlToLoad;
			}
		}			
	}
}
