package com.melmenia.ycb.view.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenia.ycb.lib.R;

/**
 * ListView with pull-to-refresh and load-more. Pulling down at the top past a threshold and
 * releasing starts the refresh listener; scrolling the footer into view while load-more is on
 * starts the load-more listener. Callers end each with setRefreshSuccess/Fail and
 * setLoadMoreSuccess. Header and footer are list rows, so item positions given to the
 * OnItemClickListener exclude the header.
 */
public class ZrcListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** Header text, its height follows the pull; footer text, shown while load-more is on. */
	final TextView mHeaderText, mFooterText;
	private final int mThreshold;
	private int mState = IDLE;
	/** Where the current pull started; -1 while the list is not at its top. */
	private float mPullStartY = -1;
	private boolean mPullGesture;
	private OnStartListener mRefreshListener, mLoadMoreListener;
	private boolean mLoadMoreOn, mLoadingMore, mEndShown;

	public ZrcListView(Context context) {
		this(context, null);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		mThreshold = (int) (60 * dp);
		mHeaderText = addRow(true, 0);
		mFooterText = addRow(false, ViewGroup.LayoutParams.WRAP_CONTENT);
		mFooterText.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
		mFooterText.setText(R.string.loading);
		mFooterText.setVisibility(View.GONE);
		super.setOnScrollListener(this);
	}

	private TextView addRow(boolean header, int height) {
		LinearLayout row = new LinearLayout(getContext());
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		if (header) {
			addHeaderView(row, null, false);
		} else {
			addFooterView(row, null, false);
		}
		return text;
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		mRefreshListener = listener;
	}

	/** Also turns load-more on. */
	public void setOnLoadMoreStartListener(OnStartListener listener) {
		mLoadMoreListener = listener;
		setLoadMoreOn(listener != null);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void setRefreshSuccess() {
		endRefresh();
	}

	public void setRefreshFail() {
		endRefresh();
	}

	public void setLoadMoreSuccess() {
		mLoadingMore = false;
	}

	/** Turns load-more back on (e.g. after a full page). */
	public void startLoadMore() {
		setLoadMoreOn(true);
	}

	/** Turns load-more off (the last page has come). */
	public void stopLoadMore() {
		setLoadMoreOn(false);
		mLoadingMore = false;
	}

	/** A new adapter ends a load-more still waiting for its answer. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mLoadingMore = false;
		super.setAdapter(adapter);
	}

	private void setLoadMoreOn(boolean on) {
		mLoadMoreOn = on && mLoadMoreListener != null;
		mFooterText.setVisibility(mLoadMoreOn ? View.VISIBLE : View.GONE);
	}

	private void endRefresh() {
		if (mState == REFRESHING) {
			setPull(0);
		}
	}

	/** Sets the header height and the state it implies (0 = back to idle). */
	private void setPull(int height) {
		ViewGroup.LayoutParams params = mHeaderText.getLayoutParams();
		params.height = height;
		mHeaderText.setLayoutParams(params);
		mState = height == 0 ? IDLE : height >= mThreshold ? RELEASE_TO_REFRESH : PULLING;
		mHeaderText.setText(mState == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener == null || mState == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPullGesture = false;
			mPullStartY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullStartY < 0) {
				// The list reached its top while scrolling up: the pull starts here.
				mPullStartY = atTop() ? ev.getY() : -1;
				break;
			}
			// Half the finger's travel, so the header resists the pull.
			int height = (int) (ev.getY() - mPullStartY) / 2;
			if (!mPullGesture && height > 0) {
				// From here on the gesture is a pull: the list drops its press and scroll.
				mPullGesture = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPullGesture) {
				setPull(Math.max(height, 0));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPullStartY = -1;
			if (mPullGesture) {
				mPullGesture = false;
				if (mState == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setPull(mThreshold);
					mState = REFRESHING;
					mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
					mRefreshListener.onStart();
				} else {
					setPull(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Load-more starts when the footer comes into view under at least one item, and not again
		// until it has left the view.
		boolean end = mLoadMoreOn && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		if (end && !mEndShown && !mLoadingMore) {
			mLoadingMore = true;
			mLoadMoreListener.onStart();
		}
		mEndShown = end;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
