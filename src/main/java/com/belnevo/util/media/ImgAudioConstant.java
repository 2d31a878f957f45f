package com.belnevo.util.media;

import android.os.Environment;

/**
 * Request codes of the pickers and the folders for images, recordings and downloaded files.
 */
public class ImgAudioConstant {
	public static final int REQUEST_CODE_PICK_IMAGE = 1001;
	public static final int REQUEST_CODE_CAPTURE_CAMERA = 1002;
	public static final int REQUEST_CODE_FILE_SELECT = 1003;

	private static final String ROOT = Environment.getExternalStorageDirectory() + "/shopmao/";
	public static final String SAVED_IMAGE_DIR_PATH = ROOT + "image/";
	public static final String SAVED_AUDIO_DIR_PATH = ROOT + "audio/";
	public static final String SAVED_FILE_DIR_PATH = ROOT + "file/";

	/** Where the camera writes the photo being taken. */
	public static String capturePath = "";
}
