/*
 * Lets a signed-in user change the password. submit() checks the three fields in order and stops
 * with a toast at the first failure. It then posts them with the saved session token and user id,
 * and success closes the screen.
 */
package com.melmenia.ycb.activity;

import android.view.View;
import android.widget.EditText;

import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.HashMap;

/**
 * 修改密码：原密码、新密码、重复新密码，提交 changePassword.m。
 */
public class ChangePasswdActivty extends CloudBaseActivity {
	private EditText oldEdit, newEdit, reEdit;

	@Override
	protected void initView() {
		setContentView(R.layout.changepasswd);
		setTitle(R.string.reset_password);
		oldEdit = (EditText) findViewById(R.id.prepassword);
		newEdit = (EditText) findViewById(R.id.newpassword);
		reEdit = (EditText) findViewById(R.id.rePassword);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is wired here; the title bar's left button also arrives here and
		// falls through to super, which handles back.
		if (v.getId() == R.id.submit) {
			submit();
		} else {
			super.onClick(v);
		}
	}

	private void submit() {
		// Passwords are read untrimmed, so leading or trailing spaces count towards the
		// six-character minimum: "12345 " passes.
		String oldPassword = oldEdit.getText().toString();
		String password = newEdit.getText().toString();
		String rePassword = reEdit.getText().toString();
		if (Util.isEmpty(oldPassword)) {
			Util.showToast(mActivity, getString(R.string.old_pwd_input));
			return;
		}
		if (Util.isEmpty(password)) {
			Util.showToast(mActivity, getString(R.string.input_password));
			return;
		}
		if (password.length() < 6) {
			Util.showToast(mActivity, getString(R.string.pwd_less_6));
			return;
		}
		if (Util.isEmpty(rePassword)) {
			Util.showToast(mActivity, getString(R.string.input_repassword));
			return;
		}
		if (!password.equals(rePassword)) {
			Util.showToast(mActivity, getString(R.string.input_password_error));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// token and userId were loaded by CloudBaseActivity.onCreate before initView, since
		// isNeedData is not overridden here.
		params.put("token", token);
		params.put("userId", userId);
		params.put("oldPassword", oldPassword);
		params.put("password", password);
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode()) {
					Util.showToast(mActivity, getString(R.string.modify_successed));
					finish();
				} else {
					// Any other status is shown by its NetCode name and the screen stays open with
					// the fields filled, so the user can retry.
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
				}
			}
		}).setParams(params).setDialogMsg(getString(R.string.saving), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getChangePasswordUrl());
	}
}
