package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melmenia.ycb.car.activity.BaseApplication;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.ThreadUtil;

import freight.FreightServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test gets its own backend stand-in, and the app is pointed at it through the one setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected FreightServer server;
	protected Application app;
	protected final Gson gson = new Gson();

	@Before
	public void startServer() throws Exception {
		server = new FreightServer();
		System.setProperty("freight.server", "http://127.0.0.1:" + server.start(0));
		app = RuntimeEnvironment.getApplication();
		// The app's database and login flag are statics that would outlive the test's application.
		DataHelper.closeDB();
		BaseApplication.isLogin = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; requests finish on real threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until every request on the app's pool has answered, then delivers the answers. */
	protected void settle() throws Exception {
		waitFor(() -> ((ThreadPoolExecutor) ThreadUtil.THREAD_POOL).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next activity the app starts, checks its class and starts it with that intent. */
	protected <T extends Activity> T follow(Class<T> type) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return start(type, next[0]);
	}

	/** Lays the activity's screen out at 480x800, so that lists make their rows; returns the screen. */
	protected static View layout(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		return screen;
	}

	/** A finger drawn down from the top of the list and released. */
	protected static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 420 }, { MotionEvent.ACTION_UP, 420 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 100, e[1], 0);
			list.onTouchEvent(ev);
			ev.recycle();
		}
	}

	/** Taps the cell showing this name in the open address picker. */
	protected void pickAddress(String name) throws Exception {
		waitFor(() -> true);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.address_gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			if (name.equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(null, i, i);
				waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no address " + name);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** One backend call as the app makes it; returns data, or fails on any code but SUCCESS. */
	protected String call(String name, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("freight.server") + "/mobile/app/" + name + ".m").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(bytes);
		}
		JsonObject envelope = gson.fromJson(bytes.toString("UTF-8"), JsonObject.class);
		assertEquals(name + ": " + envelope, 1, envelope.get("code").getAsInt());
		return envelope.get("data").isJsonNull() ? null : envelope.get("data").getAsString();
	}

	/** A driver registered and logged in through the backend, stored as the login screen stores it. */
	protected String loginDriver(String phone) throws Exception {
		String code = call("sendCode", "phoneNumber", phone, "type", "0");
		call("register", "phoneNumber", phone, "validCode", code, "password", "secret1", "type", "0");
		JsonObject session = gson.fromJson(call("login", "phoneNumber", phone, "password", "secret1", "version", "1"), JsonObject.class);
		String userId = session.get("userId").getAsString();
		BaseSharedUtil.saveToken(app, session.get("token").getAsString());
		BaseSharedUtil.saveUserId(app, userId);
		BaseApplication.isLogin = true;
		reloadDriver();
		return userId;
	}

	/** A logged-in driver whose documents and car the operator approved. */
	protected String normalDriver(String phone) throws Exception {
		String userId = loginDriver(phone);
		String token = BaseSharedUtil.getToken(app);
		call("userEdit", "token", token, "userId", userId, "name", "张三", "idcard", "110101199001011234",
				"idcardImg", "a", "drivercarImg", "b", "jobcardImg", "c");
		call("carEdit", "token", token, "userId", userId, "plateNumber", "京A12345", "carType", "1", "carLength", "9.6",
				"carLoad", "20", "drivingLicenseImg", "d", "operationCertificateImg", "e", "vehicleInsuranceImg", "f");
		server.auditDriver(userId, true);
		server.auditCar(userId, true);
		reloadDriver();
		return userId;
	}

	protected Driver reloadDriver() throws Exception {
		String userId = BaseSharedUtil.getUserId(app);
		Driver driver = gson.fromJson(call("userMsg", "token", BaseSharedUtil.getToken(app), "userId", userId), Driver.class);
		driver.setUserId(userId);
		DataHelper.get(app).saveDriver(driver);
		SharedUtil.saveUserType(app, driver.getType());
		assertNotNull(DataHelper.get(app).getDriver(userId));
		return driver;
	}
}
