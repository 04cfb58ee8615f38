/*
 * Drives the driver app's account screens under Robolectric, with accounts set up through backend
 * calls made by call. It covers the launch screen's session check, login with its field helpers,
 * two-step registration and password reset, and logout from the mine tab. Each test starts a
 * screen, taps views, then waits on toasts, stored session values or started activities. The
 * launch test resets the shared login flag of BaseApplication by hand so the launch screen's check
 * is what sets it again.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melmenia.ycb.activity.RegisterActivity;
import com.melmenia.ycb.activity.ResetActivity;
import com.melmenia.ycb.car.activity.BaseApplication;
import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.LoadingActivity;
import com.melmenia.ycb.car.activity.LoginActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.service.HeartService;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, register, reset a forgotten password, log out. */
public class AccountTest extends JobTestBase {
	private static final String PHONE = "13800138000";

	@Test
	public void startWithSessionOpensHomeAndDropsStaleOne() throws Exception {
		String userId = loginDriver(PHONE);
		// The flag is cleared so only the launch screen's own check can set it, which the
		// assertion after reaching home relies on.
		BaseApplication.isLogin = false;
		start(LoadingActivity.class, launch());
		follow(HomeActivity.class);
		assertTrue(BaseApplication.isLogin);
		assertEquals(userId, BaseSharedUtil.getUserId(app));
		// a new login elsewhere makes the stored token stale: it is dropped and the login screen opens
		call("login", "phoneNumber", PHONE, "password", "secret1", "version", "1");
		// Cleared again so the second launch runs the same check, now against a token the new
		// backend login has made stale.
		BaseApplication.isLogin = false;
		start(LoadingActivity.class, launch());
		follow(LoginActivity.class);
		assertNull(BaseSharedUtil.getToken(app));
	}

