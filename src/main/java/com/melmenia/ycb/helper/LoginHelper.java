/*
 * Wires a login form through chained setters and runs the login as two requests. A click validates
 * the fields, posts phone, password and version to loginUrl and stores the returned token and
 * userId. It then uses them to fetch user info from loadUserInfoUrl. The callback sees
 * onLogined(true) followed by either onLoadUserInfo and onSuccessed, or onLogined(false) and
 * onFailed; a failed first request gives just onFailed. Both text fields and both URLs must be set
 * before the first click.
 */
package com.melmenia.ycb.helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 登录表单：登录按钮、清除按钮、显示密码框和两个输入框。
 * 登录成功后保存 token、userId，再取用户资料，依次回调 LoginCallback。
 */
public class LoginHelper implements View.OnClickListener {
	private Activity mActivity;
	private LoginCallback mCallback;
	private EditText usernameEdit, passwordEdit;
	private View clearBtn;
	/**
	 * Sent as a string parameter; stays 0 if setVersion is never called.
	 */
	private int version;
	private String loginUrl, loadUserInfoUrl;

	public LoginHelper(Activity activity, LoginCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public LoginHelper setVersion(int version) {
		this.version = version;
		return this;
	}

	public LoginHelper setLoginBtn(View loginBtn) {
		// Any view registered here leads to login, because onClick singles out only the clear
		// button.
		loginBtn.setOnClickListener(this);
		return this;
	}

	/** 用户名有内容时才显示清除按钮 */
	public LoginHelper setClearUsernameBtn(View clearBtn) {
		this.clearBtn = clearBtn;
		clearBtn.setOnClickListener(this);
		// Both this and setUsernameEditText call updateClearBtn, so the two setters can be called
		// in either order.
		updateClearBtn();
		return this;
	}

	public LoginHelper setUsernameEditText(EditText username) {
		usernameEdit = username;
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearBtn();
			}
		});
		updateClearBtn();
		return this;
	}

	public LoginHelper setPasswordEditText(EditText password) {
		passwordEdit = password;
		return this;
	}

	/** 勾选时显示密码明文 */
	public LoginHelper setPwdVisiableCB(CheckBox visibleBox) {
		visibleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				// Changing the transformation method moves the cursor, so it is put back at the
				// end.
				passwordEdit.setSelection(passwordEdit.length());
			}
		});
		return this;
	}

	public LoginHelper setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
		return this;
	}

	public LoginHelper setLoadUserInfoUrl(String loadUserInfoUrl) {
		this.loadUserInfoUrl = loadUserInfoUrl;
		return this;
	}

	private void updateClearBtn() {
		if (clearBtn != null && usernameEdit != null) {
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
			clearBtn.setVisibility(usernameEdit.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == clearBtn) {
			usernameEdit.setText("");
		} else {
			login(v);
		}
	}

	private void login(View v) {
		// Only the phone is trimmed; spaces in the password are kept.
		String phone = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (Util.isEmpty(phone)) {
			Util.showToast(mActivity, mActivity.getString(R.string.phone_num_empty));
			return;
		}
		if (Util.isEmpty(password)) {
			Util.showToast(mActivity, mActivity.getString(R.string.input_password));
			return;
		}
		// The keyboard is hidden only after both fields pass validation.
		Util.hideSoftInput(mActivity, v);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", phone);
		params.put("password", password);
		params.put("version", String.valueOf(version));
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				// Any other status shows its NetCode message; unlisted ones map to UNKNOWN, so
				// every status has text to show.
				if (status != NetCode.SUCCESS.getCode()) {
					// 如账号或密码错误
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
					mCallback.onFailed();
					return;
				}
				try {
					JSONObject json = new JSONObject(data);
					// getString throws when a key is missing, which lands in the catch and fails
					// the login.
					BaseSharedUtil.saveToken(mActivity, json.getString("token"));
					BaseSharedUtil.saveUserId(mActivity, json.getString("userId"));
				} catch (Exception e) {
					Util.showToast(mActivity, mActivity.getString(R.string.login_failed));
					mCallback.onFailed();
					return;
				}
				// onLogined(true) comes before the user info, and onLogined(false) may follow if
				// that request fails.
				mCallback.onLogined(true);
				loadUserInfo();
			}
		}).setParams(params).setDialogMsg(mActivity.getString(R.string.logining), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, loginUrl);
	}

	/** 取用户资料；失败时清除刚保存的会话 */
	private void loadUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads back the values just saved instead of passing them along.
		params.put("token", BaseSharedUtil.getToken(mActivity));
		params.put("userId", BaseSharedUtil.getUserId(mActivity));
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode() && data != null) {
					mCallback.onLoadUserInfo(data);
					mCallback.onSuccessed();
				} else {
					// The just-saved session is cleared, so the startup check on a later launch
					// finds no session.
					BaseSharedUtil.clear(mActivity);
					mCallback.onLogined(false);
					Util.showToast(mActivity, mActivity.getString(R.string.get_userinfo_fail));
					mCallback.onFailed();
				}
			}
		}).setParams(params).setDialogMsg(mActivity.getString(R.string.get_userinfo), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, loadUserInfoUrl);
	}
}
