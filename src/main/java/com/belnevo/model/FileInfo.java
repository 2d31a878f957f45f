package com.belnevo.model;

/**
 * A file found on the device: its name for the list row and its full path.
 */
public class FileInfo {
	private String fileName;
	private String filePath;

	public FileInfo(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}
