/*
 * A login screen posts the username and the MD5 of the password, saves the returned uid, token,
 * src, nickname and login flag through CCRecordConfig, then closes. While a username is typed,
 * onTextChanged builds email-domain suggestions with initData and shows them in a list; choosing
 * one fills the field and hides the list, and Back hides the list before it leaves the screen. The
 * network response handler reports only through mHandler messages, which dismiss the progress
 * dialog and show either a success toast or the failure tip. Layouts, views and strings are found
 * by name through IdentifierUtil.
 */
package com.netease.cc.record.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.record.adapter.LoginMailAdapter;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.http.AsyncHttpClient;
import com.netease.cc.record.http.AsyncHttpResponseHandler;
import com.netease.cc.record.http.RequestParams;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.NetWorkUtil;
import com.netease.cc.record.util.StringUtil;
import com.netease.cc.record.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Message codes sent to mHandler by the response handler.
	 */
	private static final int LOGIN_FAIL = -1;
	private static final int LOGIN_SUCCEED = 1;
	
	ProgressDialog pd;
	/**
	 * Set when login is submitted; userpwd is replaced by its MD5 before sending, and the response
	 * handler saves both fields on success.
	 */
	String username, userpwd;
	
	private EditText mInputUserName,mInputPassword;
	TextView textFailTip;
	private TextView mFindPasswordTextView;
	private Button mBtnRegister,mBtnLogin;
	
	private ListView mListViewMail;
	private List mMailData = new ArrayList();
	/**
	 * Domain suffixes that initData offers, in this order.
	 */
	private String[] mMails = new String[]{"@163.com","@126.com","@qq.com","@139.com","@sina.com","@189.cn"};
	private LoginMailAdapter mLoginMailAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource ids are looked up by name, so the names here must match the resource files.
		setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_login"));
		initTitle(getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__title_login")));
		initView();
	}
	
	private void initView(){
		mBtnRegister = (Button)findViewById(IdentifierUtil.getViewId(this, "ccrecord__btn_register"));
		mBtnLogin = (Button)findViewById(IdentifierUtil.getViewId(this, "ccrecord__btn_login"));
		mInputUserName = (EditText)findViewById(IdentifierUtil.getViewId(this, "ccrecord__input_username"));
		mInputPassword = (EditText)findViewById(IdentifierUtil.getViewId(this, "ccrecord__input_password"));
		textFailTip = (TextView)findViewById(IdentifierUtil.getViewId(this, "ccrecord__text_loginfailtip"));
		mFindPasswordTextView = (TextView)findViewById(IdentifierUtil.getViewId(this, "ccrecord__text_find_password"));

		mListViewMail = (ListView)findViewById(IdentifierUtil.getViewId(this, "ccrecord__listView_mail"));
		mBtnRegister.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mFindPasswordTextView.setOnClickListener(this);
		mInputUserName.addTextChangedListener(this);
		mListViewMail.setOnItemClickListener(this);
		mLoginMailAdapter = new LoginMailAdapter(this, mMailData);
		mListViewMail.setAdapter(mLoginMailAdapter);
	}

	@Override
	public void onClick(View v) {
		// View ids are compared by name lookup rather than by constant ids.
		if (v.getId() == IdentifierUtil.getViewId(this, "ccrecord__text_find_password")) {
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
		} else if (v.getId() == IdentifierUtil.getViewId(this, "ccrecord__btn_login")) {
			Login();
		} else if (v.getId() == IdentifierUtil.getViewId(this, "ccrecord__btn_register")) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
	}
	
	private void Login() {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			username = mInputUserName.getEditableText().toString();
			userpwd = mInputPassword.getEditableText().toString();
			if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(userpwd)) {
				// Only the MD5 of the password is sent and later stored, never the typed text.
				userpwd = Md5.encode(userpwd);
				// Dismissed by mHandler when the response arrives, or in onDestroy.
				pd = UIHelper.createProgressDialog(this, getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__tip_loginprogress")), true);
				AsyncHttpClient client = new AsyncHttpClient();
				Map<String, String> param = new HashMap<String, String>();
				param.put("usr", username);
				param.put("pwd", userpwd);
				param.put("client", "0");
				client.post(this, "https://auth.example/msdk/login", new RequestParams(param), mResponseHandler);
			}else {
				// Empty username or password is reported inline without any request.
				textFailTip.setText(getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__tip_inputemptyinfo")));
				textFailTip.setVisibility(View.VISIBLE);
			}
		}else {
			Toast.makeText(this, getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__tip_networkdisenable")),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long l) {
		// setText fires onTextChanged, which may show the list again, so the hide check must come
		// after it.
		mInputUserName.setText((String) mMailData.get(position));
		if (mListViewMail.getVisibility() == View.VISIBLE) {
			mListViewMail.setVisibility(View.GONE);
		}
	}
	
	private List initData(String input) {
        List data = new ArrayList();
         if (input.contains("@")&&!(input.endsWith("@"))) {
             int location = input.indexOf("@");
             if((location+1)<input.length()){
                 String backStr = "@" + input.substring((location + 1));
                String frontStr = input.substring(0, location);
                 for (String s : mMails) {
                    if (s.startsWith(backStr)) {
                         data.add(frontStr + s);
                     }
                }
             }
         }else{
            if(input.endsWith("@")){
                 input = input.subSequence(0, input.indexOf("@")).toString();
             }
             for (int i = 0; i < mMails.length; i++) {
                 String s = input + mMails[i];
                 data.add(s);
             }
         }
         return data;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open suggestion list and consumes the key; otherwise default
		// handling applies.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				mListViewMail.getVisibility() == View.VISIBLE) {
			mListViewMail.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
		// Clearing the field hides the suggestions.
		if (StringUtil.isNullOrEmpty(charSequence.toString())) {
			mListViewMail.setVisibility(View.GONE);
		}else {
			if (mListViewMail.getVisibility() != View.VISIBLE) {
				mListViewMail.setVisibility(View.VISIBLE);
			}
			// Input is lowercased before matching, and the new list replaces mMailData, which
			// onItemClick reads by position.
			mMailData = initData(charSequence.toString().toLowerCase());
			if (mMailData.size() > 0) {
				mLoginMailAdapter.setData(mMailData);
				mLoginMailAdapter.notifyDataSetChanged();
			}else {
				// No domain matched what was typed, so the list is hidden.
				mListViewMail.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}
	
	/**
	 * Bound to the thread that built the activity, so views are updated there after the network
	 * callbacks post their result.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (message.what) {
			case LOGIN_SUCCEED:
				UIHelper.makeToast(LoginActivity.this, getResources().getString(IdentifierUtil.getStringId(LoginActivity.this, "ccrecord__tip_login_success")),
						Toast.LENGTH_SHORT);
				finish();
				break;
			case LOGIN_FAIL:
				textFailTip.setText(getResources().getString(IdentifierUtil.getStringId(LoginActivity.this, "ccrecord__login_failure_tip")));
				textFailTip.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run, and that method does
			// nothing here.
			return false;
		}
	});
	
	private AsyncHttpResponseHandler mResponseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, String content) {
			// Only a 200 response with a body is parsed; a nonzero code or malformed JSON sends
			// LOGIN_FAIL.
			if (statusCode == HttpURLConnection.HTTP_OK && StringUtil.isNotNullOrEmpty(content)) {
				try {
					JSONObject obj = new JSONObject(content);
					int code = (Integer) obj.get("code");
					if (code == 0) {
						CCRecordConfig.saveUserName(LoginActivity.this, username);
						CCRecordConfig.savePassword(LoginActivity.this, userpwd);
						int uid = (Integer) obj.get("uid");
						String token = (String) obj.get("token");
						String src = (String) obj.get("src");
						String nickname = (String) obj.get("nickname");
						CCRecordConfig.saveUserUID(LoginActivity.this, uid + "");
						CCRecordConfig.saveToken(LoginActivity.this, token);
						CCRecordConfig.saveSrc(LoginActivity.this, src);
						CCRecordConfig.saveUserNickName(LoginActivity.this, nickname);
						// The login flag is saved last, after uid, token, src and nickname are
						// stored.
						CCRecordConfig.saveLoginState(LoginActivity.this, true);
						mHandler.sendEmptyMessage(LOGIN_SUCCEED);
					}else {
						mHandler.sendEmptyMessage(LOGIN_FAIL);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(LOGIN_FAIL);
				}
			}
		}

		public void onFailure(Throwable error, String content) {
			// Logs the error message and shows the failure tip through the same handler.
			LogUtils.info("mResponseHandler", error.getMessage());
			mHandler.sendEmptyMessage(LOGIN_FAIL);
		}
	};

	@Override
	protected void onDestroy() {
		// Closes a dialog that may still be showing, so it does not outlive the activity window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
