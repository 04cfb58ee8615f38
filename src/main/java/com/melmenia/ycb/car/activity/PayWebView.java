/*
 * Payment web page whose back action opens HomeActivity with position 1, order_state 1 and the
 * inherited payresult, instead of returning to the caller.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;

import com.melmenia.ycb.activity.WebActivity;

/**
 * 支付页面
 */
public class PayWebView extends WebActivity {

    /**
     * 退出返回首页
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mActivity, HomeActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("order_state", 1);
        intent.putExtra("result", payresult);
        // Result code 1003 carries the same extras.
        setResult(1003, intent);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

}
