/*
 * Tests the message centre, its detail and invitation screens, the push receiver and the heartbeat
 * service against the backend that JobTestBase starts for each test. Each test first seeds state
 * on the backend, either through server helpers (notices, invitations, paid orders, unbinding) or
 * through backend calls. It then drives the screens under Robolectric and checks both what they
 * show and what the local database holds. Rows are found by their text through row(), which lays
 * the screen out tall enough for every list row to exist. heart() asks the backend directly,
 * bypassing the app, so a test can confirm that the app's fetch or acknowledgement cleared what
 * was waiting.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.melmenia.ycb.car.activity.CargoDetailActivity;
import com.melmenia.ycb.car.activity.CloudCoinDetailActivity;
import com.melmenia.ycb.car.activity.DriverInviteActivity;
import com.melmenia.ycb.car.activity.MessageCenterActivty;
import com.melmenia.ycb.car.activity.NotificationDetailActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.service.HeartService;
import com.melmenia.ycb.car.service.InformService;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The message centre and its details, company invitations, pushes and the heartbeat. */
public class MessageTest extends JobTestBase {

	/**
	 * System properties outlive a single test, so a location fix set by one test is removed here
	 * before the next test could pick it up.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("baidu.location");
	}

	@Test
	public void centreFetchesSavesAndOpensEachKind() throws Exception {
		// The driver is only logged in, not approved, so the centre shows just the seeded notices,
		// the invitation and the registration coin row.
		String userId = loginDriver("13800000001");
		String company = server.addShipper("13900000001", "顺达物流", 1);
		server.sendNotice(userId, 0, "系统维护", "今晚停机维护");
		server.sendNotice(userId, 1, "运费调整", "信息费下调");
		String inviteId = server.inviteDriver(company, userId);
		MessageCenterActivty centre = start(MessageCenterActivty.class, new Intent(app, MessageCenterActivty.class));
		// Rows appear only after the centre's fetch answers on a pool thread; waitFor keeps idling
		// the main looper until the invitation row is laid out.
		waitFor(() -> row(centre, "公司邀请") != null);
		// the notices share one row (the newest) with their unread count; coin and invitation rows apart
		assertNull(row(centre, "系统维护"));
		// Both unread notices are counted on the one notice row, so the badge reads 2 and not 1.
		assertEquals("2", badge(row(centre, "运费调整")));
		assertEquals("1", badge(row(centre, "公司邀请")));
		assertEquals(2, DataHelper.get(app).getNotificationsList(userId).size());
		// Code 1 shows that the centre's list fetch alone was enough for the backend to stop
		// reporting waiting messages.
		heart(1);
		row(centre, "公司邀请").performClick();
		// The badge is hidden as soon as the row is tapped, before the started activity is even
		// looked at.
		assertEquals(View.GONE, row(centre, "公司邀请").findViewById(R.id.num).getVisibility());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DriverInviteActivity.class.getName(), next.getComponent().getClassName());
		// The invitation's backend id travels to the invitation screen as the "msgId" extra.
		assertEquals(inviteId, next.getStringExtra("msgId"));
		row(centre, "注册奖励").performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(CloudCoinDetailActivity.class.getName(), next.getComponent().getClassName());
		// The registration award row opens the coin detail with type 0.
		assertEquals(0, next.getIntExtra("type", -1));
		row(centre, "运费调整").performClick();
		follow(NotificationDetailActivity.class);
	}

	@Test
	public void detailMarksReadAndOrderRowOpensCargo() throws Exception {
		// An approved driver has two audit notices, one for the driver and one for the car; the
		// car notice is the newer, so it titles the notice row.
		String userId = normalDriver("13800000002");
		String goodsId = paidOrder();
		ActivityController<MessageCenterActivty> controller = Robolectric.buildActivity(MessageCenterActivty.class,
				new Intent(app, MessageCenterActivty.class)).setup();
		MessageCenterActivty centre = controller.get();
		waitFor(() -> row(centre, "订单已支付") != null);
		assertEquals("1", badge(row(centre, "订单已支付")));
		assertEquals("2", badge(row(centre, "车辆认证")));
		row(centre, "订单已支付").performClick();
		NotificationDetailActivity order = follow(NotificationDetailActivity.class);
		waitFor(() -> row(order, "订单已支付") != null);
		// Opening the order's detail marks that order's messages read in the local database.
		assertEquals(0, DataHelper.get(app).getUnreadOrder(goodsId, userId));
		row(order, "订单已支付").performClick();
		Intent cargo = shadowOf(app).getNextStartedActivity();
		assertEquals(CargoDetailActivity.class.getName(), cargo.getComponent().getClassName());
		assertEquals(goodsId, cargo.getStringExtra("goodsId"));
		assertEquals(1, cargo.getIntExtra("order_state", -1));
		// the notices row lists every notice and marks them all read
		row(centre, "车辆认证").performClick();
		NotificationDetailActivity notices = follow(NotificationDetailActivity.class);
		waitFor(() -> row(notices, "司机认证") != null && row(notices, "车辆认证") != null);
		assertEquals(0, DataHelper.get(app).getUnreadNotification(userId));
		// Returning to the centre is what makes it recount; without the pause and resume, the
		// badges on the live screen would stay as they were.
		controller.pause().resume();
		waitFor(() -> row(centre, "订单已支付").findViewById(R.id.num).getVisibility() == View.GONE
				&& row(centre, "车辆认证").findViewById(R.id.num).getVisibility() == View.GONE);
	}

	@Test
	public void agreedInvitationBindsDriverAndLocksTheButtons() throws Exception {
		String userId = loginDriver("13800000003");
		String inviteId = server.inviteDriver(server.addShipper("13900000003", "顺达物流", 1), userId);
		MessageCenterActivty centre = start(MessageCenterActivty.class, new Intent(app, MessageCenterActivty.class));
		waitFor(() -> row(centre, "公司邀请") != null);
		row(centre, "公司邀请").performClick();
		DriverInviteActivity invite = follow(DriverInviteActivity.class);
		waitFor(() -> "顺达物流".equals(text(invite, R.id.company_name)));
		assertEquals("顺达物流 邀请您加入车队", text(invite, R.id.company_invite));
		// Viewing the invitation moves its stored status to 1; agreeing later moves it to 2.
		assertEquals(1, DataHelper.get(app).getMessageStauts(inviteId));
		tap(invite, "拨打电话");
		// The call button dials the inviting shipper's phone number.
		assertEquals(Uri.parse("tel:13900000003"), shadowOf(app).getNextStartedActivity().getData());
		invite.findViewById(R.id.agree_btn).performClick();
		waitFor(invite::isFinishing);
		assertEquals("操作成功", toast());
		// Agreeing changes the driver's type on the backend to 4, as reloadDriver reads it back.
		assertEquals(4, reloadDriver().getType());
		assertEquals(2, DataHelper.get(app).getMessageStauts(inviteId));
		// Reopening with the same intent shows that an answered invitation leaves both buttons
		// unclickable.
		DriverInviteActivity again = start(DriverInviteActivity.class, invite.getIntent());
		waitFor(() -> "顺达物流".equals(text(again, R.id.company_name)));
		assertFalse(again.findViewById(R.id.agree_btn).isClickable());
		assertFalse(again.findViewById(R.id.refuse_btn).isClickable());
	}

	@Test
	public void pushIsSavedShownAcknowledgedAndOpensTheCentre() throws Exception {
		String userId = loginDriver("13800000004");
		// Fetching the list first clears whatever the backend had waiting, so the heart(1) below
		// reflects only the push acknowledgement.
		call("msgList", "token", BaseSharedUtil.getToken(app), "userId", userId);
		int id = server.sendNotice(userId, 1, "运费调整", "信息费下调");
		// The push carries the notice's backend id, so the stored notice and the posted
		// notification both use that id.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "{\"id\":" + id
						+ ",\"type\":1,\"status\":0,\"title\":\"运费调整\",\"content\":\"信息费下调\",\"createTime\":\"2024-05-01 10:00:00\"}");
		app.sendBroadcast(push);
		ShadowNotificationManager nm = notifications();
		waitFor(() -> nm.getNotification(id) != null);
		Notification shown = nm.getNotification(id);
		assertEquals("运费调整", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, DataHelper.get(app).getUnreadNotification(userId));
		// After storing and showing the push, the receiver starts InformService to acknowledge it
		// to the backend.
		Intent ack = shadowOf(app).getNextStartedService();
		assertEquals(InformService.class.getName(), ack.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built and
		// started here by hand.
		InformService inform = Robolectric.buildService(InformService.class, ack).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(inform).isStoppedBySelf());
		heart(1);
		// Tapping the posted notification leads to the message centre.
		shown.contentIntent.send();
		MessageCenterActivty centre = follow(MessageCenterActivty.class);
		waitFor(() -> row(centre, "运费调整") != null);
		// the same push again is neither stored twice nor shown again
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		app.sendBroadcast(push);
		// A plain idle is enough here because nothing is expected to happen; waiting would only
		// run into the timeout.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(nm.getNotification(id));
		assertNull(shadowOf(app).getNextStartedService());
		// saving a stored notice answers -1, the value the Receiver checks, and throws nothing
		assertEquals(-1, DataHelper.get(app).saveNotification(DataHelper.get(app).getNotificationsList(userId).get(0), app));
	}

	@Test
	public void heartbeat34FetchesStoresAndNotifies() throws Exception {
		String userId = loginDriver("13800000005");
		// A waiting notice makes the heartbeat answer 34, so the service fetches the list, stores
		// it and posts a notification for it.
		int id = server.sendNotice(userId, 1, "运费调整", "信息费下调");
		runHeart();
		assertEquals(1, DataHelper.get(app).getUnreadNotification(userId));
		assertEquals(2, notifications().size());
		assertEquals("信息费下调", notifications().getNotification(id).extras.getString(Notification.EXTRA_TEXT));
		// The service's fetch cleared the backend's queue, so the heartbeat now reports nothing to
		// do.
		heart(1);
	}

	@Test
	public void heartbeat36UploadsThePosition() throws Exception {
		normalDriver("13800000006");
		paidOrder();
		call("msgList", "token", BaseSharedUtil.getToken(app), "userId", BaseSharedUtil.getUserId(app));
		// With a paid order and no messages waiting, the backend asks for the driver's position.
		heart(36);
		// The test supplies the fix as latitude and longitude through this property; the stored
		// last address resolves to its province.
		System.setProperty("baidu.location", "39.9042,116.4074");
		runHeart();
		assertEquals("北京市", BaseDataHelper.get(app).getLastAddress().province.getFullName());
		heart(1);
	}

	@Test
	public void heartbeatWithoutFixOrWithNothingToDoJustStops() throws Exception {
		normalDriver("13800000007");
		call("msgList", "token", BaseSharedUtil.getToken(app), "userId", BaseSharedUtil.getUserId(app));
		// Without an order, the backend wants no position, so the service stops without posting
		// anything.
		runHeart();
		assertEquals(0, notifications().size());
		paidOrder();
		call("msgList", "token", BaseSharedUtil.getToken(app), "userId", BaseSharedUtil.getUserId(app));
		runHeart();
		// With an order but no fix supplied, nothing is uploaded and no address is stored.
		assertNull(BaseDataHelper.get(app).getLastAddress());
		// a fix at 0,0 is no position either
		System.setProperty("baidu.location", "0,0");
		runHeart();
		assertNull(BaseDataHelper.get(app).getLastAddress());
		// Since no position was ever uploaded, the backend still asks for one.
		heart(36);
	}

	@Test
	public void unbindingNoticeDropsTheLocalCar() throws Exception {
		String userId = normalDriver("13800000008");
		String inviteId = server.inviteDriver(server.addShipper("13900000008", "顺达物流", 1), userId);
		// Accepting the invitation with state 1 binds the driver to the company, which gives the
		// driver a car on reload.
		call("accept", "token", BaseSharedUtil.getToken(app), "userId", userId, "id", inviteId, "state", "1");
		assertNotNull(reloadDriver().getAutocar());
		assertTrue(server.unbind(userId));
		// The unbinding arrives as a notice; handling it deletes the local car, resets the auth
		// state to 0 and stores the notice first in the list.
		runHeart();
		assertNull(DataHelper.get(app).getCar(userId));
		assertEquals(0, DataHelper.get(app).getUserAuthState(userId));
		assertEquals("解除绑定", DataHelper.get(app).getNotifications(userId).get(0).getTitle());
	}

	/** Runs the heartbeat service once, as the alarm starts it, until it stops itself. */
	private void runHeart() throws Exception {
		// Flags 0 and start id 1 mirror a first plain start; the work runs on pool threads, hence
		// the wait.
		HeartService heart = Robolectric.buildService(HeartService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(heart).isStoppedBySelf());
	}

