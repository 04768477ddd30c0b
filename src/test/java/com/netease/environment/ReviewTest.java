/*
 * Checks the JSON returned by XymMobile.reviewWords and reviewNickname. Text with no match gets
 * code 200 and message "pass". A match gets code 206, the message with matches replaced by '*',
 * and regexList holding the ids of the rules that hit. Each test runs after the game screen has
 * been set up.
 */
package com.netease.environment;

import static org.junit.Assert.assertEquals;

import com.netease.xym.XymMobile;
import com.netease.xym.host.AppTestRunner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Text review through the game screen's XymMobile.reviewWords / reviewNickname, against the shipped rules asset. */
@RunWith(AppTestRunner.class)
public class ReviewTest {
	@Before
	public void init() {
		Robolectric.buildActivity(XymMobile.class).setup();
	}

	/**
	 * Passes the raw result as each assertion's message, so a failing case shows the whole JSON;
	 * regexList is checked only when one is given.
	 */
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
		assertReview(XymMobile.reviewWords("hello there", "name", "1"), 200, "pass", null);
		assertReview(XymMobile.reviewNickname("Player One"), 200, "pass", null);
	}

	@Test
	public void matchesAreReplacedAndAdjacentRunsCollapse() throws Exception {
		assertReview(XymMobile.reviewWords("no scam here", "name", "1"), 206, "no * here", "[\"3\"]");
		// "badwordcheater" hits rules 1 and 2 back to back, and the two adjacent matches become a
		// single '*'.
		assertReview(XymMobile.reviewWords("a badwordcheater b", "name", "1"), 206, "a * b", "[\"1\",\"2\"]");
		assertReview(XymMobile.reviewNickname("外挂王"), 206, "*王", "[\"4\"]");
	}

	@Test
	public void variantsMatchThroughConversion() throws Exception {
		// full-width and upper case in the source, the source's own other characters kept
		assertReview(XymMobile.reviewWords("Ｈi ＳＣＡＭ!", "name", "1"), 206, "Ｈi *!", "[\"3\"]");
		assertReview(XymMobile.reviewNickname("BadWord"), 206, "*", "[\"1\"]");
	}

	@Test
	public void surrogatePairsAroundMatchStay() throws Exception {
		// The surrogate pairs on either side of "scam" stay whole; only the matched word is
		// replaced.
		assertReview(XymMobile.reviewWords("\uD83D\uDE00scam\uD83D\uDE00x", "name", "1"), 206, "\uD83D\uDE00*\uD83D\uDE00x", "[\"3\"]");
	}
}
