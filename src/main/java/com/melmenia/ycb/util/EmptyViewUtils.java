/*
 * Creates an EmptyView, hidden at first, adds it to the list's parent layout and registers it with
 * the list, which then shows it when there is no data.
 */
package com.melmenia.ycb.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmenia.ycb.car.view.EmptyView;
import com.melmenia.ycb.view.zlistview.ZrcListView;

/**
 * 给列表加上空数据时显示的视图（放在列表的父布局里）。
 */
public class EmptyViewUtils {

	public static void setZListViewEmptyView(Context context, ZrcListView listView) {
		setZListViewEmptyView(context, listView, EmptyView.DEFAULT);
	}

	/**
	 * type 为 EmptyView 的 DEFAULT、ORDER、CARGO、CAR
	 */
	public static View setZListViewEmptyView(Context context, ZrcListView listView, int type) {
		EmptyView emptyView = new EmptyView(context, type);
		emptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) listView.getParent();
		// A list with no parent still gets the empty view registered, but the view is not added to
		// any layout.
		if (parent != null) {
			parent.addView(emptyView);
		}
		listView.setEmptyView(emptyView);
		return emptyView;
	}

	/**
	 * 订单样式的空视图，点击时执行 listener（如重新加载）
	 */
	public static void setZListViewClickEmptyView(ZrcListView listView, View.OnClickListener listener) {
		setZListViewEmptyView(listView.getContext(), listView, EmptyView.ORDER).setOnClickListener(listener);
	}
}
