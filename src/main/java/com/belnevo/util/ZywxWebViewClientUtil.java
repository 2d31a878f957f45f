package com.belnevo.util;

import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.belnevo.model.Constant;

/**
 * WebViewClient of the main web view, so its pages open inside it; also gives the cookies the
 * pages got from the shop server.
 */
public class ZywxWebViewClientUtil extends WebViewClient {

	public static String getBelnevoCookiesList() {
		return CookieManager.getInstance().getCookie(Constant.BASE_URL);
	}
}
