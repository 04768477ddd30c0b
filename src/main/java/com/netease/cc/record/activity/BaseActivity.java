package com.netease.cc.record.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cc.record.util.IdentifierUtil;

/**
 * The recorder screens' base: the title bar every screen layout includes (back text, title,
 * and a top button that stays hidden unless a screen shows it).
 */
public class BaseActivity extends Activity {

	protected TextView mTextTopBack;
	protected TextView mTextTopTitle;
	protected Button mBtnTopOther;

	/**
	 * Call after setContentView.
	 */
	protected void initTitle(String title) {
		mTextTopBack = (TextView) IdentifierUtil.getView(this, "ccrecord__text_topback");
		mTextTopTitle = (TextView) IdentifierUtil.getView(this, "ccrecord__text_toptitle");
		mBtnTopOther = (Button) IdentifierUtil.getView(this, "ccrecord__btn_topother");
		mTextTopTitle.setText(title);
		mBtnTopOther.setVisibility(View.GONE);
		mTextTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
