/*
 * Drives the driver app's orders tab under Robolectric and checks, through the test server object,
 * each order state's list, its counts and what each row's buttons do. Each test logs a driver in
 * and builds orders through order(). order() publishes goods for one shipper kept in a field,
 * creates the order with a payment request and walks it forward with to(). The test then opens
 * HomeActivity and acts on its views. Helpers wait for a tab's fragment to finish loading, find
 * rows below the list header, tap buttons by their label and flatten view text so that assertions
 * can match substrings. Started activities are taken from the application shadow one at a time, so
 * each expected launch must be consumed in order.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melmenia.ycb.car.activity.CargoDetailActivity;
import com.melmenia.ycb.car.activity.CommentActivity;
import com.melmenia.ycb.car.activity.CommentListActivity;
import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.PayWebView;
import com.melmenia.ycb.car.view.HomeBottomView;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.view.ExpandRadioButton;
import com.melmenia.ycb.view.zlistview.ZrcListView;

import java.io.FileOutputStream;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The orders tab: the five state lists with their counts, and what each row lets the driver do. */
public class OrderTest extends JobTestBase {
	/**
	 * Set by the first order() call in a test and reused after that, so all orders in one test
	 * share this shipper; comment() and commentListShowsOwnersComments read its comments.
	 */
	private String shipper;
	/**
	 * Kept so that a test can hand HomeActivity the intent an order step started, as the app would
	 * receive it on return.
	 */
	private ActivityController<HomeActivity> homeCtl;
	private HomeActivity home;

