/*
 * Runs each form POST on a shared cached thread pool with a fresh DefaultHttpClient, reads the
 * answer there, then posts one callback to the main looper. The handler thus runs on the main
 * thread: onSuccess for 2xx, onFailure for other statuses or for any exception thrown on the way.
 */
package com.netease.cc.record.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.record.util.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a form POST off the main thread and hands the answer to the handler on the main thread.
 */
public class AsyncHttpClient {

	private static final String TAG = "AsyncHttpClient";
	/**
	 * A cached pool hands each post an idle or new thread, so concurrent posts do not queue behind
	 * each other.
	 */
	private static ExecutorService sExecutor = Executors.newCachedThreadPool();

	public void post(Context context, final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params.getParams(), "UTF-8"));
					HttpResponse response = client.execute(post);
					final int status = response.getStatusLine().getStatusCode();
					// Body and reason are read on the worker before the finally shuts the
					// connection down, so the callback gets plain strings; no entity gives null
					// content.
					final String content = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
					final String reason = response.getStatusLine().getReasonPhrase();
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							// A 404, for example, goes to onFailure as an HttpResponseException
							// holding 404 and its reason, with the body still passed.
							if (status >= 200 && status < 300) {
								handler.onSuccess(status, content);
							} else {
								handler.onFailure(new HttpResponseException(status, reason), content);
							}
						}
					});
				} catch (final Exception e) {
					LogUtils.error(TAG, "post " + url + " failed", e);
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							handler.onFailure(e, null);
						}
					});
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		});
	}
}
