package com.melmenia.ycb.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

/**
 * ViewPagerRadioGroupAdapter with an indicator line under the tabs that follows the pages.
 */
public class FragmentRadioGroupAdapter extends ViewPagerRadioGroupAdapter {
	private ImageView mBottomLine;

	public FragmentRadioGroupAdapter(FragmentActivity activity, RadioGroup radioGroup, ViewPager viewPager) {
		super(activity, radioGroup, viewPager);
	}

	/** The line is sized and placed under the current tab once the tabs are laid out. */
	public void setBottomLine(ImageView bottomLine) {
		mBottomLine = bottomLine;
		mRadioGroup.post(new Runnable() {
			@Override
			public void run() {
				moveLine(mViewPager.getCurrentItem(), 0);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		moveLine(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		moveLine(position, 0);
	}

	/** Puts the line under tab position, offset towards the next one by a fraction of a tab. */
	private void moveLine(int position, float offset) {
		View tab = mRadioGroup.getChildAt(position);
		if (mBottomLine == null || tab == null || tab.getWidth() == 0) {
			return;
		}
		ViewGroup.LayoutParams params = mBottomLine.getLayoutParams();
		if (params.width != tab.getWidth()) {
			params.width = tab.getWidth();
			mBottomLine.setLayoutParams(params);
		}
		mBottomLine.setTranslationX(tab.getLeft() + offset * tab.getWidth());
	}
}
