/*
 * Shows a company's invitation, identified by the "msgId" extra, and lets the user agree or refuse
 * it. init fetches the company. On success, setView runs on the UI thread, fills the icon, name
 * and invite text, and reads the message's stored status from DataHelper. A status above 1
 * disables both buttons; otherwise the status is recorded as 1. agree and refuse call invite with
 * 1 or 2. After any reply, invite stores state + 1 and finishes the activity.
 */
package com.melmenia.ycb.car.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.model.Company;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

public class DriverInviteActivity extends BaseActivity {
	private ImageView mCompanyIconImageView;
	private TextView mCompanyNameTextView;
	private TextView mInviteTextView;
	private String mInviteId;
	private Company mCompany;
	private TextView refuse, agree;

	@Override
	protected void initView() {
		setContentView(R.layout.driver_invite);
		mCompanyIconImageView = (ImageView) findViewById(R.id.company_icon);
		mCompanyNameTextView = (TextView) findViewById(R.id.company_name);
		mInviteTextView = (TextView) findViewById(R.id.company_invite);
		// The id is read here because init, which runs afterwards, needs it for the company URL.
		mInviteId = getIntent().getStringExtra("msgId");
		refuse = (TextView) findViewById(R.id.refuse_btn);
		agree = (TextView) findViewById(R.id.agree_btn);
	}

	@Override
	protected void init() {
		new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode()) {
					Gson gson = new Gson();
					mCompany = gson.fromJson(data, Company.class);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setView();
						}
					});
				} else {
					Util.showToast(mActivity, NetCode.valueOfCode(status)
							.getName());
				}
			}
		}).setDialogMsg(getString(R.string.get_company_info), false)
				.executeOnExecutor(
						ThreadUtil.THREAD_POOL,
						HttpUtil.get().getCompanyUrl(mActivity,
								mInviteId));
	}

	private void setView() {
		if (mCompany != null) {
			if (mCompany.getHead() != null) {
				ImageUtil.loadUserIcon(mActivity, mCompanyIconImageView,
						mCompany.getHead(), true);
			}
			if (mCompany.getName() != null) {
				mCompanyNameTextView.setText(mCompany.getName());
				mInviteTextView.setText(String.format(
						getString(R.string.company_invite), mCompany.getName()));
			}
		}
		// After an answer this holds 2 or 3, which the next check treats as already answered.
		final int stauts = DataHelper.get(mActivity).getMessageStauts(
				mInviteId);
		// an already answered invitation can no longer be accepted or refused
		if (stauts > 1) {
			refuse.setClickable(false);
			agree.setClickable(false);
			refuse.setBackgroundColor(mActivity.getResources().getColor(
					R.color.dividing));
			agree.setBackgroundColor(mActivity.getResources().getColor(
					R.color.dividing));
		} else {
			// An unanswered invitation is marked with status 1 once it has been viewed.
			DataHelper.get(mActivity)
					.setOrderReaded(mInviteId, 1);
		}
	}

	/**
	 * The call does nothing until the company has loaded.
	 */
	public void callPhone(View v) {
		if (mCompany != null) {
			Util.callPhone(mActivity, mCompany.getPhoneNumber());
		}
	}

	public void agree(View v) {
		invite(1);
	}

	public void refuse(View v) {
		invite(2);
	}

	/**
	 * state is 1 for agree and 2 for refuse. It is sent to the invite URL and also chooses the
	 * progress message.
	 */
	private void invite(final int state) {
		new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
				// The status is stored whatever the server answered. For example, refusing stores
				// 3, and agreeing stores 2; both are above 1, so the buttons are disabled on the
				// next visit.
				DataHelper.get(mActivity)
						.setOrderReaded(mInviteId, state + 1);
				finish();
			}
		}).setDialogMsg(state == 1 ? getString(R.string.invite_agreeing) : getString(R.string.invite_refusing), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						HttpUtil.get().getInviteUrl(mActivity, mInviteId, state));
	}
}
