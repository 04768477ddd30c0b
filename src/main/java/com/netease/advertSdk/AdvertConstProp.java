package com.netease.advertSdk;

/**
 * Keys into AdvertMgr's property table; each key string equals its constant name.
 */
public interface AdvertConstProp {

	/**
	 * zyz 分配给渠道的身份
	 */
	String SID = "SID";

	/**
	 * 拼右 转化点
	 */
	String CONVERSION_TYPE = "CONVERSION_TYPE";
	/**
	 * 拼右 APP编号
	 */
	String PARAM_A = "PARAM_A";
}
