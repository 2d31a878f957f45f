package com.belnevo.util.media;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Dialog shown while recording, with the given message, until dismiss().
 */
public class MediaDialog {

	private ProgressDialog dialog;

	public MediaDialog(Activity activity, String message) {
		dialog = ProgressDialog.show(activity, "", message, true, false);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
