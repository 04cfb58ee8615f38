/*
 * Shows one user's profile in a given view and lets five fields be changed one at a time: the
 * avatar through a photo pick and upload, the region through an address picker, and the detail
 * address, second phone and email through an input dialog. setMainView and setUser must both run
 * before init, because init reads the views and the user. Every change goes through save. save
 * posts the token, the user id and one key-value pair. On success it writes the value back into
 * the same User object, redraws all fields and reports to the callback.
 */
package com.melmenia.ycb.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.address.AddressFilterDialog;
import com.lib.address.FullAddress;
import com.lib.address.IAddressSelectedCallback;
import com.melmenia.ycb.activity.CloudPhotoActivity;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.db.LocalStorage;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.model.User;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.PhotoHelper;

import java.util.HashMap;

/**
 * 个人资料（布局 userinfo）：头像、所在地区、详细地址、备用电话、邮箱。
 * 每项修改提交 editUserInfo.m，成功后写回 User 并 onSuccessed()。
 */
public class UserInfoHelper implements View.OnClickListener {
	private Activity mActivity;
	private ICallbackHelper mCallback;
	/**
	 * Shared with the caller and changed in place by save, so the caller's reference sees the new
	 * values.
	 */
	private User mUser;
	private ImageView headImg;
	private TextView phoneText, cityText, addressText, phone2Text, emailText;
	/**
	 * Built on the first avatar click and reused for later clicks.
	 */
	private PhotoHelper mPhotoHelper;

