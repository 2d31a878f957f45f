package com.belnevo.task;

/**
 * Work for ThreadWithDialogTask: TaskMain runs on a worker thread, OnTaskDone on the UI thread
 * afterwards, OnTaskDismissed when the user cancels the dialog.
 */
public interface ThreadWithDialogListener {
	boolean TaskMain();

	boolean OnTaskDone();

	boolean OnTaskDismissed();
}
