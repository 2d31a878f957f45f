package com.belnevo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Runs a listener's TaskMain on a worker thread behind a progress dialog, then its OnTaskDone on
 * the UI thread. Cancelling the dialog calls OnTaskDismissed instead of OnTaskDone. One instance
 * can run any number of tasks.
 */
public class ThreadWithDialogTask {

	public void RunWithDialog(Activity activity, ThreadWithDialogListener listener) {
		RunWithMsg(activity, listener, "请稍候...");
	}

	public void RunWithMsg(final Activity activity, final ThreadWithDialogListener listener, String msg) {
		final ProgressDialog dialog = ProgressDialog.show(activity, "", msg, true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.OnTaskDismissed();
					}
				});
		new Thread() {
			@Override
			public void run() {
				listener.TaskMain();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
							listener.OnTaskDone();
						}
					}
				});
			}
		}.start();
	}
}
