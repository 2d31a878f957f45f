/*
 * Bridges a WebView page to native media actions: page JavaScript calls the @JavascriptInterface
 * methods to open a picker, camera, recorder, download, scanner, payment or beep. Most of these
 * methods return a timestamp that the page treats as a ticket. When an upload finishes,
 * UploadSendThread stores the server reply in the static RESULT and calls setTouxiangByUpload in
 * the page on the UI thread. returnResultURL hands RESULT back only for the latest ticket.
 * Downloads run on their own threads with the cookie string from ZywxWebViewClientUtil and cache
 * each file under a name derived from its URL. The static fields uploadUrl, RESULT and scanResult
 * are shared by all instances, while type, currentSysTime and the recorder state belong to one
 * instance.
 */
package com.belnevo.util.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.belnevo.app.MyApplication;
import com.belnevo.shopmaoBussiness.MainActivity;
import com.belnevo.shopmaoBussiness.R;
import com.belnevo.shopmaoBussiness.ScanCodeActivity;
import com.belnevo.util.ZywxWebViewClientUtil;
import com.belnevo.util.alipay.AppAlipayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileUtil {
	public static final String TAG = "crm";
	/**
	 * Holds the last upload reply; an upload thread clears it to "" when it starts and fills it
	 * when UploadUtil.uploadFile returns, so a reader sees "" while an upload is in flight.
	 */
	public static String RESULT = "";// 返回结果
	private static final String[] STORE_IMAGES = { "_display_name", "_data", "longitude", "_id", "bucket_id",
			"bucket_display_name" };

	/**
	 * Set by each select or stop call and passed to UploadUtil to choose the MIME type;
	 * returnResultURL adds audio_time only when it is 1.
	 */
	private int type = 0;// 0=图片;1=语音;2=文件
	private Activity activity;
	/**
	 * Ticket of the most recent select or stop call; returnResultURL answers only a matching
	 * value, so any older ticket gets "".
	 */
	private long currentSysTime = 0;// 发送请求时系统时间
	/**
	 * Length of the last stopped recording in whole seconds, truncated from milliseconds.
	 */
	private int audio_time;

	/**
	 * The activity starts intents, shows toasts, reaches system services and posts to the UI
	 * thread, and the background threads keep using it after the calling method returns.
	 */
	public MediaFileUtil(Activity activity) {
		this.activity = activity;
	}

	// 单键手工调用方法------------------调用相机从相册选择----------------
	@JavascriptInterface
	public long selectImgFromLocal(String url) {
		// type and uploadUrl are recorded before the picker opens; the chosen image comes back
		// through the activity's onActivityResult under REQUEST_CODE_PICK_IMAGE.
		type = 0;
		uploadUrl = url;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent,
				ImgAudioConstant.REQUEST_CODE_PICK_IMAGE);
		// The ticket is taken after the intent is launched; the page passes it back to
		// returnResultURL.
		currentSysTime = System.currentTimeMillis();
		return currentSysTime;
	}

	// 单键手工调用方法------------------使用相机拍照----------------
	@JavascriptInterface
	public long selectImgFromCamera(String url) {
		type = 0;
		uploadUrl = url;
		// The camera writes straight to a file under SAVED_IMAGE_DIR_PATH, so external storage
		// must be mounted; otherwise only a toast is shown, yet a fresh ticket is still returned.
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			File out = new File(ImgAudioConstant.SAVED_IMAGE_DIR_PATH);
			if (!out.exists()) {
				out.mkdirs();
			}
			// capturePath is static so the result handling can find the photo, and naming it by
			// the current millisecond count keeps successive captures apart.
			ImgAudioConstant.capturePath = ImgAudioConstant.SAVED_IMAGE_DIR_PATH
					+ System.currentTimeMillis() + ".jpg";
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(ImgAudioConstant.capturePath)));
			getImageByCamera.putExtra(
					MediaStore.EXTRA_VIDEO_QUALITY, 1); // 0 low medium
			// quality 1 high
			// quality
			activity.startActivityForResult(getImageByCamera,
					ImgAudioConstant.REQUEST_CODE_CAPTURE_CAMERA);
		} else {
			Toast.makeText(activity, "请插入内存卡", Toast.LENGTH_LONG).show();
		}
		currentSysTime = System.currentTimeMillis();
		return currentSysTime;
	}

	/**
	 * 选择本地文件方法
	 */
	@JavascriptInterface
	public long selectLocalFile(String url) {
		type = 2;
		uploadUrl = url;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// createChooser lets the user choose among apps that serve openable content; if there is
		// none, the toast is shown and a ticket is still returned.
		try {
			activity
					.startActivityForResult(
							Intent.createChooser(intent, "选择文件"),
							ImgAudioConstant.REQUEST_CODE_FILE_SELECT);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, "未安装文件管理相关App.", Toast.LENGTH_SHORT)
					.show();
		}
		currentSysTime = System.currentTimeMillis();
		return currentSysTime;
	}
	
	/**
	 * 文件下载方法
	 */
	@JavascriptInterface
	public void downloadFile(String url, String domain) {

		// The download runs off the calling thread, and the thread's constructor creates the cache
		// directory if it is missing.
		File cacheDir = new File(ImgAudioConstant.SAVED_FILE_DIR_PATH);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String cookie = ZywxWebViewClientUtil.getBelnevoCookiesList();
		DownloadFileThread downLoadThread = new DownloadFileThread(cookie, params,
				cacheDir, url, domain);
		downLoadThread.start();
	}

	// 单键手工调用方法------------------开始录音----------------
	boolean isRecording = false;// 是否正在录音
	MediaDialog mediadialog = null;
	Media media = new Media();

	@JavascriptInterface
	public boolean startRecord() {
		// Only the first call while idle starts the recorder and the dialog; repeated calls just
		// return true.
		if (!isRecording) {
			isRecording = true;
			// The dialog is kept in a field so that stopAndSendRecord can dismiss it.
			mediadialog = new MediaDialog(activity, "正在录音");
			media.startRecord();
		}
		return isRecording;
	}

	// 单键手工调用方法------------------开始下载并播放录音----------------Audio
	@JavascriptInterface
	public void startDownloadPlayRecord(String url, String domain){
		// Follows the same pattern as downloadFile, but caches under the audio directory and plays
		// the downloaded file instead of opening it.
		File cacheDir = new File(ImgAudioConstant.SAVED_AUDIO_DIR_PATH);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String cookie = ZywxWebViewClientUtil.getBelnevoCookiesList();
		DownloadRecordThread downLoadRecordThread = new DownloadRecordThread(cookie, params,
				cacheDir, url, domain);
		downLoadRecordThread.start();
	}
	/**
	 * Downloads one recording and plays it with a new Media instance, separate from the recorder
	 * field; any failure is only printed.
	 */
	public class DownloadRecordThread extends Thread {
		private List<NameValuePair> params;
		private String cookie;
		private File file = null;
		private String downloadUrl;
		private String domain;

		public DownloadRecordThread(String cookie, List<NameValuePair> params,
				File file, String downloadUrl, String domain) {
			this.params = params;
			this.downloadUrl = downloadUrl;
			this.cookie = cookie;
			this.domain = domain;
			this.file = file;
			// mkdirs also creates missing parents, and doing it in the constructor means the
			// directory exists before run starts.
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		@Override
		public void run() {
			try {
				// A null result means the server did not answer 200, so nothing is played.
				File recordFile = downloadRecord(cookie, downloadUrl, file, domain);
				if (recordFile != null) {
					Media media = new Media();
					media.startPlay(recordFile.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 带cookie下载文件；服务器未答 200 时返回 null
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	public static File downloadRecord(String cookie,String path, File cacheDir, String domain) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(path);
		CookieStore cookieStore = httpClient.getCookieStore();
		
		// The cookie string must be a single name=value pair containing '='. For example,
		// "sid=abc" becomes a cookie named sid with value abc, scoped to domain and path /. Text
		// after a second '=' is dropped, so "a=b=c" sends the value b.
		String[] nvp = cookie.split("=");
		BasicClientCookie c = new BasicClientCookie(nvp[0],nvp[1]);
		c.setDomain(domain);
		c.setPath("/");
		cookieStore.addCookie(c);
		httpClient.setCookieStore(cookieStore);
		// The request is sent even when the cached file already exists; in that case the body is
		// simply not copied.
		HttpResponse response = httpClient.execute(httpGet);
		// Any status other than 200 returns null, which the callers treat as nothing to play or
		// open.
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		HttpEntity entity = response.getEntity();
		InputStream in = entity.getContent();
		// The local name is MD5.getMD5(path) plus the extension of the last URL segment. For
		// example, .../v/note.amr gets that result plus ".amr", and a segment without a dot gets
		// no extension. The same URL therefore always maps to the same file.
		String name = Uri.parse(path).getLastPathSegment();
		File file = new File(cacheDir, MD5.getMD5(path)
				+ (name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : ""));
		// An existing file is returned as is, so each URL is written to disk once; the input
		// stream is closed whether or not the copy succeeds.
		if (!file.exists()) {
			try {
				FileOutputStream fout = new FileOutputStream(file);
				int l = -1;
				byte[] tmp = new byte[1024];
				while ((l = in.read(tmp)) != -1) {
					fout.write(tmp, 0, l);
				}
					fout.flush();
					fout.close();
			} finally {
				in.close();
			}
		}
		return file;
	}

	/**
	 * 通过HttpURLConnection下载录音
	 * @param path
	 * @param cacheDir
	 * @return
	 * @throws Exception
	 */
	public static File downloadRecordByConnection(String path, File cacheDir)
			throws Exception {
		// 手机存储文件
		String name = Uri.parse(path).getLastPathSegment();
		// Uses the same naming as downloadRecord, but checks the cache before any connection is
		// made, so a cached file costs no request.
		File localFile = new File(cacheDir, MD5.getMD5(path)
				+ (name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : ""));
		if (!localFile.exists()) {
			URL url = new URL(path);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(5 * 1000);
			httpURLConnection.setRequestMethod("GET");
			// The whole cookie string goes into the Cookie header unchanged, unlike
			// downloadRecord, which builds one cookie from a split pair; the connect timeout is 5
			// seconds.
			httpURLConnection.setRequestProperty("Cookie",ZywxWebViewClientUtil.getBelnevoCookiesList());
			if (httpURLConnection.getResponseCode() == 200) {
				FileOutputStream outStream = new FileOutputStream(localFile);
				InputStream inputStream = httpURLConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				inputStream.close();
				outStream.close();
			} else {
				// A non-200 reply returns null and creates no file.
				localFile = null;
			}
		}
		return localFile;
	}

	/**
	 * Returns "" for any ticket except the latest. For a recording (type 1) the reply must be a
	 * JSON object, and audio_time is added to it: {"url":"x"} with 4 s becomes
	 * {"url":"x","audio_time":4}. A reply that is not a JSON object is left unchanged. RESULT
	 * itself is rewritten, so a second call overwrites the same key rather than duplicating it.
	 */
	@JavascriptInterface
	public String returnResultURL(long timeMe) {
		String result = "";
		if (timeMe == currentSysTime) {
			// 将结果插入到json中
			if (RESULT != null && !RESULT.equals("") && RESULT.length() > 0){
				if(type == 1){
					JSONObject jo = null;
					try {
						jo = new JSONObject(RESULT);
						jo.put("audio_time", audio_time);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jo != null) {
						RESULT = jo.toString();
					}
				}
			}
			result = RESULT;
		}
		return result;
	}

	// 上传url
	public static String uploadUrl;
	/**
	 * Cleared by toSaoyiSao each time the scanner opens.
	 */
	public static String scanResult = "";
	// 单键手工调用方法------------------停止并发送录音（发送）----------------
	@JavascriptInterface
	public long stopAndSendRecord(String url) {
		// type and uploadUrl change even when no recording is active. In that case nothing is
		// uploaded, a new ticket is still returned, and returnResultURL gives back the previous
		// RESULT.
		type = 1;
		uploadUrl = url;
		if (isRecording) {
			isRecording = false;
			// 隐藏recording条
			media.stopRecord();
			mediadialog.dismiss();
			MediaPlayer mp = MediaPlayer.create(activity,
					Uri.parse(media.sendpath + "/" + media.name));
			// getDuration is in milliseconds and integer division truncates, so 3900 ms gives 3.
			audio_time = mp.getDuration() / 1000;
			mp.release();
			String recordPath = media.sendpath + "/" + media.name;

			// 上传录音
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			startUpLoadFile(params, new File(recordPath), url);
		}
		currentSysTime = System.currentTimeMillis();
		return currentSysTime;
	}

	/**
	 * 上传文件
	 */
	public void startUpLoadFile(List<NameValuePair> params, File file,
			String url) {
		// The thread gets a copy of the current type, so later changes to the field do not affect
		// this upload.
		String cookie = ZywxWebViewClientUtil.getBelnevoCookiesList();
		UploadSendThread uploadSendThread = new UploadSendThread(cookie, params, file,
				url, type);
		uploadSendThread.start();
	}

	/**
	 * 上传文件线程，不显示进度
	 */
	public class UploadSendThread extends Thread {
		private List<NameValuePair> params;
		private String cookie;
		private File file = null;
		private String uploadUrl;
		private int type;

		public UploadSendThread(String cookie, List<NameValuePair> params, File file,
				String url, int type) {
			this.file = file;
			this.params = params;
			this.uploadUrl = url;
			this.cookie = cookie;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				// Clearing RESULT first means returnResultURL yields "" until this upload
				// finishes; if an exception is thrown, RESULT stays "".
				RESULT = "";
				RESULT = UploadUtil.uploadFile(cookie, params, file, uploadUrl, type);
				System.out.println("上传成功：" + RESULT);
				Log.i("info","MediaFile   upload finished");
				// 结果作为转义后的字符串字面量传入js，在主线程调用web view
				final String js = "javascript:setTouxiangByUpload(" + JSONObject.quote(RESULT) + ")";
				// WebView calls must run on the UI thread, so loadUrl on the static
				// MainActivity.wv is posted through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity.wv.loadUrl(js);
					}
				});
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载文件线程
	 */
	public class DownloadFileThread extends Thread {
		private List<NameValuePair> params;
		private String cookie;
		private File file = null;
		private String downloadUrl;
		private String domain;
		public DownloadFileThread(String cookie, List<NameValuePair> params, File file, String url, String domain) {
			this.params = params;
			this.downloadUrl = url;
			this.cookie = cookie;
			this.domain = domain;
			this.file = file;
			if(!file.exists()){
				file.mkdirs();
			}
		}

		@Override
		public void run() {
			try {
				File localFile = downloadRecord(cookie, downloadUrl, file, domain);
				if (localFile == null) {
					return;
				}
			    // OpenFile.openFile returns an intent or null, and a null intent leads to a toast.
			    // The toast is posted to the UI thread because Toast needs a thread with a Looper.
			    Intent intent = OpenFile.openFile(localFile);
			    if(intent != null){
			    	activity.startActivity(intent);
			    }else{
			    	activity.runOnUiThread(new Runnable() {
			    		@Override
			    		public void run() {
			    			Toast.makeText(activity, "未安装打开该类型文件相关的App.", Toast.LENGTH_SHORT).show();
			    		}
			    	});
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The beep player is created once and reused. BEEP_VOLUME is the gain per channel on a 0 to 1
	 * scale, and VIBRATE_DURATION is in milliseconds.
	 */
	private MediaPlayer mediaPlayer; /* 多媒体播放 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * 跳入扫描二维码界面
	 */
	@JavascriptInterface
	public void toSaoyiSao() {
		// Clearing scanResult first keeps a value from an earlier scan from remaining once the
		// scanner opens.
		scanResult = "";
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(activity, ScanCodeActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 启动支付包支付
	 */
	@JavascriptInterface
	public void doAlipay(final String orderno, final String subject, final String body, final String price, final String notifyUrl){

		// 切换到主线程启动支付
		Handler mHandler = new Handler(activity.getMainLooper());
		// A Handler on the main looper runs the payment start on the UI thread, because JavaScript
		// interface calls arrive on a background thread.
		mHandler.post(new Runnable() {
	
					@Override
					public void run() {
						AppAlipayUtil appAlipayUtil = new AppAlipayUtil(activity);
						appAlipayUtil.pay(orderno, subject, body, price, notifyUrl);
					}
		});

	}
	
	/***
	 *  单键手工调用方法------------------调用播放音乐函数----------------
	 */
	@JavascriptInterface
	public void playMedia() {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The ringer mode is checked on each call: in silent or vibrate mode
						// playBeep becomes false and nothing sounds. vibrate is set false here, so
						// the vibration branch is not taken.
						playBeep = true;
						vibrate = false;
						AudioManager audioService = (AudioManager) activity
								.getSystemService(Context.AUDIO_SERVICE);
						if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
							playBeep = false;
						}
						initBeepSound();
						playBeepSoundAndVibrate();
					}
				});
	}

	// 当响铃模式为振动或静音时 不执行
	private void initBeepSound() {
		// The player is built only when none exists. If the raw resource cannot be loaded, the
		// field is reset to null, so no sound plays and the next call tries again.
		if (playBeep && mediaPlayer == null) {
			// Points the hardware volume keys at the music stream that the beep uses.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = activity.getResources()
					.openRawResourceFd(R.raw.beep1);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding on completion lets the next start() play the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	/** ************** 保存登录密码信息****************** **/
	@JavascriptInterface
	public void saveUserPwd(String user,String pwd,boolean status){
		// Writes the three values under the keys user, pwd and status; getUserPwd reads the same
		// keys back.
		MyApplication.getInstance().sp.setValue("user", user);
		MyApplication.getInstance().sp.setValue("pwd", pwd);
		MyApplication.getInstance().sp.setValue("status", status);
	}
	
	@JavascriptInterface
	public String getUserPwd(){
		
		// Missing keys come back as "", so with nothing saved the result reads like
		// {"user":"","pwd":"","status":""}.
		String user = MyApplication.getInstance().sp.getValue("user", "");
		String pwd = MyApplication.getInstance().sp.getValue("pwd", "");
		String status = MyApplication.getInstance().sp.getValue("status", "");
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("user", user);
			jo.put("pwd", pwd);
			jo.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo.toString();
		
	}

}
