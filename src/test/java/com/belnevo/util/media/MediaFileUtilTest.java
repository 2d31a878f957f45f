/*
 * Exercises the JavaScript bridge the main web view exposes as media, against the local shop
 * server: picking, shooting or recording a file and uploading it, downloading and opening files,
 * playing sound, saving a login and a payment call. setUp keeps the bridge, then swaps
 * MainActivity.wv for a web view that records only main-thread loads. Upload methods return a time
 * key; the page is told through a setTouxiangByUpload call and reads the answer from the bridge
 * with that key, which answer() repeats. stored() fetches the uploaded bytes back from the URL in
 * that answer.
 */
package com.belnevo.util.media;

import static com.belnevo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belnevo.ShopTestSupport;
import com.belnevo.model.Constant;
import com.belnevo.shopmaoBussiness.MainActivity;
import com.belnevo.task.Http;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilTest {
	private MainActivity main;
	private MediaFileUtil bridge;
	private String server;

	@Before
	public void setUp() throws Exception {
		// Upload and download URLs are built on this base, so requests go straight to the server's
		// port.
		server = "http://127.0.0.1:" + ShopTestSupport.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The bridge is read before wv is replaced; it is the object the original web view
		// registered.
		bridge = (MediaFileUtil) shadowOf(MainActivity.wv).getJavascriptInterface("media");
		MainActivity.wv = new WebView(main) {
			@Override
			public void loadUrl(String url) {
				// The platform refuses a web view's calls from other threads.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					super.loadUrl(url);
				}
			}
		};
		// The session cookie is set for BASE_URL; the direct upload test below passes the same
		// value by hand.
		CookieManager.getInstance().setCookie(Constant.BASE_URL, "JSESSIONID=abc");
	}

	/** Waits for the upload's answer to reach the page, and returns it as the page reads it. */
	private JSONObject answer(long time) throws Exception {
		waitFor(() -> String.valueOf(shadowOf(MainActivity.wv).getLastLoadedUrl()).startsWith("javascript:setTouxiangByUpload("));
		// The page gets RESULT as a quoted string argument; the answer itself is then read from
		// the bridge under the time key.
		assertTrue(shadowOf(MainActivity.wv).getLastLoadedUrl().contains(JSONObject.quote(MediaFileUtil.RESULT)));
		return new JSONObject(bridge.returnResultURL(time));
	}

	/** The players the app creates from now on; every source lasts 3 s. */
	private static List<ShadowMediaPlayer> players() {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		// Every player created reports a 3000 ms duration, so prepare and start succeed for any
		// source.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A copy-on-write list is used because the create listener can run on a worker thread
		// while the test reads it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	private static byte[] stored(JSONObject answer) throws Exception {
		// ISO-8859-1 turns each char 0 to 255 into the one byte of that value, so a single-byte
		// body compares byte for byte.
		return Http.getString(answer.getString("url")).getBytes("ISO-8859-1");
	}

	@Test
	public void pickedImageIsUploadedAndTheAnswerReachesThePage() throws Exception {
		// Starts a pick for result; the returned time keys the later answer.
		long time = bridge.selectImgFromLocal(server + "/upload");
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = new File(main.getCacheDir(), "photo.jpg");
		Files.write(image.toPath(), "jpeg-bytes".getBytes());
		// Returning the image's file Uri as the pick result runs the app's result handling, which
		// uploads the file.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertArrayEquals("jpeg-bytes".getBytes(), stored(answer(time)));
	}

	/** The device's media store, which the framework asks for a content: Uri of the camera's file: output. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Answers every method with the same content Uri under EXTRA_STREAM; the other operations
		 * do nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoTakenIsUploaded() throws Exception {
		// External storage is reported mounted so the camera output path can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		long time = bridge.selectImgFromCamera(server + "/upload");
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera's output is written by hand to the path the app chose, and the result then
		// arrives with no data.
		Files.write(new File(ImgAudioConstant.capturePath).toPath(), "photo".getBytes());
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		assertArrayEquals("photo".getBytes(), stored(answer(time)));
	}

	@Test
	public void fileStreamUploadIsStoredUnderItsName() throws Exception {
		// A non-ASCII name checks that the name survives the multipart upload; the server keeps it
		// after a dash.
		File file = new File(main.getCacheDir(), "照片.jpg");
		Files.write(file.toPath(), "jpeg".getBytes());
		String answer = UploadUtil.uploadFileStream("JSESSIONID=abc",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("uid", "7")), file, server + "/upload");
		assertTrue(new JSONObject(answer).getString("url").endsWith("-照片.jpg"));
	}

	@Test
	public void filePickedFromAProviderIsUploaded() throws Exception {
		final File doc = new File(main.getCacheDir(), "list.txt");
		Files.write(doc.toPath(), "doc".getBytes());
		Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Alist.txt");
		// Any column the app reads for this Uri gives the local file's path.
		shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return doc.getPath();
			}

			@Override
			public void close() {
			}
		});
		long time = bridge.selectLocalFile(server + "/upload");
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertArrayEquals("doc".getBytes(), stored(answer(time)));
	}

	@Test
	public void recordingIsUploadedWithItsLength() throws Exception {
		// The 3000 ms duration set here is what the app reports as audio_time 3.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		bridge.startRecord();
		// The test writes an AMR header at the file the bridge's recorder points to, which the
		// upload then sends.
		Files.write(new File(bridge.media.sendpath, bridge.media.name).toPath(), "#!AMR\n".getBytes());
		long time = bridge.stopAndSendRecord(server + "/upload");
		JSONObject answer = answer(time);
		assertArrayEquals("#!AMR\n".getBytes(), stored(answer));
		assertEquals(3, answer.getInt("audio_time"));
	}

	@Test
	public void downloadedFileIsOpenedByItsTypeOrToldUnknown() throws Exception {
		// A name with no extension has no known type, so the app shows a toast instead of opening
		// it.
		bridge.downloadFile(server + "/2/notes", "127.0.0.1");
		waitFor(() -> "未安装打开该类型文件相关的App.".equals(ShadowToast.getTextOfLatestToast()));

		bridge.downloadFile(server + "/2/pdf_demo.pdf", "127.0.0.1");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		// The opened file has the demo PDF's full length, so the download completed before
		// opening.
		assertEquals(582, new File(open.getData().getPath()).length());
	}

	@Test
	public void recordingIsDownloadedAndPlayed() throws Exception {
		List<ShadowMediaPlayer> players = players();
		File dir = new File(ImgAudioConstant.SAVED_AUDIO_DIR_PATH);
		// A file missing on the server makes the download return null.
		assertNull(MediaFileUtil.downloadRecord("JSESSIONID=abc", server + "/2/none.amr", dir, "127.0.0.1"));
		String url = server + "/2/voice.amr";
		bridge.startDownloadPlayRecord(url, "127.0.0.1");
		waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The download is saved under the MD5 of its URL plus .amr, and the first player plays
		// that file.
		File saved = new File(dir, MD5.getMD5(url) + ".amr");
		assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), players.get(0).getDataSource());
		assertArrayEquals(Files.readAllBytes(new File("stubs/shopserver/files/2/voice.amr").toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void beepPlays() throws Exception {
		List<ShadowMediaPlayer> players = players();
		// The player is started through the main looper, so it is idled before the state is
		// checked.
		bridge.playMedia();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void loginIsSavedAndReadBack() throws Exception {
		bridge.saveUserPwd("lisi", "secret", true);
		JSONObject login = new JSONObject(bridge.getUserPwd());
		assertEquals("lisi", login.getString("user"));
		assertEquals("secret", login.getString("pwd"));
		// The saved flag comes back as the string "true" in the status field.
		assertEquals("true", login.getString("status"));
	}

	@Test
	public void paymentIsToldAsNotPaid() throws Exception {
		// The payment call ends in a toast saying the order was not paid; waitFor keeps the looper
		// turning until it shows.
		bridge.doAlipay("NO1", "商品", "说明", "0.01", "http://www.shop-host.example/notify");
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("支付失败，订单未支付", ShadowToast.getTextOfLatestToast());
	}
}
