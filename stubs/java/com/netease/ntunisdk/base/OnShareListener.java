// Stand-in for the sign-in/share SDK's share callback (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnShareListener {
	void onShareFinished(boolean isSucceed);
}
