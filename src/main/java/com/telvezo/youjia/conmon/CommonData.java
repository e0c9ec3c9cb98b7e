/*
 * Static fields shared across screens: the server URL, the login flag and user id behind
 * accessors, the chosen big and small class ids and names, the base icon path, and integer flags.
 * Any screen can read or write these fields, and none of them is synchronized.
 */
package com.telvezo.youjia.conmon;

public class CommonData {
	/** 日志开关 true 开 false 关 */
	public final static boolean DEBUG = true;
	/** 服务器地址 */
	public final static String PRD_URL = "http://www.api-host.example/json_dispatch.rpc";
    public final static String TEST_URL="http://192.168.1.142:8080/employ/json_dispatch.rpc";
    
	/**
	 * A compile-time constant, so Java inlines it into the classes that use it; switching it to
	 * TEST_URL needs those classes recompiled.
	 */
	public final static String URL = PRD_URL;
	/** 登陆状态 true 登陆  false 未登陆*/
	private static boolean sIsLogin = false;
	/** 大类名 */
	public static String className = "";
	/** 大类ID */
	public static String bigClassId = "";
	/** 用户ID */
	private static String sUserId = "";

	/** 首页登录标志 */
	public static int HomeLogin = 1000;
	/** 个人中心的标志  */
	public static int PersonCentre = 2000;
	/** 添加公众点评的标志 */
	public static int AddPublicReview = 3000;
	/** 注册的标志 */
	public static int RegistSucceed = 4000;
	/** 是否注册成功 */
	public static boolean isRegistSucceed = false;
	/** 是否是添加公共点评情况跳注册页面 */
	public static boolean isAddPublicReview = false;
	/** 用户头像下载路径  */
	public static String sUserPhotoUrl = "";
	/** 基础的Icon路径 */
	public static String baseIconPath  = "";
	/** 小类ID */
	public static String smallClassId  = "";
	/** 小类名 */
	public static String smallClassName  = "";
	

	/**
	 * The login state is read and written only through this accessor pair and stays false until it
	 * is set.
	 */
	public static boolean issIsLogin() {
		return sIsLogin;
	}
	public static void setsIsLogin(boolean sIsLogin) {
		CommonData.sIsLogin = sIsLogin;
	}
	public static String getsUserId() {
		return sUserId;
	}
	public static void setsUserId(String sUserId) {
		CommonData.sUserId = sUserId;
	}

}
