/*
 * Reuses RegisterActivity's two-step flow with reset titles, layouts, submit button id and code
 * type. Only submit() changes: it posts to the reset URL without the "type" parameter that
 * registration sends.
 */
package com.melmenia.ycb.activity;

import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;

import java.util.HashMap;

/**
 * 找回密码：手机号和验证码，然后新密码，提交 resetPassword.m。
 */
public class ResetActivity extends RegisterActivity {

	@Override
	protected int getTitleRes() {
		return R.string.find_pwd;
	}

	@Override
	protected int getStep1Layout() {
		return R.layout.repasswd_step1;
	}

	@Override
	protected int getStep2Layout() {
		return R.layout.repasswd_step2;
	}

	@Override
	protected int getSubmitId() {
		return R.id.submit;
	}

	@Override
	protected String getCodeType() {
		return "1";
	}

	@Override
	protected void submit(String phone, String code, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", phone);
		params.put("validCode", code);
		params.put("password", password);
		// On failure post() still shows the status name and returns to step one for N8.
		post(BaseHttpUtil.get().getResetPasswordUrl(), params, R.string.modify_successed);
	}
}
