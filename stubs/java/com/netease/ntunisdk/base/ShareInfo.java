// Stand-in for the sign-in/share SDK's share request (com.netease.ntunisdk.base): what SdkMgr.ntShare sends.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

public class ShareInfo {
	int shareChannel;
	String title, text, desc, link, image, type;
	Bitmap shareThumb, shareBitmap;

	public void setShareChannel(int channel) {
		shareChannel = channel;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setImage(String path) {
		image = path;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setShareThumb(Bitmap thumb) {
		shareThumb = thumb;
	}

	public void setShareBitmap(Bitmap bitmap) {
		shareBitmap = bitmap;
	}
}
