/*
 * Exercises the application object and the main screens without the network: the guide's version
 * check and hand-off, the main web view's broadcast-driven navigation and bottom panel, a QR scan
 * fed in as a built camera frame, the location fix the application keeps, and crash logging with
 * chaining. Several checks read static fields that screens share, such as MainActivity.wv,
 * MainActivity.address and MediaFileUtil.scanResult, so each test first builds the activity that
 * fills them.
 */
package com.belnevo.shopmaoBussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.belnevo.app.MyApplication;
import com.belnevo.model.Constant;
import com.belnevo.util.CrashHandler;
import com.belnevo.util.media.MediaFileUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The host creates the application before each test; it is cast so currentLocation and tryTime
	 * can be read directly.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void guideStoresTheCrmVersionAndOpensTheMainScreen() {
		PackageInfo crm = new PackageInfo();
		crm.packageName = "com.belnevo.crm";
		crm.versionName = "3.2";
		// Installing a package under that name gives the guide a version to find, which it stores
		// as verName in the first_pref preferences.
		shadowOf(app.getPackageManager()).installPackage(crm);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals("3.2", app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString("verName", null));
		assertEquals("file:///android_asset/guide.html", shadowOf((android.webkit.WebView) guide.findViewById(R.id.guide)).getLastLoadedUrl());

		guide.toMainActivity();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void mainScreenOpensPagesAndHidesAndShowsTheBottomPanel() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Constant.JS_LOGIN_INDEX, shadowOf(MainActivity.wv).getLastLoadedUrl());
		View panel = main.findViewById(android.R.id.tabhost);

		// The broadcast carries no URL; the page loaded afterwards is the one held in this static
		// field.
		MainActivity.address = "file:///android_asset/jianhurenwu.html?id=7";
		app.sendBroadcast(new Intent(Constant.ACTION_OPEN_ZMSB));
		app.sendBroadcast(new Intent(Constant.NOTICE_CLOSE_BOTTOM));
		// Broadcasts are delivered on the main looper, so it is idled before the web view and
		// panel are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.address, shadowOf(MainActivity.wv).getLastLoadedUrl());
		assertEquals(View.GONE, panel.getVisibility());

		// With the panel hidden, back restores it instead of closing the activity.
		main.onBackPressed();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void scanReadsAQrCodeAndOpensTheScanPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The page's media interface is the bridge object the web page calls; toSaoyiSao starts
		// the scan screen through the main looper.
		MediaFileUtil bridge = (MediaFileUtil) shadowOf(MainActivity.wv).getJavascriptInterface("media");
		bridge.toSaoyiSao();
		shadowOf(Looper.getMainLooper()).idle();
		Intent scan = shadowOf(main).getNextStartedActivity();
		ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup().get();

		// The code is encoded at the preview size so the frame has the dimensions the preview
		// callback decodes.
		Camera.Size size = activity.camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("SHOP-105", BarcodeFormat.QR_CODE, size.width, size.height);
		// The preview frame holds width*height luminance bytes followed by half as many chroma
		// bytes, for example 640x480 gives 307200 plus 153600 = 460800; only the luminance plane
		// is filled, dark modules 0 and light ones 255.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// A decoded code is stored in MediaFileUtil.scanResult, opens the result page with the
		// code as a query parameter, and finishes the scan screen.
		shadowOf(activity.camera).invokePreviewCallback(frame);
		assertEquals("SHOP-105", MediaFileUtil.scanResult);
		assertEquals(Constant.JS_ZXING_RESULT + "?code=SHOP-105", shadowOf(MainActivity.wv).getLastLoadedUrl());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keepsTheFirstValidLocation() {
		// Idling runs the application's first location request; one try is counted while no fix
		// exists and the location is still empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", app.currentLocation);
		assertEquals(1, app.tryTime);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4);
		fix.setLatitude(39.9);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Three seconds of looper time let the app take the fix; it stores longitude then latitude
		// joined by a comma and counts a second try.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("116.4,39.9", app.currentLocation);
		assertEquals(2, app.tryTime);

		// Thirty more seconds add no try, so requests stop once a valid location is held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, app.tryTime);
	}

	@Test
	public void crashIsLoggedThenHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// A default handler is set before init so the crash handler can keep it; the crash must
		// reach it unchanged after being logged.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		CrashHandler.getInstance().init(app);
		RuntimeException crash = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
		// The handler writes its log to crash/crash.log under the app's files directory.
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash/crash.log").toPath()), "UTF-8");
		assertTrue(log.contains("RuntimeException: boom"));
	}
}
