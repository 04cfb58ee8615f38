/*
 * Checks the driver's deal list and car-source screens under Robolectric, against the test backend
 * held in the shared `server` field. Each test seeds data through `server` helpers or backend
 * `call`s, starts an activity and drives its widgets with clicks. It then checks the real list
 * rows and the JSON that `myCarList` returns. `userId` and `shipper` must be set by `dealer`,
 * `normalDriver` or `openSource` before `deal`, `source` or `sources` read them. The row helpers
 * unwrap the list's `HeaderViewListAdapter`, so counts leave out header and footer views.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lib.address.AddressItem;
import com.lib.address.FullAddress;
import com.melmenia.ycb.car.activity.AuthenActivity;
import com.melmenia.ycb.car.activity.CargoListActivity;
import com.melmenia.ycb.car.activity.DealListActivity;
import com.melmenia.ycb.car.activity.MyCarListActivity;
import com.melmenia.ycb.car.activity.SubmitCarActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The deal list, and the driver's car sources: publish, list, cancel, edit, delete, refusals. */
public class DealsAndCarSourcesTest extends JobTestBase {
	/**
	 * Confirmation text expected whenever the driver publishes or edits while a source is still
	 * publishing; both the list test and the edit test compare the dialog against it.
	 */
	private static final String AGAIN = "您有车源正在发布中，确定重新发布吗？";
	/**
	 * Set per test before any helper that sends them; `source`, `sources` and `deal` read
	 * `userId`, and `deal` also needs `shipper` from `dealer`.
	 */
	private String userId, shipper;
	/**
	 * Kept by `openSource` so `deleteRemovesTheSource` can cycle the same list activity through
	 * pause, stop and restart.
	 */
	private ActivityController<MyCarListActivity> list;

