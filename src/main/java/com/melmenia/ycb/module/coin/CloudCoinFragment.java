/*
 * Fetches the coin records for the type given in the fragment arguments, parses the JSON into
 * private records and shows them in a pull-to-refresh list. The first load starts in onCreateView.
 * A pull or a tap on the empty view calls the same load. Each response replaces the whole list,
 * but only when parsing produced a list.
 */
package com.melmenia.ycb.module.coin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.zlistview.ZListViewUtil;
import com.melmenia.ycb.view.zlistview.ZrcListView;

import java.util.ArrayList;

/**
 * Coin records of one kind, argument "type": -1 all, 0 income, 1 expense. Pull to reload; an
 * empty list shows a text that reloads on tap.
 */
public class CloudCoinFragment extends Fragment {

	/** One coin record; count in hundredths. */
	private static class CoinRecord {
		/**
		 * 0 marks income; any other value is shown as expense.
		 */
		int type;
		int count;
		String title;
		String createTime;
	}

	/**
	 * Replaced, not merged, by each successful load.
	 */
	private ArrayList<CoinRecord> mRecords = new ArrayList<CoinRecord>();
	private ZrcListView mListView;
	private View mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cloud_coin_fragment, container, false);
		mLoading = v.findViewById(R.id.loading);
		mListView = (ZrcListView) v.findViewById(R.id.zListView);
		ZListViewUtil.initCourseListView(mListView, getActivity());
		View empty = v.findViewById(R.id.text);
		// The text view is shown only while the adapter is empty.
		mListView.setEmptyView(empty);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				load();
			}
		});
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The loading view is shown again only for a tap; a pull relies on the list's
				// refresh state instead.
				mLoading.setVisibility(View.VISIBLE);
				load();
			}
		});
		load();
		return v;
	}

	private void load() {
		// Missing arguments or a missing key fall back to -1, which means all records.
		int type = getArguments() == null ? -1 : getArguments().getInt("type", -1);
		new HttpRequest(getActivity(), new INetCallback() {
			@Override
			public void callBack(int code, String maxTime, String data) {
				// The fragment may be detached before the answer arrives; in that case no view or
				// resource is touched.
				if (getActivity() == null) {
					return;
				}
				// Hidden on success and failure alike.
				mLoading.setVisibility(View.GONE);
				ArrayList<CoinRecord> records = null;
				if (code == NetCode.SUCCESS.getCode()) {
					// Null or empty data makes Gson return null, which keeps the old list.
					records = new Gson().fromJson(data, new TypeToken<ArrayList<CoinRecord>>() {
					}.getType());
					mListView.setRefreshSuccess();
				} else {
					Util.showToast(getActivity(), NetCode.valueOfCode(code).getName());
					mListView.setRefreshFail();
				}
				// On failure records stays null, so the last good list remains on screen.
				if (records != null) {
					mRecords = records;
					mAdapter.notifyDataSetChanged();
				}
			}
		}).executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getCoinRecordsUrl(getActivity(), type));
	}

	/** Rows: title, time and the amount, green "+" for income, red "-" for expense. */
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_coin_item, parent, false);
			}
			CoinRecord record = mRecords.get(position);
			boolean income = record.type == 0;
			TextView count = (TextView) convertView.findViewById(R.id.count);
			// 1250 becomes 12.5 before R.string.rmb formats it, and the sign goes in front.
			count.setText((income ? "+" : "-") + String.format(getString(R.string.rmb), record.count / 100f));
			count.setTextColor(getResources().getColor(income ? R.color.green : R.color.red));
			((TextView) convertView.findViewById(R.id.title)).setText(record.title);
			((TextView) convertView.findViewById(R.id.time)).setText(record.createTime);
			return convertView;
		}
	};
}
