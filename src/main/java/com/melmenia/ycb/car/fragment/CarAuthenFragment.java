/*
 * Shows and edits the vehicle step of the authentication flow hosted by AuthenActivity, starting
 * from the car held by the activity's mDriver. Picker dialogs write a chosen code into mCar and
 * its name into a label. Image taps set key and pass the ImageView to the activity, and setParams
 * then records an uploaded value under that key. On submit, checkSubmitAvailable validates the
 * form and isEdited compares it with the car cached by DataHelper; a confirmed change posts params
 * and the car fields to the car edit URL. Success reloads and caches the user, then moves the
 * activity on.
 */
package com.melmenia.ycb.car.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.ycb.car.activity.AuthenActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.model.Autocar;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.config.CarLength;
import com.melmenia.ycb.config.CarTonnage;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.fragment.BaseFragment;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

import java.util.HashMap;

public class CarAuthenFragment extends BaseFragment implements View.OnClickListener {
	private TextView carTypeTextView;
	private EditText plateNumberEditText;
	private TextView carLengthTextView;
	private TextView carLoadTextView;
	private TextView auditStateTextView;
	private ImageView driveImg, operationImg, insuranceImg, carHeadIv;
	private Button submitButton;
	/**
	 * Request field name of the last tapped image, set by uploadImage and read by setParams; until
	 * an image has been tapped it is null, so setParams must come after a tap.
	 */
	private String key;
	private Driver driver;// 当前用户

	private String token, userId;

	/**
	 * Car being edited; init never leaves it null, and the pickers, setParams and
	 * checkSubmitAvailable all write into it before submit reads it.
	 */
	private Autocar mCar;

	@Override
	protected int getLayoutId() {
		return R.layout.carauthen_layout;
	}

	@Override
	protected void initView(View v) {
		carTypeTextView = (TextView) v.findViewById(R.id.cartype);
		auditStateTextView = (TextView) v.findViewById(R.id.auditfaild);
		driveImg = (ImageView) v.findViewById(R.id.drive_img);
		operationImg = (ImageView) v.findViewById(R.id.operation_img);
		insuranceImg = (ImageView) v.findViewById(R.id.insurance_img);
		plateNumberEditText = (EditText) v.findViewById(R.id.plateNumber);
		submitButton = (Button) v.findViewById(R.id.submit);
		carLengthTextView = (TextView) v.findViewById(R.id.carlenth);
		carLoadTextView = (TextView) v.findViewById(R.id.carload);
		carHeadIv = (ImageView) v.findViewById(R.id.car_head);

		carHeadIv.setOnClickListener(this);
		carTypeTextView.setOnClickListener(this);
		driveImg.setOnClickListener(this);
		operationImg.setOnClickListener(this);
		insuranceImg.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		carLengthTextView.setOnClickListener(this);
		carLoadTextView.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read before init because isEdited's cache lookup, submit and loadUser all use these
		// values.
		token = BaseSharedUtil.getToken(getActivity());
		userId = BaseSharedUtil.getUserId(getActivity());

		init();
	}

