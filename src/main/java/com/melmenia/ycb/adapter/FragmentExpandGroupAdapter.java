/*
 * Binds a ViewPager of lazily built fragments to an ExpandRadioGroup so both show the same index:
 * swiping a page checks the matching radio child, and clicking a child moves the pager. Tabs are
 * registered with addTab as a class plus arguments, and getItem creates each fragment on first
 * request and caches it in its TabInfo. Radio children and tabs are expected to share indices.
 */
package com.melmenia.ycb.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.melmenia.ycb.view.ExpandRadioGroup;

import java.util.ArrayList;

public class FragmentExpandGroupAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,ExpandRadioGroup.OnChildClickListner {
	
	private ArrayList<TabInfo> mTabInfos = new ArrayList<TabInfo>();
	
	private Activity mActivity;
	
	private ExpandRadioGroup mRadioGroup;
	
	private ViewPager mViewPager;
	
	private OnFragmentDataChangeListener mChangeListener;

	public FragmentExpandGroupAdapter(FragmentActivity activity, 
			ExpandRadioGroup radioGroup, ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mRadioGroup = radioGroup;
		mViewPager = viewPager;
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
		mRadioGroup.setOnChildClickListener(this);
	}
	
	/**
	 * Only records the class and arguments; no fragment exists until getItem asks for this
	 * position.
	 */
	public void addTab(Class<?> _clss,Bundle _args){
		TabInfo info = new TabInfo(_clss, _args);
		mTabInfos.add(info);
	}
	
	/**
	 * Radio children and tabs are cleared together to keep their indices aligned. The tabs'
	 * fragments are removed too, or the pager would find them again by their position tags.
	 */
	public void clearData() {
		if (mRadioGroup != null) {
			mRadioGroup.removeAllViews();
		}
		if (mTabInfos != null) {
			FragmentManager manager = ((FragmentActivity) mActivity).getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			for (TabInfo info : mTabInfos) {
				if (info.fragment != null) {
					transaction.remove(info.fragment);
				}
			}
			transaction.commitAllowingStateLoss();
			// Runs the removals now, so they have finished before notifyDataSetChanged asks the
			// pager to rebuild its pages.
			manager.executePendingTransactions();
			mTabInfos.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int _pos) {
		// The page index is used directly as the radio child index.
		mRadioGroup.setChecked(_pos);
	}


	@Override
	public Fragment getItem(int position) {
		// Position must be below getCount, or ArrayList.get throws.
		TabInfo info = mTabInfos.get(position);
		if(info.fragment == null){
			// The fragment is created once, with the stored arguments; for example, the first
			// request for page 2 builds it and later requests reuse it.
			info.fragment = Fragment.instantiate(mActivity, info._clss.getName(),info._args);
		}
		return info.fragment;
	}

	@Override
	public int getCount() {
		return mTabInfos.size();
	}
	
	public ArrayList<TabInfo> getTabs(){
		// Returns the live list, so a caller's changes alter the pager's data.
		return mTabInfos;
	}
	
	public class TabInfo{
		Class<?> _clss;
		Bundle _args;
		/**
		 * Null until getItem first builds it.
		 */
		Fragment fragment;
		public TabInfo(Class<?> _clss,Bundle _args){
			this._clss = _clss;
			this._args = _args;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as gone, so notifyDataSetChanged destroys and recreates all pages
		// instead of keeping stale ones.
		return POSITION_NONE;
	}
	
	
	public void setOnFragmentDataChangeListener(OnFragmentDataChangeListener _ChangeListener){
		mChangeListener = _ChangeListener;
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	public void FragmentDataChanged(){
		if(mChangeListener != null){
			mChangeListener.onFragmentDataChanged();
		}
	}
	
	public interface OnFragmentDataChangeListener{
		void onFragmentDataChanged();
	}

	@Override
	public void onChildClicked(int _pos) {
		// Moving the pager triggers onPageSelected, which then checks the matching radio child.
		mViewPager.setCurrentItem(_pos);
		
	}

}
