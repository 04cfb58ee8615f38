package com.melmenia.ycb.view;

import android.content.Context;

import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.Util;

/**
 * Asks "call this number?" and dials it when confirmed. With setVerify(true) a number that is not
 * a valid mobile number is refused first.
 */
public class PhoneHelper {
	private final Context mContext;
	private String mPhone;
	private boolean verify = true;

	public PhoneHelper(Context context) {
		mContext = context;
	}

	public PhoneHelper setPhone(String phone) {
		mPhone = phone;
		return this;
	}

	public PhoneHelper setVerify(boolean verify) {
		this.verify = verify;
		return this;
	}

	public void show() {
		if (Util.isEmpty(mPhone) || (verify && !Util.isPhoneNumberValid(mPhone))) {
			Util.showToast(mContext, mContext.getString(R.string.phone_error));
			return;
		}
		DialogUtil.get(mContext).showAlertDialog(mContext.getString(R.string.call_phone) + " " + mPhone, new ICallback() {
			@Override
			public void callBack(Object confirmed) {
				if (Boolean.TRUE.equals(confirmed)) {
					Util.callPhone(mContext, mPhone);
				}
			}
		}, true);
	}
}
