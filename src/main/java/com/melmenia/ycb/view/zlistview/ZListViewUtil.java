/*
 * Colours the header and footer text of a ZrcListView black_gray and turns off its cache colour
 * hint, fading edge and header and footer dividers. It reads package-private fields, so it must
 * stay in the same package.
 */
package com.melmenia.ycb.view.zlistview;

import android.content.Context;
import android.graphics.Color;

import com.melmenia.ycb.lib.R;

/**
 * The common look of the app's pull-to-refresh lists.
 */
public class ZListViewUtil {

	public static void initCourseListView(ZrcListView listView, Context context) {
		int color = context.getResources().getColor(R.color.black_gray);
		listView.mHeaderText.setTextColor(color);
		listView.mFooterText.setTextColor(color);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
	}
}
