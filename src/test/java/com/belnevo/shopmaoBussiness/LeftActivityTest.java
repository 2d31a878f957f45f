/*
 * Drives the task list screen against the local shop server: the first page of five tasks, paging
 * by pull up, refresh by pull down, the offline tip, tap navigation and the update offer. Real
 * touch drags from ShopTestSupport make the pull-to-refresh view fetch, and waitFor pumps the main
 * looper while the app's worker threads answer. Assertions read the activity's list and currIndex
 * fields and the server's request log.
 */
package com.belnevo.shopmaoBussiness;

import static com.belnevo.ShopTestSupport.drag;
import static com.belnevo.ShopTestSupport.scrollToEnd;
import static com.belnevo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.ShopTestSupport;
import com.belnevo.model.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LeftActivityTest {

	@Before
	public void setUp() throws Exception {
		// Also clears the server's request log, so each test sees only its own requests.
		ShopTestSupport.startServer();
	}

	private LeftActivity start() throws Exception {
		final LeftActivity activity = Robolectric.buildActivity(LeftActivity.class).setup().get();
		// The first page holds five tasks; waiting on the list size lets the background fetch and
		// its posted result finish.
		waitFor(() -> activity.list.size() == 5);
		return activity;
	}

	/**
	 * Concatenates task ids in list order, for example ids 7, 6, 5, 4, 3 give "76543".
	 */
	private String ids(LeftActivity activity) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < activity.list.size(); i++) {
			ids.append(activity.list.get(i).getId());
		}
		return ids.toString();
	}

	@Test
	public void pagesThroughTheTaskListWithPulls() throws Exception {
		final LeftActivity activity = start();
		final ListView listView = (ListView) activity.findViewById(R.id.list_left);
		View pull = activity.findViewById(R.id.pullToRefreshList);
		assertEquals(5, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("周末亲子活动", ((TextView) row.findViewById(R.id.item_left_jianjie)).getText());

		scrollToEnd(listView);
		// Dragging up from 400 to 100 at the list's end is a pull up, which asks for the next
		// page.
		drag(pull, 400, 100);
		waitFor(() -> activity.list.size() == 7);
		// Page two adds two tasks, giving ids 7 down to 1; the request carries page 2 and id 3,
		// the last task already loaded.
		assertEquals("7654321", ids(activity));
		assertTrue(ShopServer.requests.toString().contains("activity/list?page=2&id=3"));

		scrollToEnd(listView);
		drag(pull, 400, 100);
		// The third pull asks for page 3 after id 1; the row count stays at seven and currIndex
		// settles at 2.
		waitFor(() -> ShopServer.requests.toString().contains("page=3&id=1"));
		waitFor(() -> activity.currIndex == 2);
		assertEquals(7, listView.getAdapter().getCount());

		listView.setSelection(0);
		waitFor(() -> listView.getFirstVisiblePosition() == 0);
		// Dragging down from 100 to 400 at the top refreshes: the list is replaced by the first
		// page and currIndex returns to 1.
		drag(pull, 100, 400);
		waitFor(() -> activity.list.size() == 5);
		assertEquals("76543", ids(activity));
		assertEquals(1, activity.currIndex);
	}

	@Test
	public void showsTheNoNetworkTip() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity shows the tip and hides the pull-to-refresh list.
		shadowOf(cm).setActiveNetworkInfo(null);
		LeftActivity activity = Robolectric.buildActivity(LeftActivity.class).setup().get();
		assertEquals("亲，网络出问题了 ~", ((TextView) activity.findViewById(R.id.text_left)).getText());
		assertEquals(View.GONE, activity.findViewById(R.id.pullToRefreshList).getVisibility());
	}

	@Test
	public void tapOpensTheTaskInTheMainScreen() throws Exception {
		LeftActivity activity = start();
		// Row 1 is task 6, so its page URL carries id=6; the activity then sends the open and
		// close-bottom broadcasts in that order.
		shadowOf((ListView) activity.findViewById(R.id.list_left)).performItemClick(1);
		assertEquals("file:///android_asset/jianhurenwu.html?id=6", MainActivity.address);
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Constant.ACTION_OPEN_ZMSB, sent.get(0).getAction());
		assertEquals(Constant.NOTICE_CLOSE_BOTTOM, sent.get(1).getAction());
	}

	@Test
	public void offersANewerVersion() throws Exception {
		final LeftActivity activity = start();
		// The update dialog appears after the list has loaded, so the test waits for it by title.
		waitFor(() -> updateDialog() != null);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// Confirming the dialog starts a view intent for the newer package's download address.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.shop-host.example/shopmao/download/shopmao-1.1.apk", view.getDataString());
	}

	/**
	 * Returns the first shown AlertDialog whose title contains the new-version text, or null while
	 * none is up.
	 */
	private static AlertDialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).contains("新版本")) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
