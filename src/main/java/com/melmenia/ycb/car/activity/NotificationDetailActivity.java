/*
 * Lists notifications in a pull-to-refresh view. The first load in init and every pull-down call
 * getMessage, which reads notifications from the local database on a ThreadUtil worker, marks them
 * read and posts the list to mHandler. The handler refills the shared messages list that the
 * adapter shows, then ends the loading and refresh indicators.
 */
package com.melmenia.ycb.car.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melmenia.ycb.car.adapter.NotificationDetailAdapter;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.model.Notification;
import com.melmenia.ycb.util.EmptyViewUtils;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.zlistview.ZListViewUtil;
import com.melmenia.ycb.view.zlistview.ZrcListView;
import com.garrolio.driver.R;

import java.util.ArrayList;

/**
 * 消息详情
 */
public class NotificationDetailActivity extends BaseActivity {

    private View loadingView;
    private ZrcListView mListView;
    private NotificationDetailAdapter mAdapter;
    private ArrayList<Notification> messages;
    private String msgId = null;
    private String busId = null;
    /**
     * Built with the activity, so handleMessage runs on that thread, not on the worker that posts
     * to it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A null obj means nothing was found: the current rows stay, but the adapter refresh
            // and the indicator changes below happen either way.
            if (msg.obj != null) {
                messages.clear();
                messages.addAll((ArrayList<Notification>) msg.obj);
            }
            mAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
            mListView.setRefreshSuccess();
            return true;
        }
    });

    @Override
    protected void initView() {
        setContentView(R.layout.zlistview);
        setTitle("信息详情");
        loadingView = findViewById(R.id.loading);
        mListView = (ZrcListView) findViewById(R.id.zListView);
        mListView.setItemsCanFocus(false);
        // 设置下拉刷新的样式
        ZListViewUtil.initCourseListView(mListView, mActivity);
        EmptyViewUtils.setZListViewEmptyView(mActivity, mListView);

        // 设置下拉刷新的监听
        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getMessage();
            }
        });
    }

    @Override
    protected void init() {
        // The adapter wraps this list, which handleMessage refills in place; mListView must
        // already be set by initView.
        messages = new ArrayList<>();
        mAdapter = new NotificationDetailAdapter(mActivity, messages);
        mListView.setAdapter(mAdapter);
        msgId = getIntent().getStringExtra("msgId");
        busId = getIntent().getStringExtra("busId");
        getMessage();
    }

    private void getMessage() {
        ThreadUtil.addRunnable(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                ArrayList<Notification> data;
                // A non-empty msgId narrows the query to that order and marks only that order
                // read; otherwise all of the user's notifications are loaded and all are marked
                // read.
                if (!Util.isEmpty(msgId)) {
                    data = DataHelper.get(mActivity).getOrderNotificationsById(userId, msgId);
                    DataHelper.get(mActivity).setOrderReaded(msgId, 1);
                } else {
                    data = DataHelper.get(mActivity).getNotificationsList(userId);
                    DataHelper.get(mActivity).setNotificationReaded();
                }
                // An empty result is sent the same way as a null one, with no obj.
                if (data != null && !data.isEmpty()) {
                    msg.obj = data;
                }
                msg.sendToTarget();
            }
        });
    }

}
