package com.melmenia.ycb.car.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.module.coin.IPayCallback;
import com.melmenia.ycb.util.DialogFactory;
import com.garrolio.driver.R;

/**
 * Builds and shows the cloud-coin payment dialog for one cargo. Call setCargo, setBuyTon and
 * setPrice before show().
 */
public class CloudCoinPayHelper {

	private Activity mActivity;
	private Cargo mCargo;
	private float buyTon;
	private float price;
	CloudCoinPayView mCoinPayView;

	public CloudCoinPayHelper(Activity activity) {
		this.mActivity = activity;
	}

	public CloudCoinPayHelper setCargo(Cargo cargo) {
		this.mCargo = cargo;
		return this;
	}

	public CloudCoinPayHelper setBuyTon(float buyTon) {
		this.buyTon = buyTon;
		return this;
	}

	public CloudCoinPayHelper setPrice(float price) {
		this.price = price;
		return this;
	}

	/**
	 * Runs start() on the thread that created this helper. mCoinPayView is assigned in show()
	 * before the delayed message is queued, so it is set when this fires.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mCoinPayView.start();
			return true;
		}
	});

	public void show() {
		// Does nothing unless a cargo is set and buyTon is non-zero.
		if (mCargo != null && buyTon != 0) {
			mCoinPayView = new CloudCoinPayView(mActivity);
			mCoinPayView.setCargo(mCargo).setBuyTon(buyTon).setInfoFees(price);
			final Dialog dialog = DialogFactory.createDialog(mActivity,
					mCoinPayView.getView(), true, R.style.dialog_anim_left);
			// The back text, payment success and payment error all close this same dialog.
			mCoinPayView.setDismissCallback(new ICallback() {
				@Override
				public void callBack(Object obj) {
					dialog.dismiss();
				}
			}).setPayCallback(new IPayCallback() {
				@Override
				public void onSuccessed() {
					dialog.dismiss();
				}

				@Override
				public void onError() {
					dialog.dismiss();
				}
			});
			// start loading once the dialog has had time to appear
			mHandler.sendEmptyMessageDelayed(0, 300);
			dialog.show();

		}
	}
}
