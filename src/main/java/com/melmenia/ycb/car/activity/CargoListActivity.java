/*
 * Shows a pull-to-refresh list of cargo offers fetched from the server, split by cargo type into
 * two lists that a radio group in the action bar switches between. getCargos builds each request
 * from SortView's addresses and the paging state (maxTime, count), and its callback merges the
 * reply into allCargos or partCargos. The callback then re-sorts the chosen list through SortView
 * and sends a fresh CargoAdapter through mHandler. The radio group and SortView's callback take
 * the same handler path, so the adapter is replaced on the handler's thread. The query counter is
 * raised whenever SortView asks for a new query, and replies to older queries are then dropped.
 */
package com.melmenia.ycb.car.activity;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.car.adapter.CargoAdapter;
import com.melmenia.ycb.car.config.IState;
import com.melmenia.ycb.car.model.Cargo;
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
import com.garrolio.driver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CargoListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private ArrayList<Cargo> allCargos; // 全部货源
	private ArrayList<Cargo> partCargos; // 非包车货源
	/**
	 * Selects the list that is shown: 0 picks allCargos, 1 picks partCargos; getCargos' finally
	 * block and sortsCallback both read it.
	 */
	private int cargoType = 0;// 货源类型，0表示全部，1表示拼车
	private RadioButton all, part;
	private ZrcListView mListView;
	private CargoAdapter mAdapter;
	/**
	 * Holds the last non-null maxTime from a reply and is sent back as a paging marker; a new
	 * query resets it to null.
	 */
	private String maxTime;
	/**
	 * Recomputed after each reply as the total size of both lists and sent as the "count"
	 * parameter; for example, 12 in allCargos plus 3 in partCargos is sent as "15".
	 */
	private int count;
	private View loadingView;
	private View notifyLayout;
	private SortView mSortView;
	private ArrayList<Cargo> showCargo;// 显示的货源列表
	private int query;// 重新查询的次数

	@Override
	protected View getCustomActionBar() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.cargo_list_actionbar, null);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.cargo_radiogroup);
		group.setOnCheckedChangeListener(this);
		all = (RadioButton) view.findViewById(R.id.cargo_all);
		part = (RadioButton) view.findViewById(R.id.cargo_part);
		return view;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.cargo_list);
		mSortView = (SortView) findViewById(R.id.sortview);
		mSortView.setCallback(sortsCallback).setBackground(findViewById(com.melmenia.ycb.lib.R.id.background));
		String startAddress = getIntent().getStringExtra("start_address");
		String endAddress = getIntent().getStringExtra("end_address");
		// The notice is shown only when both address extras are present; otherwise notifyLayout
		// stays null, which is why sortsCallback checks it.
		if (startAddress != null && endAddress != null) {
			notifyLayout = findViewById(R.id.cargo_notify_layout);
			notifyLayout.setVisibility(View.VISIBLE);
		}
		mSortView.setStartAddress(startAddress);
		mSortView.setEndAddress(endAddress);
		loadingView = findViewById(R.id.loading);
		mListView = (ZrcListView) findViewById(R.id.zListView);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setItemsCanFocus(false);
		ZListViewUtil.initCourseListView(mListView, mActivity);
		EmptyViewUtils.setZListViewEmptyView(mActivity, mListView, EmptyView.CARGO);
		// Pull-down puts new items at the head of the lists and load-more appends them at the
		// tail; both go through getCargos with a different state.
		mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				getCargos(IState.PULL_DOWN);
			}
		});
		mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				getCargos(IState.PULL_UP);
			}
		});
	}

	@Override
	protected void init() {
		// The lists must exist before the first request, since its callback adds to them and reads
		// their sizes.
		allCargos = new ArrayList<Cargo>();
		partCargos = new ArrayList<Cargo>();
		getCargos(IState.PULL_NONE);
	}

	@Override
	public void onClick(View v) {
		// The back button in the custom action bar closes the screen; every click is still passed
		// on to the base class.
		if (v.getId() == R.id.cargolist_actionbar_back) {
			onBackPressed();
		}
		super.onClick(v);
	}

	/**
	 * pullState PULL_NONE is the first load (with a progress dialog), PULL_DOWN is pull-to-refresh
	 * and PULL_UP is load-more. Only load-more sends refresh "1" and scrolls to the end.
	 */
	private void getCargos(int pullState) {
		String startAddress = mSortView.getStartAddress();
		String endAddress = mSortView.getEndAddress();
		String unlimited = mActivity.getString(com.melmenia.ycb.lib.R.string.unlimited);
		HashMap<String, String> params = new HashMap<String, String>();
		// The localized "unlimited" choice means no filter, so it is sent as a null value.
		params.put("startAddress", unlimited.equals(startAddress) ? null : startAddress);
		params.put("endAddress", unlimited.equals(endAddress) ? null : endAddress);
		params.put("refresh", pullState == IState.PULL_UP ? "1" : "0");
		params.put("maxTime", maxTime);
		params.put("count", String.valueOf(count));
		// Captured now so the reply can compare it with query, which sortsCallback may have raised
		// in the meantime.
		final int thisQuery = query;
		HttpRequest mHttpRequest = new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				try {
					// View changes are posted so that they run on the main thread.
					loadingView.post(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
						}
					});
					if (status != NetCode.SUCCESS.getCode()) {
						// On failure only a refresh is marked as failed; a load-more is left as it
						// is.
						if (pullState != IState.PULL_UP) {
							mListView.post(new Runnable() {
								@Override
								public void run() {
									mListView.setRefreshFail();
								}
							});
						}
						return;
					}
					mListView.post(new Runnable() {
						@Override
						public void run() {
							if (pullState == IState.PULL_UP) {
								mListView.setLoadMoreSuccess();
							} else {
								mListView.setRefreshSuccess();
							}
						}
					});
					// An answer to a query that a new one replaced changes neither paging nor lists.
					if (thisQuery != query) {
						return;
					}
					Gson gson = new Gson();
					ArrayList<Cargo> cargos = gson.fromJson(data, new TypeToken<ArrayList<Cargo>>() {
					}.getType());
					// A reply without maxTime keeps the previous marker, so paging continues from
					// the last known point.
					CargoListActivity.this.maxTime = maxTime == null ? CargoListActivity.this.maxTime : maxTime;
					if (cargos == null || cargos.isEmpty()) {
						return;
					}
					// Type 0 goes to allCargos and any other type goes to partCargos. On pull-down
					// each item is inserted at index 0, so a batch [a, b] ends up as [b, a,
					// ...old] before sorting.
					for (Cargo cargo : cargos) {
						if (cargo.getType() == 0) {
							if (pullState == IState.PULL_DOWN) {
								allCargos.add(0, cargo);
							} else {
								allCargos.add(cargo);
							}
						} else {
							if (pullState == IState.PULL_DOWN) {
								partCargos.add(0, cargo);
							} else {
								partCargos.add(cargo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block runs on every path, including the early returns for a
					// failure, a stale query or an empty reply, so the shown list is always
					// rebuilt from the current lists and count always matches their sizes.
					Message msg = mHandler.obtainMessage();
					showCargo = mSortView.sortCargo(cargoType == 0 ? allCargos : partCargos);
					msg.obj = new CargoAdapter(mActivity, showCargo);
					msg.arg1 = pullState;
					count = allCargos.size() + partCargos.size();
					msg.sendToTarget();
				}
			}
		});
		// Only the first load shows a progress dialog; pulls use the list's own indicators.
		if (pullState == IState.PULL_NONE) {
			mHttpRequest.setDialogMsg(getString(com.melmenia.ycb.lib.R.string.get_cargo_list), false);
		}
		mHttpRequest.setParams(params).executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getCargoListUrl());
	}

	/**
	 * Each message carries a new adapter. Only arg1 == PULL_UP scrolls to the last item; other senders
	 * leave arg1 at 0.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mAdapter = (CargoAdapter) msg.obj;
			mListView.setAdapter(mAdapter);
			if (msg.arg1 == IState.PULL_UP && mAdapter.getCount() > 0) {
				mListView.setSelection(mAdapter.getCount() - 1);
			}
			System.gc();
			return true;
		}
	});

	/**
	 * Clears the address filter on SortView and hides the notice; sortsCallback calls it with a
	 * null view.
	 */
	public void hideNotifyLayout(View v) {
		notifyLayout.setVisibility(View.GONE);
		mSortView.setStartAddress(null);
		mSortView.setEndAddress(null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A single message serves both cases; cargoType is set so that later replies and re-sorts
		// keep showing the chosen list.
		Message msg = mHandler.obtainMessage();
		switch (checkedId) {
		case R.id.cargo_all:
			all.setTextColor(mActivity.getResources().getColor(R.color.green));
			part.setTextColor(mActivity.getResources().getColor(R.color.white));
			all.setBackgroundResource(R.drawable.radio_left_pressed);
			part.setBackgroundResource(R.drawable.radio_right);
			cargoType = 0;
			showCargo = mSortView.sortCargo(allCargos);
			msg.obj = new CargoAdapter(mActivity, showCargo);
			break;
		case R.id.cargo_part:
			all.setTextColor(mActivity.getResources().getColor(R.color.white));
			part.setTextColor(mActivity.getResources().getColor(R.color.green));
			all.setBackgroundResource(R.drawable.radio_left);
			part.setBackgroundResource(R.drawable.radio_right_pressed);
			cargoType = 1;
			showCargo = mSortView.sortCargo(partCargos);
			msg.obj = new CargoAdapter(mActivity, showCargo);
			break;
		}
		msg.sendToTarget();
	}

	/**
	 * true starts a new query with cleared lists and paging state; false only re-sorts the list
	 * already loaded. Both run on the UI thread, where the answers change the lists.
	 */
	private ICallback sortsCallback = new ICallback() {
		@Override
		public void callBack(Object obj) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ((Boolean) obj) {// 重新查询
						// Raising query makes replies to earlier requests skip merging, and
						// clearing count and maxTime starts paging from scratch.
						query++;
						count = 0;
						maxTime = null;
						allCargos.clear();
						partCargos.clear();
						getCargos(IState.PULL_NONE);
						if (notifyLayout != null) {
							// This is posted, so it runs after getCargos has already read the
							// addresses into its parameters; the new query still uses them, and
							// only later queries run without the filter.
							notifyLayout.post(new Runnable() {
								@Override
								public void run() {
									hideNotifyLayout(null);
								}
							});
						}
					} else {
						Message msg = mHandler.obtainMessage();
						showCargo = mSortView.sortCargo(cargoType == 0 ? allCargos : partCargos);
						msg.obj = new CargoAdapter(mActivity, showCargo);
						msg.sendToTarget();
					}
				}
			});
		}
	};
}
