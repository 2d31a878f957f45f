/*
 * Hosts the web view above a bottom tab panel. Broadcasts either load address into the web view or
 * hide the panel. Camera and picker results come back to onActivityResult and are uploaded through
 * the same MediaFileUtil that the pages call.
 */
package com.belnevo.shopmaoBussiness;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.belnevo.model.Constant;
import com.belnevo.util.ZywxWebViewClientUtil;
import com.belnevo.util.media.ImgAudioConstant;
import com.belnevo.util.media.MediaFileUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Main screen: the web view, whose pages call MediaFileUtil as "media", above a bottom panel whose
 * tabs hold the task list and the shop list.
 */
public class MainActivity extends TabActivity {
	/** The page that OPEN_ZMSB loads into the web view. */
	public static String address = "";
	/**
	 * Static so that ScanCodeActivity can load the scan result into it; it holds the view of the
	 * instance created last.
	 */
	public static WebView wv;
	private TabHost tabHost;
	private MediaFileUtil mediaFileUtil;
	private MainReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new ZywxWebViewClientUtil());
		mediaFileUtil = new MediaFileUtil(this);
		// Registered before the first loadUrl, so the first page can already call "media".
		wv.addJavascriptInterface(mediaFileUtil, "media");
		wv.loadUrl(Constant.JS_LOGIN_INDEX);

		// TabActivity finds its TabHost by the platform id android.R.id.tabhost, so the layout
		// must use that id.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.addTab(tabHost.newTabSpec("left").setIndicator("任务")
				.setContent(new Intent(this, LeftActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("middle").setIndicator("店铺")
				.setContent(new Intent(this, MiddleActivity.class)));

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		receiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_OPEN_ZMSB);
		filter.addAction(Constant.NOTICE_CLOSE_BOTTOM);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Back while the bottom panel is hidden shows it again.
	 */
	@Override
	public void onBackPressed() {
		if (tabHost.getVisibility() != View.VISIBLE) {
			tabHost.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The picked image or file, or the photo just taken, is uploaded to the page's upload address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker uploads nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == ImgAudioConstant.REQUEST_CODE_CAPTURE_CAMERA) {
			// The camera gives no Uri back; the photo is read from capturePath, where the camera
			// was told to write it.
			path = ImgAudioConstant.capturePath;
		} else if ((requestCode == ImgAudioConstant.REQUEST_CODE_PICK_IMAGE
				|| requestCode == ImgAudioConstant.REQUEST_CODE_FILE_SELECT) && data != null && data.getData() != null) {
			// A pick result must carry a Uri; without one, path stays null and nothing is
			// uploaded.
			path = getPath(data.getData());
		}
		if (path != null) {
			// No extra form fields are sent, and the target is whatever upload address
			// MediaFileUtil holds at this moment.
			mediaFileUtil.startUpLoadFile(new ArrayList<NameValuePair>(), new File(path), MediaFileUtil.uploadUrl);
		}
	}

	/**
	 * A file Uri gives its path directly. A content Uri is looked up in the "_data" column, and
	 * null comes back when the provider returns no cursor or no row.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		// The cursor is closed before returning, whether or not a row was found.
		cursor.close();
		return path;
	}

	class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.ACTION_OPEN_ZMSB.equals(intent.getAction())) {
				wv.loadUrl(address);
			} else if (Constant.NOTICE_CLOSE_BOTTOM.equals(intent.getAction())) {
				tabHost.setVisibility(View.GONE);
			}
		}
	}
}
