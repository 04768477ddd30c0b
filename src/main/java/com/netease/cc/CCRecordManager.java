package com.netease.cc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.netease.cc.gamevideo.CCRecorder;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.StringUtil;
import com.netease.cc.record.util.UIHelper;

/**
 * cc录屏SDK对外接口
 *
 */
public class CCRecordManager {

	private static final String Tag = CCRecordManager.class.getSimpleName();
	
	/**
	 * 默认游戏
	 */
	public static final int GAME_UNKNOWN = 1;
	/**
	 * c++录屏模块
	 */
	public static CCRecorder CCRecorder = new CCRecorder();
	
	/**
	 * 悬浮云windows service 
	 * @param Context context
	 * @param int gameUid 游戏Uid
	 */
	public static void startService(Context context, int gameUid){
		// Recording starts only on ARM ABIs. Elsewhere a localized toast is shown and the game
		// type is not saved.
		if (isARMCpu()) {
			Intent intent = new Intent(context, RecordFloatWindowService.class);
			context.startService(intent);
			CCRecordConfig.setGameType(context, gameUid);
		} else {
			UIHelper.makeToast(context, context.getResources().getString(IdentifierUtil.getStringId(context, "ccrecord__cpu_disable")), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Checks only the primary ABI: "armeabi-v7a" passes, while "arm64-v8a" and "x86" do not.
	 * CPU_ABI2 is only logged.
	 */
	private static boolean isARMCpu() {
		boolean isARMCpu = false;
		String cpu_abi = Build.CPU_ABI;
		String cpu_abi2 = Build.CPU_ABI2;

		LogUtils.info(Tag, "cpu_abi: " + cpu_abi + "   cpu_abi2: " + cpu_abi2);

		if (StringUtil.isNotNullOrEmpty(cpu_abi)) {
			isARMCpu = cpu_abi.contains("armeabi");
		}

		return isARMCpu;
	}
	
	/**
	 * 停止云windows service
	 * @param Context
	 */
	public static void stopService(Context context){
		Intent intent = new Intent(context, RecordFloatWindowService.class);
		context.stopService(intent);
	}
	
	/**
	 * 登录后远程配置更新帐密
	 * @param Context context
	 * @param String account 云账号
	 * @param String pwd 云密码
	 */
	public static void login(Context context, String account, String pwd){
		// The login state is reset to false before the new credentials are stored.
		CCRecordConfig.saveLoginState(context, false);
		CCRecordConfig.saveGameAccount(context, account);
		// The password is stored as its Md5 digest; a null or empty one is stored unchanged.
		pwd = !StringUtil.isNullOrEmpty(pwd) ? Md5.encode(pwd) : pwd;
		CCRecordConfig.saveGamePwd(context, pwd);
	}
	
	/**
	 * 设置录制帧率
	 * @param Context context
	 * @param Bool isShow
	 * @param int value
	 */
	public static void setVideoFPS(Context context, boolean isShow, int value){
		CCRecordConfig.setShowVideoFPSSetting(context, isShow);
		CCRecordConfig.saveVideoFPS(context, value);
	}
	
	/**
	 * 注册云录屏
	 * @param String appId 游戏包id
	 * @param String appKey 游戏key
	 * @param int gameEngine 引擎类型   0:引擎  1:unity3d
	 * @return 
	 */
	public static boolean regist(String appId, String appKey, int gameEngine){
		// Native registration is skipped on non-ARM devices. The return value reflects only the
		// ABI check, not the result of Regist.
		if (isARMCpu()) {
			CCRecorder.Regist(appId, appKey, gameEngine);
			return true;
		}

		return false;
	}
}
