/*
 * Ad container view that keeps the ad unit id, size, background color and display flags as public
 * fields, and forwards loading and creative access to an AdViewController built over itself. The
 * Activity constructors chain down to the four-argument one, which defaults to a smart-banner size
 * and color 0. The getters ask the controller only when the matching flag is set, and they return
 * null otherwise or on any exception. destroy tears down the controller and clears state, after
 * which loadAd only logs.
 */
package com.bridenia.sdk.ad.open;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridenia.sdk.ad.internal.AdViewController;

public class AdView extends FrameLayout
{  
	public String CLICK_URL_UNESC;
	public boolean noCloser;
	public int refreshTimeCell;
	public AdsPinyouListener adsPinyouListener;
	private Context context;
	public AdSize size;
 	public int bgColor;
 	public String adUnitid;
 	public boolean closeAd;
 	public String type;
 	public boolean isReturnBitmap;
 	public boolean isBootScreen;
 	public boolean isReturnCreativeUri;
 	private AdViewController adController;
 	
 	public AdView(Context context, AttributeSet attrs){
 		super(context, attrs);
 		try {
 			this.context = context;
 			// The controller gets this view; if construction throws, the failure is logged and
 			// adController stays null.
 			adController = new AdViewController(context, this);
 		} catch (Exception e) {
	    		Log.d("PYSDK_V1.2", "E in init AdView 1");
 		}
 		
 	}
 	
 	/**
 	 * Sets only the context and creates no controller, so controller calls made later fail and are
 	 * caught and logged.
 	 */
 	public AdView(Context context) {
         super(context);
         this.context = context;
    }
 	
 	public AdView(Activity context, String adUnitId) {
        this(context, adUnitId, 0);
    }
 	
    public AdView(Activity context, String adUnitId, int bgColor) {
        this(context, adUnitId, bgColor, AdSize.createAdSize(AdSize.SMART_BANNER, context.getApplicationContext()));
    }
    
    public AdView(Activity context, String adUnitId,AdSize size){
    	this(context, adUnitId, 0, size);
    }
 	
    public AdView(Activity context, String adUnitid, int bgColor, AdSize size) {
          // Delegating to the one-argument constructor stores the application context, so the
          // controller receives it rather than the Activity.
          this(context.getApplicationContext());
          
          try {								// Set up the dimensions of the view
        	  this.adUnitid = adUnitid;
        	  this.bgColor = bgColor;
        	  this.size = size;
              adController = new AdViewController(this.context, this);
              closeAd = true;
              // Fills the parent in both directions; a caller can override this after
              // construction.
              this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
          } catch (Exception e) {
		    		Log.d("PYSDK_V1.2", "E in init AdView 2");
		}
    }
    
    public void setAdsPinyouListener(AdsPinyouListener listener){
    	this.adsPinyouListener = listener;
    }
    
    public String getCreativeUri() {
        String ret = null;
        try{
        	// Without isReturnCreativeUri the controller is not consulted and null is returned.
        	if (isReturnCreativeUri) {
        		ret = adController.getCreativeUri();
        	}
        }catch(Exception e) {
        	Log.d("PYSDK_V1.2", "E in getCreativeUri()");
        }
        return ret;
    }
    
    public Bitmap getBitmap() {
        Bitmap ret = null;
        try{
        	if(isReturnBitmap){
        		ret = adController.getBitmap();
        	}
        }catch(Exception e) {
        	Log.d("PYSDK_V1.2", "E in getBitmap()");
        }
        return ret;
    }
    
    public Bitmap getBootScreenDrawable() {
        Bitmap ret = null;
        try{
        	if(isBootScreen){
        		// Returns the same controller bitmap as getBitmap, but gated by isBootScreen
        		// instead of isReturnBitmap.
        		ret = adController.getBitmap();
        	}
        }catch(Exception e) {
        	Log.d("PYSDK_V1.2", "E in getBootScreenDrawable()");
        }
        return ret;
    }
    
    public String getLandPageUri() {
        String ret = null;
        try{
        	// Any one of the three flags is enough to expose the landing page URI.
        	if(isBootScreen||isReturnBitmap||isReturnCreativeUri){
        		ret = adController.getLandPageUri();
        	}
        }catch(Exception e) {
        	Log.d("PYSDK_V1.2", "E in getLandPageUri()");
        }
        return ret;
    }
    
    public void loadAd() {
        try {
        	adController.loadAd();
        }catch (Exception e) {
        	Log.d("PYSDK_V1.2", "Exception");
        	Log.d("PYSDK_V1.2", "E in loadAd()");
		}
    }
    
    /**
     * Destroys the ad view.
     *
     * Call this method to properly dispose of an ad view.
     */
    public void destroy() {
    	// Null when construction failed or destroy already ran, so a second destroy is harmless.
    	if(null!= adController){
    		adController.destroy();
    	}
    	if (context != null) {
			context = null;
		}

		// Clearing adController makes later loadAd calls throw inside their try, so they only log.
		refreshTimeCell  = 0;
		adUnitid = null;
		adController = null;
    }
    
    /**
     * Gets the SDK version.
     *
     * @return String representing the current version.
     */
    public static String getVersion() {
        return "PYSDK_V1.2";
    }
    
}
