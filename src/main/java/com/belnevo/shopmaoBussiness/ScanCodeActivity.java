/*
 * Opens the camera while the screen is resumed and feeds every preview frame to a ZXing reader.
 * The preview starts only once both the camera and the surface exist, whichever comes first. The
 * first decoded text is stored in MediaFileUtil.scanResult and sent to the page in MainActivity's
 * web view, and then the screen closes.
 */
package com.belnevo.shopmaoBussiness;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnevo.model.Constant;
import com.belnevo.util.media.MediaFileUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scan screen: decodes the camera's preview frames until a code is read, hands it to the page
 * (scanandbuy.html?code=...) and closes.
 */
public class ScanCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	private SurfaceHolder holder;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// This is also called from surfaceCreated; the guard inside lets whichever of the two
		// comes last start the preview.
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release, so no frame reaches onPreviewFrame on a released
		// camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so that a later onResume does not draw into a destroyed surface; surfaceCreated
		// sets it again.
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The whole frame is read as luminance: the preview bytes begin with one brightness
			// byte per pixel, width times height of them.
			String code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))))
					.getText();
			// Stops further frames, so the code is handed on only once before finish.
			camera.setPreviewCallback(null);
			MediaFileUtil.scanResult = code;
			// The code is URL-encoded so that characters such as & or spaces stay inside the code
			// parameter.
			MainActivity.wv.loadUrl(Constant.JS_ZXING_RESULT + "?code=" + Uri.encode(code));
			finish();
		} catch (ReaderException e) {
			// no code in this frame yet
		} finally {
			// Reset after every frame, whether a code was found or not, so no state carries into
			// the next decode.
			reader.reset();
		}
	}
}
