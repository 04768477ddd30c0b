/*
 * Holds the one text view that an adapter row for a mail address shows.
 */
package com.netease.cc.record.adapter.holder;

import android.widget.TextView;

public class LoginMailViewHolder {
	public TextView mailTextView;
}
