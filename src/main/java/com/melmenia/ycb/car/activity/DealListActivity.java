/*
 * Pages through deals from the server, filtered by the start and end addresses chosen in SortView,
 * and shows them in the chosen sort order. tempDeals gathers every fetched page, while mDeals is
 * the adapter's list. Each successful answer or re-sort passes sortDeal's result to mHandler,
 * which refills mDeals. count and maxTime carry paging state from one request to the next. query
 * is raised on each filter change, so an answer to an older request is dropped.
 */
package com.melmenia.ycb.car.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.car.adapter.DealAdapter;
import com.melmenia.ycb.car.config.IState;
import com.melmenia.ycb.car.model.Deal;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.car.view.EmptyView;
import com.melmenia.ycb.car.view.SortView;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.EmptyViewUtils;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.view.zlistview.ZListViewUtil;
import com.melmenia.ycb.view.zlistview.ZrcListView;
import com.melmenia.ycb.view.zlistview.ZrcListView.OnStartListener;
import com.garrolio.driver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DealListActivity extends BaseActivity {
	private SortView mSortView;
	private DealAdapter mAdapter;
	private View loadingView;
	private ZrcListView mListView;
	/**
	 * The list the adapter shows; it is refilled only inside mHandler.
	 */
	private ArrayList<Deal> mDeals;
	/**
	 * Every fetched deal in arrival order; sortDeal turns it into what is displayed.
	 */
	private ArrayList<Deal> tempDeals;
	/**
	 * Number of deals held in tempDeals, sent as the offset of the next request.
	 */
	private int count;
	/**
	 * Last non-null maxTime the server returned; it is sent back with each request and reset to
	 * null when the filter changes.
	 */
	private String maxTime;
	private int query;// 重新查询的次数
	/**
	 * true means the filter changed, so paging is reset and the list is reloaded from scratch.
	 * false means only tempDeals is re-sorted. Either result reaches the list through mHandler.
	 * Both run on the UI thread, where the answers change tempDeals.
	 */
	private ICallback callback = new ICallback() {

		@Override
		public void callBack(final Object obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if ((Boolean) obj) {
						query++;
						count = 0;
						maxTime = null;
						tempDeals.clear();
						// The empty message has a null obj, so the visible list is cleared while
						// the new filter loads.
						mHandler.sendEmptyMessage(0);
						getDeals(IState.PULL_NONE);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.obj = mSortView.sortDeal(tempDeals);
						msg.sendToTarget();
					}
				}
			});
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.deal_list);
		mSortView = (SortView) findViewById(R.id.sortview);
		loadingView = findViewById(R.id.loading);
		mListView = (ZrcListView) findViewById(R.id.zListView);
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mListView.setItemsCanFocus(false);
		ZListViewUtil.initCourseListView(mListView, mActivity);
		EmptyViewUtils.setZListViewEmptyView(mActivity, mListView, EmptyView.CAR);

		// Pull-to-refresh requests with PULL_DOWN and reaching the bottom requests with PULL_UP.
		mListView.setOnRefreshStartListener(new OnStartListener() {

			@Override
			public void onStart() {
				getDeals(IState.PULL_DOWN);
			}
		});
		mListView.setOnLoadMoreStartListener(new OnStartListener() {

			@Override
			public void onStart() {
				getDeals(IState.PULL_UP);
			}
		});
	}

	@Override
	protected void init() {
		setTitle(R.string.deal_infos);
		mSortView.setCallback(callback).setBackground(
				findViewById(R.id.background));

		mDeals = new ArrayList<Deal>();
		tempDeals = new ArrayList<Deal>();
		mAdapter = new DealAdapter(mActivity, mDeals);
		mListView.setAdapter(mAdapter);
		getDeals(IState.PULL_NONE);
	}

	/**
	 * Replaces the adapter's list with the message's list; a message with a null obj empties it.
	 * After a load-more (arg1 PULL_UP), it scrolls to the last item.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			mDeals.clear();
			if (msg.obj != null) {
				mDeals.addAll((ArrayList<Deal>) msg.obj);
			}

			System.out.println("deals---2------>" + mDeals.size());
			// After a load-more, the view jumps to the last row so the newly appended deals come
			// into view.
			if (mDeals.size() > 0 && msg.arg1 == IState.PULL_UP) {
				mListView.setSelection(mDeals.size() - 1);
			}
			mAdapter.notifyDataSetChanged();
			return true;
		}
	});

	/**
	 * pullState is PULL_NONE for the first load, PULL_DOWN for pull-to-refresh and PULL_UP for
	 * load-more.
	 */
	private void getDeals(final int pullState) {
		String from = mSortView.getStartAddress();
		String to = mSortView.getEndAddress();
		String unlimited = mActivity.getString(R.string.unlimited);
		HashMap<String, String> params = new HashMap<String, String>();
		// The "unlimited" label is sent as a null address, leaving that end of the route
		// unfiltered.
		params.put("startAddress", unlimited.equals(from) ? null : from);
		params.put("endAddress", unlimited.equals(to) ? null : to);
		// Only a load-more sends refresh "1"; the first load and pull-to-refresh send "0".
		params.put("refresh", pullState == IState.PULL_UP ? "1" : "0");
		params.put("count", String.valueOf(count));
		params.put("maxTime", maxTime);
		// The query number at send time; it is compared in the callback so an answer to an older
		// filter is ignored.
		final int thisQuery = query;
		HttpRequest request = new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(final int status, final String maxTime,
					final String data) {
				try {
					// The loading view is hidden for any status, because a failure must not leave
					// it on screen.
					loadingView.post(new Runnable() {

						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
						}
					});

					if (status == NetCode.SUCCESS.getCode()) {
						mListView.post(new Runnable() {
							public void run() {
								if (pullState == IState.PULL_UP) {
									mListView.setLoadMoreSuccess();
								} else {
									mListView.setRefreshSuccess();
								}
							}
						});
						// An answer to a query that a new one replaced changes neither paging nor
						// tempDeals.
						if (thisQuery != query) {
							return;
						}
						Gson gson = new Gson();
						ArrayList<Deal> deals = gson.fromJson(data,
								new TypeToken<ArrayList<Deal>>() {
								}.getType());
						// A null maxTime in the answer keeps the previous value instead of
						// clearing it.
						DealListActivity.this.maxTime = maxTime == null ? DealListActivity.this.maxTime
								: maxTime;
						System.out.println("deals---1------>" + deals.size());
						if (deals == null || deals.isEmpty()) {
							return;
						}
						// A refresh prepends its deals. A full page of exactly 30 then triggers a
						// load-more, since more may follow.
						if (pullState == IState.PULL_DOWN) {
							tempDeals.addAll(0, deals);
							if (deals.size() == 30) {
								mListView.post(new Runnable() {

									@Override
									public void run() {
										mListView.startLoadMore();
									}
								});

							}
						} else {
							// The first load and load-more append. A page under 30 means the end
							// was reached; for example, 12 deals stop further loading.
							tempDeals.addAll(deals);
							if (deals.size() < 30) {
								mListView.post(new Runnable() {

									@Override
									public void run() {
										mListView.stopLoadMore();
									}
								});
							}
						}
						// For example, 30 deals and then 12 more give a count of 42, the offset
						// for the next page.
						count = tempDeals.size();
						Message msg = mHandler.obtainMessage();
						msg.arg1 = pullState;
						msg.obj = mSortView.sortDeal(tempDeals);
						msg.sendToTarget();
					} else if (pullState != IState.PULL_UP) {
						mListView.post(new Runnable() {

							@Override
							public void run() {
								mListView.setRefreshFail();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Only the first load shows a progress dialog, since refresh and load-more have their own
		// list indicators.
		if (pullState == IState.PULL_NONE) {
			request.setDialogMsg(getString(R.string.get_deal_list), false);
		}
		request.setParams(params).executeOnExecutor(ThreadUtil.THREAD_POOL,
				HttpUtil.get().getDealListUrl());

	}
}
