package com.netease.environment;

import static org.junit.Assert.assertEquals;

import com.netease.xym.host.AppTestRunner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Text review as XymMobile.reviewWords / reviewNickname call it, against the shipped rules asset. */
@RunWith(AppTestRunner.class)
public class ReviewTest {
	@Before
	public void init() {
		EnvManager.initSDK(RuntimeEnvironment.getApplication(), "YOUR_GAME_ID", "YOUR_APP_KEY", "optsdk.example");
		EnvManager.enableLog(true);
	}

	private static void assertReview(String result, int code, String message, String regexList) throws Exception {
		JSONObject json = new JSONObject(result);
		assertEquals(result, code, json.getInt("code"));
		assertEquals(result, message, json.getString("message"));
		if (regexList != null) {
			assertEquals(result, regexList, json.getJSONArray("regexList").toString());
		}
	}

	@Test
	public void cleanTextPasses() throws Exception {
		assertReview(EnvManager.reviewWordsV2("hello there", "name", "1"), 200, "pass", null);
		assertReview(EnvManager.reviewNicknameV2("Player One"), 200, "pass", null);
	}

	@Test
	public void matchesAreReplacedAndAdjacentRunsCollapse() throws Exception {
		assertReview(EnvManager.reviewWordsV2("no scam here", "name", "1"), 206, "no * here", "[\"3\"]");
		assertReview(EnvManager.reviewWordsV2("a badwordcheater b", "name", "1"), 206, "a * b", "[\"1\",\"2\"]");
		assertReview(EnvManager.reviewNicknameV2("外挂王"), 206, "*王", "[\"4\"]");
	}

	@Test
	public void variantsMatchThroughConversion() throws Exception {
		// full-width and upper case in the source, the source's own other characters kept
		assertReview(EnvManager.reviewWordsV2("Ｈi ＳＣＡＭ!", "name", "1"), 206, "Ｈi *!", "[\"3\"]");
		assertReview(EnvManager.reviewNicknameV2("BadWord"), 206, "*", "[\"1\"]");
	}

	@Test
	public void surrogatePairsAroundMatchStay() throws Exception {
		assertReview(EnvManager.reviewWordsV2("\uD83D\uDE00scam\uD83D\uDE00x", "name", "1"), 206, "\uD83D\uDE00*\uD83D\uDE00x", "[\"3\"]");
	}
}
