/*
 * Fetches the file at the given address on a worker thread and saves it under its last path
 * segment in the PDF folder. It then lists that folder's PDF files back to the PdfList screen on
 * the UI thread.
 */
package com.belnevo.task;

import android.os.AsyncTask;

import com.belnevo.shopmaoBussiness.PdfList;
import com.belnevo.util.PdfUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF into the PDF folder, then hands the folder's PDF files to the PdfList screen.
 */
public class DownPdfFileAsyncTask extends AsyncTask<String, Void, File> {

	private PdfList activity;

	public DownPdfFileAsyncTask(PdfList activity) {
		this.activity = activity;
	}

	@Override
	protected File doInBackground(String... params) {
		File dir = new File(PdfUtil.PDF_DIR_PATH);
		dir.mkdirs();
		try {
			String path = params[0];
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(10 * 1000);
			// Only a 200 answer writes a file; any other answer or error still lets the folder be
			// listed.
			if (conn.getResponseCode() == 200) {
				// The name is the text after the last slash, so ".../docs/a.pdf" is saved as
				// "a.pdf", replacing any file of that name.
				File file = new File(dir, path.substring(path.lastIndexOf("/") + 1));
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The folder is returned even on failure, so the list refreshes either way.
		return dir;
	}

	@Override
	protected void onPostExecute(File dir) {
		// Runs on the UI thread, and the activity receives the list as the OnFileListCallback.
		PdfUtil.searchPdfFiles(dir, activity);
	}
}
