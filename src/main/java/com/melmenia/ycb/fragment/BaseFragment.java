/*
 * Base for page fragments: onCreateView inflates the subclass layout, tags the root with the
 * fragment and then calls initView. getParentFragment uses those tags to find the enclosing page
 * through the view tree rather than through the fragment manager.
 */
package com.melmenia.ycb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melmenia.ycb.lib.R;

/**
 * 所有页面碎片的基类：加载 getLayoutId()，然后 initView(根视图)。
 * 根视图以 R.id.main 为键标记本碎片，getParentFragment() 据此找到外层碎片。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), container, false);
		// The tag is set before initView, so it is already there for anything initView builds.
		root.setTag(R.id.main, this);
		initView(root);
		return root;
	}

	protected abstract int getLayoutId();

	protected abstract void initView(View v);

	@Override
	public void onClick(View v) {
	}

	/**
	 * Relies on getActivity, so it works only while the fragment is attached.
	 */
	public void toActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	public Context getContext() {
		return getActivity();
	}

	/** 视图层级中包含本碎片的最近一个 BaseFragment，没有时为 null */
	public Fragment getParentFragment() {
		View view = getView();
		ViewParent parent = view == null ? null : view.getParent();
		// Stops at the top of the view tree, where the parent is no longer a View; before
		// onCreateView or after the view is gone, the result is null.
		while (parent instanceof View) {
			Object tag = ((View) parent).getTag(R.id.main);
			if (tag instanceof BaseFragment && tag != this) {
				return (BaseFragment) tag;
			}
			parent = parent.getParent();
		}
		return null;
	}
}
