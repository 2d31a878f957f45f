/*
 * Fetches the version JSON on a worker thread and compares its versioncode with the installed one.
 * When the server's is higher, it shows a dialog on the UI thread whose download button opens the
 * given address.
 */
package com.belnevo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belnevo.model.Constant;
import com.belnevo.task.Http;

import org.json.JSONObject;

/**
 * Asks the server for the newest version; when its version code is above the installed one, a
 * dialog offers the new APK.
 */
public class UpdateApp {

	private Activity activity;

	public UpdateApp(Activity activity) {
		this.activity = activity;
	}

	public void doWork() {
		new Thread() {
			@Override
			public void run() {
				try {
					// A missing key or a bad answer is printed, and no dialog appears.
					JSONObject data = new JSONObject(Http.getString(Constant.URL_VERSION)).getJSONObject("data");
					int current = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionCode;
					// Example: a server versioncode of 5 against an installed 4 shows the dialog;
					// 4 against 4 shows nothing.
					if (data.getInt("versioncode") > current) {
						showDialog(data.getString("versionname"), data.getString("url"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showDialog(final String versionName, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog on a finishing activity has no window to attach to, so it is skipped.
				if (activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity)
						.setTitle("发现新版本 " + versionName)
						.setMessage("是否下载新版本？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_VIEW hands the address to whichever app can open it.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
			}
		});
	}
}
