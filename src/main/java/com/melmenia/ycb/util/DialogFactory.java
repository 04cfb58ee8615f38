/*
 * Creates a Dialog in the library's dialog style. Its content view is sized to the screen width
 * and to the screen height minus the status bar, with the given cancelability and window
 * animation. The caller must show it.
 */
package com.melmenia.ycb.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.melmenia.ycb.lib.R;

/**
 * 包着一个整屏视图的对话框（状态栏以下），带窗口动画；只创建不显示。
 */
public class DialogFactory {

	public static Dialog createDialog(Context context, View contentView, boolean cancelable, int animStyle) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		DisplayMetrics dm = Util.getScreenMetrics(context);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels
				- Util.getStatusBarHeight(context)));
		dialog.setCancelable(cancelable);
		dialog.getWindow().setWindowAnimations(animStyle);
		return dialog;
	}
}
