package com.netease.xym;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class XymDialog {
	
	/*
	 * Shows a non-cancelable alert dialog; a button is only added when its text is not null
	 */
	public static void showAlert(Context context,String title,String msg,String positiveStr,String negativeStr,DialogInterface.OnClickListener positiveListener,DialogInterface.OnClickListener negativeListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(msg);
		if(positiveStr != null){
			builder.setPositiveButton(positiveStr,positiveListener);
		}
		if(negativeStr != null){
			builder.setNegativeButton(negativeStr,negativeListener);
		}
		
		// Back and outside touches cannot close it, so with both button texts null nothing in this
		// method can dismiss it.
		builder.setCancelable(false);
		builder.create().show();
		
	}

}
