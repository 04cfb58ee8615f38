/*
 * Keeps a ViewPager and a RadioGroup in step through one object that is the pager's adapter and
 * the listener of both widgets, so callers only construct it and then call addTab once per page.
 * Each Tab holds the fragment class, its arguments and the instance last created or restored for
 * it.
 */
package com.melmenia.ycb.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Fragment pages bound to the RadioButtons of a RadioGroup: page i belongs to child i. Checking a
 * button shows its page and turning the page checks its button.
 */
public class ViewPagerRadioGroupAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * One page: the class and arguments used to build its fragment, plus the cached instance,
	 * which stays null until getItem or instantiateItem fills it.
	 */
	private static class Tab {
		final Class<?> cls;
		final Bundle args;
		Fragment fragment;

		Tab(Class<?> cls, Bundle args) {
			this.cls = cls;
			this.args = args;
		}
	}

	private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private final Context mContext;
	protected final RadioGroup mRadioGroup;
	protected final ViewPager mViewPager;

	public ViewPagerRadioGroupAdapter(FragmentActivity activity, RadioGroup radioGroup, ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mRadioGroup = radioGroup;
		mViewPager = viewPager;
		// The pager has zero pages until addTab is called.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void addTab(Class<?> cls, Bundle args) {
		mTabs.add(new Tab(cls, args));
		// Makes the pager query getCount again so the new page can be shown.
		notifyDataSetChanged();
	}

	/** The fragment shown for the tab, created once. */
	@Override
	public Fragment getItem(int position) {
		Tab tab = mTabs.get(position);
		if (tab.fragment == null) {
			tab.fragment = Fragment.instantiate(mContext, tab.cls.getName(), tab.args);
		}
		return tab.fragment;
	}

	/** Keeps the instance the pager really shows (it may be one the FragmentManager restored). */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The FragmentManager may return a fragment it kept from an earlier state instead of
		// calling getItem, so the cache is overwritten with the instance actually displayed.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mTabs.get(position).fragment = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// When the check is cleared, the id matches no child and indexOfChild gives -1, so the
		// pager is left alone; buttons beyond the number of tabs are ignored too.
		int position = group.indexOfChild(group.findViewById(checkedId));
		if (position >= 0 && position < getCount()) {
			mViewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Checking the button fires onCheckedChanged, which asks the pager for the page it is
		// already on; children that are not RadioButtons are skipped.
		View child = mRadioGroup.getChildAt(position);
		if (child instanceof RadioButton) {
			((RadioButton) child).setChecked(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
