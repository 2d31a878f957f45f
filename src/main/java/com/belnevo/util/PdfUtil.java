package com.belnevo.util;

import android.os.Environment;

import com.belnevo.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The PDF folder and the listing of the PDF files in it.
 */
public class PdfUtil {

	public static final String PDF_DIR_PATH = Environment.getExternalStorageDirectory() + "/shopmao/pdf/";

	public interface OnFileListCallback {
		void SearchFileListInfo(List<FileInfo> list);
	}

	/**
	 * Hands the PDF files of the folder, ordered by name, to the callback.
	 */
	public static void searchPdfFiles(File dir, OnFileListCallback callback) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".pdf")) {
					list.add(new FileInfo(file.getName(), file.getAbsolutePath()));
				}
			}
		}
		callback.SearchFileListInfo(list);
	}
}
