/*
 * Resolves the launch intent the package manager builds from the manifest, builds that activity
 * through its whole lifecycle, and reports its first screen in text and as a picture. The local
 * shop server is started first through ShopTestSupport, so any requests the screen makes on
 * creation reach it. After the main looper has run once, print walks the decor view tree depth
 * first, and the same tree is then drawn into a bitmap the size of the decor view and written as a
 * PNG.
 */
package com.belnevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the shop server stand-in behind the JVM's proxy setting, then
 * the manifest's MAIN/LAUNCHER activity, after the host has created the application. Prints what
 * the screen shows and saves it as target/screen.png. Not a test; the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("Shop server stand-in on 127.0.0.1:" + ShopTestSupport.startServer());
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent names the activity only by class name, so the class is loaded
		// reflectively; that cast is what the unchecked warning covers.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
				launch.getComponent().getClassName()), launch).setup().get();
		// The condition is already true, so this idles the main looper once for 20 ms and returns,
		// letting posted work run before the screen is read.
		ShopTestSupport.waitFor(() -> true);
		System.out.println(app.getClass().getName() + " started " + activity.getClass().getName()
				+ ", titled \"" + activity.getTitle() + "\". The screen shows:");
		View root = activity.getWindow().getDecorView();
		print(root);
		// Native graphics mode makes draw produce real pixels, so the bitmap takes the decor
		// view's laid-out width and height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/screen.png");
	}

	private static void print(View view) throws Exception {
		// A WebView is also a ViewGroup, so it is tested first; its page is read from the assets
		// rather than by walking its children.
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			System.out.println("  web page " + url);
			// Only asset URLs map to a file here: the asset prefix is stripped to get the path
			// inside the assets.
			InputStream page = view.getContext().getAssets().open(url.replace("file:///android_asset/", ""));
			// The \A delimiter matches only at the start of input, so the Scanner returns the
			// whole page as one token.
			String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
			// Script and title elements are dropped with their contents, other tags alone, and
			// whitespace runs then collapse to single spaces.
			System.out.println("  page text: " + html.replaceAll("(?s)<script.*?</script>|<title.*?</title>|<[^>]*>", " ")
					.replaceAll("\\s+", " ").trim());
		} else if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
