/*
 * Builds an order screen of five tabs: a strip of radio buttons above a ViewPager whose pages are
 * OrderDetailFragment instances, each given its tab index as "order_state". initView finds both
 * views, creates the OrderAdapter that links them, and passes the starting tab from the "position"
 * argument to resetView. resetView adds the buttons and pages, sets the colors and selects that
 * tab. updateRadioButton sets one tab's title and badge count, and refresh clears the adapter's
 * data and runs resetView again.
 */
package com.melmenia.ycb.car.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.melmenia.ycb.adapter.OrderAdapter;
import com.melmenia.ycb.fragment.BaseFragment;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.ExpandRadioButton;
import com.melmenia.ycb.view.ExpandRadioGroup;

public class OrderFragment extends BaseFragment {

	/**
	 * Number of tabs; updateRadioButton has titles for indexes 0 to 4 only, so both must change
	 * together.
	 */
	private static final int SIZE = 5;

	private ExpandRadioGroup mRadioGroup;

	private ViewPager mPager;

	private OrderAdapter mAdapter;

	public static OrderFragment newInstance(int state) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", state);
		OrderFragment fragment = new OrderFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.order;
	}

	@SuppressLint("WrongViewCast")
	@Override
	protected void initView(View v) {
		mPager = (ViewPager) v.findViewById(R.id.order_viewpager);
		mRadioGroup = (ExpandRadioGroup) v.findViewById(com.garrolio.driver.R.id.radiogroup);
		mAdapter = new OrderAdapter(getActivity(), mRadioGroup, mPager);
		Bundle bundle = getArguments();
		// A missing arguments Bundle or missing key falls back to the first tab.
		int state = bundle == null ? 0 : bundle.getInt("position", 0);
		resetView(state);
	}

	private void resetView(int state) {
		// 设置宽度
		DisplayMetrics dm = Util.getScreenMetrics(getActivity());
		// Each button gets an equal share of the screen width as its minimum, e.g. 1080 px / 5 =
		// 216 px.
		int width = dm.widthPixels / SIZE;
		for (int i = 0; i < SIZE; i++) {
			// 初始化按钮
			ExpandRadioButton button = new ExpandRadioButton(getActivity());
			button.setMinimumWidth(width);
			button.setGravity(Gravity.CENTER);
			mRadioGroup.addChild(button);

			Bundle tempBundle = new Bundle();
			tempBundle.putInt("order_state", i);
			// Must come after addChild, because updateRadioButton looks up the button at index i;
			// every tab starts with a count of 0.
			updateRadioButton(i, 0);
			mAdapter.addTab(OrderDetailFragment.class, tempBundle);
		}
		mAdapter.notifyDataSetChanged();

		int normalColor = getResources().getColor(com.garrolio.driver.R.color.black);
		int selectColor = getResources().getColor(com.garrolio.driver.R.color.green);

		mRadioGroup.setTextColor(normalColor, selectColor);
		mRadioGroup.setChecked(state);
		mPager.setCurrentItem(state);
	}

	public void updateRadioButton(int orderState, int count) {
		String title = "";
		switch (orderState) {
		case 0:
			title = getString(R.string.unpay);
			break;
		case 1:
			title = getString(R.string.unload);
			break;
		case 2:
			title = getString(R.string.unaffirm);
			break;
		case 3:
			title = getString(R.string.unevaluate);
			break;
		case 4:
			title = getString(R.string.completed);
			break;
		default:
			break;
		}
		ExpandRadioButton radioButton = (ExpandRadioButton) mRadioGroup.getChildAt(orderState);
		radioButton.setText(title);
		// The completed tab (index 4) never shows a count, whatever count is passed.
		radioButton.setNum(orderState == 4 ? 0 : count);
	}

	public void refresh(int state) {
		// Skips the rebuild when the fragment has no activity or initView has not run yet.
		if (getActivity() == null || mRadioGroup == null || mPager == null) {
			return;
		}
		if (mAdapter == null) {
			mAdapter = new OrderAdapter(getActivity(), mRadioGroup, mPager);
		} else {
			mAdapter.clearData();
		}
		resetView(state);
	}
}
