/*
 * Shows and edits the driver identity step of the AuthenActivity flow: name, ID number and three
 * certificate images. init fills the form from the activity's mDriver. Image taps set paramName
 * and pass the ImageView to the activity, and setParams stores an uploaded value under that name
 * while keeping any previous one. On submit, checkSubmitAvailable validates, isEdited copies
 * changed text into mDriver, and a confirmed change posts params to the user edit URL. Success
 * reloads and caches the user, then marks the step done.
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
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.Auth;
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

public class DriverAuthenFragment extends BaseFragment {

	private EditText nameEditText, idNumberEditText;// 姓名 身份证号
	private ImageView driveImg, idImg, certificationImg;// 驾驶证图片，身份证图片，从业资格证图片
	/**
	 * Starts empty, so a setParams call before any image tap stores under the empty key and
	 * updates no image.
	 */
	private String paramName = "";
	private Button submitButton;
	private String userId, token;

	/**
	 * Holds the activity's own Driver when one exists, so writes here reach that object.
	 */
	private Driver mDriver;

	private TextView auditStateTextView;

	@Override
	protected int getLayoutId() {
		return R.layout.driverauthen_layout;
	}

	@Override
	protected void initView(View view) {
		nameEditText = (EditText) view.findViewById(R.id.name);
		idNumberEditText = (EditText) view.findViewById(R.id.idnumber);
		submitButton = (Button) view.findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		idImg = (ImageView) view.findViewById(R.id.id_img);
		auditStateTextView = (TextView) view.findViewById(R.id.auditfaild);
		idImg.setOnClickListener(this);
		driveImg = (ImageView) view.findViewById(R.id.drive_img);
		driveImg.setOnClickListener(this);
		certificationImg = (ImageView) view.findViewById(R.id.certification_img);
		certificationImg.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	public void init() {
		userId = BaseSharedUtil.getUserId(getActivity());
		token = BaseSharedUtil.getToken(getActivity());
		// A new map on each init drops earlier image changes.
		params = new HashMap<String, String>();

		mDriver = ((AuthenActivity) getActivity()).mDriver;
		if (mDriver != null) {
			// UNPASS only reveals the label; AUTHING also sets its text.
			if (mDriver.getAuditState() == Auth.UNPASS.getCode()) {
				auditStateTextView.setVisibility(View.VISIBLE);
			} else if (mDriver.getAuditState() == Auth.AUTHING.getCode()) {
				auditStateTextView.setVisibility(View.VISIBLE);
				auditStateTextView.setText("认证中");
			}
			if (!Util.isEmpty(mDriver.getName())) {
				nameEditText.setText(mDriver.getName());
				nameEditText.setSelection(mDriver.getName().length());
			}
			idNumberEditText.setText(mDriver.getIdcard());
			ImageUtil.loadUserIconSafe(getActivity(), driveImg, mDriver.getDrivercarImg(), false);
			ImageUtil.loadUserIconSafe(getActivity(), idImg, mDriver.getIdcardImg(), false);
			ImageUtil.loadUserIconSafe(getActivity(), certificationImg, mDriver.getJobcardImg(), false);
		} else {
			// A fresh Driver gives setParams and isEdited an object to write into.
			mDriver = new Driver();
		}
	}

	/**
	 * 数据是否被编辑
	 */
	private boolean isEdited() {
		// Stays true whenever the name or ID number differs from mDriver.
		boolean edited = true;
		String name = nameEditText.getText().toString();
		String idNumber = idNumberEditText.getText().toString();
		// Example: unchanged text and empty params return isSubmited, which is false until a
		// submit has run.
		if (name.equals(mDriver.getName()) && idNumber.equals(mDriver.getIdcard())) {
			if (params.size() <= 0) {
				edited = isSubmited;
			}
		} else {
			// submit reads name and idcard from mDriver, so edited text must be copied here first.
			mDriver.setIdcard(idNumber);
			mDriver.setName(name);
		}
		return edited;
	}

	/**
	 * Set by submit so that later isEdited calls report an edit even with unchanged text.
	 */
	private boolean isSubmited;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			// Validation comes first; an unchanged, valid form skips the request and moves on.
			if (checkSubmitAvailable()) {
				if (isEdited()) {
					DialogUtil.get(getActivity()).showAlertDialog("修改认证信息需重新认证，确定?", new ICallback() {

						@Override
						public void callBack(Object obj) {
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
			uploadImage(v);
		}
	}

	private void uploadImage(View v) {
		// Each name is the request field setParams fills for that image.
		if (v.getId() == R.id.id_img) {
			paramName = "idcardImg";
			((AuthenActivity) getActivity()).uploadImg(idImg);
		} else if (v.getId() == R.id.drive_img) {
			paramName = "drivercarImg";
			((AuthenActivity) getActivity()).uploadImg(driveImg);
		} else if (v.getId() == R.id.certification_img) {
			paramName = "jobcardImg";
			((AuthenActivity) getActivity()).uploadImg(certificationImg);
		}
	}

	private boolean checkSubmitAvailable() {
		// All three images must be set before the text fields are checked.
		if (Util.isEmpty(mDriver.getDrivercarImg()) || Util.isEmpty(mDriver.getIdcardImg())
				|| Util.isEmpty(mDriver.getJobcardImg())) {
			Util.showToast(getActivity(), "证件必须全部上传");
			return false;
		}

		String idNumberStr, nameStr;
		idNumberStr = idNumberEditText.getText().toString();
		nameStr = nameEditText.getText().toString();
		if (Util.isEmpty(nameStr)) {
			Util.showToast(getActivity(), "姓名不能为空");
			return false;
		} else if (idNumberStr.length() < 18) {
			Util.showToast(getActivity(), "身份证号格式错误");
			return false;
		}
		return true;
	}

	private void submit() {
		isSubmited = true;
		// These values come from mDriver, updated by isEdited when the text changed.
		params.put("name", mDriver.getName());
		params.put("idcard", mDriver.getIdcard());
		params.put("token", token);
		params.put("userId", userId);

		new HttpRequest(getActivity(), new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				// Every outcome closes the dialog and shows the status name; only success reloads
				// the user.
				DialogUtil.get(getActivity()).dismissDialog();
				Util.showToast(getActivity(), NetCode.valueOfCode(status).getName());
				if (status == NetCode.SUCCESS.getCode()) {
					Util.showToast(getActivity(), getString(com.melmenia.ycb.lib.R.string.auth_upload));
					loadUser();
				}
			}
		}).setParams(params).setDialogMsg(getString(R.string.save_userinfo), false).executeOnExecutor(ThreadUtil.THREAD_POOL,
				HttpUtil.getInstance().getUserEditUrl());
	}

	private HashMap<String, String> params;

	public void setParams(String value) {
		// The new value is stored under paramName first, and the matching previous image, if any,
		// is kept under an old field before mDriver is overwritten.
		params.put(paramName, value);
		if (paramName.equals("idcardImg")) {
			if (!Util.isEmpty(mDriver.getIdcardImg())) {
				params.put("oldIdcardImg", mDriver.getIdcardImg());
			}
			mDriver.setIdcardImg(value);
		} else if (paramName.equals("drivercarImg")) {
			if (!Util.isEmpty(mDriver.getDrivercarImg())) {
				params.put("oldDrivercarImg", mDriver.getDrivercarImg());
			}
			mDriver.setDrivercarImg(value);
		} else if (paramName.equals("jobcardImg")) {
			if (!Util.isEmpty(mDriver.getJobcardImg())) {
				params.put("oldJobcardImg", mDriver.getJobcardImg());
			}
			mDriver.setJobcardImg(value);
		}
	}

	/**
	 * Marks the driver step done on the host activity and has it switch its radio group.
	 */
	private void toNextFragment() {
		((AuthenActivity) getActivity()).driverisAuthen = true;
		((AuthenActivity) getActivity()).changeRadioGroup();
	}

	private void loadUser() {
		new HttpRequest(getActivity(), new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				try {
					if (status == NetCode.SUCCESS.getCode()) {
						Gson gson = new Gson();
						Driver driver = gson.fromJson(data, Driver.class);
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
