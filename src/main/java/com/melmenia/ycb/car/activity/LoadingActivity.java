/*
 * Splash screen that runs LoadingHelper and moves on whether it reports success or failure. A
 * logged-in user goes to HomeActivity with BaseApplication.isLogin set to true, and anyone else
 * goes to LoginActivity. The activity then finishes, so back does not return to it.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;

import com.melmenia.ycb.helper.ICallbackHelper;
import com.melmenia.ycb.helper.LoadingHelper;

public class LoadingActivity extends BaseActivity {

    @Override
    protected void initView() {
    }

    @Override
    protected void init() {
        new LoadingHelper(this, new ICallbackHelper() {

            @Override
            public void onSuccessed() {
                toNextPage();
            }

            @Override
            public void onFailed() {
                toNextPage();
            }
        }).start();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void toNextPage() {
        if (isLogin()) {
            BaseApplication.isLogin = true;
            startActivity(new Intent(mActivity, HomeActivity.class));
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
        finish();
    }
}
