/*
 * Shows a list of entries as one-line text rows, casting each entry to CharSequence. getView
 * inflates the row layout looked up by name through IdentifierUtil, keeps its TextView in a
 * LoginMailViewHolder stored as the row's tag, and reuses that holder when the list hands back a
 * recycled row.
 */
package com.netease.cc.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.cc.record.adapter.holder.LoginMailViewHolder;
import com.netease.cc.record.util.IdentifierUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginMailAdapter extends BaseAdapter {

	private List mMailList;
	private Context mContext;

	public LoginMailAdapter(Context context, List mailList) {
		mMailList = mailList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mMailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LoginMailViewHolder holder = new LoginMailViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(IdentifierUtil.getLayoutId(mContext, "ccrecord__list_item_mail"), null);
			holder.mailTextView = (TextView) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__text_mail"));

			convertView.setTag(holder);

		} else {
			holder = (LoginMailViewHolder) convertView.getTag();
		}

		// Every element must be a CharSequence such as a String, or this cast throws
		// ClassCastException.
		holder.mailTextView.setText((CharSequence) mMailList.get(position));
		return convertView;
	}

	/**
	 * Only replaces the reference, so the rows redraw only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List mailList) {
		mMailList = mailList;
	}

	/**
	 * Returns a new list with the same elements, so adding to or removing from the result leaves
	 * the adapter's own list untouched.
	 */
	public List getData() {
		List data = new ArrayList();
		data.addAll(mMailList);

		return data;
	}
}