	@Test
	public void tabsListOrdersOfEachStateWithCounts() throws Exception {
		normalDriver("13800000011");
		order(0);
		// Together with the order above this makes two unpaid orders, so the unpaid tab expects
		// two rows while every other tab expects one.
		JsonObject unpaid = order(0), paid = order(1);
		for (int s = 2; s < 5; s++) {
			order(s);
		}
		homeCtl = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		home = homeCtl.get();
		((ViewGroup) home.findViewById(R.id.menu_bottom)).getChildAt(1).performClick();
		list(0);
		int[] titles = { R.string.unpay, R.string.unload, R.string.unaffirm, R.string.unevaluate, R.string.completed };
		for (int s = 0; s < 5; s++) {
			radio(s).performClick();
			// The badge matches the row count on every tab except the completed one, whose badge
			// stays 0 even with a row.
			assertEquals(s == 0 ? 2 : 1, rows(list(s)));
			assertEquals(home.getString(titles[s]), radio(s).getText().toString());
			assertEquals(s == 0 ? 2 : s == 4 ? 0 : 1, num(s));
		}
		radio(0).performClick();
		// Row 0 is the second unpaid order, so the list puts the newest first. text() ends each
		// label with "|", so the id and the start address match whole labels.
		assertTrue(text(row(list(0), 0)).contains(id(unpaid) + "|") && text(row(list(0), 0)).contains("广东省广州市|"));
		assertTrue(home.findViewById(R.id.warm_prompt).isShown());
		radio(1).performClick();
		row(list(1), 0).performClick();
		Intent detail = waitStarted();
		assertEquals(CargoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(paid.get("id").getAsString(), detail.getStringExtra("goodsId"));
		// Expected here: state 1, not editable, and the 10 tons ordered through carLoad in
		// order().
		assertEquals("1 false 10", detail.getIntExtra("order_state", -1) + " " + detail.getBooleanExtra("edit_able", true) + " "
				+ detail.getIntExtra("buy_ton", 0));
	}

	@Test
	public void emptyTabReloadsOnTapAndPull() throws Exception {
		normalDriver("13800000012");
		openOrders(1);
		ZrcListView list = list(1);
		// With no paid orders yet, the empty view is what shows.
		assertTrue(list.getEmptyView().isShown());
		order(1);
		// Tapping the empty view reloads the tab and picks up the order just created.
		list.getEmptyView().performClick();
		waitFor(() -> rows(list) == 1);
		order(1);
		// The list needs a layout pass so that the touch coordinates below land on it.
		layout(home);
		for (int y = 10; y <= 450; y += 40) { // a finger pulling down from the top
			// Twelve events: DOWN at y=10, MOVE at 50 through 410, UP at 450, a 440-pixel drag.
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y < 450 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
		}
		// The pull refreshes both the rows and the tab's count badge.
		waitFor(() -> rows(list) == 2 && num(1) == 2);
	}

	@Test
	public void completedTabLoadsMore() throws Exception {
		normalDriver("13800000013");
		// Created first, so on a newest-first list it is the 31st row, just beyond a first page of
		// 30.
		JsonObject oldest = order(4);
		for (int i = 0; i < 30; i++) {
			order(4);
		}
		openOrders(4);
		ZrcListView list = list(4);
		assertEquals(30, rows(list));
		// Selecting past the last order reaches the footer, and the list then fetches the next
		// page.
		list.setSelection(30); // scrolled to the end
		layout(home);
		waitFor(() -> rows(list) == 31);
		list.setSelection(31);
		layout(home);
		// Index 30 still maps to a child after scrolling, because row() subtracts the first
		// visible position.
		assertTrue(text(row(list, 30)).contains(id(oldest)));
	}

	@Test
	public void deleteUnpaidOrderAfterConfirming() throws Exception {
		normalDriver("13800000014");
		JsonObject kept = order(0);
		order(0);
		openOrders(0);
		ZrcListView list = list(0);
		tap(row(list, 0), R.string.order_cancel);
		// Cancel in the confirmation dialog dismisses it and the backend still lists both orders.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(2, gson.fromJson(mine("unPayList"), JsonArray.class).size());
		tap(row(list, 0), R.string.order_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitFor(() -> NetCode.SUCCESS.getName().equals(toast()));
		assertEquals(1, rows(list));
		assertEquals(1, num(0));
		// The newer order was row 0 and was deleted; the one created first remains.
		assertEquals(id(kept), id(first("unPayList")));
		server.markPaid(kept.get("payId").getAsInt()); // paid on the bank page meanwhile: refused
		tap(row(list, 0), R.string.order_cancel);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// The backend refuses with N7 and the row stays.
		waitFor(() -> NetCode.N7.getName().equals(toast()));
		assertEquals(1, rows(list));
	}

	@Test
	public void continuePayingOpensBankPage() throws Exception {
		normalDriver("13800000016");
		JsonObject unpaid = order(0);
		openOrders(0);
		tap(row(list(0), 0), R.string.order_pay);
		Intent pay = waitStarted();
		assertEquals(PayWebView.class.getName(), pay.getComponent().getClassName());
		// The payment page gets the order's payId inside its data string.
		assertTrue(pay.getStringExtra("data").contains("payId=" + unpaid.get("payId")));
	}

	@Test
	public void notifyCargoOwner() throws Exception {
		normalDriver("13800000017");
		JsonObject paid = order(1);
		openOrders(1);
		// On a paid row, the button labelled with the unload string notifies the shipper.
		tap(row(list(1), 0), R.string.unload);
		waitFor(() -> NetCode.SUCCESS.getName().equals(toast()));
		to(paid, 1, 3); // received meanwhile: refused
		tap(row(list(1), 0), R.string.unload);
		waitFor(() -> NetCode.N7.getName().equals(toast()));
	}

	@Test
	public void confirmReceiptWithPhotoAndCode() throws Exception {
		normalDriver("13800000018");
		JsonObject loaded = order(2);
		openOrders(2);
		tap(row(list(2), 0), R.string.unaffirm);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View content = popup.getContentView(), affirm = content.findViewById(R.id.cargo_affirm);
		// The confirm button starts disabled; confirmReceiptCodeRules shows that a four-character
		// code alone enables it.
		assertTrue(popup.isShowing() && !affirm.isEnabled());
		content.findViewById(R.id.take_photo).performClick();
		// The popup's photo view opens a dialog whose own take_photo entry starts the camera for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera would write to the EXTRA_OUTPUT file. Here the test writes a 30 by 20 JPEG
		// there itself, then returns RESULT_OK with no data.
		try (FileOutputStream out = new FileOutputStream(target.getPath())) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> ((ImageView) content.findViewById(R.id.take_photo)).getDrawable() instanceof BitmapDrawable);
		content.findViewById(R.id.get_code).performClick();
		waitFor(affirm::isEnabled);
		affirm.performClick();
		waitFor(() -> !popup.isShowing());
		// Confirming starts HomeActivity carrying the new state; passing that intent on shows the
		// received tab.
		homeCtl.newIntent(waitStarted());
		assertTrue(text(row(list(3), 0)).contains(id(loaded)));
		// On the backend the order now heads the list awaiting comment.
		assertEquals(id(loaded), id(first("unCommentList")));
	}

	@Test
	public void confirmReceiptCodeRules() throws Exception {
		normalDriver("13800000019");
		JsonObject loaded = order(2);
		openOrders(2);
		tap(row(list(2), 0), R.string.unaffirm);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View content = popup.getContentView(), affirm = content.findViewById(R.id.cargo_affirm);
		TextView code = content.findViewById(R.id.code), getCode = content.findViewById(R.id.get_code);
		code.setText("000");
		waitFor(() -> true);
		// Three characters keep confirm disabled.
		assertFalse(affirm.isEnabled());
		// Four characters enable confirm, but the code is wrong.
		code.setText("0000");
		waitFor(affirm::isEnabled);
		affirm.performClick();
		// The backend refuses with N8. The code button then offers to request again, and the popup
		// stays open.
		waitFor(() -> NetCode.N8.getName().equals(toast()));
		waitFor(() -> home.getString(R.string.get_code_again).equals(getCode.getText().toString()));
		assertTrue(popup.isShowing());
		// Once the order is received on the backend, confirming again gives N22, closes the popup
		// and starts home with order_state 3.
		to(loaded, 2, 3);
		affirm.performClick();
		waitFor(() -> !popup.isShowing() && NetCode.N22.getName().equals(toast()));
		assertEquals(3, waitStarted().getIntExtra("order_state", -1));
	}

	@Test
	public void evaluateCargoOwner() throws Exception {
		normalDriver("13800000020");
		JsonObject received = order(3);
		openOrders(3);
		tap(row(list(3), 0), R.string.order_evaluate);
		// The evaluate button opens CommentActivity, which follow() picks up.
		CommentActivity comment = follow(CommentActivity.class);
		waitFor(() -> comment.findViewById(R.id.edittext) != null);
		TextView edit = comment.findViewById(R.id.edittext);
		// The default text belongs to the first rating.
		assertEquals(comment.getString(R.string.evaluate_well), edit.getText().toString());
		// The shipper's name is shown as a whole label.
		assertTrue(text(comment.getWindow().getDecorView()).contains("李货主|"));
		((ViewGroup) comment.findViewById(R.id.radiogroup)).getChildAt(2).performClick();
		assertEquals(comment.getString(R.string.evaluate_bad), edit.getText().toString());
		edit.setText("装卸准时");
		tap(comment.getWindow().getDecorView(), R.string.comment_submit);
		homeCtl.newIntent(waitStarted());
		assertTrue(text(row(list(4), 0)).contains(id(received)));
		// comment() prints JsonElement values, so the stored text comes back in quotes next to
		// type 0.
		assertEquals("0 \"装卸准时\"", comment());
	}

	@Test
	public void evaluateFormRules() throws Exception {
		normalDriver("13800000021");
		// Started directly with only the orderId extra.
		Intent intent = new Intent(app, CommentActivity.class).putExtra("orderId", id(order(3)));
		CommentActivity comment = start(CommentActivity.class, intent);
		waitFor(() -> comment.findViewById(R.id.edittext) != null);
		TextView edit = comment.findViewById(R.id.edittext), count = comment.findViewById(R.id.count);
		((ViewGroup) comment.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
		assertEquals(comment.getString(R.string.evaluate_nornal), edit.getText().toString());
		edit.setText("x".repeat(460));
		// The count shows the characters left: 460 typed leaves 40, so the limit is 500; 600 typed
		// shows 0.
		assertEquals("40", count.getText().toString());
		edit.setText("x".repeat(600));
		assertEquals("0", count.getText().toString());
		edit.setText("");
		// Empty text still submits.
		tap(comment.getWindow().getDecorView(), R.string.comment_submit);
		waitFor(() -> NetCode.SUCCESS.getName().equals(toast()));
		// Stored as type 1 with no content; a missing or JSON null content prints as null.
		assertEquals("1 null", comment());
	}

	@Test
	public void shareFinishedOrders() throws Exception {
		normalDriver("13800000022");
		JsonObject done = order(4), received = order(3);
		// The coin balance before sharing, to measure the reward.
		int coins = coins();
		openOrders(4);
		tap(row(list(4), 0), R.string.completed);
		// Sharing starts a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT.
		Intent send = waitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(id(done)));
		// Sharing a completed order credits 200 coins.
		assertEquals(coins + 200, coins());
		radio(3).performClick();
		// A received order shares through its button labelled share.
		tap(row(list(3), 0), R.string.share);
		send = waitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(id(received)));
	}

