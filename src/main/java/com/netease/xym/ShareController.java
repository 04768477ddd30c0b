/*
 * Forwards share requests for text, images and links to SdkMgr.ntShare, picking a numeric share
 * channel from the public entry point and its scene argument. Each static method resolves the
 * lazily created singleton and calls a private builder that fills a ShareInfo. Images come either
 * from the Cocos2d-x cache directory or from the app assets, and thumbnails are scaled to
 * THUMB_SIZE squares. The class also checks whether a platform or package is installed, encodes
 * bitmaps as PNG bytes, and starts another app's activity from a JSON description.
 */
package com.netease.xym;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareController {
	/**
	 * Created on the first getInst call and then reused by every static entry point.
	 */
	private static ShareController instance = null;

	/**
	 * Width and height are both set to this value, so a non-square source is stretched into a
	 * square thumbnail.
	 */
	private static final int THUMB_SIZE = 120;

	private ShareController(){
	}
	
	private void _init(Context context){
	}

	public static void init(Context context){
		// _init has an empty body, so init only makes sure the singleton exists.
		getInst()._init(context);
	}

	public static ShareController getInst(){
		if(instance == null){
			instance = new ShareController();
		}
		return instance;
	}

	private void _sendText(String text,int shareChannel){
		// Null or empty text returns without sharing, and the caller gets no result to tell that
		// nothing was sent.
		if(text==null ||text.length()==0){
			return;
		}
        ShareInfo info = new ShareInfo();
        info.setShareChannel(shareChannel);
        info.setDesc(text);
        info.setTitle("迷你西游");
        info.setText(text);
        info.setType("TYPE_TEXT_ONLY");
        SdkMgr.getInst().ntShare(info);
	}

	private void _sendImage(String filename,int shareChannel){

		// The file name is joined to the cache directory with "/", so "shot.png" becomes "<cache
		// dir>/shot.png"; a file missing there aborts the share silently.
		String path = Cocos2dxHelper.getCocos2dxCacheDirectory();
		path = path + "/" + filename;

		File file = new File(path);
		if(!file.exists()){
			return;
		}
        ShareInfo info = new ShareInfo();
        info.setShareChannel(shareChannel);
        info.setTitle("迷你西游");
        info.setImage(path);
        // The full-size image is passed by path, while the thumbnail is a decoded and scaled copy
        // of the same file.
        info.setShareThumb(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), THUMB_SIZE, THUMB_SIZE, true));
        info.setType("TYPE_IMAGE");
        SdkMgr.getInst().ntShare(info);
	}

	private void _sendLink(String title,String desc,String thumb,String url, int shareChannel){
        ShareInfo info = new ShareInfo();
        info.setTitle(title);
        info.setLink(url);
        info.setText(desc);
        info.setDesc(desc);

		// relative thumb paths are read from the assets, absolute ones from the file system
		if(! thumb.startsWith("/")){
			InputStream is=null;
			try {
			 is = XymMobile.getContext().getResources().getAssets().open(thumb);
			} catch (IOException e) {
				e.printStackTrace();
				// An asset that cannot be opened ends the method before any share is sent.
				return;
			}
	        // The stream is decoded while still open and only closed afterwards, because
	        // decodeStream reads from it directly.
	        info.setShareThumb(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), THUMB_SIZE, THUMB_SIZE, true));
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
	        // A path starting with "/", such as "/sdcard/icon.png", is read straight from the file
	        // system instead of the assets.
	        info.setShareThumb(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(thumb), THUMB_SIZE, THUMB_SIZE, true));
		}
        info.setShareChannel(shareChannel);
        info.setType("TYPE_LINK");
        SdkMgr.getInst().ntShare(info);
	}
	
	/**
	 * Same flow as _sendImage, except the description is also set on the share.
	 */
	private void _sendImageExt(String filename,String desc,int shareChannel){

		String path = Cocos2dxHelper.getCocos2dxCacheDirectory();
		path = path + "/" + filename;

		File file = new File(path);
		if(!file.exists()){
			return;
		}
		
        ShareInfo info = new ShareInfo();
        info.setShareChannel(shareChannel);
        info.setTitle("迷你西游");
        info.setDesc(desc);
        info.setImage(path);
        info.setShareThumb(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), THUMB_SIZE, THUMB_SIZE, true));
        info.setType("TYPE_IMAGE");
        SdkMgr.getInst().ntShare(info);
	}
	
	private void _sendImageByRes(String desc,String filename,int shareChannel){
	
        Bitmap bmp;
		// Any exception, including a missing asset, is swallowed and no share happens.
		try {
			InputStream is = XymMobile.getContext().getResources().getAssets().open(filename);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
	        ShareInfo info = new ShareInfo();
	        info.setShareChannel(shareChannel);
	        info.setTitle("迷你西游");
	        info.setDesc(desc);
	        // The asset is shared as a decoded bitmap rather than a path, and no thumbnail is set.
	        info.setShareBitmap(bmp);
	        info.setType("TYPE_IMAGE");
	        SdkMgr.getInst().ntShare(info);
		} catch (Exception e) {
		}
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so "img" at 12345 ms gives
		// "img12345"; a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static final String WB_APP_ID = "YOUR_WEIBO_APP_ID";
	public static void sendTextWB(String text){
		// The WB entry points all share on channel 100.
		getInst()._sendText(text,100);
	}

	public static void sendImageWB(String text,String filename){
		getInst()._sendImageExt(filename, text, 100);
	}
	
	public static void sendImageByResWB(String text,String filename){
		getInst()._sendImageByRes(text, filename,100);
	}

	public static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static void sendTextWX(String text,int scene){
		// Scene 0 selects channel 101 and any other value selects 102.
		if(scene == 0){
			getInst()._sendText(text,101);
		}else{
			getInst()._sendText(text,102);
		}
	}

	public static void sendImageWX(String filename,int scene){
		if(scene == 0){
			getInst()._sendImage(filename,101);
		}else{
			getInst()._sendImage(filename,102);
		}
	}

	public static void sendLinkWX(String title, String desc, String thumb,String url, int scene){
		if(scene == 0){
			getInst()._sendLink(title,desc,thumb,url,101);
		}else{
			getInst()._sendLink(title,desc,thumb,url,102);
		}
	}

	public static final String YX_APP_ID = "YOUR_YIXIN_APP_ID";
	public static void sendTextYX(String text,int scene){
		// Scene 0 selects channel 103 and any other value selects 104.
		if(scene == 0){
			getInst()._sendText(text,103);
		}else{
			getInst()._sendText(text,104);
		}
	}

	public static void sendImageYX(String filename,String desc,int scene){
		if(scene == 0){
			getInst()._sendImage(filename,103);
		}else{
			getInst()._sendImage(filename, 104);
		}
	}

	public static void sendImageExtYX(String filename,String thumb,String desc,int scene){
		if(scene == 0){
			getInst()._sendImageExt(filename,desc,103);
		}else{
			getInst()._sendImageExt(filename,desc,104);
		}
	}

	public static void sendLinkYX(String title, String desc, String thumb, String url ,int scene){
		if(scene == 0){
			getInst()._sendLink(title,desc,thumb,url,103);
		}else{
			getInst()._sendLink(title,desc,thumb,url,104);
		}
	}

	public static boolean hasInstallApp(String appName){
		// Null or empty names return false before any lookup.
		if(appName == null || "".equals(appName)){
			return false;
		}
		// These three package names are answered by the SDK's platform check; any other name falls
		// through to the PackageManager lookup.
		switch(appName){
		case "com.sina.weibo":{
			return SdkMgr.getInst().ntHasPlatform("Weibo");
		}
		case "com.tencent.mm":{
			return SdkMgr.getInst().ntHasPlatform("Weixin");
		}
		case "im.yixin":{
			return SdkMgr.getInst().ntHasPlatform("Yixin");
		}
		}

        PackageManager pm = XymMobile.getContext().getPackageManager();
        try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which is
			// turned into false.
			pm.getApplicationInfo(appName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	    if (bmp == null) {
	        return null;
	    }
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 does not change the output.
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	    if (needRecycle) {
	        // Recycling happens after compression has already written the bytes, so the caller
	        // must not use bmp once this flag is true.
	        bmp.recycle();
	    }

	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	
    /**
     * Needs the keys app_name, url and activity_name; a missing key, or an app or activity that
     * is not installed, returns false, while null input returns true without starting anything.
     */
    public static boolean switchApp(String jsonString) {
    	if (jsonString != null) {
    		try {
                JSONObject params = new JSONObject(jsonString);
                String appName = params.getString("app_name");
                String url = params.getString("url");
                String activityName = params.getString("activity_name");
    			
		        Intent intent = new Intent();
		        // An explicit component means only the named activity receives the URI, even if
		        // other apps could handle it.
		        intent.setData(Uri.parse(url));
		        intent.setComponent(new ComponentName(appName, activityName));
		        XymMobile.getContext().startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				return false;
			}
    	}
    	return true;
    }
}
