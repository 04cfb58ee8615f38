/*
 * Drives the cargo screens against the test backend, starting with the list: paging, whole and
 * part tabs, pull to refresh, the route bar, and the address, sort and filter popups. It then
 * covers the detail with shipper, rating, fee, dial and comments, and ordering through the coin
 * dialog up to the bank page. Goods are published for a shipper held in a field that each test
 * sets first. Rows are read through the adapter wrapped in the list's header adapter, so rows off
 * screen count too. Session helpers put the stored token and user id in front of backend calls,
 * and orders, coins and the bank page are checked after the screens act.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melmenia.ycb.car.activity.CargoDetailActivity;
import com.melmenia.ycb.car.activity.CargoListActivity;
import com.melmenia.ycb.car.activity.CommentListActivity;
import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.PayWebView;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.view.zlistview.ZrcListView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cargo list (paging, filter, sort), the cargo detail with its fee, and ordering up to the bank page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CargoTest extends JobTestBase {
	private static final String GZ = "广东省广州市";
	/**
	 * Shipper id used by goods; each test sets it before publishing.
	 */
	private String shipper;

	@Test
	public void listLoadsInPagesRefreshesAndSplitsWholeAndPart() throws Exception {
		normalDriver("13800000001");
		shipper = server.addShipper("13900000001", "李四", 0);
		goods("零担货", 1, GZ, "北京市", 10, 0, 100);
		// Thirty-one whole loads priced 100 to 130 plus one part load. The first page shows 30
		// rows, newest first, so 煤30 at 130 yuan leads.
		for (int i = 0; i <= 30; i++) {
			goods("煤" + i, 0, GZ, "北京市", 10, 0, 100 + i);
		}
		CargoListActivity act = start(CargoListActivity.class, new Intent(app, CargoListActivity.class));
		ZrcListView list = (ZrcListView) act.findViewById(R.id.zListView);
		waitFor(() -> rows(list) == 30);
		// The loading dialog must carry the fetch message and be closed once rows have come.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在获取货源…", text(progress.findViewById(R.id.loading_msg)));
		assertFalse(progress.isShowing());
		assertTrue(rowText(list, 0, R.id.cargo_info).startsWith("煤30  10.0吨、运费130.0元/吨"));
		// part loads: none yet, the empty view shows
		act.findViewById(R.id.cargo_part).performClick();
		waitFor(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		act.findViewById(R.id.cargo_all).performClick();
		waitFor(() -> rows(list) == 30);
		// scrolling to the end loads the rest: one whole load and the part load
		layout(act);
		// After layout the list must hold more than three child rows; selecting the last row then
		// loads the next page, giving the 31st whole load.
		assertTrue(list.getChildCount() > 3);
		list.setSelection(list.getCount() - 1);
		layout(act);
		waitFor(() -> rows(list) == 31);
		act.findViewById(R.id.cargo_part).performClick();
		waitFor(() -> rows(list) == 1 && rowText(list, 0, R.id.cargo_info).startsWith("零担货"));
		// a newer load comes first on pull to refresh
		act.findViewById(R.id.cargo_all).performClick();
		goods("新货", 0, GZ, "北京市", 10, 0, 90);
		// Switching back keeps the 31 rows already loaded, without the load published meanwhile,
		// until the pull brings it to the top with 煤0 still last.
		waitFor(() -> rows(list) == 31);
		layout(act);
		pull(list);
		waitFor(() -> rows(list) == 32);
		assertTrue(rowText(list, 0, R.id.cargo_info).startsWith("新货"));
		assertTrue(rowText(list, 31, R.id.cargo_info).startsWith("煤0"));
	}

	@Test
	public void routeBarAddressFilterSortAndFilterDialog() throws Exception {
		normalDriver("13800000001");
		shipper = server.addShipper("13900000001", "李四", 0);
		goods("钢材", 0, GZ, "北京市", 10, 0, 300);
		goods("水泥", 0, GZ, "上海市", 30, 0, 100);
		goods("木材", 0, "广东省深圳市", "北京市", 15, 25, 200);
		Intent route = new Intent(app, CargoListActivity.class).putExtra("start_address", GZ)
				.putExtra("end_address", "北京市");
		CargoListActivity act = start(CargoListActivity.class, route);
		ZrcListView list = (ZrcListView) act.findViewById(R.id.zListView);
		// With a route given only 钢材 matches, and the bar's second child closes the route bar.
		waitFor(() -> rows(list) == 1);
		assertTrue(rowText(list, 0, R.id.cargo_info).startsWith("钢材"));
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.cargo_notify_layout);
		assertTrue(bar.isShown());
		bar.getChildAt(1).performClick();
		assertFalse(bar.isShown());
		// to 北京市 from anywhere: loaded again from the backend
		act.findViewById(R.id.sort1).performClick();
		// The end is picked at two levels, province then city, both 北京市.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.end_ads_change).performClick();
		pickAddress("北京市");
		pickAddress("北京市");
		popup.findViewById(R.id.address_finish).performClick();
		waitFor(() -> rows(list) == 2);
		// price high to low
		act.findViewById(R.id.sort2).performClick();
		ListView sorts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Popup positions include its header views, so the third sort entry sits at 2 plus the
		// header count.
		sorts.performItemClick(null, 2 + sorts.getHeaderViewsCount(), 0);
		// High to low puts 钢材 at 300 before 木材 at 200.
		waitFor(() -> rowText(list, 0, R.id.cargo_info).startsWith("钢材"));
		assertTrue(rowText(list, 1, R.id.cargo_info).startsWith("木材"));
		// 12 to 30 tons: the range 15~25 overlaps, the single 10 does not
		act.findViewById(R.id.sort4).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		((TextView) filter.findViewById(R.id.start_ton)).setText("12");
		((TextView) filter.findViewById(R.id.end_ton)).setText("30");
		// The left button applies the filter; a load with end tonnage 0 counts as its single start
		// value.
		filter.findViewById(R.id.common_text_left).performClick();
		waitFor(() -> rows(list) == 1 && rowText(list, 0, R.id.cargo_info).startsWith("木材"));
		// reset, then from 250 yuan
		act.findViewById(R.id.sort4).performClick();
		// The same filter dialog comes back on each open, and its right button clears the earlier
		// tonnage range.
		filter.findViewById(R.id.common_text_right).performClick();
		((TextView) filter.findViewById(R.id.start_price)).setText("250");
		filter.findViewById(R.id.common_text_left).performClick();
		waitFor(() -> rows(list) == 1 && rowText(list, 0, R.id.cargo_info).startsWith("钢材"));
		// a lone point is no price
		act.findViewById(R.id.sort4).performClick();
		((TextView) filter.findViewById(R.id.start_price)).setText(".");
		// A lone point as start price sets no bound, so both loads return.
		filter.findViewById(R.id.common_text_left).performClick();
		waitFor(() -> rows(list) == 2);
		// from 深圳市 while a refresh of the old route is unanswered: only the new route's goods
		goods("新钢材", 0, GZ, "北京市", 10, 0, 300);
		layout(act);
		// 新钢材 matches the old route, so an answer to the old refresh would bring it in. The
		// server's monitor is held while the pull and the route change are issued. The list must
		// end with 木材 alone and still show one row after settle.
		synchronized (server) {
			pull(list);
			act.findViewById(R.id.sort1).performClick();
			View shenzhen = shadowOf(app).getLatestPopupWindow().getContentView();
			shenzhen.findViewById(R.id.start_ads_change).performClick();
			pickAddress("广东省");
			pickAddress("深圳市");
			shenzhen.findViewById(R.id.address_finish).performClick();
		}
		waitFor(() -> rows(list) == 1 && rowText(list, 0, R.id.cargo_info).startsWith("木材"));
		settle();
		assertEquals(1, rows(list));
	}

	@Test
	public void detailShowsGoodsFeeFollowsTonnageCallAndComments() throws Exception {
		normalDriver("13800000001");
		shipper = server.addShipper("13900000001", "李四", 1);
		// an earlier order of this shipper's, commented "good"
		server.setRates(0, 0);
		String old = goods("旧货", 0, GZ, "北京市", 10, 0, 100);
		mine("toUnionpay", "goodsId", old, "carLoad", "10", "msgPrice", "0", "onlineRmb", "0");
		String orderId = orders("unLoadList").get(0).getAsJsonObject().get("orderId").getAsString();
		server.confirmLoading(orderId);
		mine("cargoAffirm", "orderId", orderId, "validCode", mine("getCode", "orderId", orderId));
		mine("orderComment", "orderId", orderId, "becomment", shipper, "type", "2", "content", "好");
		server.setRates(5, 2);
		// Extra fields go into the JSON as raw text: count 5, unit 1 and a note.
		goods("家电", 0, GZ, "北京市", 10, 20, 300, ",\"number\":5,\"unit\":1,\"note\":\"小心轻放\"");
		CargoListActivity listAct = start(CargoListActivity.class, new Intent(app, CargoListActivity.class));
		ZrcListView list = (ZrcListView) listAct.findViewById(R.id.zListView);
		waitFor(() -> rows(list) == 1);
		// A fresh row view from the wrapped adapter is clicked to open the detail.
		rowsAdapter(list).getView(0, null, list).performClick();
		CargoDetailActivity act = follow(CargoDetailActivity.class);
		waitFor(() -> act.findViewById(R.id.cargo_detail_layout) != null);
		assertEquals(5, ((RatingBar) act.findViewById(R.id.ratingBar)).getProgress());
		// Expected texts in the same order as the ids below; the volume is the fixed 30 from the
		// goods helper.
		String[] shown = { "李四", "家电", "10.0~20.0吨", "300.0元/吨", "30.0方", "5箱", "小心轻放", "1条评价" };
		int[] ids = { R.id.cargor_name, R.id.cargo_name, R.id.cargo_standard, R.id.expect_price, R.id.cargo_volume,
				R.id.cargo_count, R.id.cargo_notes, R.id.comment_count };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(act.findViewById(ids[i])));
		}
		// 15 of 20 tons: 5 yuan a ton beats the volume share 2 * 15 * 30 / 20
		TextView fee = (TextView) act.findViewById(R.id.count);
		((TextView) act.findViewById(R.id.tonnage_input)).setText("15");
		// At rates 5 and 2: 5 × 15 = 75 against 2 × 15 × 30 / 20 = 45, and 75 is shown.
		assertEquals("需付信息费：75.00元", text(fee));
		// outside the range the fee stays
		((TextView) act.findViewById(R.id.tonnage_input)).setText("25");
		assertEquals("需付信息费：75.00元", text(fee));
		// calling the owner: confirm, then the dialer
		act.findViewById(R.id.cargor_phone).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		// The confirmation shows the shipper's phone, and confirming starts ACTION_DIAL with the
		// tel URI.
		assertEquals("13900000001", text(ShadowDialog.getLatestDialog().findViewById(R.id.content)));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
		act.findViewById(R.id.comment_count).performClick();
		Intent comments = next();
		// The comment list opens for the shipper's id.
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(shipper, comments.getStringExtra("comment_userid"));
	}

	@Test
	public void orderWithCoinsOpensUnpaidBankPageUntilMarkedPaid() throws Exception {
		normalDriver("13800000001");
		shipper = server.addShipper("13900000001", "李四", 0);
		// Rate 1 with no volume share makes the fee for 15 tons 1 × 15 = 15 yuan.
		server.setRates(1, 0);
		String goodsId = goods("钢材", 0, GZ, "北京市", 10, 20, 300);
		CargoDetailActivity act = detail(goodsId);
		((TextView) act.findViewById(R.id.tonnage_input)).setText("15");
		act.findViewById(R.id.pay_for).performClick();
		View pay = payDialog();
		assertEquals("您共有15.0个云车币，本次最多可用15.0个，抵扣15.0元", text(pay.findViewById(R.id.coin_useful)));
		// 20 coins: down to the 15 usable, then to half the fee of 15
		pay.findViewById(R.id.coin_toggle).performClick();
		((TextView) pay.findViewById(R.id.coin_use)).setText("20");
		// 20 is cut to the 15 usable, then to 7.5, half the fee of 15, with a toast, which leaves
		// 7.5 to pay.
		waitFor(() -> "云车币抵扣额不能超过单笔总金额的50%".equals(toast()));
		assertEquals("7.5", text(pay.findViewById(R.id.coin_use)));
		assertEquals("还需支付：7.5元", text(pay.findViewById(R.id.need_payfor)));
		// off and on again: the full fee, then coins again
		pay.findViewById(R.id.coin_toggle).performClick();
		assertEquals("还需支付：15.0元", text(pay.findViewById(R.id.need_payfor)));
		pay.findViewById(R.id.coin_toggle).performClick();
		((TextView) pay.findViewById(R.id.coin_use)).setText(".");
		// A lone point counts as no coins, so the full 15 remains; then 5 coins leave 15 − 5 = 10.
		assertEquals("还需支付：15.0元", text(pay.findViewById(R.id.need_payfor)));
		((TextView) pay.findViewById(R.id.coin_use)).setText("5");
		assertEquals("还需支付：10.0元", text(pay.findViewById(R.id.need_payfor)));
		// Paying stays disabled until a channel is chosen.
		assertFalse(pay.findViewById(R.id.pay_for).isEnabled());
		pay.findViewById(R.id.to_unionpay).performClick();
		pay.findViewById(R.id.pay_for).performClick();
		PayWebView web = follow(PayWebView.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The bank page URL from the intent is fetched, and it must show the channel, the 10.00
		// left to pay and the unpaid state.
		String page = fetch(web.getIntent().getStringExtra("data"));
		assertTrue(page.contains("银联支付") && page.contains("应付金额：10.00元") && page.contains("未支付"));
		JsonObject order = orders("unPayList").get(0).getAsJsonObject();
		assertEquals(goodsId, order.get("id").getAsString());
		// The unpaid order holds the goods id and the chosen 15 tons, and the coin info's usable
		// count reads 1000.
		assertEquals(15f, order.get("carLoad").getAsFloat(), 0);
		assertEquals(1000, coins("usefulCount"));
		// back goes to the orders tab
		web.onBackPressed();
		Intent home = next();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The home screen opens with position 1.
		assertEquals(1, home.getIntExtra("position", 0));
		// only the bank's word makes it paid
		assertTrue(server.markPaid(order.get("payId").getAsInt()));
		assertEquals(1, orders("unLoadList").size());
		assertEquals(1000, coins("count"));
	}

	@Test
	public void payRefusesUnauthenticatedBadTonnageAndTakenGoods() throws Exception {
		shipper = server.addShipper("13900000001", "李四", 0);
		String goodsId = goods("钢材", 0, GZ, "北京市", 10, 20, 300);
		// This session is refused as not yet authenticated, before any tonnage check.
		loginDriver("13800000003");
		CargoDetailActivity act = detail(goodsId);
		act.findViewById(R.id.pay_for).performClick();
		waitFor(() -> "您还未认证，请先提交认证资料".equals(toast()));
		// another driver takes the goods while this one is paying
		String other = normalDriver("13800000002");
		String otherToken = BaseSharedUtil.getToken(app);
		normalDriver("13800000001");
		act = detail(goodsId);
		act.findViewById(R.id.pay_for).performClick();
		// Empty tonnage is refused first, then 25 outside 10~20, then a lone point, the last two
		// with the range message.
		waitFor(() -> "请输入确认载货吨位".equals(toast()));
		((TextView) act.findViewById(R.id.tonnage_input)).setText("25");
		act.findViewById(R.id.pay_for).performClick();
		waitFor(() -> "请根据货物吨位(10.0~20.0)输入确认载货吨位".equals(toast()));
		// a lone point is no tonnage yet: refused the same way
		((TextView) act.findViewById(R.id.tonnage_input)).setText(".");
		// Reset so the identical earlier toast cannot end the wait.
		ShadowToast.reset();
		act.findViewById(R.id.pay_for).performClick();
		waitFor(() -> "请根据货物吨位(10.0~20.0)输入确认载货吨位".equals(toast()));
		((TextView) act.findViewById(R.id.tonnage_input)).setText("10");
		act.findViewById(R.id.pay_for).performClick();
		View pay = payDialog();
		// The other driver orders the same goods on the backend; its payment id is cut from the
		// returned URL and marked paid, which takes the goods.
		String url = call("toUnionpay", "token", otherToken, "userId", other, "goodsId", goodsId, "carLoad", "10",
				"msgPrice", "50", "onlineRmb", "50");
		assertTrue(server.markPaid(Integer.parseInt(url.replaceAll(".*payId=(\\d+).*", "$1"))));
		pay.findViewById(R.id.to_abc).performClick();
		pay.findViewById(R.id.pay_for).performClick();
		// Paying after that is refused, the dialog closes and home opens.
		waitFor(() -> "该货源已不能下单".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
	}

	private String goods(String name, int type, String from, String to, float startTon, float endTon, int price, String... more) {
		// Builds the goods JSON by joining strings, with the volume fixed at 30; each extra string
		// goes in before the closing brace, so it must start with a comma.
		return server.publishGoods(shipper, "{\"goodsName\":\"" + name + "\",\"type\":" + type + ",\"startAddress\":\"" + from
				+ "\",\"endAddress\":\"" + to + "\",\"startTon\":" + startTon + ",\"endTon\":" + endTon + ",\"volume\":30,\"price\":"
				+ price + String.join("", more) + "}", 24);
	}

	private CargoDetailActivity detail(String goodsId) throws Exception {
		// Opens the detail for one goods id and waits until the loaded layout exists.
		CargoDetailActivity act = start(CargoDetailActivity.class, new Intent(app, CargoDetailActivity.class).putExtra("goodsId", goodsId));
		waitFor(() -> act.findViewById(R.id.cargo_detail_layout) != null);
		return act;
	}

	/** The coin payment dialog once its balance has come. */
	private View payDialog() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Advances the main looper by 300 ms so the dialog's posted work runs, then waits for the
		// balance line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		View pay = dialog.findViewById(R.id.coin_useful);
		waitFor(() -> pay.isShown());
		// The decor view lets callers find any view inside the dialog.
		return dialog.getWindow().getDecorView();
	}

	private Intent next() throws Exception {
		Intent[] next = new Intent[1];
		// A one-slot array carries the intent out of the lambda, which cannot assign a local.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A backend call with the session of the driver logged in. */
	private String mine(String name, String... pairs) throws Exception {
		// Token and user id are read at call time, so the call acts for whoever is logged in now;
		// pairs must stay key then value.
		String[] all = new String[pairs.length + 4];
		System.arraycopy(new String[] { "token", BaseSharedUtil.getToken(app), "userId", BaseSharedUtil.getUserId(app) }, 0, all, 0, 4);
		System.arraycopy(pairs, 0, all, 4, pairs.length);
		return call(name, all);
	}

	private JsonArray orders(String list) throws Exception {
		return gson.fromJson(mine(list), JsonArray.class);
	}

	private int coins(String key) throws Exception {
		// Reads one field of the coin info as an int.
		return gson.fromJson(mine("coinInfo"), JsonObject.class).get(key).getAsInt();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole page as UTF-8 text.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static ListAdapter rowsAdapter(ListView list) {
		// The list wraps its rows in a header adapter; the wrapped one holds only the data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int rows(ListView list) {
		// Gives -1 before any adapter is set, so a wait for zero rows cannot pass before the first
		// load.
		return list.getAdapter() == null ? -1 : rowsAdapter(list).getCount();
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a fresh view for the row, so rows off screen can be read too.
		return text(rowsAdapter(list).getView(row, null, list).findViewById(id));
	}
}
