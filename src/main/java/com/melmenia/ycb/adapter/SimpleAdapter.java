/*
 * Shows a string array as rows and marks the one row whose index equals the selection given at
 * construction.
 */
package com.melmenia.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmenia.ycb.lib.R;

/**
 * Single-choice text list: the row at selection is shown green with a check mark.
 */
public class SimpleAdapter extends BaseAdapter {
	private final Context mContext;
	private final String[] mItems;
	/**
	 * Fixed after construction; a value outside 0 to length minus 1, such as -1, leaves every row
	 * unmarked.
	 */
	private final int mSelection;

	public SimpleAdapter(Context context, String[] items, int selection) {
		mContext = context;
		mItems = items;
		mSelection = selection;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		boolean selected = position == mSelection;
		text.setText(mItems[position]);
		// Colour and drawable are set on every bind, so a recycled row that was selected loses the
		// green and the check; drawable id 0 means none.
		text.setTextColor(mContext.getResources().getColor(selected ? R.color.green : R.color.black));
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.checked : 0, 0);
		return convertView;
	}
}
