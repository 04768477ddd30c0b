/*
 * Thread-safe FIFO of TrackingRequest objects backed by a ConcurrentLinkedQueue. enqueue stores a
 * request only when it has a resolved URL and returns it, or null when it is rejected. dequeue
 * takes from the head and returns null when the queue is empty.
 */
package com.bridenia.sdk.ad.internal;

import java.io.Serializable;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.bridenia.sdk.ad.util.StringHelper;

public class RequestQueue implements Serializable {

	private static final long serialVersionUID = 2954628505489339277L;
	private ConcurrentLinkedQueue requests;
	
	public RequestQueue()
	{
		this.requests = new ConcurrentLinkedQueue();		
	}
	
	final public TrackingRequest enqueue(TrackingRequest request){
		TrackingRequest trackingRequest = null;
		// A request whose constructor skipped URL resolution keeps its default resolvedUrl and is
		// screened out here.
		if (request != null && (!StringHelper.isEmpty(request.resolvedUrl)))
		{
			synchronized (request)
			{
				this.requests.add(request); 
			}
			trackingRequest = request;
		}
		
		return trackingRequest;
	}
	public final TrackingRequest dequeue(){
		return (TrackingRequest)requests.poll();
	}
}
