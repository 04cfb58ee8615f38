/*
 * Lists the driver's submitted cars and controls new submissions. getCars loads stored cars on a
 * ThreadUtil worker and hands them to mHandler, which rebuilds the adapter list and calls
 * checkSubmitAbility to refresh canSubmit and authState from the database. updateCars sends the
 * stored maximum time to the server, saves any cars returned and re-reads the full stored list.
 * The right header button opens SubmitCarActivity only for a NORMAL auth state, asking for
 * confirmation first when canSubmit is false, and sets needUpdate so that onRestart reloads.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.car.adapter.MyCarsAdapter;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.model.SubmitCar;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.car.view.EmptyView;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.EmptyViewUtils;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.zlistview.ZListViewUtil;
import com.melmenia.ycb.view.zlistview.ZrcListView;
import com.garrolio.driver.R;

import java.util.ArrayList;
import java.util.Collection;

public class MyCarListActivity extends BaseActivity {

    private ArrayList<SubmitCar> mCars;
    private MyCarsAdapter mAdapter;
    private ZrcListView mListView;
    private View loadingView;
    /**
     * Refreshed by checkSubmitAbility; it is true until the first check finishes, so a click
     * before then skips the confirmation.
     */
    private boolean canSubmit = true;
    /**
     * Starts as OTHER, so the submit button sends the user to authentication until the stored
     * value has been read.
     */
    private int authState = Auth.OTHER.getCode();
    private DataHelper helper;
    /**
     * Set when SubmitCarActivity is launched and consumed in onRestart, which then reloads the
     * cars and submit ability once.
     */
    public boolean needUpdate = false;
    private Handler mHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Every list update also re-reads submit ability and auth state from the database.
            checkSubmitAbility();
            // The list is cleared and notified, then refilled and notified again when cars were read.
            mCars.clear();
            mAdapter.notifyDataSetChanged();
            // A null obj, sent when no cars are stored, leaves the list empty.
            if (msg.obj != null) {
                mCars.addAll((Collection<? extends SubmitCar>) msg.obj);
                mAdapter.notifyDataSetChanged();
            }
            return true;
        }

    });

    @Override
    protected void initView() {
        setContentView(R.layout.zlistview);

        showRightTextView(true);
        setRightTextBackground(com.melmenia.ycb.lib.R.drawable.submit);
        ((TextView) findViewById(R.id.common_text_right)).setText(com.melmenia.ycb.lib.R.string.submit_car);
        setTitle(com.melmenia.ycb.lib.R.string.my_car_infos);

        loadingView = findViewById(R.id.loading);
        mListView = (ZrcListView) findViewById(R.id.zListView);
        mListView.setDivider(getResources().getDrawable(com.melmenia.ycb.lib.R.drawable.line));
        mListView.setItemsCanFocus(false);
        ZListViewUtil.initCourseListView(mListView, mActivity);
        EmptyViewUtils.setZListViewEmptyView(mActivity, mListView, EmptyView.CAR);

        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                updateCars();
            }
        });
        // getCars, updateCars and checkSubmitAbility all use this field, so it must be set before
        // any of them runs.
        helper = DataHelper.get(mActivity);
    }

    @Override
    protected void init() {
        mCars = new ArrayList<SubmitCar>();
        mAdapter = new MyCarsAdapter(mActivity, mCars);
        mListView.setAdapter(mAdapter);

        getCars();
        updateCars();
    }

    @Override
    protected void onRestart() {
        if (needUpdate) {
            getCars();
            checkSubmitAbility();
            needUpdate = false;
        }
        super.onRestart();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.common_text_right) {
            // With a NORMAL state and canSubmit true, SubmitCarActivity opens with request code
            // 1001. With NORMAL but canSubmit false, the submit_again dialog asks first and the
            // screen opens only when the dialog returns true. Any other state shows its full name
            // and opens AuthenActivity.
            if (authState == Auth.NORMAL.getCode()) {
                if (canSubmit) {
                    needUpdate = true;
                    startActivityForResult(new Intent(mActivity, SubmitCarActivity.class), 1001);
                } else {
                    DialogUtil.get(mActivity).showAlertDialog(getString(com.melmenia.ycb.lib.R.string.submit_again), new ICallback() {

                        @Override
                        public void callBack(Object arg) {
                            if ((Boolean) arg) {
                                needUpdate = true;
                                startActivityForResult(new Intent(mActivity, SubmitCarActivity.class), 1001);
                            }
                        }
                    }, true);
                }
            } else {
                Util.showToast(mActivity, Auth.valueOfCode(authState).getFullName());
                auth();
            }
        } else
            super.onClick(v);
    }

    private void auth() {
        Intent intent = new Intent();
        intent.setClass(mActivity, AuthenActivity.class);
        startActivity(intent);
    }

    private void getCars() {
        ThreadUtil.addRunnable(new Runnable() {
            public void run() {
                ArrayList<SubmitCar> cars = helper.getCars(userId);
                Message msg = mHandler.obtainMessage();
                if (cars != null && !cars.isEmpty())
                    msg.obj = cars;
                msg.sendToTarget();
            }
        });
    }

    private void updateCars() {
        // Read on the calling thread before the request; the stored maximum time goes into the URL
        // with token and userId.
        String maxTime = helper.getMycarMaxTime(userId);

        new HttpRequest(mActivity, new INetCallback() {
            @Override
            public void callBack(final int code, String ver, String json) {
                try {
                    // View.post runs the loading and refresh-indicator changes on the views'
                    // thread, whatever thread runs this callback; the indicator shows success or
                    // failure according to code.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == NetCode.SUCCESS.getCode()) {
                                mListView.setRefreshSuccess();
                            } else {
                                mListView.setRefreshFail();
                            }
                        }
                    });
                    if (code == NetCode.SUCCESS.getCode()) {
                        Gson gson = new Gson();
                        ArrayList<SubmitCar> cars = gson.fromJson(json,
                                new TypeToken<ArrayList<SubmitCar>>() {
                                }.getType());
                        // A null or empty response saves nothing and sends no message, so the
                        // shown list stays as it is. Otherwise the whole stored list for the user
                        // is re-read and sent, not only the downloaded cars.
                        if (cars != null && !cars.isEmpty()) {
                            helper.saveCars(cars);
                            Message msg = mHandler.obtainMessage();
                            msg.obj = DataHelper.get(mActivity).getCars(userId);
                            msg.sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getMyCarListUrl(token, userId, maxTime));
    }

    private void checkSubmitAbility() {
        ThreadUtil.addRunnable(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker and writes both fields that onClick reads; a click before it
                // finishes uses the previous values.
                canSubmit = helper.checkSubmitCar(userId);
                authState = helper.getUserAuthState(userId);
            }

        });
    }
}
