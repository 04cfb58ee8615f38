/*
 * Shows coin records in three pager tabs driven by a radio group, each tab a CloudCoinFragment
 * with a type argument of -1, 0 or 1, and opens on the tab that matches the type extra.
 */
package com.melmenia.ycb.car.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melmenia.ycb.adapter.FragmentRadioGroupAdapter;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.module.coin.CloudCoinFragment;

public class CloudCoinDetailActivity extends BaseActivity {
	@Override
	protected void initView() {
		setContentView(R.layout.cloud_coin_detail_activity);
		setTitle(R.string.my_coins);
		ViewPager viewPager = (ViewPager) findViewById(R.id.coin_viewpager);
		ImageView bottomLine = (ImageView) findViewById(R.id.bottom_slide);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.coin_radiogroup);
		FragmentRadioGroupAdapter groupAdapter = new FragmentRadioGroupAdapter(this, radioGroup, viewPager);
		// An offscreen limit of 3 keeps all three tab pages alive while switching.
		viewPager.setOffscreenPageLimit(3);
		RadioButton radioButton = (RadioButton)radioGroup.getChildAt(0);
		radioButton.setChecked(true);
		Bundle bundleAll = new Bundle();
		bundleAll.putInt("type", -1);
		groupAdapter.addTab(CloudCoinFragment.class, bundleAll);
		Bundle bundleIncome = new Bundle();
		bundleIncome.putInt("type", 0);
		groupAdapter.addTab(CloudCoinFragment.class, bundleIncome);
		groupAdapter.setBottomLine(bottomLine);
		Bundle bundleExpend = new Bundle();
		bundleExpend.putInt("type", 1);
		groupAdapter.addTab(CloudCoinFragment.class, bundleExpend);
		int type = getIntent().getIntExtra("type", -1);
		// The tabs were added in type order -1, 0, 1, so type + 1 is the page index; a missing
		// extra defaults to -1 and opens page 0.
		viewPager.setCurrentItem(type + 1);
		// Launches from CloudCoinActivity put no msgId extra, so in that case null is passed here.
		DataHelper.get(mActivity).setOrderReaded(getIntent().getStringExtra("msgId"), 1);
	}

	@Override
	protected void init() {

	}
}