	public UserInfoHelper(Activity activity, ICallbackHelper callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public UserInfoHelper setMainView(View main) {
		headImg = (ImageView) main.findViewById(R.id.headimg);
		phoneText = (TextView) main.findViewById(R.id.phone);
		cityText = (TextView) main.findViewById(R.id.city);
		addressText = (TextView) main.findViewById(R.id.address);
		phone2Text = (TextView) main.findViewById(R.id.phone2);
		emailText = (TextView) main.findViewById(R.id.email);
		main.findViewById(R.id.layout_icon).setOnClickListener(this);
		main.findViewById(R.id.layout_city).setOnClickListener(this);
		main.findViewById(R.id.layout_address).setOnClickListener(this);
		main.findViewById(R.id.layout_phone2).setOnClickListener(this);
		main.findViewById(R.id.layout_email).setOnClickListener(this);
		return this;
	}

	public UserInfoHelper setUser(User user) {
		mUser = user;
		return this;
	}

	/** 显示资料 */
	public void init() {
		// An empty head leaves whatever the image view already shows.
		if (!Util.isEmpty(mUser.getHead())) {
			ImageUtil.loadUserIcon(mActivity, headImg, mUser.getHead(), true);
		}
		phoneText.setText(mUser.getPhoneNumber());
		cityText.setText(mUser.getAddress());
		addressText.setText(mUser.getDetailAddress());
		phone2Text.setText(mUser.getPhoneNumberSecond());
		emailText.setText(mUser.getEmail());
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before setUser are ignored.
		if (mUser == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.layout_icon) {
			takePhoto();
		} else if (id == R.id.layout_city) {
			selectCity();
		} else if (id == R.id.layout_address) {
			// The second argument is both the server parameter name and the key that edit and save
			// branch on, so these strings must match those checks.
			edit(R.string.address_edit, "detailAddress", mUser.getDetailAddress(), InputType.TYPE_CLASS_TEXT);
		} else if (id == R.id.layout_phone2) {
			edit(R.string.phone2_edit, "phoneNumberSecond", mUser.getPhoneNumberSecond(), InputType.TYPE_CLASS_PHONE);
		} else if (id == R.id.layout_email) {
			edit(R.string.email_edit, "email", mUser.getEmail(),
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}

	/** 拍照或选图，上传后保存为头像 */
	private void takePhoto() {
		if (mPhotoHelper == null) {
			mPhotoHelper = new PhotoHelper(mActivity).setPhotoCallBack(new ICallback() {
				@Override
				public void callBack(final Object path) {
					// The preview is posted to the UI thread whatever thread calls back. It shows
					// the picked picture at once, before the uploaded URL is saved.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageUtil.loadUserIconSafe(mActivity, headImg, (String) path, true);
						}
					});
				}
			}).isUpload(true).isSaftUpload(false);
			mPhotoHelper.setPhotoDir(LocalStorage.composeImageDir());
			mPhotoHelper.setUploadCallback(new ICallback() {
				@Override
				public void callBack(final Object url) {
					// 上传失败时 PhotoHelper 已提示
					if (url != null) {
						// Only a non-null URL is saved as the new head, and it is saved on the UI
						// thread.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								save("head", (String) url);
							}
						});
					}
				}
			});
			// This sits inside the null check, so it runs only once and the activity always holds
			// the interface of this same PhotoHelper.
			if (mActivity instanceof CloudPhotoActivity) {
				((CloudPhotoActivity) mActivity).setITakePhoto(mPhotoHelper.getPhotoView().photoInterface);
			}
		}
		// Each click shows the same helper again.
		mPhotoHelper.show();
	}

	/** 所在地区：省（和市） */
	private void selectCity() {
		new AddressFilterDialog(mActivity).setAddressSelectCallback(new IAddressSelectedCallback() {
			@Override
			public void onSelected(FullAddress address) {
				// Nothing is saved without a province. The value is the province full name, plus
				// one space and the city full name when a city is available, e.g. "ProvinceName
				// CityName".
				if (address != null && address.provinceAvailable()) {
					String city = address.province.getFullName();
					if (address.cityAvailable()) {
						city += " " + address.city.getFullName();
					}
					save("address", city);
				}
			}
		}).show();
	}

	/** 输入框对话框，确定后检查并保存 */
	private void edit(int titleRes, final String param, String value, int inputType) {
		final EditText editText = new EditText(mActivity);
		editText.setInputType(inputType);
		editText.setText(value);
		// Puts the cursor at the end of the current value.
		editText.setSelection(editText.length());
		new AlertDialog.Builder(mActivity).setTitle(titleRes).setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The checks run in this order on the trimmed text, so a blank entry gets
						// the empty message even for phone or email. The dialog closes on OK
						// whether or not the text was saved, so a rejected entry must be typed
						// again.
						String text = editText.getText().toString().trim();
						if (Util.isEmpty(text)) {
							Util.showToast(mActivity, mActivity.getString(R.string.content_empty));
						} else if ("phoneNumberSecond".equals(param) && !Util.isPhoneNumberValid(text)) {
							Util.showToast(mActivity, mActivity.getString(R.string.phone_error));
						} else if ("email".equals(param) && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
							Util.showToast(mActivity, mActivity.getString(R.string.email_error));
						} else {
							save(param, text);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** 提交一项资料，成功后写回 User */
	private void save(final String param, final String value) {
		// Each call sends exactly one field, together with the token and userId read from shared
		// storage.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", BaseSharedUtil.getToken(mActivity));
		params.put("userId", BaseSharedUtil.getUserId(mActivity));
		params.put(param, value);
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode()) {
					// The generic text is the default, and the address branch keeps it; the other
					// keys pick their own message.
					int message = R.string.modify_successed;
					if ("head".equals(param)) {
						mUser.setHead(value);
						message = R.string.icon_modify_successed;
					} else if ("address".equals(param)) {
						mUser.setAddress(value);
					} else if ("detailAddress".equals(param)) {
						mUser.setDetailAddress(value);
						message = R.string.address_modify;
					} else if ("phoneNumberSecond".equals(param)) {
						mUser.setPhoneNumberSecond(value);
						message = R.string.phone2_modify;
					} else if ("email".equals(param)) {
						mUser.setEmail(value);
						message = R.string.email_modify;
					}
					// init redraws every field from mUser, not just the changed one.
					init();
					Util.showToast(mActivity, mActivity.getString(message));
					mCallback.onSuccessed();
				} else {
					// On failure the User is left unchanged and the name of the server code is
					// shown.
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
					mCallback.onFailed();
				}
			}
		}).setParams(params).setDialogMsg(mActivity.getString(R.string.saving), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getEditUserInfoUrl());
	}
}
