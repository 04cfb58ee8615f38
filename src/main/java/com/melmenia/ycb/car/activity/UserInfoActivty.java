/*
 * Shows the driver's profile form. init builds a UserInfoHelper on the main view, loads the stored
 * driver for userId off the main thread, then hands that driver to the helper. A successful submit
 * saves the same driver object back through DataHelper.
 */
package com.melmenia.ycb.car.activity;

import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.model.Autocar;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.helper.ICallbackHelper;
import com.melmenia.ycb.helper.UserInfoHelper;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.AsyncTaskUtil;

public class UserInfoActivty extends TakePhotoActivity {

	private UserInfoHelper mUserInfoHelper;
	private Driver driver;

	@Override
	protected void initView() {
		setContentView(R.layout.userinfo);
		setTitle(getString(R.string.edit_submit));
	}

	@Override
	protected void init() {
		mUserInfoHelper = new UserInfoHelper(mActivity, new ICallbackHelper() {

			@Override
			public void onSuccessed() {
				// Saves the object held in the driver field, which is the same Driver that
				// syncMethod passed to setUser.
				DataHelper.get(mActivity).saveDriver(driver);
			}

			@Override
			public void onFailed() {
			}
		}).setMainView(findViewById(R.id.main));
		new AsyncTaskUtil(new AsyncTaskUtil.IAsyncTaskCallback() {

			@Override
			public Object asyncMethod() {
				return DataHelper.get(mActivity).getDriver(userId);
			}

			@Override
			public void syncMethod(Object object) {
				// With no stored driver, a blank Driver is created with an empty Autocar attached,
				// so the helper always gets a driver that has a car object.
				if (object == null) {
					driver = new Driver();
					driver.setAutocar(new Autocar());
				} else {
					driver = (Driver) object;
				}
				mUserInfoHelper.setUser(driver).init();
			}
		}).start();
	}

}