	/** Asserts the backend's heartbeat answer (1 nothing to do, 34 messages wait, 36 position wanted). */
	private void heart(int code) throws Exception {
		// The URL comes from the app's own HttpUtil, so the test polls exactly the endpoint the
		// service polls, but reads the answer itself.
		try (InputStream in = new URL(HttpUtil.getInstance().getHeartUrl(BaseSharedUtil.getToken(app),
				BaseSharedUtil.getUserId(app))).openStream()) {
			assertEquals(code, gson.fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class).get("code").getAsInt());
		}
	}

	/** A shipper's goods ordered by the driver and paid at the bank (order state 1, message "订单已支付"). */
	private String paidOrder() throws Exception {
		// A second shipper is created here, so the goods belong to someone other than the inviting
		// company.
		String shipper = server.addShipper("13700000001", "李四", 0);
		String goodsId = server.publishGoods(shipper, "{\"goodsName\":\"钢材\",\"type\":0,\"startAddress\":\"北京市\","
				+ "\"endAddress\":\"天津市\",\"startTon\":10,\"volume\":20,\"price\":3000}", 24);
		// The payment call answers with a URL whose payId query parameter names the payment;
		// markPaid then stands in for the bank's confirmation.
		String url = call("toUnionpay", "token", BaseSharedUtil.getToken(app), "userId", BaseSharedUtil.getUserId(app),
				"goodsId", goodsId, "carLoad", "10", "msgPrice", "50", "onlineRmb", "50");
		assertTrue(server.markPaid(Integer.parseInt(Uri.parse(url).getQueryParameter("payId"))));
		return goodsId;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Lays the screen out and returns the list row showing the text, or null. */
	private View row(Activity activity, String text) {
		// ListView creates children only for rows that fit on screen, so the tall 480x1600 layout
		// lets later rows exist to be found.
		layoutTall(activity);
		ListView list = activity.findViewById(R.id.zListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			// Only children that have a title view count, so a list child that merely contains the
			// text elsewhere is not returned as a row.
			if (!found.isEmpty() && list.getChildAt(i).findViewById(R.id.title) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private String badge(View row) {
		TextView num = row.findViewById(R.id.num);
		// A hidden badge reads as null, which lets tests assert that no count is shown.
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : null;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void tap(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first view carrying the text is clicked; if none is found, get(0) throws and fails
		// the test.
		found.get(0).performClick();
	}

	/**
	 * Twice the height of JobTestBase.layout, so that longer message lists still lay out every
	 * row.
	 */
	private void layoutTall(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 1600);
	}
}