	public void init() {
		// A new map on each init drops any image changes recorded before.
		params = new HashMap<String, String>();
		// The cast throws ClassCastException unless the host is an AuthenActivity.
		driver = ((AuthenActivity) getActivity()).mDriver;
		if (driver != null && driver.getAutocar() != null) {
			mCar = driver.getAutocar();
			// UNPASS only reveals the label with its layout text; AUTHING also replaces the text.
			// Any other state leaves the label as laid out.
			if (mCar.getAuditState() == Auth.UNPASS.getCode()) {
				auditStateTextView.setVisibility(View.VISIBLE);
			} else if (mCar.getAuditState() == Auth.AUTHING.getCode()) {
				auditStateTextView.setVisibility(View.VISIBLE);
				auditStateTextView.setText("认证中");
			}
			// Stored codes are shown as enum names, the same names isEdited later compares against
			// the cache.
			carTypeTextView.setText(CarType.valueOfCode(mCar.getCarType()).getName());
			if (!Util.isEmpty(mCar.getPlateNumber())) {
				plateNumberEditText.setText(mCar.getPlateNumber());
				// Puts the cursor after the existing plate text.
				plateNumberEditText.setSelection(mCar.getPlateNumber().length());
			}

			carLengthTextView.setText(CarLength.valueOfCode(mCar.getCarLength()).getName());
			carLoadTextView.setText(CarTonnage.valueOfCode(mCar.getCarLoad()).getName());
			ImageUtil.loadUserIconSafe(getActivity(), insuranceImg, mCar.getVehicleInsuranceImg(), false);
			ImageUtil.loadUserIconSafe(getActivity(), driveImg, mCar.getDrivingLicenseImg(), false);
			ImageUtil.loadUserIconSafe(getActivity(), operationImg, mCar.getOperationCertificateImg(), false);
			ImageUtil.loadUserIcon(getActivity(), carHeadIv, mCar.getCarHead(), false);
		} else {
			// Runs before driver and mCar are replaced, so a driver of type 4 with no car and no
			// earlier mCar gets every input disabled; with a null driver nothing changes.
			setUnEnable();
			// Empty objects give the pickers, setParams and checkSubmitAvailable something to
			// write into.
			driver = new Driver();
			mCar = new Autocar();
			driver.setAutocar(mCar);
		}
	}

	public void setUnEnable() {
		if (driver != null && driver.getType() == 4 && mCar == null) {
			carTypeTextView.setEnabled(false);
			carLengthTextView.setEnabled(false);
			carLoadTextView.setEnabled(false);
			driveImg.setEnabled(false);
			operationImg.setEnabled(false);
			insuranceImg.setEnabled(false);
			carHeadIv.setEnabled(false);
			plateNumberEditText.setEnabled(false);
			submitButton.setEnabled(false);
			submitButton.setText("未绑定车辆");
		}
	}
	
	/**
	 * 数据是否被编辑
	 */
	private boolean isEdited() {
		String carType = carTypeTextView.getText().toString();
		String carLength = carLengthTextView.getText().toString();
		String carLoad = carLoadTextView.getText().toString();
		String plateNumber = plateNumberEditText.getText().toString();
		// The shown names are compared with the stored car, because the dialogs and
		// checkSubmitAvailable have already written the inputs into mCar. No stored car is a new one.
		Autocar car = DataHelper.get(getActivity()).getCar(userId);
		// Because || binds tighter than ?:, the result is true when no car is cached or any label,
		// the plate or params differs, and otherwise falls back to isSubmited. Example: same type,
		// length, load and plate with empty params yields false before the first submit.
		return car == null || !(carType.equals(CarType.valueOfCode(car.getCarType()).getName())
		&& carLength.equals(CarLength.valueOfCode(car.getCarLength()).getName())
		&& carLoad.equals(CarTonnage.valueOfCode(car.getCarLoad()).getName())
		&& plateNumber.equals(car.getPlateNumber())
		&& params.size() <= 0) ? true : isSubmited;
	}

