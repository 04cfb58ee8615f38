/*
 * Exercises the authentication screen, a pager with a driver page and a car page, against the test
 * backend. Photos take the camera path: a tap opens a chooser, the camera intent's output file
 * gets a small PNG, and delivering the result starts an upload whose progress dialog must close
 * before the picture shows. Changed data asks for confirmation before sending; after the driver
 * page the pager moves to the car page, and once both steps are done the car page closes the
 * screen. The backend profile and the local driver record are then compared, and native graphics
 * mode gives real bitmaps to write, upload and decode.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmenia.ycb.car.activity.AuthenActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Driver and car authentication, photos taken with the camera and uploaded to the backend. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthenTest extends JobTestBase {

	@Test
	public void driverSubmitsDocumentsAndMovesToCarTab() throws Exception {
		String userId = loginDriver("13800000001");
		AuthenActivity a = open();
		// With no profile data yet, the state toast on opening is the full name of Auth.OTHER.
		assertEquals(Auth.OTHER.getFullName(), shown());
		View page = page(a, 0);
		((EditText) page.findViewById(R.id.name)).setText("李四");
		((EditText) page.findViewById(R.id.idnumber)).setText("11010119900101123X");
		for (int id : new int[] { R.id.id_img, R.id.drive_img, R.id.certification_img }) {
			photo(a, (ImageView) page.findViewById(id));
		}
		page.findViewById(R.id.submit).performClick();
		// Changed data asks for re-authentication before anything is sent.
		confirm("修改认证信息需重新认证，确定?");
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Success switches the pager to the car page and checks its tab, unchecking the driver
		// tab.
		waitFor(() -> pager.getCurrentItem() == 1);
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.radiogroup);
		assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());
		assertFalse(((RadioButton) tabs.getChildAt(0)).isChecked());
		assertEquals(app.getString(R.string.auth_upload), shown());

		JsonObject user = profile();
		assertEquals("李四", user.get("name").getAsString());
		assertEquals("11010119900101123X", user.get("idcard").getAsString());
		assertEquals(Auth.AUTHING.getCode(), user.get("auditState").getAsInt());
		Driver saved = DataHelper.get(app).getDriver(userId);
		for (String img : new String[] { "idcardImg", "drivercarImg", "jobcardImg" }) {
			// Each document image is stored as a resource URL under the server address held in the
			// freight.server property.
			assertTrue(img, user.get(img).getAsString().startsWith(System.getProperty("freight.server") + "/mobile/res/"));
		}
		assertEquals(user.get("idcardImg").getAsString(), saved.getIdcardImg());
		assertEquals(user.get("jobcardImg").getAsString(), saved.getJobcardImg());

		// opened again: the state from the profile, and the uploaded (token-protected) photos shown
		a = open();
		// Reopening takes the state toast from the profile, shows the uploaded id photo as a
		// bitmap, and sets the audit label to its in-progress text.
		assertEquals(app.getString(R.string.auth_load), shown());
		ImageView idImg = (ImageView) page(a, 0).findViewById(R.id.id_img);
		waitFor(() -> idImg.getDrawable() instanceof BitmapDrawable);
		assertEquals("认证中", ((TextView) page(a, 0).findViewById(R.id.auditfaild)).getText().toString());
	}

	@Test
	public void carSubmitClosesWhenBothStepsDone() throws Exception {
		String userId = loginDriver("13800000002");
		// Filling the driver data on the backend and reloading it completes the driver step
		// without photos taken on the screen.
		call("userEdit", "token", BaseSharedUtil.getToken(app), "userId", userId, "name", "张三", "idcard",
				"110101199001011234", "idcardImg", "a", "drivercarImg", "b", "jobcardImg", "c");
		reloadDriver();
		AuthenActivity a = open();
		assertEquals(app.getString(R.string.auth_load), shown());
		page(a, 0).findViewById(R.id.submit).performClick(); // nothing changed: straight to the car tab
		waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem() == 1);
		View page = page(a, 1);
		// The type chosen here is stored as code 3, and the length and load as the floats 9.6 and
		// 20.
		select(page, R.id.cartype, "厢式");
		select(page, R.id.carlenth, "9.6米");
		select(page, R.id.carload, "20吨");
		((EditText) page.findViewById(R.id.plateNumber)).setText("粤B12345");
		for (int id : new int[] { R.id.drive_img, R.id.operation_img, R.id.insurance_img, R.id.car_head }) {
			photo(a, (ImageView) page.findViewById(id));
		}
		page.findViewById(R.id.submit).performClick();
		confirm("修改认证信息需重新认证，确定?");
		// With both steps done, the car submit closes the screen.
		waitFor(a::isFinishing);

		JsonObject car = profile().getAsJsonObject("autocar");
		assertEquals("粤B12345", car.get("plateNumber").getAsString());
		assertEquals(3, car.get("carType").getAsInt());
		assertEquals(9.6f, car.get("carLength").getAsFloat(), 0.001f);
		assertEquals(20f, car.get("carLoad").getAsFloat(), 0.001f);
		assertEquals(Auth.AUTHING.getCode(), car.get("auditState").getAsInt());
		for (String img : new String[] { "drivingLicenseImg", "operationCertificateImg", "vehicleInsuranceImg", "carHead" }) {
			assertTrue(img, car.get(img).getAsString().contains("/mobile/res/"));
		}
		assertEquals("粤B12345", DataHelper.get(app).getDriver(userId).getAutocar().getPlateNumber());
		// opened again: the car head, uploaded open after the protected certificates, is shown
		View again = page(open(), 1);
		ImageView head = (ImageView) again.findViewById(R.id.car_head);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		// unchanged, nothing asks for a new authentication; a new plate alone does
		again.findViewById(R.id.submit).performClick();
		// Had a new dialog opened it would be the latest and showing; the latest is still the
		// confirmation already dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((EditText) again.findViewById(R.id.plateNumber)).setText("粤B54321");
		again.findViewById(R.id.submit).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		confirm("修改认证信息需重新认证，确定?");
		// The resubmission reaches the backend and the local record follows the new plate.
		waitFor(() -> "粤B54321".equals(DataHelper.get(app).getDriver(userId).getAutocar().getPlateNumber()));
	}

	@Test
	public void refusalsBeforeSubmit() throws Exception {
		String userId = loginDriver("13800000003");
		AuthenActivity a = open();
		// With nothing filled, both pages refuse with the same all-documents message before any
		// field check.
		page(a, 0).findViewById(R.id.submit).performClick();
		assertEquals("证件必须全部上传", shown());
		page(a, 1).findViewById(R.id.submit).performClick();
		assertEquals("证件必须全部上传", shown());

		call("userEdit", "token", BaseSharedUtil.getToken(app), "userId", userId, "name", "张三", "idcard",
				"110101199001011234", "idcardImg", "a", "drivercarImg", "b", "jobcardImg", "c");
		reloadDriver();
		a = open();
		// The backend-filled driver data is edited on the screen: an empty name is refused, then
		// an ID of 17 characters, one short of the 18 in the accepted numbers.
		View driver = page(a, 0);
		((EditText) driver.findViewById(R.id.name)).setText("");
		driver.findViewById(R.id.submit).performClick();
		assertEquals("姓名不能为空", shown());
		((EditText) driver.findViewById(R.id.name)).setText("王五");
		((EditText) driver.findViewById(R.id.idnumber)).setText("11010119900101123");
		driver.findViewById(R.id.submit).performClick();
		assertEquals("身份证号格式错误", shown());

		((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
		View car = page(a, 1);
		for (int id : new int[] { R.id.drive_img, R.id.operation_img, R.id.insurance_img }) {
			// After the second tab opens the car page, three documents without the car head get
			// past the documents check. The field checks then run type, plate, length and load in
			// that order.
			photo(a, (ImageView) car.findViewById(id));
		}
		View submit = car.findViewById(R.id.submit);
		submit.performClick();
		assertEquals("车辆类型不能为空", shown());
		select(car, R.id.cartype, "平板");
		submit.performClick();
		assertEquals("车牌号不能为空", shown());
		((EditText) car.findViewById(R.id.plateNumber)).setText("京A00001");
		submit.performClick();
		assertEquals("车长不能为空", shown());
		select(car, R.id.carlenth, "4.2米");
		submit.performClick();
		assertEquals("车辆载重不能为空", shown());
		// No refusal sent anything: the profile's car is absent or JSON null.
		assertTrue(profile().get("autocar") == null || profile().get("autocar").isJsonNull());
	}

	@Test
	public void companyDriverWithoutCarIsLocked() throws Exception {
		String userId = loginDriver("13800000004");
		// A shipper account plays the company; the driver accepts its invitation on the backend
		// and is reloaded so the screen sees the binding.
		String company = server.addShipper("13900000001", "顺达车队", 1);
		call("accept", "token", BaseSharedUtil.getToken(app), "userId", userId, "id", server.inviteDriver(company, userId), "state", "1");
		reloadDriver();
		View car = page(open(), 1);
		TextView submit = (TextView) car.findViewById(R.id.submit);
		// Bound to a company with no car, the car page shows the unbound label on a disabled
		// submit and disables its fields and photo.
		assertEquals("未绑定车辆", submit.getText().toString());
		assertFalse(submit.isEnabled());
		assertFalse(car.findViewById(R.id.cartype).isEnabled());
		assertFalse(car.findViewById(R.id.car_head).isEnabled());
	}

	private String shown() {
		// Idles the main looper so posted toasts appear, then reads the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return toast();
	}

	private AuthenActivity open() {
		return start(AuthenActivity.class, new Intent(app, AuthenActivity.class));
	}

	private View page(AuthenActivity a, int i) {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>; a
		// page never created gives null here.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
	}

	private JsonObject profile() throws Exception {
		// Reads the session user's profile from the backend as JSON.
		return gson.fromJson(call("userMsg", "token", BaseSharedUtil.getToken(app), "userId", BaseSharedUtil.getUserId(app)),
				JsonObject.class);
	}

	/** Taps the image, "take photo" in the popup; the camera writes a picture; waits for the upload and the picture shown. */
	private void photo(AuthenActivity a, ImageView image) throws Exception {
		image.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		// The chooser must start the capture intent for a result, whose output URI gives the file
		// path the screen reads back.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// Writes an 8x8 blue PNG at that path in place of a camera picture.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result data is null, as with a camera writing to EXTRA_OUTPUT, so the screen has
		// only the file path to go on.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must carry the upload message; the wait ends once it closes and the
		// image holds a bitmap.
		assertEquals(app.getString(R.string.upload_image), ((TextView) progress.findViewById(R.id.loading_msg)).getText().toString());
		waitFor(() -> !progress.isShowing() && image.getDrawable() instanceof BitmapDrawable);
	}

	private void confirm(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The text is checked before submit is pressed, so a different dialog fails here.
		assertEquals(message, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.submit).performClick();
	}

	private void select(View page, int field, String item) {
		page.findViewById(field).performClick();
		// The field opens a list dialog; the matching item is clicked by position and the field
		// must then show its text, otherwise the test fails naming the item.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.container);
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				assertEquals(item, ((TextView) page.findViewById(field)).getText().toString());
				return;
			}
		}
		fail(item);
	}
}
