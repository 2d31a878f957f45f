/*
 * Records from the microphone into a new AMR file on each call, named by the current time, and
 * plays any file path through a player that releases itself.
 */
package com.belnevo.util.media;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

/**
 * Records AMR voice into the audio folder (sendpath/name) and plays recordings.
 */
public class Media {
	public String sendpath = new File(ImgAudioConstant.SAVED_AUDIO_DIR_PATH).getAbsolutePath();
	public String name;
	private MediaRecorder recorder;

	public void startRecord() {
		new File(sendpath).mkdirs();
		// The name is the current time in milliseconds plus ".amr", and name holds the latest
		// recording's file name until the next start.
		name = System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		// Source, format and encoder must be set in this order before prepare, or MediaRecorder
		// throws.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(sendpath + "/" + name);
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRecord() {
		try {
			// stop throws when too little was recorded; the error is caught so that release still
			// runs.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}

	public void startPlay(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself when playback ends; on a setup error it is
					// released at once below.
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
		}
	}
}