	@Test
	public void commentListShowsOwnersComments() throws Exception {
		normalDriver("13800000023");
		// Walking to state 4 makes to() post this driver's comment on the shared shipper.
		order(4);
		Intent intent = new Intent(app, CommentListActivity.class);
		CommentListActivity list = start(CommentListActivity.class, intent.putExtra("comment_userid", shipper));
		waitFor(() -> !list.findViewById(R.id.loading).isShown());
		layout(list);
		// The row shows the commenter's name, the rating label and the text posted by to(), each
		// ending in "|".
		assertTrue(text(list.getWindow().getDecorView()).contains("张三|" + list.getString(R.string.comment_well) + "|装卸准时|"));
		// A second shipper who has no comments.
		intent.putExtra("comment_userid", server.addShipper("13900000008", "王货主", 0));
		CommentListActivity none = start(CommentListActivity.class, intent);
		// The empty result is reported by a toast, and loading is hidden.
		waitFor(() -> list.getString(R.string.comment_empty).equals(toast()));
		assertFalse(none.findViewById(R.id.loading).isShown());
	}

	/** Goods published, then ordered by the driver through the backend and taken to the state; its order row. */
	private JsonObject order(int state) throws Exception {
		if (shipper == null) {
			shipper = server.addShipper("13900000009", "李货主", 0);
		}
		String goodsId = server.publishGoods(shipper, "{'goodsName':'钢材','type':0,'startAddress':'广东省广州市',"
				+ "'endAddress':'湖南省长沙市','startTon':10,'volume':20,'price':300}", 24);
		// The payment request creates the order unpaid; it is then the newest entry of unPayList.
		mine("toUnionpay", "uuid", "x", "goodsId", goodsId, "PaymentType", "1", "orderName", "钢材", "driverId",
				BaseSharedUtil.getUserId(app), "shipperId", shipper, "msgPrice", "50.00", "carLoad", "10", "onlineRmb", "50.00");
		JsonObject row = first("unPayList");
		to(row, 0, state);
		return row;
	}

