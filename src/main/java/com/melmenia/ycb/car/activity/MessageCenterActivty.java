/*
 * Notification list backed by the local database and refreshed from the server. getMessage reads
 * cached notifications on a ThreadUtil worker and posts them to mHandler, which swaps the list
 * contents and refreshes the adapter on the handler's thread. updateMessage runs at start and on
 * pull-to-refresh: it downloads notifications, saves them, posts the parsed list, and always
 * re-reads the database afterwards. init must run before any load, because the handler uses
 * messages, mAdapter and mListView.
 */
package com.melmenia.ycb.car.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.car.adapter.MessageListAdapter;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.model.Notification;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.EmptyViewUtils;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.view.zlistview.ZListViewUtil;
import com.melmenia.ycb.view.zlistview.ZrcListView;
import com.garrolio.driver.R;

import java.util.ArrayList;
import java.util.Collection;

public class MessageCenterActivty extends BaseActivity {

    private ArrayList<Notification> messages;
    private MessageListAdapter mAdapter;
    private ZrcListView mListView;
    private View loadingView;
    private boolean isFirstIn = true;
    /**
     * A non-null obj replaces the list; a null obj, sent when the database had nothing, keeps what
     * is shown. Every message ends the refresh indicator as a success, even one that follows a
     * failed download.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            loadingView.setVisibility(View.GONE);
            if (msg.obj != null) {
                messages.clear();
                messages.addAll((Collection<? extends Notification>) msg.obj);
            }
            mListView.setRefreshSuccess();
            mAdapter.notifyDataSetChanged();
            return true;
        }
    });

    @Override
    protected void initView() {
        setContentView(R.layout.zlistview);
        loadingView = findViewById(R.id.loading);
        mListView = (ZrcListView) findViewById(R.id.zListView);
        mListView.setDivider(getResources().getDrawable(com.melmenia.ycb.lib.R.drawable.line));
        mListView.setItemsCanFocus(false);
        ZListViewUtil.initCourseListView(mListView, mActivity);
        EmptyViewUtils.setZListViewEmptyView(mActivity, mListView);

        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                updateMessage();
            }
        });
    }

    @Override
    protected void init() {
        setTitle("信息中心");
        messages = new ArrayList<Notification>();
        mAdapter = new MessageListAdapter(mActivity, messages);
        mListView.setAdapter(mAdapter);

        // The cache is loaded first for a quick display, then the server fetch runs.
        getMessage();
        updateMessage();
    }

    protected void onResume() {
        super.onResume();
        // Skipped on the first resume because init has already loaded; later resumes re-read the
        // database.
        if (!isFirstIn)
            getMessage();
        isFirstIn = false;
    }

    private void getMessage() {
        ThreadUtil.addRunnable(new Runnable() {
            public void run() {
                Message msg = mHandler.obtainMessage();
                ArrayList<Notification> data = DataHelper.get(mActivity).getNotifications(userId);
                // An empty result leaves obj null, so the handler keeps the current list.
                if (data != null && !data.isEmpty())
                    msg.obj = data;
                msg.sendToTarget();
            }
        });
    }

    private void updateMessage() {
        new HttpRequest(mActivity, new INetCallback() {
            @Override
            public void callBack(int code, String ver, String json) {
                // Only a SUCCESS code with a body is parsed; other codes and parse errors fall
                // through to finally.
                try {
                    if (code == NetCode.SUCCESS.getCode() && json != null) {
                        Gson gson = new Gson();
                        ArrayList<Notification> notifications = gson.fromJson(json,
                                new TypeToken<ArrayList<Notification>>() {
                                }.getType());
                        DataHelper.get(mActivity).saveNotifications(notifications);
                        Message msg = new Message();
                        msg.obj = notifications;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always re-reads the database, so a failed or empty download still sends a
                    // message that stops the refresh indicator. On success the handler gets two
                    // messages: the server list, then the stored one.
                    getMessage();
                }
            }
        }).executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getMsgUrl(token, userId));
    }
}
