/*
 * Drives the recorder's login screen and its silent login entry under Robolectric, against the
 * StubServer that RecorderKit.fresh starts before each test. Each test builds a LoginActivity,
 * either directly or through signIn, and types into or clicks its named views. Answers arrive on
 * other threads, so the tests wait with await before checking what CCRecordConfig stored, the tip
 * text, the latest toast or the page that was started.
 */
package com.netease.cc.record.activity;

import static com.netease.cc.record.RecorderKit.app;
import static com.netease.cc.record.RecorderKit.await;
import static com.netease.cc.record.RecorderKit.signIn;
import static com.netease.cc.record.RecorderKit.string;
import static com.netease.cc.record.RecorderKit.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.CCRecordManager;
import com.netease.cc.record.RecorderKit;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.http.AsyncHttpResponseHandler;
import com.netease.cc.record.util.Md5;
import com.netease.xym.host.AppTestRunner;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

	/**
	 * Runs before every test, so each test starts with the servers up and no recorder singletons
	 * left over from an earlier test.
	 */
	@Before
	public void fresh() throws Exception {
		RecorderKit.fresh();
	}

	@Test
	public void loginStoresTheAccount() {
		LoginActivity a = signIn("tester@163.com", "tester123");
		// The screen finishes only once a successful answer has been handled, so isFinishing is
		// the signal that sign-in is done.
		await(a::isFinishing);
		assertTrue(CCRecordConfig.getLoginState(app()));
		assertEquals("10001", CCRecordConfig.getUserUID(app()));
		assertEquals("Tester", CCRecordConfig.getUserNickName(app()));
		// The typed password is stored as its MD5, not as plain text; the token is checked only by
		// its length of 32 characters.
		assertEquals(Md5.encode("tester123"), CCRecordConfig.getPassword(app()));
		assertEquals(32, CCRecordConfig.getToken(app()).length());
		assertEquals("login/0", CCRecordConfig.getSrc(app()));
		assertEquals(string("ccrecord__tip_login_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failureEmptyFieldAndNoNetworkTips() throws Exception {
		// With a wrong password the tip becomes visible with the failure text, the screen stays
		// open and no login state is saved.
		LoginActivity a = signIn("tester@163.com", "wrong");
		TextView tip = view(a, "ccrecord__text_loginfailtip");
		await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(string("ccrecord__login_failure_tip"), tip.getText().toString());
		assertFalse(a.isFinishing());
		assertFalse(CCRecordConfig.getLoginState(app()));

		((EditText) view(a, "ccrecord__input_password")).setText("");
		// After the password is emptied, the click sets the empty-input tip at once, with no
		// await, so that check comes before any request is made.
		view(a, "ccrecord__btn_login").performClick();
		assertEquals(string("ccrecord__tip_inputemptyinfo"), tip.getText().toString());

		// With no active network, the next click toasts the no-network tip instead of sending.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view(a, "ccrecord__btn_login").performClick();
		assertEquals(string("ccrecord__tip_networkdisenable"), ShadowToast.getTextOfLatestToast());

		// a request that gets no answer (the client's failure call) shows the failure tip too
		LoginActivity unanswered = Robolectric.setupActivity(LoginActivity.class);
		// mResponseHandler is private, so reflection is used to reach it; calling its onFailure
		// directly covers the client's failure path, which must show the same failure tip.
		Field handler = LoginActivity.class.getDeclaredField("mResponseHandler");
		handler.setAccessible(true);
		((AsyncHttpResponseHandler) handler.get(unanswered)).onFailure(new SocketTimeoutException("timed out"), null);
		TextView unansweredTip = view(unanswered, "ccrecord__text_loginfailtip");
		await(() -> unansweredTip.getVisibility() == View.VISIBLE);
	}

	@Test
	public void mailSuffixSuggestions() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		EditText name = view(a, "ccrecord__input_username");
		ListView mails = view(a, "ccrecord__listView_mail");
		// Each suggestion is the part before '@' with one of six suffixes appended, in this fixed
		// order.
		List<String> all = Arrays.asList("ab@163.com", "ab@126.com", "ab@qq.com", "ab@139.com", "ab@sina.com", "ab@189.cn");
		name.setText("ab");
		assertEquals(all, shown(mails));
		name.setText("ab@");
		assertEquals(all, shown(mails));
		// The part before '@' is lower-cased ("AB" to "ab"), and only suffixes that start with the
		// typed "1" remain: 163, 126, 139 and 189, still in order.
		name.setText("AB@1");
		assertEquals(Arrays.asList("ab@163.com", "ab@126.com", "ab@139.com", "ab@189.cn"), shown(mails));
		assertEquals(View.VISIBLE, mails.getVisibility());
		mails.performItemClick(null, 1, 1);
		assertEquals("ab@126.com", name.getText().toString());
		assertEquals(View.GONE, mails.getVisibility());
	}

	/**
	 * Collects the adapter's items in adapter order, so a test can compare the whole list, order
	 * included.
	 */
	private static List<String> shown(ListView list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add((String) list.getAdapter().getItem(i));
		}
		return items;
	}

	@Test
	public void registerAndFindPasswordPages() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		view(a, "ccrecord__btn_register").performClick();
		assertEquals(AppConstants.REGISTER_URL, page(shadowOf(a).getNextStartedActivity()));
		view(a, "ccrecord__text_find_password").performClick();
		assertEquals(AppConstants.FIND_PASSWORD_URL, page(shadowOf(a).getNextStartedActivity()));
	}

	/**
	 * Resolves the started intent's component to an Activity class, builds that activity with the
	 * intent, and returns the URL its web view last loaded, so one check covers both which screen
	 * opens and what it loads.
	 */
	private static String page(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return shadowOf((WebView) view(Robolectric.buildActivity(screen, intent).setup().get(), "ccrecord__webview")).getLastLoadedUrl();
	}

	@Test
	public void silentLoginWithTheGameAccount() {
		// CCRecordManager.login signs in without the login screen; the record list is opened with
		// zero records, and the result shows both in the config and in the list's user name view.
		CCRecordManager.login(app(), "player@qq.com", "play2026");
		RecordManageActivity m = RecorderKit.manage(0);
		await(() -> CCRecordConfig.getLoginState(app()));
		assertEquals("Player", ((TextView) view(m, "ccrecord__text_username")).getText().toString());
		assertEquals("10002", CCRecordConfig.getUserUID(app()));
		assertEquals(string("ccrecord__tip_login_success"), ShadowToast.getTextOfLatestToast());
	}
}