	/**
	 * Set by submit so that afterwards isEdited still reports an edit when the fields match the
	 * cache.
	 */
	private boolean isSubmited;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cartype) {
			selectCarType();
		} else if (v.getId() == R.id.carlenth) {
			selectCarLength();
		} else if (v.getId() == R.id.carload) {
			selectCarLoad();
		} else if (v.getId() == R.id.submit) {
			// Validation also copies the plate into mCar, so it must run before submit.
			if (checkSubmitAvailable()) {
				// Unchanged data skips both the confirmation and the request and moves straight
				// on.
				if (isEdited()) {
					DialogUtil.get(getActivity()).showAlertDialog("修改认证信息需重新认证，确定?", new ICallback() {

						@Override
						public void callBack(Object obj) {
							// The dialog passes a Boolean; only a confirmation sends the request.
							if ((Boolean) obj) {
								submit();
							}
						}
					}, true);
				} else {
					toNextFragment();
				}
			}
		} else {
			// Every other view given this listener is one of the four images.
			uploadImage(v);
		}
	}

	/**
	 * Marks the car step done on the host activity and has it switch its radio group.
	 */
	public void toNextFragment() {
		((AuthenActivity) getActivity()).carisAuthen = true;
		((AuthenActivity) getActivity()).changeRadioGroup();
	}

	private void selectCarType() {
		// Sized to the constant count minus the two skipped ones, so each slot is filled; e.g. six
		// constants give four names. The callback gets the chosen index, which is mapped back to a
		// code through valueOfName.
		final String[] carTypes = new String[CarType.values().length - 2];
		int index = 0;
		for (CarType carType : CarType.values()) {
			if (carType == CarType.UNLIMITED || carType == CarType.OTHER) {
				continue;
			}
			carTypes[index++] = carType.getName();
		}
		DialogUtil.get(getActivity()).showSelectDialog(carTypes, new ICallback() {

			@Override
			public void callBack(Object obj) {
				String type = carTypes[(Integer) obj];
				mCar.setCarType(CarType.valueOfName(type).getCode());
				carTypeTextView.setText(type);
			}
		});
	}

	private void selectCarLength() {
		// Same pattern as the type picker, leaving out only L0.
		final String[] carLens = new String[CarLength.values().length - 1];
		int index = 0;
		for (CarLength carLen : CarLength.values()) {
			if (carLen == CarLength.L0) {
				continue;
			}
			carLens[index++] = carLen.getName();
		}
		DialogUtil.get(getActivity()).showSelectDialog(carLens, new ICallback() {

			@Override
			public void callBack(Object obj) {
				String len = carLens[(Integer) obj];
				mCar.setCarLength(CarLength.valueOfName(len).getCode());
				carLengthTextView.setText(len);
			}
		});
	}

	private void selectCarLoad() {
		// Same pattern again, leaving out only T0.
		final String[] carTons = new String[CarTonnage.values().length - 1];
		int index = 0;
		for (CarTonnage carTon : CarTonnage.values()) {
			if (carTon == CarTonnage.T0) {
				continue;
			}
			carTons[index++] = carTon.getName();
		}
		DialogUtil.get(getActivity()).showSelectDialog(carTons, new ICallback() {

			@Override
			public void callBack(Object obj) {
				String ton = carTons[(Integer) obj];
				mCar.setCarLoad(CarTonnage.valueOfName(ton).getCode());
				carLoadTextView.setText(ton);
			}
		});
	}

	private void uploadImage(View v) {
		if (v.getId() == R.id.drive_img) {
			// Each key is the request field that setParams later fills.
			key = "drivingLicenseImg";
			((AuthenActivity) getActivity()).uploadImg(driveImg);
		} else if (v.getId() == R.id.operation_img) {
			key = "operationCertificateImg";
			((AuthenActivity) getActivity()).uploadImg(operationImg);
		} else if (v.getId() == R.id.insurance_img) {
			key = "vehicleInsuranceImg";
			((AuthenActivity) getActivity()).uploadImg(insuranceImg);
		} else if(v.getId() == R.id.car_head){
			// For the car head, setParams only adds the params entry; mCar and old values are not
			// touched.
			key = "carHead";
			((AuthenActivity) getActivity()).uploadImg(carHeadIv, false);
		}
	}

	/**
	 * Collects uploaded image values and the ones they replace, then the form fields at submit; a
	 * nonempty map counts as an edit in isEdited.
	 */
	private HashMap<String, String> params;

	public void setParams(String value) {
		// Stored under key for every key, including carHead.
		params.put(key, value);
		if (key.equals("drivingLicenseImg")) {
			// Any previous image is kept under an old field before mCar is overwritten, so both
			// reach the server.
			if (!Util.isEmpty(mCar.getDrivingLicenseImg())) {
				params.put("oldDrivingLicenseImg", mCar.getDrivingLicenseImg());
			}
			mCar.setDrivingLicenseImg(value);
		} else if (key.equals("operationCertificateImg")) {
			if (!Util.isEmpty(mCar.getOperationCertificateImg())) {
				params.put("oldOperationCertificateImg", mCar.getOperationCertificateImg());
			}
			mCar.setOperationCertificateImg(value);
		} else if (key.equals("vehicleInsuranceImg")) {
			if (!Util.isEmpty(mCar.getVehicleInsuranceImg())) {
				params.put("oldVehicleInsuranceImg", mCar.getVehicleInsuranceImg());
			}
			mCar.setVehicleInsuranceImg(value);
		}
	}

	private boolean checkSubmitAvailable() {
		// Checks run in order images, type, plate, length, load; the first failure shows its
		// message and returns false.
		if (Util.isEmpty(mCar.getDrivingLicenseImg()) || Util.isEmpty(mCar.getOperationCertificateImg())
				|| Util.isEmpty(mCar.getVehicleInsuranceImg())) {
			Util.showToast(getActivity(), "证件必须全部上传");
			return false;
		}
		String plateNumberStr = plateNumberEditText.getText().toString();

		// A code of 0 means no type has been picked.
		if (mCar.getCarType() == 0) {
			Util.showToast(getActivity(), "车辆类型不能为空");
			return false;
		} else if (Util.isEmpty(plateNumberStr)) {
			Util.showToast(getActivity(), "车牌号不能为空");
			return false;
		} else {
			// Only reached once type and plate pass, and submit sends this stored plate.
			mCar.setPlateNumber(plateNumberStr);
		}

		if (mCar.getCarLength() == 0) {
			Util.showToast(getActivity(), "车长不能为空");
			return false;
		} else if (mCar.getCarLoad() == 0) {
			Util.showToast(getActivity(), "车辆载重不能为空");
			return false;
		}
		return true;
	}

	private void submit() {
		isSubmited = true;
		// A car without a dbid is posted without that field.
		if (!Util.isEmpty(mCar.getDbid())) {
			params.put("dbid", mCar.getDbid());
		}
		params.put("plateNumber", mCar.getPlateNumber());
		params.put("token", token);
		params.put("userId", userId);
		params.put("carType", String.valueOf(mCar.getCarType()));
		params.put("carLength", String.valueOf(mCar.getCarLength()));
		params.put("carLoad", String.valueOf(mCar.getCarLoad()));

		new HttpRequest(getActivity(), new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				// Every outcome closes the dialog and shows the status name; only success also
				// reloads the user.
				DialogUtil.get(getActivity()).dismissDialog();
				Util.showToast(getActivity(), NetCode.valueOfCode(status).getName());
				if (status == NetCode.SUCCESS.getCode()) {
					Util.showToast(getActivity(), getString(com.melmenia.ycb.lib.R.string.auth_upload));
					loadUser();
				}
			}
		}).setParams(params).setDialogMsg(getString(R.string.save_userinfo), false).executeOnExecutor(ThreadUtil.THREAD_POOL,
				HttpUtil.getInstance().getCarEditUrl());
	}

	private void loadUser() {
		new HttpRequest(getActivity(), new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				try {
					if (status == NetCode.SUCCESS.getCode()) {
						Gson gson = new Gson();
						Driver driver = gson.fromJson(data, Driver.class);
						// The parsed driver is tagged with the stored userId before it is cached.
						driver.setUserId(userId);
						// 缓存用户信息
						DataHelper.get(getActivity()).saveDriver(driver);
					} else {
						Util.showToast(getActivity(), NetCode.valueOfCode(status).getName());
					}
				} catch (Exception e) {
					// Parse or cache failures are only printed; the finally block still moves on,
					// as it does on a failure status.
					e.printStackTrace();
				} finally {
					// we can enter next fragment finally.
					toNextFragment();
				}
			}
		}).setDialogMsg(getString(R.string.get_userinfo), false).executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getUserMsgUrl(token, userId));
	}
}
