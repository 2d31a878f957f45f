/*
 * Drives the shop list screen against the local shop server: type tiles in a header, shop rows,
 * paging by pulls, search, a sort order saved in preferences, a failed page load, and row
 * recycling with the image loader. setUp builds the activity and waits for the first shop's name,
 * so every test starts with the first page shown. names() reads rows through the adapter, skipping
 * the header row and the footer views, and joins the shop names with spaces for comparison.
 */
package com.belnevo.shopmaoBussiness;

import static com.belnevo.ShopTestSupport.drag;
import static com.belnevo.ShopTestSupport.scrollToEnd;
import static com.belnevo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.ShopTestSupport;
import com.belnevo.app.MyApplication;
import com.belnevo.model.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MiddleActivityTest {
	private MiddleActivity activity;
	private ListView listView;

	@Before
	public void setUp() throws Exception {
		ShopTestSupport.startServer();
		activity = Robolectric.buildActivity(MiddleActivity.class).setup().get();
		listView = (ListView) activity.findViewById(R.id.list_middle);
		waitFor(() -> names().startsWith("甜品工坊"));
	}

	/** The listed shops' names, in order; the list's first row is the header. */
	private String names() {
		StringBuilder names = new StringBuilder();
		// Stops before the footer rows at the end; while the adapter is still null the loop does
		// not run and the result is an empty string.
		for (int i = 1; listView.getAdapter() != null && i < listView.getAdapter().getCount() - listView.getFooterViewsCount(); i++) {
			names.append(((TextView) listView.getAdapter().getView(i, null, listView)
					.findViewById(R.id.item_textname)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void listsTypesAndShopsAndNarrowsByType() throws Exception {
		LinearLayout tiles = (LinearLayout) activity.headerView.findViewById(R.id.linearlayout);
		// Four tiles are built from the server's types; tile 1 is the food type.
		assertEquals(4, tiles.getChildCount());
		assertEquals("美食", ((TextView) tiles.getChildAt(1).findViewById(R.id.info)).getText());
		assertEquals("甜品工坊 社区菜场 时尚衣橱 老北京面馆 川味小馆", names());

		// Tapping a tile reloads the list with that type's shops only.
		tiles.getChildAt(1).performClick();
		waitFor(() -> names().equals("甜品工坊 老北京面馆 川味小馆 烤鸭店"));
	}

	@Test
	public void pagesWithPulls() throws Exception {
		scrollToEnd(listView);
		drag(activity.findViewById(R.id.pull_refresh_middle_list), 400, 100);
		waitFor(() -> names().endsWith("川味小馆 便民超市 运动专卖 烤鸭店"));
		// The next-page request carries page 2, empty order and keyword, and id 101 of the last
		// shop shown.
		assertTrue(ShopServer.requests.toString().contains("page=2&order=&keyword=&id=101"));

		listView.setSelection(0);
		waitFor(() -> listView.getFirstVisiblePosition() == 0);
		drag(activity.findViewById(R.id.pull_refresh_middle_list), 100, 400);
		// Pulling down at the top replaces the appended rows with the first page.
		waitFor(() -> names().equals("甜品工坊 社区菜场 时尚衣橱 老北京面馆 川味小馆"));

		scrollToEnd(listView);
		drag(activity.findViewById(R.id.pull_refresh_middle_list), 400, 100);
		waitFor(() -> names().endsWith("烤鸭店"));
		((EditText) activity.headerView.findViewById(R.id.etName)).setText("");
		waitFor(() -> names().equals("甜品工坊 社区菜场 时尚衣橱 老北京面馆 川味小馆"));
	}

	@Test
	public void failedNextPageKeepsTheList() throws Exception {
		// Pointing the proxy at port 1 makes the next-page request fail; the finally restores the
		// server's port for later tests.
		System.setProperty("http.proxyPort", "1");
		try {
			scrollToEnd(listView);
			drag(activity.findViewById(R.id.pull_refresh_middle_list), 400, 100);
			// After the failure currIndex stays at 1 and the five shops already shown remain.
			waitFor(() -> activity.currIndex == 1);
			assertEquals("甜品工坊 社区菜场 时尚衣橱 老北京面馆 川味小馆", names());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(ShopTestSupport.startServer()));
		}
	}

	@Test
	public void recycledRowShowsItsOwnLogo() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		Bitmap late = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		Bitmap own = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
		// Pausing the loader holds display tasks back, so the row can be bound to shop 105 and
		// then recycled for shop 107 before either image lands.
		loader.pause();
		View row = listView.getAdapter().getView(1, null, listView);
		// Both bitmaps are cached under the loader's key of image URL plus target size, so each
		// display is served from memory.
		loader.getMemoryCache().put(Constant.BASE_URL + "/upload/shop105.png_147x122", late);
		loader.getMemoryCache().put(Constant.BASE_URL + "/upload/shop107.png_147x122", own);
		listView.getAdapter().getView(2, row, listView);
		loader.resume();
		// Display tasks run on the loader's threads; the sleep lets them post their results before
		// the main looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The recycled row must end with shop 107's bitmap, not the one requested first for shop
		// 105.
		assertSame(own, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imagelogo)).getDrawable()).getBitmap());
	}

	@Test
	public void searchWithoutMatchSaysNotFound() throws Exception {
		((EditText) activity.headerView.findViewById(R.id.etName)).setText("火锅");
		activity.headerView.findViewById(R.id.imageSearch).performClick();
		final TextView tips = (TextView) activity.footView.findViewById(R.id.item_middle_tips);
		// A search with no match puts the not-found text in the footer and leaves no shop rows.
		waitFor(() -> "无法查询到该店铺信息".equals(tips.getText().toString()));
		assertEquals("", names());
		// With no shops, position 1 is the footer; tapping it must not throw.
		shadowOf(listView).performItemClick(1);
	}

	@Test
	public void sortByHeatIsSavedAndReordersTheShops() throws Exception {
		activity.headerView.findViewById(R.id.textOrder).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// line2 picks sorting by heat, saved under ORDER_KEY as "redu" and used by the next load.
		dialog.findViewById(R.id.line2).performClick();
		assertEquals("redu", MyApplication.getInstance().sp.getValue(MiddleActivity.ORDER_KEY, ""));
		waitFor(() -> names().equals("甜品工坊 老北京面馆 烤鸭店 川味小馆 便民超市"));

		// A new activity reads the saved order and shows its label in the header.
		MiddleActivity next = Robolectric.buildActivity(MiddleActivity.class).setup().get();
		assertEquals("热度排序", ((TextView) next.headerView.findViewById(R.id.textOrder)).getText());
	}

	@Test
	public void tapOpensTheShopWithTheLoginState() throws Exception {
		// Positions count the header, so position 2 is the second shop, id 107.
		shadowOf(listView).performItemClick(2);
		assertEquals("file:///android_asset/zandedipanxq.html?id=107", MainActivity.address);

		// With status true in preferences the shop URL gains loginState=yes.
		MyApplication.getInstance().sp.setValue("status", true);
		shadowOf(listView).performItemClick(2);
		assertEquals("file:///android_asset/zandedipanxq.html?id=107&loginState=yes", MainActivity.address);
		// Position 0 is the header; tapping it leaves the address unchanged.
		shadowOf(listView).performItemClick(0);
		assertEquals("file:///android_asset/zandedipanxq.html?id=107&loginState=yes", MainActivity.address);
	}
}