	/** Moves an order on: bank payment, loading, receipt, evaluation. */
	private void to(JsonObject row, int from, int state) throws Exception {
		String id = id(row);
		// For example, to(row, 0, 3) marks the order paid, confirms loading, then affirms receipt;
		// to(row, 1, 3) skips payment. Every step past 3 posts a comment.
		for (int s = from + 1; s <= state; s++) {
			if (s == 1) {
				assertTrue(server.markPaid(row.get("payId").getAsInt()));
			} else if (s == 2) {
				assertTrue(server.confirmLoading(id));
			} else if (s == 3) {
				// The receipt code is fetched from the backend and passed straight back.
				mine("cargoAffirm", "orderId", id, "validCode", mine("getCode", "orderId", id));
			} else {
				mine("orderComment", "orderId", id, "becomment", shipper, "type", "2", "content", "装卸准时");
			}
		}
	}

	/** A backend call as the logged-in driver. */
	private String mine(String name, String... pairs) throws Exception {
		// The driver's token and userId go first, then the caller's alternating names and values.
		return call(name, Stream.concat(Stream.of("token", BaseSharedUtil.getToken(app), "userId", BaseSharedUtil.getUserId(app)),
				Stream.of(pairs)).toArray(String[]::new));
	}

	/** The newest order of one of the driver's lists. */
	private JsonObject first(String list) throws Exception {
		// Takes element 0 as the newest; an empty list makes JsonArray.get throw.
		return gson.fromJson(mine(list), JsonArray.class).get(0).getAsJsonObject();
	}

