package com.netease.xym.host;

import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.MainActivity;
import com.netease.xym.stub.AdConversionEndpoint;
import com.netease.xym.stub.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts com.netease.ntunisdk.MainActivity as Android would, with the stand-in server up, and
 * prints the ad conversions that reached it.
 */
@RunWith(AppTestRunner.class)
public class StartAdConversion {

	@Test
	public void start() throws Exception {
		StubServer.start();
		int seen = AdConversionEndpoint.conversions().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		List<Map<String, String>> kept = AdConversionEndpoint.await(seen + 1, 20000);
		for (Map<String, String> conversion : kept.subList(seen, kept.size())) {
			System.out.println("https://stats.ads.example/mcvt received: " + conversion);
		}
		// The test fails when no new conversion arrived in time.
		assertTrue("no conversion reached https://stats.ads.example/mcvt", kept.size() > seen);
	}
}
