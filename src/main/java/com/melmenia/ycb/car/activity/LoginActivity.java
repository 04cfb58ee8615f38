/*
 * Login screen whose form logic lives in LoginHelper: initView hands it the username and password
 * fields, the buttons, and the login and user-info URLs, and loginCallback receives the outcome.
 * After login the user-info JSON is stored as the local Driver record and user type, and success
 * then moves to HomeActivity.
 */
package com.melmenia.ycb.car.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.melmenia.ycb.activity.RegisterActivity;
import com.melmenia.ycb.activity.ResetActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.helper.LoginCallback;
import com.melmenia.ycb.helper.LoginHelper;
import com.melmenia.ycb.lib.R;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {
    /**
     * onFailed is empty, so after a failed login the user stays on this screen and this class does
     * nothing further.
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLogined(boolean logined) {
            BaseApplication.isLogin = logined;
        }

        @Override
        public void onLoadUserInfo(String json) {
            Gson gson = new Gson();
            Driver driver = gson.fromJson(json, Driver.class);
            // The id held by BaseSharedUtil replaces any id parsed from the JSON, so the saved
            // Driver carries the id from shared storage.
            driver.setUserId(BaseSharedUtil.getUserId(mActivity));
            DataHelper.get(mActivity).saveDriver(driver);
            SharedUtil.saveUserType(mActivity, driver.getType());
        }

        @Override
        public void onSuccessed() {
            toHome();
        }

        @Override
        public void onFailed() {
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.login);

        EditText username = (EditText) findViewById(com.garrolio.driver.R.id.username),
                password = (EditText) findViewById(com.garrolio.driver.R.id.password);
        CheckBox visibleBtn = (CheckBox) findViewById(R.id.password_visible);
        // The two HttpUtil URLs set here are the addresses LoginHelper is given for the login
        // request and the user-info request.
        new LoginHelper(mActivity, loginCallback)
                .setVersion(1).setLoginBtn(findViewById(R.id.login))
                .setClearUsernameBtn(findViewById(R.id.clear_username))
                .setPasswordEditText(password).setUsernameEditText(username)
                .setPwdVisiableCB(visibleBtn)
                .setLoginUrl(HttpUtil.getInstance().getLoginUrl())
                .setLoadUserInfoUrl(HttpUtil.getInstance().getUserMsgUrl());
    }

    @Override
    protected boolean isNeedData() {
        return false;
    }

    @Override
    protected void init() {
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * forgetPwd and register take a View so that they match a layout onClick binding; register
     * passes type 0 to RegisterActivity.
     */
    public void forgetPwd(View v) {
        startActivity(new Intent(mActivity, ResetActivity.class));
    }

    public void register(View v) {
        Intent intent = new Intent(mActivity, RegisterActivity.class);
        intent.putExtra("type", 0);
        toActivity(intent);
    }

    /**
     * Slides the new screen in from the left and finishes, so back from home does not reopen
     * login.
     */
    private void toHome() {
        startActivity(new Intent(mActivity, HomeActivity.class));
        overridePendingTransition(R.anim.anim_in_left, R.anim.anim_out_left);
        finish();
    }
}