	@Test
	public void loginOpensHome() throws Exception {
		register(PHONE, "secret1");
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		EditText user = login.findViewById(R.id.username), pwd = login.findViewById(R.id.password);
		View clear = login.findViewById(R.id.clear_username);
		// The clear button shows only while the username has text, and hides again once clearing
		// empties it.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		user.setText("139");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", user.getText().toString());
		assertEquals(View.INVISIBLE, clear.getVisibility());
		user.setText(PHONE);
		pwd.setText("secret1");
		View visible = login.findViewById(R.id.password_visible);
		// Each tap on the eye switches the password between shown and masked.
		visible.performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		visible.performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.login).performClick();
		follow(HomeActivity.class);
		// A successful login finishes the login screen and stores the token and user id. It also
		// saves the driver with this phone in the local database and records user type 3.
		assertTrue(login.isFinishing());
		assertTrue(BaseApplication.isLogin);
		String userId = BaseSharedUtil.getUserId(app);
		assertNotNull(BaseSharedUtil.getToken(app));
		assertEquals(PHONE, DataHelper.get(app).getDriver(userId).getPhoneNumber());
		assertEquals(3, SharedUtil.getUserType(app));
	}

	@Test
	public void refusedLogin() throws Exception {
		register(PHONE, "secret1");
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		View button = login.findViewById(R.id.login);
		// Refusals come in field order: empty phone, then missing password, then the backend's
		// message for a wrong password. None of them stores a token, sets the flag or starts a
		// screen.
		tap(button, app.getString(R.string.phone_num_empty));
		set(login, R.id.username, PHONE);
		tap(button, app.getString(R.string.input_password));
		set(login, R.id.password, "secret2");
		tap(button, "手机号或密码错误");
		assertNull(BaseSharedUtil.getToken(app));
		assertFalse(BaseApplication.isLogin);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registerThenLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		// The register link is found by its visible text.
		byText(login, R.string.register).performClick();
		RegisterActivity reg = follow(RegisterActivity.class);
		twoSteps(reg, R.id.regist, "secret1");
		// Registration closes the screen with the success toast; the chosen password then goes
		// into a backend login.
		waitFor(reg::isFinishing);
		assertEquals(app.getString(R.string.register_success), toast());
		call("login", "phoneNumber", PHONE, "password", "secret1", "version", "1");
	}

	@Test
	public void registerRefusals() throws Exception {
		// Each refusal is checked before the next field is filled, which fixes the order of
		// checks. It runs phone, phone format, code, password, at least six characters (12345
		// fails, 123456 passes), repeat, then match.
		RegisterActivity reg = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("type", 0));
		tap(reg.findViewById(R.id.get_verify_code), app.getString(R.string.phone_num_empty));
		tap(reg.findViewById(R.id.next_step), app.getString(R.string.phone_num_empty));
		set(reg, R.id.phone, "12345");
		tap(reg.findViewById(R.id.next_step), app.getString(R.string.phone_error));
		set(reg, R.id.phone, PHONE);
		tap(reg.findViewById(R.id.next_step), app.getString(R.string.input_verify_code));
		set(reg, R.id.verify_code, "0000");
		// A wrong code 0000 passes step one on the screen and is refused by the backend on submit.
		// The screen then shows the phone field again with the phone kept.
		reg.findViewById(R.id.next_step).performClick();
		View submit = reg.findViewById(R.id.regist);
		tap(submit, app.getString(R.string.input_password));
		set(reg, R.id.password, "12345");
		tap(submit, app.getString(R.string.pwd_less_6));
		set(reg, R.id.password, "123456");
		tap(submit, app.getString(R.string.input_repassword));
		set(reg, R.id.rePassword, "123457");
		tap(submit, app.getString(R.string.input_password_error));
		set(reg, R.id.rePassword, "123456");
		tap(submit, "验证码错误");
		waitFor(() -> reg.findViewById(R.id.phone) != null);
		assertEquals(PHONE, reg.<EditText>findViewById(R.id.phone).getText().toString());
		// a registered phone gets no code; reset needs a registered one
		register(PHONE, "secret1");
		// Once the phone is registered, asking for a code is refused; the reset screen refuses the
		// opposite case, a phone with no account.
		tap(reg.findViewById(R.id.get_verify_code), "该手机号已注册");
		ResetActivity reset = start(ResetActivity.class, new Intent(app, ResetActivity.class));
		set(reset, R.id.phone, "13900139000");
		tap(reset.findViewById(R.id.get_verify_code), "数据不存在");
	}

	@Test
	public void resetThenLogin() throws Exception {
		register(PHONE, "secret1");
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		byText(login, R.string.find_pwd).performClick();
		ResetActivity reset = follow(ResetActivity.class);
		// Reset runs the same two steps with submit as the last button; success closes the screen
		// with its toast, and the new password goes into a backend login.
		twoSteps(reset, R.id.submit, "secret2");
		waitFor(reset::isFinishing);
		assertEquals(app.getString(R.string.modify_successed), toast());
		call("login", "phoneNumber", PHONE, "password", "secret2", "version", "1");
	}

	@Test
	public void logoutFromMineTab() throws Exception {
		String userId = loginDriver(PHONE);
		HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		// Idling runs the home screen's startup work, which sets the push alias to ycb plus the
		// user id and schedules an alarm.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ycb" + userId, alias());
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// The third child of the bottom menu opens the mine tab, where the logout button lives.
		home.<ViewGroup>findViewById(R.id.menu_bottom).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View logout = home.findViewById(R.id.logout);
		logout.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.logout_msg), dialog.<TextView>findViewById(R.id.content).getText().toString());
		// Cancelling the dialog leaves the stored user id in place.
		dialog.findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(userId, BaseSharedUtil.getUserId(app));
		logout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming clears token, user id and login flag, cancels the alarm, stops HeartService
		// and removes the alias. It then starts the login screen with both NEW_TASK and CLEAR_TASK
		// set.
		assertNull(BaseSharedUtil.getToken(app));
		assertNull(BaseSharedUtil.getUserId(app));
		assertFalse(BaseApplication.isLogin);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(HeartService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(alias());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(fresh, next.getFlags() & fresh);
		// a second logout does nothing
		home.logout(true);
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing left to clear, the second logout starts no screen and stops no service.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	private Intent launch() {
		// The package's launch intent, handed to start together with the launch screen's class.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private void register(String phone, String password) throws Exception {
		// The backend hands back the verification code from sendCode, and it goes into register
		// with the same phone and type.
		String code = call("sendCode", "phoneNumber", phone, "type", "0");
		call("register", "phoneNumber", phone, "validCode", code, "password", password, "type", "0");
	}

	/** Step 1 fetches the code into its field; step 2 sets the password twice and submits. */
	private void twoSteps(Activity screen, int submitId, String password) throws Exception {
		set(screen, R.id.phone, PHONE);
		// After the request the screen itself fills the four-character code field and keeps the
		// request button disabled.
		screen.findViewById(R.id.get_verify_code).performClick();
		EditText code = screen.findViewById(R.id.verify_code);
		waitFor(() -> code.length() == 4);
		assertFalse(screen.findViewById(R.id.get_verify_code).isEnabled());
		screen.findViewById(R.id.next_step).performClick();
		set(screen, R.id.password, password);
		set(screen, R.id.rePassword, password);
		screen.findViewById(submitId).performClick();
	}

	private void tap(View v, String message) throws Exception {
		// Toasts are reset first so an identical earlier toast cannot end the wait before this
		// tap's own message.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> message.equals(toast()));
	}

	private void set(Activity screen, int id, String text) {
		screen.<EditText>findViewById(id).setText(text);
	}

	private View byText(Activity screen, int text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// Collects views whose text contains the resource string and takes the first; with none
		// found, get(0) throws.
		screen.getWindow().getDecorView().findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private String alias() {
		// Reads the push alias from the jpush preferences, giving null when none is stored.
		return app.getSharedPreferences("jpush", 0).getString("alias", null);
	}
}
