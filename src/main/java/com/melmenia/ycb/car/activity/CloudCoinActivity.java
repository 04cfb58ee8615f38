/*
 * Shows the coin balance and the coin awards, loading them from the server in init and filling the
 * views in resetViews on the main thread. Click handlers open the coin detail screen at a chosen
 * tab, the share page or the audit screen. Another handler shares an invite text that is fetched
 * once and then cached. The help handlers show coin text in a single reused dialog.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.module.coin.CoinInfoDialog;
import com.melmenia.ycb.module.coin.CoinUtils;
import com.melmenia.ycb.module.coin.CustomCoinStatus;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

public class CloudCoinActivity extends BaseActivity {
	private TextView coinCount;
	private TextView registerAward;
	private TextView goPassAudit;
	private TextView passAuditAward;
	private TextView goShare;
	private TextView shareAward;
	private TextView inviteFriendAward;
	private String mInviteContent;// 邀请文案
	/**
	 * Set from the server reply; resetViews reads all amounts and flags from it.
	 */
	private CustomCoinStatus mCustomCoinStatus;

	@Override
	protected void initView() {
		setContentView(R.layout.cloud_coin_activity);
		setTitle(R.string.coins);
		coinCount = (TextView) findViewById(R.id.coin_count);
		registerAward = (TextView) findViewById(R.id.register_award);
		goPassAudit = (TextView) findViewById(R.id.go_pass_audit);
		passAuditAward = (TextView) findViewById(R.id.pass_audit_award);
		goShare = (TextView) findViewById(R.id.go_share);
		shareAward = (TextView) findViewById(R.id.share_award);
		inviteFriendAward = (TextView) findViewById(R.id.invite_friend_award);
	}

	@Override
	protected void init() {
		new HttpRequest(mActivity,new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				// The views are refreshed only when the reply parses to a non-null object; a
				// failure status only shows its name as a toast.
				if(status == NetCode.SUCCESS.getCode()){
					if (data != null) {
						Gson gson = new Gson();
						mCustomCoinStatus = gson.fromJson(data, CustomCoinStatus.class);
						if (mCustomCoinStatus != null) {
							CloudCoinActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									resetViews();
								}
							});
						}
					}
				}else{
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
				}
				
			}
		}).setDialogMsg(getString(R.string.get_coin_award),true).executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getCoinAwardInfo(this));
	}

	private void resetViews() {
		// Amounts arrive in hundredths and are divided by 100f before formatting; for example, 250
		// becomes 2.5.
		String coinString = String.format(getString(com.garrolio.driver.R.string.rmb), mCustomCoinStatus.getCount() / 100f) + "个";
		// The styled range runs from index 0 to length - 1, which stops just before the appended
		// "个".
		coinCount.setText(Util.formatSizeOfStr(coinString, 40, 0, coinString.length() - 1));
		registerAward.setText("+" + String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), mCustomCoinStatus.getRegisterAward() / 100f));
		// The prompt to pass the audit is hidden once isPassAuditAward is true; goShare follows
		// the same rule with isShareAward.
		goPassAudit.setVisibility(mCustomCoinStatus.isPassAuditAward() ? View.GONE : View.VISIBLE);
		passAuditAward.setText("+" + String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), mCustomCoinStatus.getPassAuditAward() / 100f));
		goShare.setVisibility(mCustomCoinStatus.isShareAward() ? View.GONE : View.VISIBLE);
		shareAward.setText("+" + String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), mCustomCoinStatus.getShareAward() / 100f));
		inviteFriendAward.setText("+" + String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), mCustomCoinStatus.getInviteFriendAward() / 100f));
	}

	/** 到云钱币详情 */
	public void toDetail(View v) {
		Intent intent = new Intent(CloudCoinActivity.this, CloudCoinDetailActivity.class);
		// The type extra is -1 for all records, 0 for income and 1 for expense;
		// CloudCoinDetailActivity opens tab type + 1, so -1 opens the first tab.
		intent.putExtra("type", -1);
		startActivity(intent);
	}

	/** 到收入明细 */
	public void toIncome(View v) {
		Intent intent = new Intent(CloudCoinActivity.this, CloudCoinDetailActivity.class);
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	/** 到支出明细 */
	public void toExpend(View v) {
		Intent intent = new Intent(CloudCoinActivity.this, CloudCoinDetailActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	/** 请进行分享 */
	public void toShare(View v) {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("position", 1);
		intent.putExtra("order_state", 4);
		startActivity(intent);
	}

	/** 前往资料认证 */
	public void toAudit(View v) {
		toActivity(AuthenActivity.class);
	}

	/**
	 * 邀请好友分享
	 */
	public void toInviteFriend(View v) {
		// After the first successful fetch the text is kept in mInviteContent, so later taps share
		// it without a request.
		if (mInviteContent != null) {
			Util.share(mActivity, mInviteContent);
		} else {
			getInviteContent();
		}
	}

	/**
	 * 获取邀请文案
	 */
	private void getInviteContent() {
		new HttpRequest(mActivity,new INetCallback() {
			
			@Override
			public void callBack(int status, String maxTime, String data) {
				if(status == NetCode.SUCCESS.getCode()){
					// On success the text is cached both in the field and in shared storage.
					mInviteContent = data;
					Util.share(mActivity, data);
					BaseSharedUtil.saveInvite(mActivity, data);
				}else{
					// On failure the text saved by an earlier success is read back and shared; the
					// field stays null, so the next tap tries the server again.
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
					String mInviteContent = BaseSharedUtil.getInvite(mActivity);
					Util.share(mActivity,mInviteContent);
				}
				
			}
		}).setDialogMsg(getString(R.string.get_invite),true).executeOnExecutor(ThreadUtil.THREAD_POOL,BaseHttpUtil.get().getInviteUrl(this, 0));
	}

	public void toCoinIntroduce(View v) {
		showCoinInfo(R.string.coin_what, CoinUtils.COIN_DEFINE);
	}

	public void toCoinCostMethod(View v) {
		showCoinInfo(R.string.coin_cost_method, CoinUtils.COIN_USE);
	}

	CoinInfoDialog mCoinInfoDialog;

	private void showCoinInfo(int titleRes, String path) {
		// A single dialog is created lazily and reused for both help topics.
		if (mCoinInfoDialog == null) {
			mCoinInfoDialog = new CoinInfoDialog(mActivity);
		}
		// The title is set and the dialog shown right after the read starts; the content is set on
		// the main thread whenever the callback delivers non-null text.
		CoinUtils.readCoins(mActivity, path, new ICallback() {
			@Override
			public void callBack(final Object obj) {
				if (obj != null) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mCoinInfoDialog.setContent((String) obj);
						}
					});
				}
			}
		});
		mCoinInfoDialog.setTitle(getString(titleRes));
		mCoinInfoDialog.show();
	}
}
