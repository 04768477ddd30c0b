// Stand-in for the cocos2d-x game engine's web view (org.cocos2dx.lib): a WebView whose file
// chooser gets the picked file from the activity's result.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class Cocos2dxWebView extends WebView {

	protected ValueCallback<Uri[]> mFilePathCallback;

	public Cocos2dxWebView(Context context) {
		super(context);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFilePathCallback != null) {
			Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
			mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			mFilePathCallback = null;
		}
	}
}
