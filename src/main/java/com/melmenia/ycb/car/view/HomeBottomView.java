/*
 * Bottom tab bar of three radio buttons (home, order, mine) that swaps fragments in the
 * home_container of its FragmentActivity. Each button's id equals its index, 0 to 2, and
 * onCheckedChanged, getFragment and updatePosition all switch on those ids. Checking a tab creates
 * its fragment on first use, hides the previous one, recolors the labels and tells HomeActivity
 * which tab is active. An order state requested through updatePosition is kept in state and handed
 * to the order fragment's refresh.
 */
package com.melmenia.ycb.car.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.fragment.HomeFragment;
import com.melmenia.ycb.car.fragment.MineFragment;
import com.melmenia.ycb.car.fragment.OrderFragment;
import com.melmenia.ycb.lib.R;

/**
 * 底部选项容器
 * 
 */
public class HomeBottomView extends RadioGroup implements
		android.widget.RadioGroup.OnCheckedChangeListener {
	private HomeFragment mHomeFragment;
	private OrderFragment mOrderFragment;
	private MineFragment mMineFragment;

	private Fragment oldFragment;
	/**
	 * -1000 marks that no order state has been requested; refrsh does nothing until one is.
	 */
	private int state = -1000;

	public HomeBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Drawable drawable;
		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		// Weight 1 splits the width equally across the three buttons.
		params.weight = 1;
		new RadioButton(getContext());
		int textRes, padding = getResources().getDimensionPixelSize(
				R.dimen.common_marginleft);
		for (int i = 0; i < 3; i++) {
			RadioButton rb = new RadioButton(getContext());
			rb.setGravity(Gravity.CENTER);
			// An empty BitmapDrawable hides the radio circle, leaving only the top icon and the
			// label.
			rb.setButtonDrawable(bitmapDrawable);
			rb.setLayoutParams(params);
			rb.setBackgroundColor(Color.WHITE);
			rb.setTextSize(12);
			switch (i) {
			case 1:
				textRes = R.string.order;
				drawable = mContext.getResources().getDrawable(
						R.drawable.order_selector);
				break;
			case 2:
				textRes = R.string.mine;
				drawable = mContext.getResources().getDrawable(
						R.drawable.mine_selector);
				break;
			default:
				textRes = R.string.home;
				drawable = mContext.getResources().getDrawable(
						R.drawable.home_selector);
				break;
			}
			rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
					null);
			rb.setPadding(padding, padding, padding, padding);
			rb.setText(textRes);
			// The id is the loop index, which the switches on checkedId rely on.
			rb.setId(i);
			addView(rb);
		}
		setFadingEdgeLength(0);
		setOnCheckedChangeListener(this);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	});

	@Override
	protected void onFinishInflate() {
		// Checking the first tab after inflation fires onCheckedChanged, so the home fragment is
		// shown from the start.
		super.onFinishInflate();
		((RadioButton) getChildAt(0)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment newFragment = null;
		switch (checkedId) {
		case 1:
			if (mOrderFragment == null) {
				// Created on the requested order state: refresh does nothing before the view exists.
				mOrderFragment = OrderFragment.newInstance(state == -1000 ? 0 : state);
			}
			newFragment = mOrderFragment;
			break;
		case 2:
			if (mMineFragment == null) {
				mMineFragment = new MineFragment();
			}
			newFragment = mMineFragment;
			// The scroll is reset each time the mine tab is selected.
			mMineFragment.resetScroll();
			break;
		default:
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
			}
			newFragment = mHomeFragment;
			break;
		}
		changeFragment(newFragment);
		// Remembered after the switch so that the next change hides this fragment.
		oldFragment = newFragment;

		updateTextColor(group, checkedId);
		((HomeActivity) mContext).updateTitleBtn(checkedId);
	}

	public void updatePosition(int position) {
		updatePosition(position, 0);
	}

	/**
	 * The state is kept only for the order tab. If the order tab is asked for and already checked,
	 * setChecked would fire no change, so the order list is refreshed directly.
	 */
	public void updatePosition(int position, int state) {
		// For example, updatePosition(1, 2) with home checked stores 2 and checks the order
		// button, and changeFragment then calls refresh(2); positions 0 and 2 leave state
		// unchanged.
		if (position == 1) {
			this.state = state;
		}

		View orderView = getChildAt(1);
		if (position == 1 && orderView != null && orderView.getId() == getCheckedRadioButtonId()) {
			refrsh();
		} else {
			((RadioButton) getChildAt(position)).setChecked(true);
		}
	}

	/**
	 * Returns null for a tab that has never been selected.
	 */
	public Fragment getFragment(int checkedId) {
		Fragment fragment = null;
		switch (checkedId) {
		case 1:
			fragment = mOrderFragment;
			break;
		case 2:
			fragment = mMineFragment;
			break;
		default:
			fragment = mHomeFragment;
			break;
		}
		return fragment;
	}

	private void updateTextColor(RadioGroup group, int checkedId) {
		int count = group.getChildCount();
		RadioButton radioButton;
		for (int i = 0; i < count; i++) {
			radioButton = (RadioButton) group.getChildAt(i);
			// The checked label turns green, the others black.
			radioButton.setTextColor(mContext.getResources().getColor(
					radioButton.getId() == checkedId ? com.garrolio.driver.R.color.green
							: com.garrolio.driver.R.color.black));
		}
	}

	private Context mContext;

	private void changeFragment(Fragment newFragment) {
		// mContext must be a FragmentActivity.
		FragmentManager fragmentManager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (oldFragment != null) {
			transaction.hide(oldFragment);
		}
		if (newFragment.isAdded()) {
			transaction.show(newFragment);
		} else {
			transaction.add(com.garrolio.driver.R.id.home_container, newFragment);
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved.
		transaction.commitAllowingStateLoss();
		// Showing the order tab also refreshes it with the stored state.
		if (newFragment instanceof OrderFragment) {
			refrsh();
		}
	}

	private void refrsh() {
		// Skipped when no state was requested or the order fragment was never created.
		if (state != -1000 && mOrderFragment != null) {
			mOrderFragment.refresh(state);
		}
	}
}
