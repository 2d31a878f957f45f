package com.belnevo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in once, as the JVM's HTTP proxy, and drives the main looper while
 * the app's worker threads run.
 */
public class ShopTestSupport {
	private static int port;

	/** @return the server's port; the app's fixed hosts reach it through the proxy setting */
	public static synchronized int startServer() throws Exception {
		if (port == 0) {
			port = ShopServer.start(new File("stubs/shopserver"), 0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		ShopServer.requests.clear();
		return port;
	}

	/** Runs what the app posts to the main thread until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Scrolls the list to its end, where a pull up starts. */
	public static void scrollToEnd(final ListView list) throws InterruptedException {
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
	}

	/** A finger's drag on the view from one height to another. */
	public static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0));
		}
	}
}
