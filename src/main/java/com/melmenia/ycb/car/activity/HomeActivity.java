/*
 * Runs the driver's home screen: a header shows the current city or province on the left and an
 * authentication-status button on the right, above a HomeBottomView menu. On setup it shows the
 * last saved address, then a fresh location fix, registers a push alias and starts HeartService;
 * every address source ends in setLocationAddress. Each resume re-reads the user's auth state and
 * applies it through setAuthState, which updateTitleBtn also calls. Back must be pressed twice
 * within two seconds, and finish releases shared threads, the database and the HTTP client before
 * ending the process.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lib.address.AddressFilterDialog;
import com.lib.address.FullAddress;
import com.lib.address.IAddressSelectedCallback;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.service.HeartService;
import com.melmenia.ycb.car.view.HomeBottomView;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.net.HttpClientHelper;
import com.melmenia.ycb.util.AsyncTaskUtil;
import com.melmenia.ycb.util.LocationHelper;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

import java.util.Set;

public class HomeActivity extends TakePhotoActivity {
    private TextView leftTextView,
            rightTextView;
    private HomeBottomView mBottomView;
    /**
     * Holds the time of the last back press that showed the exit toast; starting at 0 puts the
     * first press outside the two-second window.
     */
    private long firstExitTime = 0;
    /**
     * Written by checkAuthState's callback and read by setAuthState; updateTitleBtn(0) reuses
     * whatever value was last loaded, which is the int default 0 before any load.
     */
    public volatile int authState;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.garrolio.driver.MESSAGE_RECEIVED_ACTION";

    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.home);
        leftTextView = (TextView) findViewById(com.melmenia.ycb.lib.R.id.home_text_left);
        rightTextView = (TextView) findViewById(com.melmenia.ycb.lib.R.id.home_text_right);
        mBottomView = (HomeBottomView) findViewById(R.id.menu_bottom);
        findViewById(R.id.address_layout).setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The saved address is shown first so the header has text before LocationHelper below
        // reports; whichever callback arrives later decides the final text.
        new AsyncTaskUtil(new AsyncTaskUtil.IAsyncTaskCallback() {
            @Override
            public void syncMethod(Object o) {
                setLocationAddress((FullAddress) o);
            }

            @Override
            public Object asyncMethod() {
                return BaseDataHelper.get(mActivity).getLastAddress();
            }
        }).start();
        LocationHelper.get(this, new IAddressSelectedCallback() {
            @Override
            public void onSelected(FullAddress address) {
                setLocationAddress(address);
            }
        }).start();
        // The alias is "ycb" plus the user id with hyphens turned into underscores, e.g. id
        // "a1-b2" gives "ycba1_b2"; a null id passes a null alias. The result callback is empty,
        // so the outcome is not checked.
        JPushInterface.setAlias(getApplicationContext(), userId == null ? null : "ycb" + userId.replace("-", "_"), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
            }
        });
        // 2 * 60 * 1000L is 120000 ms, two minutes, passed with HeartService to Util.startService.
        Util.startService(mActivity, 2 * 60 * 1000L, HeartService.class);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a status changed while the user was in AuthenActivity, which
        // the right button opens, shows on return.
        checkAuthState();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null intent or a missing extra counts as position 1. Only position 1 moves the bottom
        // menu, with order_state defaulting to 0; other positions leave it as it is.
        int position = intent == null ? 1 : intent.getIntExtra("position", 1);
        if (position == 1) {
            mBottomView.updatePosition(1, intent == null ? 0 : intent.getIntExtra("order_state", 0));
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_layout) {
            leftClick();
        } else if (v.getId() == com.melmenia.ycb.lib.R.id.home_text_right) {
            toActivity(AuthenActivity.class);
        } else {
            super.onClick(v);
        }
    }

    private void leftClick() {
        new AddressFilterDialog(mActivity).setAddressSelectCallback(new IAddressSelectedCallback() {
            @Override
            public void onSelected(FullAddress address) {
                setLocationAddress(address);
            }
        }).setInitAddress(true).setSaveAddress(true).show();
    }

    /**
     * Tag 0 shows the address text and re-applies the cached auth state to the right button; tags
     * 1 and 2 hide both header texts; any other tag changes nothing. The null check skips all work
     * when this is called before initView has found the views.
     */
    public void updateTitleBtn(int tag) {
        if (leftTextView != null) {
            switch (tag) {
                case 0: {
                    leftTextView.setVisibility(View.VISIBLE);
                    setAuthState();
                    break;
                }
                case 1:
                case 2: {
                    leftTextView.setVisibility(View.INVISIBLE);
                    rightTextView.setVisibility(View.INVISIBLE);
                    break;
                }

                default:
                    break;
            }
        }
    }

    private void checkAuthState() {
        new AsyncTaskUtil(new AsyncTaskUtil.IAsyncTaskCallback() {
            @Override
            public void syncMethod(Object o) {
                // The result is unboxed from Integer, so getUserAuthState must give a non-null
                // number here.
                authState = (Integer) o;
                setAuthState();
            }

            @Override
            public Object asyncMethod() {
                return DataHelper.get(mActivity).getUserAuthState(userId);
            }
        }).start();
    }

    private void setAuthState() {
        // NORMAL hides the button. Any other code shows it with the label from
        // Auth.valueOfCode(authState).getName(), and a click on it opens AuthenActivity.
        if (authState == Auth.NORMAL.getCode()) {
            rightTextView.setVisibility(View.INVISIBLE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(Auth.valueOfCode(authState).getName());
        }
    }

    private void setLocationAddress(FullAddress address) {
        boolean available = false;
        // The city name wins over the province when the city is available, so a province without a
        // usable city shows only the province's full name. A null address, an unavailable province
        // or an empty built name falls back to the select_address prompt.
        if (address != null && address.provinceAvailable()) {
            StringBuilder builder = new StringBuilder();
            if (address.cityAvailable()) {
                builder.append(address.city.getFullName());
            } else {
                builder.append(address.province.getFullName());
            }
            if (builder.length() > 0) {
                updateAddressTextView(builder.toString());
                available = true;
            }
        }
        if (!available) {
            updateAddressTextView(getString(com.melmenia.ycb.lib.R.string.select_address));
        }
    }

    public void updateAddressTextView(String text) {
        leftTextView.setText(text);
    }

    @Override
    protected void onStop() {
        // Called with nulls only to reach the helper and stop it; this runs on every stop, not
        // only on exit.
        LocationHelper.get(null, null).destory();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (quit()) {
            super.onBackPressed();
        }
    }

    // Exits only when back is pressed twice within two seconds.
    public boolean quit() {
        long curTime = System.currentTimeMillis();
        boolean flag = false;
        // Example: a first press at t=10000 with firstExitTime 0 gives 10000, which is not under
        // 2000, so the toast shows and 10000 is stored. A press at 11500 gives 1500 and exits; one
        // at 12500 gives 2500 and starts a new window.
        if (curTime - firstExitTime < 2000) {
            flag = true;
        } else {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.press_again_exit));
            firstExitTime = curTime;
        }
        return flag;
    }

    @Override
    public void finish() {
        // Background threads, the database and the HTTP client are released before killProcess
        // ends the whole process, which also removes any other activity still on the stack.
        ThreadUtil.shutdown();
        DataHelper.closeDB();
        HttpClientHelper.stop();
        Process.killProcess(Process.myPid());
        super.finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
