/*
 * Checks the ad conversion the app posts to a local stub server. The tests cover the conversion
 * posted when the main activity starts, the rule that a Download conversion is sent only while the
 * first_start preference is still set, and how AdvertMgr.readConfig fills its properties from a
 * channel's JSON asset. The stub server's list of received conversions is shared across tests.
 * Each test therefore notes its size first and reads only the entries added after it. The
 * first_start flag is cleared on the posting thread, so the tests poll for it.
 */
package com.netease.advertSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.bridenia.sdk.ad.factories.AdConversionFactory;
import com.bridenia.sdk.ad.open.AdConversion.ConversionType;
import com.netease.ntunisdk.MainActivity;
import com.netease.xym.host.AppTestRunner;
import com.netease.xym.stub.AdConversionEndpoint;
import com.netease.xym.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * AppTestRunner runs these tests under Robolectric in the application's own setup.
 */
@RunWith(AppTestRunner.class)
public class AdConversionTest {

	private Application app;
	private AdvertMgr mgr;
	private JSONObject asset;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// The pinyou_data asset holds the expected PARAM_A and CONVERSION_TYPE values that later
		// asserts compare against.
		asset = new JSONObject(new String(app.getAssets().open("pinyou_data").readAllBytes(), StandardCharsets.UTF_8));
		// the singleton outlives each test's application
		mgr = AdvertMgr.getInst();
		// Both properties are cleared so readConfig or a conversion fills them from the asset
		// again and nothing from an earlier test is kept.
		mgr.setPropStr(AdvertConstProp.PARAM_A, null);
		mgr.setPropStr(AdvertConstProp.CONVERSION_TYPE, null);
	}

	@Test
	public void mainActivityStartPostsTheAssetsConversion() throws Exception {
		// The number already received is the index the next conversion will take. With 4 earlier
		// posts, the new one is conversions().get(4).
		int seen = AdConversionEndpoint.conversions().size();
		assertTrue(firstStart());
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to 20 s for one more conversion than were seen before, then takes that new one.
		Map<String, String> sent = AdConversionEndpoint.await(seen + 1, 20000).get(seen);
		assertEquals(asset.getString("PARAM_A"), sent.get("a"));
		assertEquals(asset.getString("CONVERSION_TYPE"), sent.get("gl"));
		// The et field must be "flag=;applist=" followed by a comma list that contains this
		// package at the start, middle or end, for example "flag=;applist=a.b," + package +
		// ",c.d".
		assertTrue(sent.get("et"), sent.get("et").matches("flag=;applist=(.+,)?" + app.getPackageName() + "(,.+)?"));
		assertEquals(app.getPackageName(), sent.get("pkg"));
		assertEquals("PYSDK_V1.2", sent.get("sdkv"));
		// Once the server has answered, the post's thread sets first_start to false.
		assertFalse(awaitFirstStartCleared());
	}

	@Test
	public void downloadIsSentOnTheFirstStartOnly() throws Exception {
		int seen = AdConversionEndpoint.conversions().size();
		// the server refuses one without an ad id: that is no sent conversion, so the first start stays
		AdConversionFactory.createAdConversion(app, null, ConversionType.Download).noticeToPinyou();
		// Polls for up to 400 × 50 ms = 20 s until something is logged under the SDK's tag, which
		// shows the refused post has finished.
		for (int i = 0; i < 400 && ShadowLog.getLogsForTag("PYSDK_V1.2").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(firstStart());
		AdConversionFactory.createAdConversion(app, "ad1", ConversionType.Download).noticeToPinyou();
		// The gl field carries the ordinal of the conversion type, so a Download reads as
		// String.valueOf(Download.ordinal()).
		assertEquals(String.valueOf(ConversionType.Download.ordinal()), AdConversionEndpoint.await(seen + 1, 20000).get(seen).get("gl"));
		assertFalse(awaitFirstStartCleared());

		// With first_start cleared, this second Download must not reach the server, while the Pay
		// below must.
		AdConversionFactory.createAdConversion(app, "ad1", ConversionType.Download).noticeToPinyou();
		AdConversionFactory.createAdConversion(app, "ad1", ConversionType.Pay, "s1").noticeToPinyou();
		AdConversionEndpoint.await(seen + 2, 20000);
		// Waiting another 500 ms gives a wrongly sent Download time to arrive, so the count of
		// exactly seen + 2 proves it was dropped.
		Thread.sleep(500);
		List<Map<String, String>> kept = AdConversionEndpoint.conversions();
		assertEquals(seen + 2, kept.size());
		assertEquals(String.valueOf(ConversionType.Pay.ordinal()), kept.get(seen + 1).get("gl"));
		assertEquals("s1", kept.get(seen + 1).get("ia"));
	}

	@Test
	public void readConfigKeepsSetValuesAndSkipsNonObjectAssets() throws Exception {
		// readConfig reads the asset named after the channel ("pinyou" reads pinyou_data) through
		// myCtx.
		mgr.setChannel("pinyou");
		mgr.myCtx = app;
		mgr.setPropStr(AdvertConstProp.PARAM_A, "preset");
		mgr.readConfig();
		// A value set before readConfig is kept, and only the null property is filled from the
		// asset.
		assertEquals("preset", mgr.getPropStr(AdvertConstProp.PARAM_A));
		assertEquals(asset.getString("CONVERSION_TYPE"), mgr.getPropStr(AdvertConstProp.CONVERSION_TYPE));

		mgr.setPropStr(AdvertConstProp.PARAM_A, null);
		mgr.setPropStr(AdvertConstProp.CONVERSION_TYPE, null);
		mgr.setChannel("spaced");
		// This asset's text has a space after the opening brace. The asserts below expect it to
		// leave both properties null.
		mgr.myCtx = withAsset("spaced_data", "{ \"PARAM_A\":\"x\",\"CONVERSION_TYPE\":\"y\"}");
		mgr.readConfig();
		assertNull(mgr.getPropStr(AdvertConstProp.PARAM_A));
		assertNull(mgr.getPropStr(AdvertConstProp.CONVERSION_TYPE));
	}

	/** A context whose assets are one file, from a small package written for the test. */
	private ContextWrapper withAsset(String name, String text) throws Exception {
		// Builds a one-entry zip with "assets/" + name inside, which AssetManager can load as an
		// asset path. The file is deleted when the JVM exits.
		File apk = File.createTempFile("assets", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/" + name));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		// AssetManager's no-argument constructor and addAssetPath are not public API, so the
		// instance is made by reflection and given the temp package as its only source.
		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		assets.addAssetPath(apk.getPath());
		// The wrapper overrides only getAssets, so every other context call still goes to the real
		// application.
		return new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	private boolean firstStart() {
		// A missing preference counts as a first start, because the default is true.
		return app.getSharedPreferences("first_start", Context.MODE_PRIVATE).getBoolean("first_start", true);
	}

	/** The post's thread clears first_start after the server's answer. */
	private boolean awaitFirstStartCleared() throws InterruptedException {
		// Polls for at most 200 × 50 ms = 10 s and returns the flag's last value, so false means
		// it was cleared in time.
		for (int i = 0; i < 200 && firstStart(); i++) {
			Thread.sleep(50);
		}
		return firstStart();
	}
}
