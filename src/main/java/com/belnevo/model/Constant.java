package com.belnevo.model;

public class Constant {
	
	/**
	 * Changing the host means editing both URL and BASE_URL, since BASE_URL does not use URL.
	 */
	public static final String URL = "www.shop-host.example";
	public static final String BASE_URL = "http://www.shop-host.example/shopmao";
	/**
	 * These concatenations are compile-time constants, so classes using them inline the value and
	 * must be recompiled after a change.
	 */
	public final static String URL_VERSION = 
			"http://" + URL +"/shopmao/front/appversioninfo/look/json";
	public final static String URL_LEFT = 
			"http://" + URL +"/shopmao/front/spxiaofeiactivity/activity/list";
	public final static String URL_SHOP_TYPE = 
			"http://" + URL +"/shopmao/front/shoptype/shoptypelist";
	public final static String URL_SHOP_DATA = 
			"http://" + URL +"/shopmao/front/spbusinessactivity/searchwithtype";
	public final static String URL_MESSAGE = 
			"http://" + URL +"/shopmao/front/membermessage/membernotice/list";
	
	//弹出底部界面
	public static final String NOTICE_OPEN_BOTTOM = "android.intent.action.OPEN_BOTTOM";
	//隐藏底部界面
	public static final String NOTICE_CLOSE_BOTTOM = "android.intent.action.CLOSE_BOTTOM";
	//返回详情
	public static final String ACTION_DETAIL_BACK = "android.intent.action.DETAIL_BACK";
	//点击商品或店铺进入详情页面
	public static final String ACTION_OPEN_ZMSB = "android.intent.action.OPEN_ZMSB";
	//点击店内今日任务
	public static final String ACTION_OPEN_JHRW = "android.intent.action.OPEN_JHRW";
	//点击我的店铺
	public static final String ACTION_OPEN_WDDP = "android.intent.action.OPEN_WDDP";
	
	
	
	//加载本地JS的Key
	public static final String JS_KEY = "key";
	//加载本地JS（WebView）
	public static final String JS_LOGIN = "file:///android_asset/applogin.html";//登录界面
	public static final String JS_AUTO_LOGIN = "file:///android_asset/autoLogin.html";//autologin
	public static final String JS_LOGIN_INDEX = "file:///android_asset/appindex.html";//登录成功后的首页
	public static final String JS_LOGIN_SUCCESS = "file:///android_asset/wodeshantou.html";//登录成功后的首页
	public static final String JS_ZDDP_DETAIL = "file:///android_asset/zandedipanxq.html";//赞的店铺
	public static final String JS_JHRW_DETAIL = "file:///android_asset/jianhurenwu.html";//今日任务
	/**
	 * The page opened after a successful scan.
	 */
	public static final String JS_ZXING_RESULT = "file:///android_asset/scanandbuy.html";//扫描成功后
}
