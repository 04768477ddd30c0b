// Stand-in for the cocos2d-x game engine's activity (org.cocos2dx.lib): the engine itself is not
// available here. init creates the game surface and shows it; resumeGameLogic and stopGameLogic
// resume and pause it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

public class Cocos2dxActivity extends Activity {

	private static final String TAG = "Cocos2dxActivity";

	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
	}

	public void init() {
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		addContentView(mGLSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Log.i(TAG, "game surface shown");
	}

	// Before init (an expansion file still unpacking) there is no surface to resume or pause.
	public void resumeGameLogic() {
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
			Log.i(TAG, "resumeGameLogic");
		}
	}

	public void stopGameLogic() {
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
			Log.i(TAG, "stopGameLogic");
		}
	}
}
