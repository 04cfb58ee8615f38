/*
 * Checks the driver's home screen under Robolectric with native graphics. It covers the bottom
 * tabs, the address label, menu routing by authentication state, the banner timer, the map screen
 * and inviting contacts. The location is fed through the `baidu.location` system property as
 * "lat,lng" and cleared after each test. Map checks draw the screen into a 480x800 bitmap and read
 * pixel colours around the map's centre. Contacts come from the `PhoneContacts` provider
 * registered under the contacts authority.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.lib.address.AddressItem;
import com.lib.address.FullAddress;
import com.melmenia.ycb.car.activity.AuthenActivity;
import com.melmenia.ycb.car.activity.CargoListActivity;
import com.melmenia.ycb.car.activity.DealListActivity;
import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.MapActivity;
import com.melmenia.ycb.car.activity.MessageCenterActivty;
import com.melmenia.ycb.car.activity.MyCarListActivity;
import com.melmenia.ycb.car.fragment.HomeFragment;
import com.melmenia.ycb.car.fragment.MineFragment;
import com.melmenia.ycb.car.fragment.OrderFragment;
import com.melmenia.ycb.car.service.HeartService;
import com.melmenia.ycb.car.view.BaseMapView;
import com.melmenia.ycb.car.view.HomeBottomView;
import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.module.contacts.ContactsActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home screen: tabs, address label, menu routing, the banner, the map and the contacts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends JobTestBase {

	/**
	 * Clears the location after each test so a position set in one test is not seen by the next.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("baidu.location");
	}

	private HomeActivity home() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		// An always-true wait just lets pending startup work run once before the screen is
		// returned.
		waitFor(() -> true);
		return home;
	}

	private String label(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsSwitchFragmentsAndStartSchedulesHeartAndAlias() throws Exception {
		String userId = normalDriver("13800000001");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class)).setup();
		HomeActivity home = controller.get();
		HomeBottomView bottom = (HomeBottomView) home.findViewById(R.id.menu_bottom);
		waitFor(() -> bottom.getFragment(0) instanceof HomeFragment && bottom.getFragment(0).isVisible());
		bottom.getChildAt(1).performClick();
		waitFor(() -> bottom.getFragment(1) instanceof OrderFragment && bottom.getFragment(1).isVisible());
		assertTrue(bottom.getFragment(0).isHidden());
		// The address label on the left is hidden on the order tab and shown again on the home
		// tab.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_text_left).getVisibility());
		bottom.getChildAt(2).performClick();
		waitFor(() -> bottom.getFragment(2) instanceof MineFragment && bottom.getFragment(2).isVisible());
		bottom.getChildAt(0).performClick();
		waitFor(() -> bottom.getFragment(0).isVisible() && bottom.getFragment(2).isHidden());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_text_left).getVisibility());
		// another screen sends the driver to the order tab "completed"
		controller.newIntent(new Intent(app, HomeActivity.class).putExtra("position", 1).putExtra("order_state", 4));
		waitFor(() -> bottom.getFragment(1).isVisible());
		assertEquals(1, bottom.getCheckedRadioButtonId());
		ViewPager pager = (ViewPager) bottom.getFragment(1).getView().findViewById(R.id.order_viewpager);
		assertEquals(4, pager.getCurrentItem());
		// then to "unloaded": the rebuilt tabs show their own new fragments, not the ones shown before
		controller.newIntent(new Intent(app, HomeActivity.class).putExtra("position", 1).putExtra("order_state", 1));
		waitFor(() -> pager.getCurrentItem() == 1);
		// The tag follows the `FragmentPagerAdapter` form "android:switcher:<pager
		// id>:<position>". Being the same object shows the fragment manager holds the adapter's
		// new fragment and not the one shown before.
		assertSame(((FragmentPagerAdapter) pager.getAdapter()).getItem(1),
				home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":1"));
		// from the order tab to the mine tab
		bottom.updatePosition(2);
		waitFor(() -> bottom.getFragment(2).isVisible());
		// The checked radio id equals the tab position, here 2.
		assertEquals(2, bottom.getCheckedRadioButtonId());
		// on start: the heartbeat every two minutes and the push alias
		assertEquals(HeartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// 120000 ms is the two-minute heartbeat interval.
		assertEquals(120000, alarm.getIntervalMs());
		assertEquals(HeartService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The push alias is "ycb" plus the user id with each "-" turned into "_"; an id "ab-c"
		// gives "ycbab_c".
		assertEquals("ycb" + userId.replace("-", "_"), app.getSharedPreferences("jpush", 0).getString("alias", null));
	}

	@Test
	public void backTwiceExitsOnceShowsToast() throws Exception {
		loginDriver("13800000002");
		HomeActivity home = home();
		// The first back press only toasts and leaves the activity open; `quit` then reports that
		// a second press would exit.
		home.onBackPressed();
		waitFor(() -> "再按一次退出程序".equals(toast()));
		assertFalse(home.isFinishing());
		assertTrue(home.quit());
	}

	@Test
	public void addressShowsSavedThenLocatedAndChoiceIsSaved() throws Exception {
		normalDriver("13800000003");
		BaseDataHelper.get(app).saveLastAddress(new FullAddress(new AddressItem("广东省"), new AddressItem("深圳市")));
		HomeActivity home = home();
		waitFor(() -> "深圳市".equals(label(home, R.id.home_text_left)));
		home.findViewById(R.id.address_layout).performClick();
		pickAddress("四川省");
		pickAddress("成都市");
		assertEquals("成都市", label(home, R.id.home_text_left));
		FullAddress saved = BaseDataHelper.get(app).getLastAddress();
		// Province and city full names joined, here 四川省 and 成都市.
		assertEquals("四川省成都市", saved.province.getFullName() + saved.city.getFullName());
		// "unlimited" at the province level: no address, the prompt again
		home.findViewById(R.id.address_layout).performClick();
		// 不限 at the province level clears the saved address and brings back the 选择地址 prompt.
		pickAddress("不限");
		assertEquals("选择地址", label(home, R.id.home_text_left));
		assertNull(BaseDataHelper.get(app).getLastAddress());
		// next start with a position: the located city is shown and saved
		System.setProperty("baidu.location", "30.59,114.30");
		HomeActivity next = home();
		waitFor(() -> "武汉市".equals(label(next, R.id.home_text_left)));
		assertEquals("武汉市", BaseDataHelper.get(app).getLastAddress().city.getFullName());
	}

	@Test
	public void menuRoutesByAuthState() throws Exception {
		String userId = loginDriver("13800000004");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class)).setup();
		HomeActivity home = controller.get();
		// The authentication label appears only once the driver's state has been read.
		waitFor(() -> home.findViewById(R.id.home_text_right).isShown());
		assertEquals("未认证", label(home, R.id.home_text_right));
		// Unauthenticated, the first two menus go to authentication while the other four open
		// directly.
		Class<?>[] unauthenticated = { AuthenActivity.class, AuthenActivity.class, DealListActivity.class,
				ContactsActivity.class, MessageCenterActivty.class, MapActivity.class };
		String[] labels = { "我的车源", "找货源", "成交信息", "通讯录", "消息中心", "地图" };
		for (int i = 0; i < 6; i++) {
			// Relies on menu0 to menu0 + 5 being the six menu ids in order.
			assertEquals(labels[i], label(home, R.id.menu0 + i));
			assertRoutes(home, R.id.menu0 + i, unauthenticated[i]);
		}
		assertRoutes(home, R.id.home_text_right, AuthenActivity.class);
		// back from authentication, approved: the label goes and the menus open
		String token = BaseSharedUtil.getToken(app);
		// Driver and car data are filled in and both audits approved, so after reloading and a
		// pause-resume the home screen sees an authenticated driver.
		call("userEdit", "token", token, "userId", userId, "name", "李四", "idcard", "110101199001011235",
				"idcardImg", "a", "drivercarImg", "b", "jobcardImg", "c");
		call("carEdit", "token", token, "userId", userId, "plateNumber", "京B12345", "carType", "1", "carLength",
				"9.6", "carLoad", "20", "drivingLicenseImg", "d", "operationCertificateImg", "e",
				"vehicleInsuranceImg", "f");
		server.auditDriver(userId, true);
		server.auditCar(userId, true);
		reloadDriver();
		controller.pause().resume();
		waitFor(() -> !home.findViewById(R.id.home_text_right).isShown());
		assertRoutes(home, R.id.menu0, MyCarListActivity.class);
		assertRoutes(home, R.id.menu1, CargoListActivity.class);
	}

	private void assertRoutes(HomeActivity home, int id, Class<?> target) throws Exception {
		home.findViewById(id).performClick();
		// Reads and consumes the next started activity, which must be the one this click opened.
		assertEquals(target.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerTurnsWhileShown() throws Exception {
		normalDriver("13800000005");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class)).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		// Each 4-second idle turns the banner one page: 1, 2, 3, then back to 0 over four pages.
		for (int page : new int[] { 1, 2, 3, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(page, pager.getCurrentItem());
		}
		// Once stopped, 8 more seconds leave the banner on page 0, so the timer no longer turns
		// it.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(0, pager.getCurrentItem());
	}

	private MapActivity map(String start, String end) throws Exception {
		Intent intent = new Intent(app, MapActivity.class);
		// With no start address the intent carries no extras at all, and the map shows the current
		// position.
		MapActivity map = start(MapActivity.class, start == null ? intent : intent.putExtra("start_address", start)
				.putExtra("end_address", end));
		waitFor(() -> true);
		return map;
	}

	private BaiduMap baiduMap(MapActivity map) {
		return ((BaseMapView) map.findViewById(R.id.bmapView)).getMapView().getMap();
	}

	private static void assertAt(double lat, double lng, MapStatus status) {
		// A tolerance of 0.01 degree on both coordinates.
		assertEquals(lat, status.target.latitude, 0.01);
		assertEquals(lng, status.target.longitude, 0.01);
	}

	/** The colour drawn on the 480x800 screen dy pixels below the map's centre. */
	private int pixel(MapActivity map, int dy) {
		// Lays out and draws the whole screen, then samples the map's centre shifted by `dy`
		// pixels; real colours need the native graphics mode.
		View screen = layout(map);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		View view = map.findViewById(R.id.bmapView);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return bitmap.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 + dy);
	}

	@Test
	public void mapPlansAndDrawsRoute() throws Exception {
		MapActivity map = map("北京市朝阳区", "上海市浦东新区");
		assertEquals("正在规划路线中,请耐心等候...", toast());
		// the map is fitted to the route from Beijing to Shanghai and the line crosses its centre
		waitFor(() -> Math.abs(baiduMap(map).getMapStatus().target.latitude - 35.57) < 0.01);
		assertAt(35.57, 118.94, baiduMap(map).getMapStatus());
		int centre = pixel(map, 0);
		// The route line at the centre is strongly blue; the hex colour is the failure message.
		assertTrue(Integer.toHexString(centre), Color.blue(centre) > Color.red(centre) + 60);
		// an address the search cannot find: no route
		MapActivity lost = map("北京市", "火星基地");
		waitFor(() -> "没有搜索到目的地址".equals(toast()));
		// With no destination found, the map stays at the start address, Beijing.
		assertAt(39.90, 116.41, baiduMap(lost).getMapStatus());
	}

	@Test
	public void mapMarksAddressOrShowsPositionWithZoomAndLocate() throws Exception {
		MapActivity marked = start(MapActivity.class, new Intent(app, MapActivity.class).putExtra("end_address", "湖北省武汉市"));
		waitFor(() -> Math.abs(baiduMap(marked).getMapStatus().target.latitude - 30.59) < 0.01);
		assertAt(30.59, 114.31, baiduMap(marked).getMapStatus());
		// the marker stands on the address
		int pin = pixel(marked, -16);
		assertTrue(Integer.toHexString(pin), Color.red(pin) > Color.blue(pin) + 100);
		// the locate button carries its word; the first tap asks for a fix and the map leaves the address
		ViewGroup screen = (ViewGroup) marked.findViewById(R.id.bmapView).getParent();
		// Children 2 and 3 of the map's parent are the locate button and its word; the word is
		// centred on the button both ways.
		View locate = screen.getChildAt(2), word = screen.getChildAt(3);
		assertEquals("定位", ((TextView) word).getText().toString());
		assertEquals(locate.getLeft() + locate.getWidth() / 2, word.getLeft() + word.getWidth() / 2);
		assertEquals(locate.getTop() + locate.getHeight() / 2, word.getTop() + word.getHeight() / 2);
		// The position is set before the tap, so the requested fix reads it.
		System.setProperty("baidu.location", "28.23,112.94");
		locate.performClick();
		waitFor(() -> Math.abs(baiduMap(marked).getMapStatus().target.latitude - 28.23) < 0.01);
		// no address: the current position, then zoom and locate
		System.setProperty("baidu.location", "30.59,114.30");
		MapActivity map = map(null, null);
		BaiduMap baidu = baiduMap(map);
		assertAt(30.59, 114.30, baidu.getMapStatus());
		// Default zoom 14; one zoom in gives 15, two zoom outs give 13.
		assertEquals(14, baidu.getMapStatus().zoom, 0.01);
		map.findViewById(R.id.zoom_in).performClick();
		assertEquals(15, baidu.getMapStatus().zoom, 0.01);
		map.findViewById(R.id.zoom_out).performClick();
		map.findViewById(R.id.zoom_out).performClick();
		assertEquals(13, baidu.getMapStatus().zoom, 0.01);
		// the driver moves; locate follows the new position
		System.setProperty("baidu.location", "28.23,112.94");
		((ViewGroup) map.findViewById(R.id.bmapView).getParent()).getChildAt(2).performClick();
		waitFor(() -> Math.abs(baidu.getMapStatus().target.latitude - 28.23) < 0.01);
		assertAt(28.23, 112.94, baidu.getMapStatus());
		// a tap on a marker whose bundle names no layout opens a window above it
		BaseMapView view = (BaseMapView) map.findViewById(R.id.bmapView);
		// The bundle carries only a position, with no layout named.
		Bundle info = new Bundle();
		info.putParcelable("lat_lng", baidu.getMapStatus().target);
		view.addMarker(baidu.getMapStatus().target, info);
		int above = pixel(map, -60);
		View mapView = view.getMapView();
		// A down then up touch 5 pixels above the centre is a tap on the marker; the pixel 60
		// above then changes as the window is drawn.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 5, 0));
		}
		assertTrue(pixel(map, -60) != above);
		// an address search after a route between two points
		view.search(new LatLng(39.90, 116.41), new LatLng(31.23, 121.47));
		view.search("湖北省武汉市", null);
		waitFor(() -> Math.abs(baidu.getMapStatus().target.latitude - 30.59) < 0.01);
	}

	/** The phone's contacts as the contacts provider answers them. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "王五", "138-0000-1111" });
			cursor.addRow(new Object[] { "赵六", "13900002222" });
			// A contact with an empty number; the list shows 2 rows, so this one is left out.
			cursor.addRow(new Object[] { "无号码", "" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsInviteChosenBySms() throws Exception {
		loginDriver("13800000006");
		// Registered under the contacts authority, so the screen's contact queries reach
		// `PhoneContacts`.
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		ContactsActivity contacts = start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
		ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
		waitFor(() -> list.getCount() == 2);
		contacts.findViewById(R.id.share_send).performClick();
		// Sending with nothing ticked only toasts.
		waitFor(() -> "请勾选要邀请的联系人".equals(toast()));
		list.performItemClick(null, 0, 0);
		contacts.findViewById(R.id.share_send).performClick();
		Intent[] sms = new Intent[1];
		waitFor(() -> (sms[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
		// The dashes of 138-0000-1111 are stripped, giving smsto:13800001111.
		assertEquals("smsto:13800001111", sms[0].getDataString());
		assertTrue(sms[0].getStringExtra("sms_body").contains("13800000006"));
		// The invite text names the inviting driver's phone and is the same text stored as the
		// invite.
		assertEquals(sms[0].getStringExtra("sms_body"), BaseSharedUtil.getInvite(app));
		// without the permission the empty note shows
		shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
		ContactsActivity denied = start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
		// The permission result is delivered directly with request code 1, as a denial.
		denied.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_CONTACTS },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(denied.findViewById(R.id.showText).isShown());
	}
}
