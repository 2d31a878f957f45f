package com.belnevo.util.media;

import static com.belnevo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;

import com.belnevo.ShopTestSupport;
import com.belnevo.model.Constant;
import com.belnevo.shopmaoBussiness.MainActivity;
import com.belnevo.task.Http;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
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
		server = "http://127.0.0.1:" + ShopTestSupport.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		bridge = (MediaFileUtil) shadowOf(MainActivity.wv).getJavascriptInterface("media");
		CookieManager.getInstance().setCookie(Constant.BASE_URL, "JSESSIONID=abc");
	}

	/** Waits for the upload's answer to reach the page, and returns it as the page reads it. */
	private JSONObject answer(long time) throws Exception {
		waitFor(() -> String.valueOf(shadowOf(MainActivity.wv).getLastLoadedUrl()).startsWith("javascript:setTouxiangByUpload("));
		assertTrue(shadowOf(MainActivity.wv).getLastLoadedUrl().contains(JSONObject.quote(MediaFileUtil.RESULT)));
		return new JSONObject(bridge.returnResultURL(time));
	}

	private static byte[] stored(JSONObject answer) throws Exception {
		return Http.getString(answer.getString("url")).getBytes("ISO-8859-1");
	}

	@Test
	public void pickedImageIsUploadedAndTheAnswerReachesThePage() throws Exception {
		long time = bridge.selectImgFromLocal(server + "/upload");
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = new File(main.getCacheDir(), "photo.jpg");
		Files.write(image.toPath(), "jpeg-bytes".getBytes());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertArrayEquals("jpeg-bytes".getBytes(), stored(answer(time)));
	}

	@Test
	public void filePickedFromAProviderIsUploaded() throws Exception {
		final File doc = new File(main.getCacheDir(), "list.txt");
		Files.write(doc.toPath(), "doc".getBytes());
		Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Alist.txt");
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
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		bridge.startRecord();
		Files.write(new File(bridge.media.sendpath, bridge.media.name).toPath(), "#!AMR\n".getBytes());
		long time = bridge.stopAndSendRecord(server + "/upload");
		JSONObject answer = answer(time);
		assertArrayEquals("#!AMR\n".getBytes(), stored(answer));
		assertEquals(3, answer.getInt("audio_time"));
	}

	@Test
	public void downloadedFileIsOpenedByItsTypeOrToldUnknown() throws Exception {
		bridge.downloadFile(server + "/2/pdf_demo.pdf?as=.qqq", "127.0.0.1");
		waitFor(() -> "未安装打开该类型文件相关的App.".equals(ShadowToast.getTextOfLatestToast()));

		bridge.downloadFile(server + "/2/pdf_demo.pdf", "127.0.0.1");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals(582, new File(open.getData().getPath()).length());
	}

	@Test
	public void loginIsSavedAndReadBack() throws Exception {
		bridge.saveUserPwd("lisi", "secret", true);
		JSONObject login = new JSONObject(bridge.getUserPwd());
		assertEquals("lisi", login.getString("user"));
		assertEquals("secret", login.getString("pwd"));
		assertEquals("true", login.getString("status"));
	}

	@Test
	public void paymentIsToldAsNotPaid() throws Exception {
		bridge.doAlipay("NO1", "商品", "说明", "0.01", "http://www.shop-host.example/notify");
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("支付失败，订单未支付", ShadowToast.getTextOfLatestToast());
	}
}
