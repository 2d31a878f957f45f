/*
 * Shows a bundled HTML guide page in a WebView with JavaScript enabled, and exposes the activity
 * to that page as the "guide" object so the page can call toMainActivity. While being created, it
 * also stores the version name of another installed package under "verName" in the "first_pref"
 * preferences.
 */
package com.belnevo.shopmaoBussiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GuideActivity extends Activity {
	Context context;
	private WebView guideWebView;
	WebSettings setting;
	SharedPreferences preferences = null;
	Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		context = getApplicationContext();
		guideWebView = (WebView) findViewById(R.id.guide);
		setting = guideWebView.getSettings();// 这里就是设置支持javascript脚本。
		setting.setJavaScriptEnabled(true);
		// The page reaches this activity under the name "guide", and it can call only methods
		// marked @JavascriptInterface, which here means toMainActivity alone.
		guideWebView.addJavascriptInterface(this, "guide");
		guideWebView.loadUrl("file:///android_asset/guide.html");
		
		//首次安装后，标记其版本号
		preferences = getSharedPreferences("first_pref", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			// If "com.belnevo.crm" is not installed, the exception skips the put, and commit still
			// runs with no "verName" stored.
			PackageInfo info = context.getPackageManager().getPackageInfo("com.belnevo.crm", 0);
			editor.putString("verName", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * js 接口,当点击前往时跳转到主页面
	 */
	@JavascriptInterface
	public void toMainActivity() {
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from the main screen does not
		// return to it.
		this.finish();
	}
}
