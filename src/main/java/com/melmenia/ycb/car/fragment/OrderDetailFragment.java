/*
 * Shows one tab of the driver's orders in a pull-to-refresh list, where the tab is chosen by the
 * order_state argument (0 to 4). init builds the tab's URL, and getData fetches the response and
 * parses it as a Cargo list. Each result reaches mHandler as ADAPTER, which replaces the list, or
 * NOTIFY, which appends to it, and is followed by DISMISS_PROGRESS. DISMISS_PROGRESS hides the
 * spinner, ends the list's refresh or load-more state, and reports the row count to a parent
 * OrderFragment. Only tab 4 pages, asking for rows after the current count, and row actions call
 * notifyCargor and affirmCargo.
 */
package com.melmenia.ycb.car.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.TakePhotoActivity;
import com.melmenia.ycb.car.adapter.OrderDetailAdapter;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.car.view.CargoAffirmPopup;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.fragment.BaseFragment;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.EmptyViewUtils;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.zlistview.ZListViewUtil;
import com.melmenia.ycb.view.zlistview.ZrcListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class OrderDetailFragment extends BaseFragment {
    private View layout;
    private View progressLayout;
    private ZrcListView mListView;
    private OrderDetailAdapter mAdapter;
    private ArrayList<Cargo> orders;
    private HttpRequest mHttpRequest;
    /**
     * Tab index read from the arguments. Values 0 to 4 pick a URL in init, and any other value
     * gives no URL.
     */
    private int orderState;
    private CargoAffirmPopup mAffirmPopup;
    private TextView warmText;
    /**
     * Number of rows now loaded, used as tab 4's offset for the next page. init resets it to 0.
     */
    private int count;

    /**
     * These are the message codes for mHandler. One getData callback queues ADAPTER or NOTIFY
     * first and DISMISS_PROGRESS after it, in that order.
     */
    private final int NOTIFY = 101;
    private final int ADAPTER = 102;
    private final int DISMISS_PROGRESS = 103;
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_PROGRESS:
                    // Reports this tab's count to the parent so it can update its radio button,
                    // sending zero before any adapter exists.
                    if (getParentFragment() != null) {
                        ((OrderFragment) getParentFragment()).updateRadioButton(orderState, mAdapter == null ? 0 : mAdapter.getCount());
                    }
                    progressLayout.setVisibility(View.GONE);
                    // arg1 is 1 after a refresh and 0 after a load-more.
                    if (msg.arg1 == 1) {
                        mListView.setRefreshSuccess();
                        // A full first page leads straight into load-more. For example, tab 4
                        // refreshes with 30 rows, so count is 30 and startLoadMore asks from
                        // offset 30. If 12 rows come back, NOTIFY makes count 42 and arg1 0 ends
                        // the load-more.
                        if (orderState == 4 && count >= 30) {
                            mListView.startLoadMore();
                        }
                    } else {
                        mListView.setLoadMoreSuccess();
                    }

                    break;
                case ADAPTER:
                    mAdapter = (OrderDetailAdapter) msg.obj;
                    mListView.setAdapter(mAdapter);
                    // Load-more of tab 4 asks for the rows after those shown.
                    count = mAdapter.getCount();
                    // The unpaid tab shows its hint, which appears only when rows exist.
                    if (orderState == 0) {
                        showWarmText(R.string.order_warm_prompt2);
                    }
                    break;
                case NOTIFY:
                    // Appends into the same list the current adapter was built on, so notifying
                    // the adapter shows the new rows.
                    orders.addAll((ArrayList<Cargo>) msg.obj);
                    count = orders.size();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.order_list;
    }

    @Override
    protected void initView(View v) {
        layout = v.findViewById(R.id.order_layout);
        progressLayout = v.findViewById(com.garrolio.driver.R.id.loading);
        warmText = (TextView) v.findViewById(R.id.warm_prompt);
        mListView = (ZrcListView) v.findViewById(com.garrolio.driver.R.id.zListView);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setItemsCanFocus(false);
        orderState = getArguments().getInt("order_state");
        ZListViewUtil.initCourseListView(mListView, getActivity());

        // Tapping the empty view runs init again.
        EmptyViewUtils.setZListViewClickEmptyView(mListView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        // Only the completed tab gets a load-more listener, and the other tabs only refresh.
        if (orderState == 4) {
            mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

                @Override
                public void onStart() {
                    refresh("1");
                }
            });
        }

        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                refresh("0");
            }
        });

        init();
    }


    @Override
    public void onResume() {
        if (mAffirmPopup != null) {
            mAffirmPopup.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (mAffirmPopup != null) {
            // Stores the stop time in the popup, and onResume later forwards to the popup in the
            // same way.
            mAffirmPopup.setStopTime(System.currentTimeMillis());
        }
        super.onStop();
    }

    public void refresh() {
        init();
    }

    private void init() {
        progressLayout.setVisibility(View.VISIBLE);
        // Resetting count makes tab 4's first request start at offset 0 with state "0".
        count = 0;
        String url = null;
        switch (orderState) {
            case 0:
                url = HttpUtil.getInstance().getUnPayUrl(SharedUtil.getToken(getActivity()), SharedUtil.getUserId(getActivity()));
                break;
            case 1:
                url = HttpUtil.getInstance().getUnLoadUrl(SharedUtil.getToken(getActivity()), SharedUtil.getUserId(getActivity()));
                break;
            case 2:
                url = HttpUtil.getInstance().getDriveUnSureUrl(SharedUtil.getToken(getActivity()), SharedUtil.getUserId(getActivity()));
                break;
            case 3:
                url = HttpUtil.getInstance().getUnCommentUrl(SharedUtil.getToken(getActivity()), SharedUtil.getUserId(getActivity()));
                break;
            case 4:
                url = HttpUtil.getInstance().getCompletedUrl(SharedUtil.getToken(getActivity()), SharedUtil.getUserId(getActivity()), count, "0");
                break;
            default:
                break;
        }
        // Always a full refresh. A null URL becomes a refresh failure in getData, with no request
        // sent.
        getData(url, true);
    }

    private void showWarmText(int textId) {
        if (orders != null && orders.size() > 0) {
            warmText.setText(textId);
            warmText.setVisibility(View.VISIBLE);
        }
    }


    private void getTestData(ArrayList<Cargo> cargos) {
        if (orderState == 4) {
            Message message = mHandler.obtainMessage(NOTIFY);
            message.obj = cargos;
            message.sendToTarget();
        } else {
            orders = cargos;
            OrderDetailAdapter adapter = new OrderDetailAdapter(this, orders, orderState);
            Message message = mHandler.obtainMessage(ADAPTER);
            message.obj = adapter;
            message.sendToTarget();
        }
        mHandler.sendEmptyMessage(DISMISS_PROGRESS);
    }


    /**
     * refresh chooses between replacing and appending, and if the body parses to null, nothing
     * changes.
     */
    private void getData(String url, final boolean refresh) {
        if (Util.isEmpty(url)) {
            mListView.setRefreshFail();
        } else {
            mHttpRequest = new HttpRequest(getActivity(), new INetCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void callBack(int statusCode, String maxTime, String json) {
                    try {

                        Gson gson = new Gson();
                        // This local list shadows the field. On refresh it becomes the field, so
                        // the adapter and later appends share the same list.
                        ArrayList<Cargo> orders = gson.fromJson(json, new TypeToken<ArrayList<Cargo>>() {
                        }.getType());
                        if (orders != null) {
                            if (refresh) {
                                OrderDetailFragment.this.orders = orders;
                                OrderDetailAdapter adapter = new OrderDetailAdapter(OrderDetailFragment.this, OrderDetailFragment.this.orders, orderState);
                                Message message = mHandler.obtainMessage(ADAPTER);
                                message.obj = adapter;
                                message.sendToTarget();
                            } else {
                                Message message = mHandler.obtainMessage(NOTIFY);
                                message.obj = orders;
                                message.sendToTarget();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Sent from finally, so the spinner and the list state still end when
                        // parsing throws.
                        Message message = mHandler.obtainMessage(DISMISS_PROGRESS);
                        message.arg1 = refresh ? 1 : 0;
                        message.sendToTarget();
                    }
                }
            });

            mHttpRequest.executeOnExecutor(ThreadUtil.THREAD_POOL, url);
        }

    }


    /**
     * Sends the notify-cargor request for orderId, then shows a toast with the name mapped from
     * the returned status code.
     */
    public void notifyCargor(String orderId) {
        HttpRequest httpRequest = new HttpRequest(getActivity(), new INetCallback() {

            @Override
            public void callBack(int statusCode, String maxTime, String json) {
                Util.showToast(getActivity(), NetCode.valueOfCode(statusCode).getName());
            }
        });
        // Sets cargor_notifying as the request's dialog message.
        httpRequest.setDialogMsg(getString(R.string.cargor_notifying), false);
        httpRequest.executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getNotifyCargorUrl(SharedUtil.getToken(getActivity()), SharedUtil.getUserId(getActivity()), orderId));
    }

    /**
     * Opens a confirmation popup for orderId and routes the host's photo results to the popup's
     * photo view, so the host must be a TakePhotoActivity. When the popup's callback fires, it
     * closes and HomeActivity starts with position 1 and order_state 3.
     */
    public void affirmCargo(final String orderId) {
        mAffirmPopup = new CargoAffirmPopup(getActivity());
        mAffirmPopup.setOrderId(orderId);
        mAffirmPopup.setICallback(new ICallback() {
            @Override
            public void callBack(Object obj) {
                mAffirmPopup.dismiss();
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.putExtra("position", 1);
                intent.putExtra("order_state", 3);

                startActivity(intent);

            }
        });

        ((TakePhotoActivity) getActivity()).setITakePhoto(mAffirmPopup.getPhotoView().photoInterface);
        mAffirmPopup.showPopup(layout);
    }

    private void refresh(String refreshState) {
        // Only a tab 4 load-more ("1") fetches an appended page from offset count, and every other
        // start reloads through init.
        if (orderState == 4 && "1".equals(refreshState)) {
            getData(HttpUtil.getInstance().getCompletedUrl(SharedUtil.getToken(getActivity()), SharedUtil.getUserId(getActivity()), count, refreshState), false);
        } else {
            init();
        }
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Discards queued messages so none of them touches the list or progress views after
            // the view is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

}
