/*
 * Tests the Mine tab of the home screen and the screens it opens: profile, profile edit, password
 * change, feedback, about, hotline, update check, coins and invitations to share. openMine builds
 * HomeActivity, switches the bottom bar to the third tab and keeps its controller, so a test can
 * cycle the home screen through its lifecycle. Actions reported by toasts are read through tap(),
 * which clears the previous toast first and then waits for a new one. Native graphics mode is on,
 * so the pictures written by png() are real PNGs that the app can decode, blur and upload.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmenia.ycb.activity.AboutActivity;
import com.melmenia.ycb.activity.ChangePasswdActivty;
import com.melmenia.ycb.activity.SuggestActivity;
import com.melmenia.ycb.car.activity.AuthenActivity;
import com.melmenia.ycb.car.activity.CloudCoinActivity;
import com.melmenia.ycb.car.activity.CloudCoinDetailActivity;
import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.MessageCenterActivty;
import com.melmenia.ycb.car.activity.MyCarListActivity;
import com.melmenia.ycb.car.activity.UserInfoActivty;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.view.HomeBottomView;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab: profile, its edit, password, feedback, about, hotline, update check, coins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends JobTestBase {
	/**
	 * Set by each openMine call; it stays null until then.
	 */
	private ActivityController<HomeActivity> homeController;

	@Test
	public void profileShowsDriverAndOpensEntries() throws Exception {
		String userId = normalDriver("13800000001");
		// A real picture is uploaded and its URL saved as the driver's head, so the profile has an
		// image to download and blur.
		call("editUserInfo", "token", BaseSharedUtil.getToken(app), "userId", userId, "head", upload(png(File.createTempFile("photo", ".png"))));
		View mine = openMine();
		View header = mine.findViewById(R.id.mine_header_layout);
		waitFor(() -> header.getBackground() instanceof BitmapDrawable); // the blurred head
		assertTrue(((ImageView) mine.findViewById(R.id.headimg)).getDrawable() instanceof BitmapDrawable);
		assertEquals("个人司机", text(mine, R.id.dirver_type));
		assertEquals("成交0单", text(mine, R.id.deal_count));
		assertEquals("认证已通过", text(mine, R.id.audit_state));
		// An approved audit is shown in the black_gray colour; the second test checks the orange
		// used while under review.
		assertEquals(app.getResources().getColor(R.color.black_gray), ((TextView) mine.findViewById(R.id.audit_state)).getCurrentTextColor());
		// Entries and the screens they open are paired by index, so both arrays must stay in the
		// same order.
		int[] entries = { R.id.authen, R.id.myinfo, R.id.mycarsource, R.id.showUserInfo };
		Class<?>[] screens = { AuthenActivity.class, MessageCenterActivty.class, MyCarListActivity.class, UserInfoActivty.class };
		for (int i = 0; i < entries.length; i++) {
			mine.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void profileShowsCacheOfflineThenServerStateOnResume() throws Exception {
		String userId = normalDriver("13800000002");
		// With the backend down, the profile falls back to the stored driver, and the update line
		// still reads as already up to date.
		server.stop();
		View mine = openMine();
		waitFor(() -> "认证已通过".equals(text(mine, R.id.audit_state)) && "已是最新版本".equals(text(mine, R.id.check_update)));
		assertEquals("个人司机", text(mine, R.id.dirver_type));
		// back online, the car was edited: under review, in orange, once the app comes back
		System.setProperty("freight.server", "http://127.0.0.1:" + server.start(0));
		// Editing the car without its pictures puts the driver's authentication back under review
		// on the backend.
		call("carEdit", "token", BaseSharedUtil.getToken(app), "userId", userId, "plateNumber", "京A54321", "carType", "1",
				"carLength", "9.6", "carLoad", "20");
		// The full stop-and-restart cycle ends in onResume, which is where the tab fetches the
		// server state again.
		homeController.pause().stop().restart().start().resume();
		waitFor(() -> "认证资料审核中，请耐心等待".equals(text(mine, R.id.audit_state)));
		assertEquals(app.getResources().getColor(com.garrolio.driver.R.color.orange_color),
				((TextView) mine.findViewById(R.id.audit_state)).getCurrentTextColor());
	}

	@Test
	public void profileEditSavesHeadAndEmail() throws Exception {
		String userId = loginDriver("13800000003");
		openMine().findViewById(R.id.showUserInfo).performClick();
		UserInfoActivty info = follow(UserInfoActivty.class);
		waitFor(() -> "13800000003".equals(text(info, R.id.phone)));
		// head: camera photo, uploaded, saved
		info.findViewById(R.id.layout_icon).performClick();
		// The head picker's take-photo button leads to a camera intent started for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chooses the output file; writing a real PNG at that path stands in for the
		// camera before the result is delivered.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> "头像修改成功".equals(toast()));
		String head = gson.fromJson(call("userMsg", "token", BaseSharedUtil.getToken(app), "userId", userId), JsonObject.class)
				.get("head").getAsString();
		// The upload stores the picture under the test backend's /mobile/res/ path, and the same
		// URL is kept locally.
		assertTrue(head, head.startsWith(System.getProperty("freight.server") + "/mobile/res/"));
		assertEquals(head, DataHelper.get(app).getDriver(userId).getHead());
		// email: a malformed one is refused, a good one saved
		assertEquals("邮箱格式不正确", editEmail(info, "abc"));
		assertEquals("邮箱修改成功", editEmail(info, "driver@example.com"));
		assertEquals("driver@example.com", text(info, R.id.email));
		assertEquals("driver@example.com", DataHelper.get(app).getDriver(userId).getEmail());
		assertEquals("driver@example.com", reloadDriver().getEmail());
	}

	@Test
	public void passwordChangeRefusesBadInputThenChanges() throws Exception {
		loginDriver("13800000004");
		openMine().findViewById(R.id.changepasswd).performClick();
		ChangePasswdActivty screen = follow(ChangePasswdActivty.class);
		// Each refusal returns a toast: empty old password, a new password shorter than six
		// characters, and two entries that do not match.
		assertEquals("请输入原密码", submitPassword(screen, "", "secret2", "secret2"));
		assertEquals("密码不能少于6位", submitPassword(screen, "secret1", "12345", "12345"));
		assertEquals("两次输入的密码不一致", submitPassword(screen, "secret1", "secret2", "secret3"));
		// A wrong old password passes the local checks and is refused by the backend.
		assertEquals("手机号或密码错误", submitPassword(screen, "wrong11", "secret2", "secret2"));
		assertEquals("修改成功", submitPassword(screen, "secret1", "secret2", "secret2"));
		assertTrue(screen.isFinishing());
		// call asserts a success code, so logging in with the new password proves the change
		// reached the backend.
		call("login", "phoneNumber", "13800000004", "password", "secret2", "version", "1");
	}

	@Test
	public void feedbackIsRefusedWhenEmptyThenSent() throws Exception {
		String userId = loginDriver("13800000005");
		openMine().findViewById(R.id.suggest).performClick();
		SuggestActivity screen = follow(SuggestActivity.class);
		EditText edit = (EditText) screen.findViewById(R.id.edittext);
		// Whitespace-only feedback counts as empty and is refused.
		edit.setText("   ");
		assertEquals("反馈内容不能为空", tap(screen.findViewById(R.id.submit)));
		edit.setText("找货很方便");
		// The counter shows the five characters typed out of a limit of 200.
		assertEquals("5/200", text(screen, R.id.suggest_text_num));
		assertEquals("提交成功，感谢您的反馈", tap(screen.findViewById(R.id.submit)));
		assertTrue(screen.isFinishing());
		assertEquals(1, server.suggestions().size());
		// The backend keeps each suggestion as one line that ends with a space, the user id,
		// another space and the text.
		assertTrue(server.suggestions().get(0).endsWith(" " + userId + " 找货很方便"));
	}

	@Test
	public void aboutShowsVersionAndHotlineDialsAfterConfirm() throws Exception {
		loginDriver("13800000006");
		View mine = openMine();
		mine.findViewById(R.id.about).performClick();
		AboutActivity about = follow(AboutActivity.class);
		assertEquals("版本号：1.0", text(about, R.id.app_version));
		mine.findViewById(R.id.hotline).performClick();
		assertEquals("拨打电话 4000000000", text(ShadowDialog.getLatestDialog(), R.id.content));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Dialling starts only after the dialog is confirmed, and it opens the dialler rather than
		// placing the call.
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void updateCheckShowsNewVersionAndOffersDownload() throws Exception {
		loginDriver("13800000007");
		server.setLatestVersion("2.0", "http://example.com/driver-2.0.apk", "修复问题");
		View mine = openMine();
		// On opening, the tab's own check already labels the row with the newer version.
		waitFor(() -> "发现新版本 2.0".equals(text(mine, R.id.check_update)));
		assertEquals("发现新版本", tap(mine.findViewById(R.id.checkupdate)));
		assertEquals("发现新版本 2.0，是否下载？\n修复问题", text(ShadowDialog.getLatestDialog(), R.id.content));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Confirming hands the download URL to a viewer intent.
		assertEquals("http://example.com/driver-2.0.apk", download.getDataString());
		// the installed version is the newest
		server.setLatestVersion("1.0", "http://example.com/driver-1.0.apk", null);
		assertEquals("当前已是最新版本", tap(mine.findViewById(R.id.checkupdate)));
	}

	@Test
	public void coinsShowAwardsRulesAndRecords() throws Exception {
		normalDriver("13800000008");
		openMine().findViewById(R.id.my_coins).performClick();
		CloudCoinActivity coins = follow(CloudCoinActivity.class);
		View screen = coins.getWindow().getDecorView();
		// 15 coins are 5 for registering plus 10 for passing the audit, which normalDriver
		// completed.
		waitFor(() -> "15.0个".equals(text(screen, R.id.coin_count)));
		assertEquals("+5.0", text(screen, R.id.register_award));
		assertEquals("+10.0", text(screen, R.id.pass_audit_award));
		assertEquals("+2.0", text(screen, R.id.share_award));
		assertEquals("+5.0", text(screen, R.id.invite_friend_award));
		// The go-to-audit link is hidden once the audit has passed, while the share link stays
		// visible.
		assertEquals(View.GONE, screen.findViewById(R.id.go_pass_audit).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.go_share).getVisibility());
		// coin rules
		for (TextView view : textViews(screen, new ArrayList<TextView>())) {
			if (view.getText().toString().equals("什么是云车币")) {
				view.performClick();
			}
		}
		Dialog rules = ShadowDialog.getLatestDialog();
		// The rules text is fetched after the dialog opens, so the test waits for it.
		waitFor(() -> text(rules, R.id.coin_info).startsWith("云币是平台奖励给用户的虚拟币"));
		assertEquals("什么是云车币", text(rules, R.id.title));
		rules.dismiss();
		// records: all, income, expense
		((View) screen.findViewById(R.id.coin_count).getParent()).performClick();
		CloudCoinDetailActivity detail = follow(CloudCoinDetailActivity.class);
		// Pages 0, 1 and 2 are all, income and expense; loaded() lays the screen out so the pages'
		// lists create their rows.
		waitFor(() -> loaded(detail) && texts(page(detail, 1)).contains("认证奖励"));
		List<String> all = texts(page(detail, 0)), expense = texts(page(detail, 2));
		assertTrue(all.toString(), all.containsAll(Arrays.asList("认证奖励", "+10.0", "注册奖励", "+5.0")));
		// With no spending, the expense page shows its empty placeholder and none of the income
		// entries.
		assertTrue(expense.toString(), expense.contains("暂无数据") && !expense.contains("注册奖励"));
	}

	@Test
	public void inviteTextIsFetchedCachedAndShared() throws Exception {
		loginDriver("13800000009");
		openMine().findViewById(R.id.my_coins).performClick();
		CloudCoinActivity coins = follow(CloudCoinActivity.class);
		// The award text sits inside the clickable row, so the tap goes to its parent.
		View invite = (View) coins.findViewById(R.id.invite_friend_award).getParent();
		invite.performClick();
		// The fetched invitation text includes the driver's phone number and is also saved to
		// shared settings.
		String text = shared();
		assertTrue(text, text.contains("13800000009"));
		assertEquals(text, BaseSharedUtil.getInvite(app));
		// kept: shared again without the backend
		server.stop();
		// The same screen keeps the text it already has, so sharing works with the backend
		// stopped.
		invite.performClick();
		assertEquals(text, shared());
		// a new screen that cannot reach the backend shares the saved copy
		CloudCoinActivity again = start(CloudCoinActivity.class, new Intent(app, CloudCoinActivity.class));
		((View) again.findViewById(R.id.invite_friend_award).getParent()).performClick();
		assertEquals(text, shared());
		assertEquals("网络连接失败，请检查网络", toast());
	}

	// ---------------------------------------------------------------- helpers

	private View openMine() throws Exception {
		// The controller is kept in the field so the offline test can restart the home screen
		// later.
		homeController = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		HomeBottomView bottom = (HomeBottomView) homeController.get().findViewById(R.id.menu_bottom);
		// The third child of the bottom bar is the Mine tab; its fragment view appears only after
		// the switch is processed, hence the wait.
		bottom.getChildAt(2).performClick();
		waitFor(() -> bottom.getFragment(2).getView() != null);
		return bottom.getFragment(2).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** Taps the view and returns the toast it brings. */
	private String tap(View view) throws Exception {
		// Without this reset, a toast left over from an earlier step would satisfy the wait at
		// once and be returned.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> toast() != null);
		return toast();
	}

	private String editEmail(Activity screen, String email) throws Exception {
		screen.findViewById(R.id.layout_email).performClick();
		// The email dialog's custom view is the text field itself; the positive button submits
		// what was typed into it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		return tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private String submitPassword(Activity screen, String old, String password, String again) throws Exception {
		((EditText) screen.findViewById(R.id.prepassword)).setText(old);
		((EditText) screen.findViewById(R.id.newpassword)).setText(password);
		((EditText) screen.findViewById(R.id.rePassword)).setText(again);
		return tap(screen.findViewById(R.id.submit));
	}

	private Intent started() throws Exception {
		// The one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of the share chooser the app starts next. */
	private String shared() throws Exception {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The text to share sits on the intent that the chooser wraps.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private View page(CloudCoinDetailActivity detail, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// is how each page's fragment is found.
		return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.coin_viewpager + ":" + position).getView();
	}

	/** Lays the screen out (lists fill their rows) and tells whether every page has loaded. */
	private boolean loaded(CloudCoinDetailActivity detail) {
		layout(detail);
		for (int i = 0; i < 3; i++) {
			// A page counts as loaded only once its loading view is GONE; INVISIBLE still counts
			// as loading.
			if (page(detail, i).findViewById(R.id.loading).getVisibility() != View.GONE) {
				return false;
			}
		}
		return true;
	}

	private static List<TextView> textViews(View view, List<TextView> out) {
		// Only shown text views are collected, so hidden pages and gone views do not contribute
		// text.
		if (view instanceof TextView && view.isShown()) {
			out.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			textViews(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView text : textViews(view, new ArrayList<TextView>())) {
			texts.add(text.getText().toString());
		}
		return texts;
	}

	/** A small picture, as the camera would write it. */
	private static File png(File file) throws Exception {
		// A 64x64 single-colour bitmap; PNG is lossless, so the quality argument has no effect.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Uploads a picture as the app does; returns its URL. */
	private String upload(File file) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", BaseSharedUtil.getToken(app));
		params.put("userId", BaseSharedUtil.getUserId(app));
		params.put("safe", "0");
		String[] url = new String[1];
		// The upload runs on the app's own pool, and its callback's data is the picture URL; if
		// the callback never sets it, waitFor fails after 15 seconds.
		new HttpRequest(app, (code, maxTime, data) -> url[0] = data).setFile("file", file).setParams(params)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getUploadUrl());
		waitFor(() -> url[0] != null);
		return url[0];
	}
}
