/*
 * An activity that, once created, only initialises the AdvertMgr instance with itself as context.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.os.Bundle;

import com.netease.advertSdk.AdvertMgr;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		AdvertMgr.getInst().init(this);
	}

}
