/*
 * Runs a two-step phone flow on one activity: step one checks the phone and requests a code, step
 * two checks the password and submits. Each step is swapped in with setContentView, so the edit
 * fields are rebuilt every time, while phone, code and the counting flag survive in fields. The
 * protected hooks for title, layouts, submit id, code type and submit() let ResetActivity reuse
 * the flow with other resources and URL.
 */
package com.melmenia.ycb.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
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
 * 注册（extra "type"）：第一步手机号和验证码，第二步密码，提交 register.m。
 * ResetActivity 以同样的两步重置密码。
 */
public class RegisterActivity extends CloudBaseActivity {
	private EditText phoneEdit, codeEdit, pwdEdit, rePwdEdit;
	private Button codeBtn;
	private CountDownTimer mTimer;
	private boolean counting;
	private String phone, code;
	private int step;

	@Override
	protected boolean isNeedData() {
		// No session is read, so token and userId stay null here.
		return false;
	}

	@Override
	protected void initView() {
		// Set before the first layout so the wrapped title bar reads it through getTitle().
		setTitle(getTitleRes());
		showStep1();
	}

	@Override
	protected void init() {
	}

	protected int getTitleRes() {
		return R.string.register;
	}

	protected int getStep1Layout() {
		return R.layout.register_step1;
	}

	protected int getStep2Layout() {
		return R.layout.register_step2;
	}

	protected int getSubmitId() {
		return R.id.regist;
	}

	/** sendCode.m 的 type：0 注册，1 重置密码 */
	protected String getCodeType() {
		return "0";
	}

	/** 提交第二步 */
	protected void submit(String phone, String code, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", phone);
		params.put("validCode", code);
		params.put("password", password);
		// The intent's int extra "type" is sent as text, 0 when absent.
		params.put("type", String.valueOf(getIntent().getIntExtra("type", 0)));
		post(BaseHttpUtil.get().getRegisterUrl(), params, R.string.register_success);
	}

	private void showStep1() {
		step = 1;
		setContentView(getStep1Layout());
		phoneEdit = (EditText) findViewById(R.id.phone);
		codeEdit = (EditText) findViewById(R.id.verify_code);
		codeBtn = (Button) findViewById(R.id.get_verify_code);
		// Refills what nextStep stored, so going back from step two keeps phone and code; on first
		// show both are null.
		phoneEdit.setText(phone);
		codeEdit.setText(code);
		// A countdown still running keeps the rebuilt button disabled until onFinish enables it.
		codeBtn.setEnabled(!counting);
		codeBtn.setOnClickListener(this);
		findViewById(R.id.next_step).setOnClickListener(this);
	}

	private void showStep2() {
		step = 2;
		setContentView(getStep2Layout());
		pwdEdit = (EditText) findViewById(R.id.password);
		rePwdEdit = (EditText) findViewById(R.id.rePassword);
		findViewById(getSubmitId()).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.get_verify_code) {
			sendCode();
		} else if (id == R.id.next_step) {
			nextStep();
		} else if (id == getSubmitId()) {
			checkPassword();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onBackPressed() {
		// Back from step two returns to step one instead of closing the activity.
		if (step == 2) {
			showStep1();
		} else {
			super.onBackPressed();
		}
	}

	private boolean checkPhone(String phone) {
		if (Util.isEmpty(phone)) {
			Util.showToast(mActivity, getString(R.string.phone_num_empty));
			return false;
		}
		if (!Util.isPhoneNumberValid(phone)) {
			Util.showToast(mActivity, getString(R.string.phone_error));
			return false;
		}
		return true;
	}

	private void sendCode() {
		String phone = phoneEdit.getText().toString().trim();
		if (!checkPhone(phone)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", phone);
		params.put("type", getCodeType());
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode()) {
					// 后端把验证码放在 data 里
					codeEdit.setText(data);
					startCountDown();
				} else {
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
				}
			}
		}).setParams(params).setDialogMsg(getString(R.string.get_verify_code), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getSendCodeUrl());
	}

	/** 60 秒后才能再次获取验证码 */
	private void startCountDown() {
		counting = true;
		codeBtn.setEnabled(false);
		// The timer reads the codeBtn field on each tick, so after a step switch it updates the
		// newly inflated button. Integer division gives whole seconds: 59998 ms left shows 59.
		mTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				codeBtn.setText(millisUntilFinished / 1000 + getString(R.string.second));
			}

			@Override
			public void onFinish() {
				counting = false;
				codeBtn.setEnabled(true);
				codeBtn.setText(R.string.get_code_again);
			}
		}.start();
	}

	private void nextStep() {
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		if (!checkPhone(phone)) {
			return;
		}
		if (Util.isEmpty(code)) {
			Util.showToast(mActivity, getString(R.string.input_verify_code));
			return;
		}
		// Saved only after both checks pass; submit() and showStep1 read these copies, not the
		// fields of the step-one layout.
		this.phone = phone;
		this.code = code;
		showStep2();
	}

	private void checkPassword() {
		String password = pwdEdit.getText().toString();
		String rePassword = rePwdEdit.getText().toString();
		// Checks in order: empty, under six characters, empty repeat, mismatch; the first failure
		// shows its toast and nothing is sent.
		if (Util.isEmpty(password)) {
			Util.showToast(mActivity, getString(R.string.input_password));
		} else if (password.length() < 6) {
			Util.showToast(mActivity, getString(R.string.pwd_less_6));
		} else if (Util.isEmpty(rePassword)) {
			Util.showToast(mActivity, getString(R.string.input_repassword));
		} else if (!password.equals(rePassword)) {
			Util.showToast(mActivity, getString(R.string.input_password_error));
		} else {
			submit(phone, code, password);
		}
	}

	/** 提交成功提示后关闭；验证码错误回到第一步 */
	protected void post(String url, HashMap<String, String> params, final int successRes) {
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode()) {
					Util.showToast(mActivity, getString(successRes));
					finish();
				} else {
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
					if (status == NetCode.N8.getCode()) {
						// The phone and code stay filled in because showStep1 restores them from
						// the saved fields.
						showStep1();
					}
				}
			}
		}).setParams(params).setDialogMsg(getString(R.string.saving), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, url);
	}

	@Override
	protected void onDestroy() {
		// Cancelled so no tick or finish touches the views of a destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
