/*
 * Reports an ad conversion to a stats endpoint over HTTPS on a background thread. Each constructor
 * stores the ad id, either an enum or a string conversion type, and a strategy flag, then runs
 * SdkInitializer. noticeToPinyou checks the network, then picks a sendToPy overload depending on
 * whether the enum type was set. Both overloads POST the same JSON body from JsonParamsBuilder
 * plus four fields, and on a status below 300 clear the "first_start" preference, which the enum
 * path reads to skip repeat Download conversions.
 */
package com.bridenia.sdk.ad.open;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bridenia.sdk.ad.util.JsonParamsBuilder;
import com.bridenia.sdk.ad.internal.EnvironmentUtils;
import com.bridenia.sdk.ad.internal.SdkInitializer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConversion {

	/**
	 * Serves as both the preferences file name and the boolean key inside it; the key reads as
	 * true until a send succeeds.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_start";
	String adId ; 
	String conversionType;
	/**
	 * Set only by the enum constructor; while null, the string conversionType is sent instead.
	 */
	ConversionType type;
	String strategyFlag;
	Context context;
	/**
	 * Loaded lazily, either by the worker thread or inside sendToPy, so the success path can write
	 * the flag.
	 */
	SharedPreferences preferences ;
	
	public AdConversion (Context context ,String adId ,String conversionType ,String strategyFlag){
		this.context = context;
		this.adId = adId;
		this.conversionType = conversionType;
		// Null becomes empty so the "et" text reads "flag=;..." instead of "flag=null;...".
		this.strategyFlag = strategyFlag == null ? "" : strategyFlag ;
		new SdkInitializer().init(context, "PYSDK_V1.2", null);
	}
	
	public AdConversion (Context context ,String adId ,ConversionType type ,String strategyFlag){
		this.context = context;
		this.adId = adId;
		this.type = type;
		this.strategyFlag = strategyFlag == null ? "" : strategyFlag ;
		new SdkInitializer().init(context, "PYSDK_V1.2", null);
	}
	
	/**
	 * The ordinal, not the name, is sent as "gl": FirstRun=0, Download=1, Pay=2, Register=3, so
	 * reordering these constants changes the reported values.
	 */
	public enum ConversionType{
		FirstRun,Download,Pay,Register
	}
	
	/**
	 * 供上层activity调用，向服务器发送转化数据的方法
	 */
	public void noticeToPinyou (){
		// Without a network the conversion is dropped, not queued or retried.
		if(EnvironmentUtils.isNetworkAvailable(context)){
			// Network I/O runs off the caller's thread; the thread is fire-and-forget and reports
			// no result back.
			new Thread(new Runnable() {			
				public void run() {
					// Enum conversions consult first_start; string conversions skip that check.
					if(type!=null){
						preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
						// A successful send of any type clears the flag, e.g. after a Pay
						// conversion succeeds, a later Download is skipped while Pay, FirstRun and
						// Register still go out.
						if(preferences.getBoolean(SHAREDPREFERENCES_NAME, true)){
							sendToPy(adId,type,strategyFlag);
						}else{
							// a download conversion is only sent on the first start
							if(ConversionType.Download!=type)sendToPy(adId,type,strategyFlag);
						}	
					}else sendToPy(adId,conversionType,strategyFlag);
				}
			}).start();
		}
	}
	
	/**
	 * Sends the caller's type string unchanged as "gl".
	 */
	private void sendToPy(String adId , String conversionType ,String strategyFlag){
		// initialize the post params
		JSONObject jsonObj = new JsonParamsBuilder(context).build();
		// For strategyFlag "s1" this gives "flag=s1;applist=" followed by whatever
		// EnvironmentUtils.getAppList returns.
		String flagStr =  new StringBuilder("flag=").append(strategyFlag).append(";applist=").append(EnvironmentUtils.getAppList(context)).toString();
		// Created before the try so the finally block can shut down its connection manager on
		// success and on every failure.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			jsonObj.put("a", adId);
			jsonObj.put("gl", conversionType);
			jsonObj.put("et", flagStr);
			jsonObj.put("ia", strategyFlag);
		
			HttpPost httpPost = new HttpPost("https://stats.ads.example/mcvt");
			StringEntity params =new StringEntity(jsonObj.toString());
			Log.d("conversionParam", params.toString());
			httpPost.setEntity(params);
			HttpResponse response = httpClient.execute(httpPost); 
			// a refused conversion is a failure: first_start stays set
			if (response.getStatusLine().getStatusCode() >= 300)
				throw new IOException(response.getStatusLine().toString());
			String responseStr=EntityUtils.toString(response.getEntity());
			Log.d("PYSDK_V1.2", "send the convertion: "+adId+" , "+conversionType+" , "+strategyFlag+"  to AdNetwork SUCCESS!!"+responseStr);
			// Still null when the string constructor was used, because only the enum branch of the
			// worker loads it.
			if(preferences==null)
				preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(SHAREDPREFERENCES_NAME, false);
			// commit writes synchronously, which is acceptable here because this runs on the
			// worker thread.
			edit.commit();
		}catch (IOException e) {
			// Failures are only logged; nothing is retried and first_start keeps its previous
			// value.
			Log.d("PYSDK_V1.2", "send the convertion to AdNetwork FAILED", e);
		}catch (JSONException e) {
			Log.d("PYSDK_V1.2", "JSONException when init request param to json send to AdNetwork!");
		}catch (Exception e) {
			Log.d("PYSDK_V1.2", "send the convertion to AdNetwork FAILED", e);
		}finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
		
	/**
	 * Same flow as the string overload, except that "gl" carries type.ordinal(), e.g. Pay is sent
	 * as 2.
	 */
	private void sendToPy(String adId , ConversionType type ,String strategyFlag){
		// initialize the post params
		JSONObject jsonObj = new JsonParamsBuilder(context).build();
		String flagStr = new StringBuilder("flag=").append(strategyFlag).append(";applist=").append(EnvironmentUtils.getAppList(context)).toString();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			jsonObj.put("a", adId);
			jsonObj.put("gl", type.ordinal());
			jsonObj.put("et", flagStr);
			jsonObj.put("ia", strategyFlag);
			HttpPost httpPost = new HttpPost("https://stats.ads.example/mcvt");
			StringEntity params =new StringEntity(jsonObj.toString());
			Log.d("conversionParam", params.toString());
			httpPost.setEntity(params);
			HttpResponse response = httpClient.execute(httpPost); 
			// a refused conversion is a failure: first_start stays set
			if (response.getStatusLine().getStatusCode() >= 300)
				throw new IOException(response.getStatusLine().toString());
			String responseStr=EntityUtils.toString(response.getEntity());
			Log.d("PYSDK_V1.2", "send the convertion: "+adId+" , "+type.ordinal()+" , "+strategyFlag+" to AdNetwork SUCCESS!!"+responseStr);
			if(preferences==null)
				preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(SHAREDPREFERENCES_NAME, false);
			edit.commit();
		}catch (IOException e) {
			Log.d("PYSDK_V1.2", "send the convertion to AdNetwork FAILED", e);
		}catch (JSONException e) {
			Log.d("PYSDK_V1.2", "JSONException when init request param to json send to AdNetwork!");
		}catch (Exception e) {
			Log.d("PYSDK_V1.2", "send the convertion to AdNetwork FAILED", e);
		}finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Returns "Tablet" only for an xlarge screen layout whose density is one of the listed values,
	 * otherwise "Phone". The Activity cast requires context to be an Activity whenever the layout
	 * is xlarge.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected String isTabletDevice(Context context) {   
	     
	    boolean device_large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);   
	    if (device_large)
	    {
	        DisplayMetrics metrics = new DisplayMetrics();
	        Activity activity = (Activity)context; 
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM 
	        		|| metrics.densityDpi == DisplayMetrics.DENSITY_TV || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
	        {  
	            return "Tablet";
	        }  
	    }   
	      
	    return "Phone";
	}   
	
	/**
	 * Looks up the display label of the context's own package through PackageManager.
	 */
	protected String getApplicationName() {
        PackageManager pm = null;
        String appName = null;
        ApplicationInfo ai = null;
		try {
			pm = context.getPackageManager();
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
        appName = (String) pm.getApplicationLabel(ai);
        return appName;
    }
	
	
	/**
	 * Clears the context and enum type that the send path reads, so noticeToPinyou has to be
	 * called before this.
	 */
	public void destroy() {
		if (context != null) {
			context = null;
		}
		type = null;
	}

	
}