	@Test
	public void dealsLoadInPagesRefreshAndLoadMore() throws Exception {
		dealer();
		// Deals 煤0 to 煤30 are created in order with prices 100 to 130, so 煤30 is the newest.
		for (int i = 0; i < 31; i++) {
			deal("煤" + i, "北京市", 100 + i);
		}
		DealListActivity act = start(DealListActivity.class, new Intent(app, DealListActivity.class));
		ListView list = (ListView) act.findViewById(R.id.zListView);
		// Read by reflection because the footer view has no public accessor; its visibility tells
		// whether more pages remain.
		View footer = (View) field(list, "mFooterText");
		// The first page holds 30 of the 31 deals, newest first, so row 0 is 煤30.
		waitFor(() -> rows(act) == 30);
		assertTrue(rowText(act, 0, R.id.cargo_info).contains("煤30"));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// scrolling to the end loads the 31st; a short page stops loading more
		layout(act);
		// Scrolls half a list height at a time until the last item is visible, which is what
		// triggers loading the next page.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight() / 2);
		}
		waitFor(() -> rows(act) == 31);
		assertTrue(rowText(act, 30, R.id.cargo_info).contains("煤0"));
		// The second page brings a single row, fewer than the 30 of a full page, so the footer is
		// hidden.
		assertEquals(View.GONE, footer.getVisibility());
		// a newer deal comes in front on pull to refresh
		deal("煤31", "北京市", 50);
		// Back to the top so that the pull gesture counts as a refresh and not as a scroll.
		list.setSelection(0);
		layout(act);
		pull(list);
		waitFor(() -> rows(act) == 32);
		assertTrue(rowText(act, 0, R.id.cargo_info).contains("煤31"));
		assertTrue(rowText(act, 31, R.id.cargo_info).contains("煤0"));
	}

	@Test
	public void dealSortReordersAndRouteFilterReloads() throws Exception {
		dealer();
		deal("钢材", "上海市", 300);
		deal("水泥", "北京市", 500);
		deal("木材", "北京市", 100);
		DealListActivity act = start(DealListActivity.class, new Intent(app, DealListActivity.class));
		waitFor(() -> rows(act) == 3);
		// Without a sort, the last deal created comes first.
		assertTrue(rowText(act, 0, R.id.cargo_info).contains("木材"));
		// price high to low
		act.findViewById(R.id.sort2).performClick();
		ListView sorts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The item index is offset by the popup list's header count, so 2 is the third real
		// option. After it, 水泥 (500) leads and 木材 (100) ends.
		sorts.performItemClick(null, 2 + sorts.getHeaderViewsCount(), 0);
		waitFor(() -> rowText(act, 0, R.id.cargo_info).contains("水泥"));
		assertTrue(rowText(act, 2, R.id.cargo_info).contains("木材"));
		// to 上海市 only: the list is loaded again with the filter
		act.findViewById(R.id.sort1).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.end_ads_change).performClick();
		// Picked twice, like the province-then-city picks of 广东省 and 广州市 later in this file.
		pickAddress("上海市");
		pickAddress("上海市");
		popup.findViewById(R.id.address_finish).performClick();
		waitFor(() -> rows(act) == 1);
		assertTrue(rowText(act, 0, R.id.cargo_info).contains("钢材"));
		// to 北京市 while a refresh of the 上海市 route is unanswered: only 北京市's deals
		deal("铁矿", "上海市", 200);
		layout(act);
		// Holding the server's monitor across these steps keeps the 上海市 refresh pending while the
		// route switches to 北京市, so its late answer must not replace the 北京市 rows.
		synchronized (server) {
			pull((ListView) act.findViewById(R.id.zListView));
			act.findViewById(R.id.sort1).performClick();
			View beijing = shadowOf(app).getLatestPopupWindow().getContentView();
			beijing.findViewById(R.id.end_ads_change).performClick();
			// An always-true condition just lets pending work run once, so the address dialog
			// exists before its province view is clicked.
			waitFor(() -> true);
			// The picker was left at the city level by the previous route; the province tab
			// returns it to the first level.
			ShadowDialog.getLatestDialog().findViewById(R.id.province).performClick();
			pickAddress("北京市");
			pickAddress("北京市");
			beijing.findViewById(R.id.address_finish).performClick();
		}
		settle();
		// Only 水泥 and 木材 go to 北京市; 铁矿 goes to 上海市 and must not leak in from the stale refresh.
		assertEquals(2, rows(act));
		assertFalse(rowText(act, 0, R.id.cargo_info).contains("铁矿"));
	}

	@Test
	public void publishOpensCargoListOfTheRoute() throws Exception {
		userId = normalDriver("13800000001");
		server.publishGoods(server.addShipper("13900000001", "李四", 0), "{\"goodsName\":\"钢材\",\"type\":0,"
				+ "\"startAddress\":\"广东省广州市\",\"endAddress\":\"北京市\",\"startTon\":10,\"volume\":20,\"price\":300}", 24);
		BaseDataHelper.get(app).saveLastAddress(new FullAddress(new AddressItem("广东省"), new AddressItem("广州市")));
		MyCarListActivity list = start(MyCarListActivity.class, new Intent(app, MyCarListActivity.class));
		// The publish button is only clicked once the screen has read an authenticated state.
		waitFor(() -> field(list, "authState").equals(Auth.NORMAL.getCode()));
		assertEquals("发布车源", text(list, R.id.common_text_right));
		list.findViewById(R.id.common_text_right).performClick();
		SubmitCarActivity act = follow(SubmitCarActivity.class);
		// Contact name and phone come prefilled for the driver.
		assertEquals("张三", text(act, R.id.contacts));
		assertEquals("13800000001", text(act, R.id.phone1));
		// 不限 as the start takes the last located city; as the destination it stays 不限 (sent as none)
		act.findViewById(R.id.start_address_edit).performClick();
		pickAddress("不限");
		act.findViewById(R.id.end_address_edit).performClick();
		pickAddress("不限");
		// 不限 as the start falls back to the city saved above, 广州市.
		assertEquals("广州市", text(act, R.id.start_address_edit));
		assertEquals("不限", text(act, R.id.end_address_edit));
		((TextView) act.findViewById(R.id.expect_price_edit)).setText("3000");
		act.findViewById(R.id.car_submit).performClick();
		Intent cargo = next();
		assertEquals(CargoListActivity.class.getName(), cargo.getComponent().getClassName());
		assertEquals("广州市", cargo.getStringExtra("start_address"));
		assertEquals("不限", cargo.getStringExtra("end_address"));
		waitFor(() -> "车源发布成功".equals(toast()));
		JsonObject source = sources().get(0).getAsJsonObject();
		assertEquals("广州市", source.get("currentLocation").getAsString());
		// The destination 不限 is sent as no address at all, so the field is absent.
		assertNull(source.get("hopeAddress"));
		assertEquals(3000f, source.get("hopePrice").getAsFloat(), 0);
		// Car length is not entered on this form, yet the source carries 9.6.
		assertEquals(9.6f, source.get("carLength").getAsFloat(), 0.001f);
		// The local database keeps the same id as the backend's source.
		assertEquals(source.get("id").getAsInt(), DataHelper.get(app).getCars(userId).get(0).getId());
		// the route's cargo list finds the goods from 广东省广州市
		CargoListActivity route = start(CargoListActivity.class, cargo);
		waitFor(() -> route.findViewById(R.id.loading).getVisibility() == View.GONE);
		layout(route);
		assertTrue(rowText(route, 0, R.id.cargo_info).startsWith("钢材"));
	}

	@Test
	public void listShowsSourcesAndAsksBeforePublishingAgain() throws Exception {
		// another driver's source, older than this driver's
		String other = userId = normalDriver("13800000002");
		String otherToken = BaseSharedUtil.getToken(app);
		source("长沙市", "2000");
		// More than a second passes, so the next driver's sources are stamped strictly later than
		// this one.
		Thread.sleep(1100);
		userId = normalDriver("13800000001");
		source("广州市", "3000");
		MyCarListActivity list = start(MyCarListActivity.class, new Intent(app, MyCarListActivity.class));
		// Only this driver's own source is listed, not the other driver's.
		waitFor(() -> rows(list) == 1);
		// a newer source supersedes it; the list asks for what changed since the stored time
		source("深圳市", "4000");
		// The list is finished and started anew so it rereads sources changed since its stored
		// time.
		list.finish();
		MyCarListActivity again = start(MyCarListActivity.class, new Intent(app, MyCarListActivity.class));
		waitFor(() -> rows(again) == 2);
		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			shown.add(rowText(again, i, R.id.start_address) + rowText(again, i, R.id.car_state));
		}
		// Order is not checked: the newer 深圳市 source is publishing and the older 广州市 one is now
		// cancelled.
		assertTrue(shown.containsAll(Arrays.asList("深圳市发布中", "广州市已取消")));
		assertEquals(2, DataHelper.get(app).getCars(userId).size());
		waitFor(() -> field(again, "authState").equals(Auth.NORMAL.getCode()));
		again.findViewById(R.id.common_text_right).performClick();
		// A source is still publishing, so the button asks before a new publish.
		assertEquals(AGAIN, dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		follow(SubmitCarActivity.class);
		// the other driver back on this phone: that driver's own source is listed
		BaseSharedUtil.saveToken(app, otherToken);
		BaseSharedUtil.saveUserId(app, other);
		MyCarListActivity others = start(MyCarListActivity.class, new Intent(app, MyCarListActivity.class));
		settle();
		// Only that driver's 长沙市 source is listed.
		assertEquals(1, rows(others));
	}

	@Test
	public void cancelEndsThePublishing() throws Exception {
		SubmitCarActivity act = openSource();
		assertEquals("发布中", text(act, R.id.submit_state));
		act.findViewById(R.id.car_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitFor(() -> act.isFinishing() && "操作成功".equals(toast()));
		// Cancelling sets order state 2 both on the backend and in the local copy.
		assertEquals(2, sources().get(0).getAsJsonObject().get("orderState").getAsInt());
		assertEquals(2, DataHelper.get(app).getCars(userId).get(0).getOrderState());
	}

	@Test
	public void editChangesThePrice() throws Exception {
		SubmitCarActivity act = openSource();
		waitFor(() -> field(act, "authState").equals(Auth.NORMAL.getCode()));
		act.findViewById(R.id.car_edit).performClick();
		assertEquals(AGAIN, dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Confirming the dialog makes the form editable, which shows the submit button.
		waitFor(() -> act.findViewById(R.id.car_submit).isShown());
		((TextView) act.findViewById(R.id.expect_price_edit)).setText("3500");
		act.findViewById(R.id.car_submit).performClick();
		assertEquals(CargoListActivity.class.getName(), next().getComponent().getClassName());
		waitFor(() -> "车源修改成功".equals(toast()));
		JsonArray sources = sources();
		// Editing updates the existing source instead of adding a second one.
		assertEquals(1, sources.size());
		assertEquals(3500f, sources.get(0).getAsJsonObject().get("hopePrice").getAsFloat(), 0);
		// the source goes anywhere (no destination, shown as 不限) and still does
		assertNull(sources.get(0).getAsJsonObject().get("hopeAddress"));
		assertEquals(3500f, DataHelper.get(app).getCars(userId).get(0).getHopePrice(), 0);
	}

	@Test
	public void deleteRemovesTheSource() throws Exception {
		SubmitCarActivity act = openSource();
		act.findViewById(R.id.car_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitFor(() -> act.isFinishing() && "操作成功".equals(toast()));
		assertEquals(1, sources().get(0).getAsJsonObject().get("deleted").getAsInt());
		// After deletion the local lookup gives null, not an empty list.
		assertNull(DataHelper.get(app).getCars(userId));
		// back on the list: the reread finds no source left, so its row goes and the empty view shows
		list.pause().stop().restart();
		waitFor(() -> rows(list.get()) == 0);
		assertEquals(View.VISIBLE, ((ListView) list.get().findViewById(R.id.zListView)).getEmptyView().getVisibility());
	}

	@Test
	public void unauthenticatedDriverAndMissingFieldsAreRefused() throws Exception {
		// Logged in but not authenticated, so publishing is refused and redirected.
		userId = loginDriver("13800000001");
		MyCarListActivity list = start(MyCarListActivity.class, new Intent(app, MyCarListActivity.class));
		list.findViewById(R.id.common_text_right).performClick();
		waitFor(() -> "您还未认证，请先提交认证资料".equals(toast()));
		assertEquals(AuthenActivity.class.getName(), next().getComponent().getClassName());
		// without a car nothing is filled in: each missing field is named in turn, then the server refuses
		SubmitCarActivity act = start(SubmitCarActivity.class, new Intent(app, SubmitCarActivity.class));
		String[] refusals = { "请选择出发地", "请选择目的地", "请输入期望运价", "请输入联系人", "请输入联系电话", "您还未通过认证" };
		// Each step fills one more field and then submits. Step 0 submits an empty form, steps 1
		// to 4 are refused locally one field at a time, and step 5 reaches the server, which
		// refuses the unauthenticated driver.
		for (int step = 0; step < refusals.length; step++) {
			TextView price = (TextView) act.findViewById(R.id.expect_price_edit);
			TextView phone = (TextView) act.findViewById(R.id.phone1);
			if (step == 1) {
				act.findViewById(R.id.start_address_edit).performClick();
				pickAddress("广东省");
				pickAddress("广州市");
			} else if (step == 2) {
				act.findViewById(R.id.end_address_edit).performClick();
				pickAddress("不限");
				// the price field takes at most 99999 with one decimal
				price.setText("100000");
				price.setText("12.34");
				assertEquals("", price.getText().toString());
				// a lone point is no price
				price.setText(".");
			} else if (step == 3) {
				// 99999 is the largest price accepted, so the next refusal is the missing contact.
				price.setText("99999");
			} else if (step == 4) {
				((TextView) act.findViewById(R.id.contacts)).setText("王五");
				// An invalid number: the add button toasts a format error, and submit still
				// reports the phone as missing.
				phone.setText("12345");
				// the add button next to the phone checks the number
				((ViewGroup) phone.getParent()).getChildAt(2).performClick();
				waitFor(() -> "电话号码格式不正确".equals(toast()));
			} else if (step == 5) {
				phone.setText("13800000009");
			}
			act.findViewById(R.id.car_submit).performClick();
			final String refusal = refusals[step];
			waitFor(() -> refusal.equals(toast()));
		}
		// Nothing reached the backend, and the form stays open after all six refusals.
		assertEquals(0, sources().size());
		assertFalse(act.isFinishing());
	}

	private void dealer() throws Exception {
		userId = normalDriver("13800000001");
		shipper = server.addShipper("13900000001", "李四", 0);
		// no info fee: an order is paid at once and makes a deal
		server.setRates(0, 0);
	}

	/** A shipper's goods, ordered by the driver through the payment call. */
	private void deal(String name, String to, int price) throws Exception {
		// The goods JSON is built by plain concatenation, so `name` and `to` must not contain
		// quotes.
		String goodsId = server.publishGoods(shipper, "{\"goodsName\":\"" + name + "\",\"type\":0,\"startAddress\":\"广东省广州市\","
				+ "\"endAddress\":\"" + to + "\",\"startTon\":10,\"volume\":20,\"price\":" + price + "}", 24);
		// Zero message price and zero online amount match the zero rates set by `dealer`.
		call("toUnionpay", "token", BaseSharedUtil.getToken(app), "userId", userId, "goodsId", goodsId, "carLoad", "10",
				"msgPrice", "0", "onlineRmb", "0");
	}

	/** The driver's source published through the backend, opened from the list. */
	private SubmitCarActivity openSource() throws Exception {
		userId = normalDriver("13800000001");
		source("广州市", "3000");
		// Built with setup and kept in the `list` field, not started through `start`, so the
		// controller can drive its lifecycle later.
		list = Robolectric.buildActivity(MyCarListActivity.class, new Intent(app, MyCarListActivity.class)).setup();
		waitFor(() -> rows(list.get()) == 1);
		// Clicking a freshly inflated row view opens that source in the submit screen.
		rowsAdapter(list.get()).getView(0, null, null).performClick();
		return follow(SubmitCarActivity.class);
	}

	private void source(String from, String price) throws Exception {
		// Every source is sent with the same car, validity and contact values; only the location
		// and price vary.
		call("submitCar", "token", BaseSharedUtil.getToken(app), "userId", userId, "currentLocation", from, "carType", "1",
				"carLoad", "20", "carLength", "9.6", "hopePrice", price, "validHours", "48", "contact", "张三",
				"carSourceContact", "13800000001");
	}

	private JsonArray sources() throws Exception {
		// The backend's `myCarList` answer is parsed as a JSON array for the current `userId`.
		return gson.fromJson(call("myCarList", "token", BaseSharedUtil.getToken(app), "userId", userId), JsonArray.class);
	}

	private Intent next() throws Exception {
		// A one-element array lets the lambda store the intent it found. Each intent is consumed
		// when read, so the next call returns the one started after it.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the runtime class itself are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
	}

	private static ListAdapter rowsAdapter(Activity act) {
		// The list wraps its adapter because it has a header or footer; the wrapped adapter holds
		// only the real rows.
		return ((HeaderViewListAdapter) ((ListView) act.findViewById(R.id.zListView)).getAdapter()).getWrappedAdapter();
	}

	private static int rows(Activity act) {
		return rowsAdapter(act).getCount();
	}

	private static String rowText(Activity act, int row, int id) {
		// With no view to recycle, `getView` inflates and binds a fresh row each time.
		return ((TextView) rowsAdapter(act).getView(row, null, null).findViewById(id)).getText().toString();
	}
}
