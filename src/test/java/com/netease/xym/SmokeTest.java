package com.netease.xym;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.netease.xym.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SmokeTest {
	@Test
	public void appName() {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		assertEquals("xym", c.getString(c.getResources().getIdentifier("app_name", "string", c.getPackageName())));
	}
}