	private int coins() throws Exception {
		return gson.fromJson(mine("coinInfo"), JsonObject.class).get("count").getAsInt();
	}

	/** Kind and text of the owner's newest comment on the backend. */
	private String comment() throws Exception {
		// Unlike mine(), this call sends only the shipper's userId; element 0 is the newest
		// comment.
		JsonObject c = gson.fromJson(call("commentList", "userId", shipper), JsonArray.class).get(0).getAsJsonObject();
		return c.get("type") + " " + c.get("content");
	}

	private String id(JsonObject order) {
		return order.get("orderId").getAsString();
	}

	/** Home as the app reopens it after an order step (position 1 and an order state). */
	private void openOrders(int state) {
		// Builds a fresh activity each time; setup() takes it through create, start and resume.
		homeCtl = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		home = homeCtl.get();
		// position 1 picks the orders page and order_state picks its tab, as after an order step.
		homeCtl.newIntent(new Intent(app, HomeActivity.class).putExtra("position", 1).putExtra("order_state", state));
	}

	private ExpandRadioButton radio(int state) {
		// Fragment 1 of the bottom view is the orders page; its radio group holds the state tabs
		// in order 0 to 4.
		View orders = ((HomeBottomView) home.findViewById(R.id.menu_bottom)).getFragment(1).getView();
		return (ExpandRadioButton) ((ViewGroup) orders.findViewById(R.id.radiogroup)).getChildAt(state);
	}

	/** The count badge of a state tab (drawn only, so read from the button). */
	private int num(int state) throws Exception {
		// Read by reflection because the badge is only drawn; renaming the private field breaks
		// this.
		java.lang.reflect.Field num = ExpandRadioButton.class.getDeclaredField("mNum");
		num.setAccessible(true);
		return num.getInt(radio(state));
	}

	/** The shown state tab's list once loaded, laid out so that its rows are children. */
	private ZrcListView list(int state) throws Exception {
		Fragment[] page = new Fragment[1];
		// The tag has the FragmentPagerAdapter form "android:switcher:<pager id>:<position>". The
		// wait ends once the fragment has a view, its tab is checked and loading is GONE. The
		// one-slot array lets the lambda hand the fragment out.
		waitFor(() -> (page[0] = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":"
				+ state)) != null && page[0].getView() != null && radio(state).isChecked()
				&& page[0].getView().findViewById(R.id.loading).getVisibility() == View.GONE);
		// Lays out the window so that visible rows become list children.
		layout(home);
		return (ZrcListView) page[0].getView().findViewById(R.id.zListView);
	}

	private int rows(ZrcListView list) {
		return list.getAdapter().getCount() - 2; // header and footer
	}

	private View row(ZrcListView list, int i) {
		// While the header is visible, the first visible position is 0, so row i is child 1+i;
		// after a scroll, that position shifts the index back.
		return list.getChildAt(1 + i - list.getFirstVisiblePosition());
	}

	/** Taps the button with that label. */
	private void tap(View root, int label) {
		String want = root.getContext().getString(label);
		// Only touchable views are searched, and the first label match wins.
		for (View v : root.getTouchables()) {
			if (v instanceof TextView && want.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + want);
	}

	/** The texts shown in a view and its children, each followed by "|". */
	private String text(View v) {
		// Depth-first, so labels come in view order; a group with no text adds only its children's
		// labels.
		String all = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all += text(((ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	private Intent waitStarted() throws Exception {
		Intent[] next = new Intent[1];
		// Each call consumes one started intent; launches not read stay queued for the next call.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}
}
