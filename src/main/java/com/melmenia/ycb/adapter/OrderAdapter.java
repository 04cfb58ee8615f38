/*
 * Binds an ExpandRadioGroup and a ViewPager through FragmentExpandGroupAdapter, inheriting its
 * behaviour unchanged.
 */
package com.melmenia.ycb.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.melmenia.ycb.view.ExpandRadioGroup;

/**
 * Pager of the order-state tabs.
 */
public class OrderAdapter extends FragmentExpandGroupAdapter {
	public OrderAdapter(FragmentActivity activity, ExpandRadioGroup radioGroup, ViewPager viewPager) {
		super(activity, radioGroup, viewPager);
	}
}
