package com.melmenia.ycb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal strip of tabs added with addChild. One child is checked at a time; its text takes
 * the selected colour. A click checks the child and reports its index.
 */
public class ExpandRadioGroup extends LinearLayout implements View.OnClickListener {

	public interface OnChildClickListner {
		void onChildClicked(int position);
	}

	private OnChildClickListner mListener;
	private int mNormalColor, mSelectedColor;
	private boolean mColorsSet;
	private int mChecked = -1;

	public ExpandRadioGroup(Context context) {
		this(context, null);
	}

	public ExpandRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnChildClickListener(OnChildClickListner listener) {
		mListener = listener;
	}

	/** Appends a tab that shares the width with the others. */
	public void addChild(View child) {
		addView(child, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		child.setOnClickListener(this);
		setChecked(mChecked);
	}

	public void setTextColor(int normalColor, int selectedColor) {
		mNormalColor = normalColor;
		mSelectedColor = selectedColor;
		mColorsSet = true;
		setChecked(mChecked);
	}

	public void setChecked(int position) {
		mChecked = position;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(i == position);
			}
			if (mColorsSet && child instanceof TextView) {
				((TextView) child).setTextColor(i == position ? mSelectedColor : mNormalColor);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int position = indexOfChild(v);
		setChecked(position);
		if (mListener != null) {
			mListener.onChildClicked(position);
		}
	}
}
