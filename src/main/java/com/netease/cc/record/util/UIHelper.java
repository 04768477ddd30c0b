/*
 * Static helpers that build and show Android UI pieces for a caller-supplied Context: popup
 * windows, toasts, progress and alert dialogs, and activity or browser launches through intents.
 * The class keeps no state, so each method stands alone and only uses the Context and arguments it
 * is given. The dialog helpers call show before returning, so a returned dialog is already visible
 * and the caller keeps it only to dismiss it later.
 */
package com.netease.cc.record.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

public class UIHelper {
	
	/**
	 * Builds a popup that takes focus and closes on a touch outside it, but does not display it;
	 * the caller must still anchor it, for example with showAsDropDown or showAtLocation.
	 */
	public static PopupWindow createPopWindow(final Context context, final View view, final int width,
			final int height) {
		PopupWindow pw = new PopupWindow(context);
		pw.setWidth(width);
		pw.setHeight(height);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setContentView(view);
		return pw;
	}
	
	
	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            提示消息
	 * @param length
	 *            长短时间
	 */
	public static void makeToast(final Context context, final String msg, final int length) {
		// The length is handed straight to Toast, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(context, msg, length).show();
	}

	/**
	 * 简单的activity跳转
	 * @param context
	 * @param targetClass
	 */
	public static void simpleIntent(final Context context, Class targetClass) {
		Intent intent = new Intent();
		// An explicit intent names the target class, so no intent filter on that activity is
		// needed.
		intent.setClass(context, targetClass);
		context.startActivity(intent);
	}
	
	/**
	 * activity跳转
	 * @param context
	 * @param targetClass
	 * @param flags
	 */
	public static void intent(final Context context, Class targetClass, int flags, Bundle extras) {
		Intent intent = new Intent();
		intent.setClass(context, targetClass);
		// setFlags replaces every flag on the intent rather than adding to them, so the flags
		// argument must hold the whole set wanted, for example FLAG_ACTIVITY_NEW_TASK |
		// FLAG_ACTIVITY_CLEAR_TOP.
		intent.setFlags(flags);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * 生成进度条
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            信息
	 * @param cancelable
	 *            是否可以取消
	 * @return 进度条窗口
	 */
	public static ProgressDialog createProgressDialog(final Context context, final String msg,
			final boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		// The dialog is shown here, so callers get a visible dialog and must dismiss the returned
		// object when the work ends.
		dialog.show();
		return dialog;
	}

	/**
	 * 显示提示框
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            信息
	 */
	public static void showAlert(final Context context, final String msg) {
		// A null listener on the OK button means a tap only closes the dialog.
		AlertDialog ad = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
						android.R.string.ok, null).setMessage(msg).create();
		ad.show();
	}

	/**
	 * Both title and message are string resource ids, resolved by the builder.
	 */
	public static void showAlert(final Context context, final int titleId, final int msgId) {
		AlertDialog ad = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(titleId).setPositiveButton(
						android.R.string.ok, null).setMessage(msgId).create();
		ad.show();
	}

	public static void showAlert(final Context context, final int titleId, final String message) {
		AlertDialog ad = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(titleId).setPositiveButton(
						android.R.string.ok, null).setMessage(message).create();
		ad.show();
	}

	public static Dialog showAlert(final Context context, final int message,
			final CharSequence buttonString, DialogInterface.OnClickListener onPositiveClickListener,
			final CharSequence NegativeString, DialogInterface.OnClickListener onNegativeClickListener) {
		// The dialog is not cancelable, so the back key cannot close it and the user must pick one
		// of the two buttons.
		AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton(buttonString,
				onPositiveClickListener).setNegativeButton(NegativeString,
				onNegativeClickListener).setMessage(message).setCancelable(false).create();
		dialog.show();
		return dialog;
	}

	public static Dialog showAlert(final Context context, final int message,
			final CharSequence buttonString, DialogInterface.OnClickListener onPositiveClickListener,
			final CharSequence NegativeString, DialogInterface.OnClickListener onNegativeClickListener,
			boolean cancelable) {
		// Same two-button dialog as above, but the caller decides whether the back key may close
		// it.
		AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton(buttonString,
				onPositiveClickListener).setNegativeButton(NegativeString,
				onNegativeClickListener).setMessage(message).setCancelable(cancelable).create();
		dialog.show();
		return dialog;
	}

	/**
	 * 显示提示框
	 * 
	 * @param context
	 *            上下文
	 * @param titleId
	 *            标题
	 * @param msg
	 *            信息
	 * @param btn
	 *            按钮值
	 * @param listener
	 *            监听器
	 */
	public static void showAlert(final Context context, final int titleId, final String msg,
			final CharSequence btn, final DialogInterface.OnClickListener listener) {
		// Not cancelable, so the single button, with its listener, is the only way out.
		AlertDialog ad = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(titleId).setPositiveButton(
						btn, listener).setMessage(msg).setCancelable(false).create();
		ad.show();
	}

	/**
	 * 使用浏览器访问页面
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 */
	public static void openUrl(final Context context, final String url) {
		Uri uri = Uri.parse(url);
		// ACTION_VIEW lets the system choose the app for the URI; if no installed app handles it,
		// startActivity throws ActivityNotFoundException.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

}
