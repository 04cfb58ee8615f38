/*
 * Drives a ViewPager of four fixed drawables, with a row of dots that tracks the selected page and
 * a main-thread Handler that moves to the next page every INTERVAL milliseconds. The setters must
 * all run before start. start builds the dots, attaches the adapter and the page listener, and
 * schedules the first turn. After that, onStart and onStop resume and pause the same Runnable.
 */
package com.melmenia.ycb.module.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.melmenia.ycb.lib.R;

/**
 * Banner carousel: the banner images (the guide pictures) as ViewPager pages, one dot per page
 * in the RadioGroup, and a turn to the next page every few seconds while started. With
 * setRecycle(true) the last page turns back to the first.
 */
public class BannerUtil {
	private static final int[] BANNERS = { R.drawable.guid1, R.drawable.guid2, R.drawable.guid3, R.drawable.guid4 };
	/**
	 * Milliseconds between turns.
	 */
	private static final long INTERVAL = 4000;

	private final Context mContext;
	/**
	 * Bound to the main looper, so mTurn always runs on the UI thread, where the pager may be
	 * changed.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private int mCheckedDot, mNormalDot;
	private boolean recycle;

	public BannerUtil(Context context) {
		mContext = context;
	}

	public BannerUtil setRecycle(boolean recycle) {
		this.recycle = recycle;
		return this;
	}

	public BannerUtil setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		return this;
	}

	public BannerUtil setRadioGroup(RadioGroup radioGroup) {
		mRadioGroup = radioGroup;
		return this;
	}

	public BannerUtil setCircleDrawable(int checkedDot, int normalDot) {
		mCheckedDot = checkedDot;
		mNormalDot = normalDot;
		return this;
	}

	/** Fills the pager and the dots and starts turning. */
	public void start() {
		// Clearing first lets start run again without doubling the dots.
		mRadioGroup.removeAllViews();
		// 4 dp converted to pixels, e.g. 8 px at density 2.0.
		int margin = (int) (4 * mContext.getResources().getDisplayMetrics().density);
		for (int i = 0; i < BANNERS.length; i++) {
			ImageView dot = new ImageView(mContext);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			mRadioGroup.addView(dot, params);
		}
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				checkDot(position);
			}
		});
		// The listener fires only on a change, so the dot for the starting page is set here.
		checkDot(mViewPager.getCurrentItem());
		onStart();
	}

	/** Resumes turning. */
	public void onStart() {
		// Removing first keeps at most one pending turn, so repeated onStart calls do not speed up
		// the carousel.
		mHandler.removeCallbacks(mTurn);
		mHandler.postDelayed(mTurn, INTERVAL);
	}

	/** Pauses turning. */
	public void onStop() {
		mHandler.removeCallbacks(mTurn);
	}

	/** One turn: the next page, or the first after the last when recycling. */
	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			int next = mViewPager.getCurrentItem() + 1;
			// With 4 pages and page 3 showing, next is 4. With recycle on it shows 4 % 4 = 0 and
			// reschedules. With recycle off nothing is posted, so turning stops; a later onStart
			// at the last page only posts one more turn that does nothing.
			if (next < BANNERS.length || recycle) {
				mViewPager.setCurrentItem(next % BANNERS.length);
				mHandler.postDelayed(this, INTERVAL);
			}
		}
	};

	/**
	 * Matches dots to pages by index, so the child count must equal BANNERS.length for the right
	 * dot to light.
	 */
	private void checkDot(int position) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			((ImageView) mRadioGroup.getChildAt(i)).setImageResource(i == position ? mCheckedDot : mNormalDot);
		}
	}

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return BANNERS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's ImageView is itself the key returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(BANNERS[position]);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};
}
