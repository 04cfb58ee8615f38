/*
 * Shows confirm, list-selection and progress dialogs for an Activity. Each public call is wrapped
 * in runOnMain(), which runs inline on the main thread and otherwise posts to a main-looper
 * Handler. Each dialog is built only if canShow() passes at that moment. Progress dialogs live in
 * a static WeakHashMap keyed by Context, so showProgressDialog() reuses one dialog per Activity.
 * dismissDialog() finds that dialog through any new DialogUtil made for the same Context.
 */
package com.melmenia.ycb.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.lib.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 确认框、选择框和进度框（每个 Activity 一个进度框）。可在任意线程调用，都在主线程执行；
 * 不是 Activity 的 Context（如 Service）不显示。
 */
public class DialogUtil {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by the Context passed to get(); showProgressDialog adds the entry and dismissDialog
	 * removes it.
	 */
	private static final Map<Context, Dialog> PROGRESS = new WeakHashMap<Context, Dialog>();
	private final Context mContext;

	private DialogUtil(Context context) {
		mContext = context;
	}

	/**
	 * A new wrapper on each call; the only shared state is the static map.
	 */
	public static DialogUtil get(Context context) {
		return new DialogUtil(context);
	}

	private static void runOnMain(Runnable runnable) {
		// Running inline on the main thread keeps calls in order; a post would run only after the
		// current message.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			HANDLER.post(runnable);
		}
	}

	private boolean canShow() {
		// Checked inside the runnable, so an Activity that finished while the post was waiting
		// gets no dialog.
		return mContext instanceof Activity && !((Activity) mContext).isFinishing();
	}

	private Dialog createDialog(int layoutId) {
		Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		return dialog;
	}

	public void showAlertDialog(String msg, ICallback callback, boolean cancelable) {
		showAlertDialog(msg, null, callback, cancelable);
	}

	/**
	 * 确认框：确定回调 Boolean.TRUE，取消（按钮或返回键）回调 Boolean.FALSE。
	 * cancelable 为 false 时只有确定按钮，不能用返回键关闭。title 为 null 时不显示标题。
	 */
	public void showAlertDialog(final String msg, final String title, final ICallback callback,
			final boolean cancelable) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (!canShow()) {
					return;
				}
				final Dialog dialog = createDialog(R.layout.dialog);
				TextView titleView = (TextView) dialog.findViewById(R.id.title);
				titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
				titleView.setText(title);
				TextView content = (TextView) dialog.findViewById(R.id.content);
				content.setVisibility(View.VISIBLE);
				content.setText(msg);
				// An array, so the click listener can set it and the dismiss listener can read it.
				// It stays FALSE for the cancel button, the back key and any other dismissal.
				final Boolean[] result = { Boolean.FALSE };
				dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result[0] = Boolean.TRUE;
						// result is set before dismiss() so that the dismiss listener, which
						// delivers the callback, sees TRUE.
						dialog.dismiss();
					}
				});
				View cancel = dialog.findViewById(R.id.cancel);
				cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCancelable(cancelable);
				// The callback sits on dismiss rather than on each button, so it fires once
				// whichever way the dialog closes.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (callback != null) {
							callback.callBack(result[0]);
						}
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * 选择框：点中一项回调它的下标（Integer）；返回键关闭时不回调
	 */
	public void showSelectDialog(final String[] items, final ICallback callback) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (!canShow()) {
					return;
				}
				final Dialog dialog = createDialog(R.layout.dialog);
				dialog.findViewById(R.id.title).setVisibility(View.GONE);
				dialog.findViewById(R.id.content).setVisibility(View.GONE);
				dialog.findViewById(R.id.submit).setVisibility(View.GONE);
				dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
				ListView list = (ListView) dialog.findViewById(R.id.container);
				list.setVisibility(View.VISIBLE);
				list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The callback comes from the click itself; this dialog has no dismiss
						// listener.
						dialog.dismiss();
						if (callback != null) {
							callback.callBack(Integer.valueOf(position));
						}
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	}

	/**
	 * 显示这个 Activity 的进度框；已显示时只更新文字。msg 为 null 时显示“加载中”
	 */
	public void showProgressDialog(final String msg, final boolean cancelable) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (!canShow()) {
					return;
				}
				// One dialog per Context: a later call while it exists reuses it and changes only
				// the text and cancelability.
				Dialog dialog = PROGRESS.get(mContext);
				if (dialog == null) {
					dialog = createDialog(R.layout.loading_dialog);
					dialog.setCanceledOnTouchOutside(false);
					PROGRESS.put(mContext, dialog);
				}
				((TextView) dialog.findViewById(R.id.loading_msg)).setText(msg == null ? mContext
						.getString(R.string.loading) : msg);
				dialog.setCancelable(cancelable);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 关闭这个 Activity 的进度框
	 */
	public void dismissDialog() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Removed from the map even when not showing, so the next showProgressDialog
				// builds a fresh dialog.
				Dialog dialog = PROGRESS.remove(mContext);
				if (dialog != null && dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						// the Activity's window is already gone
					}
				}
			}
		});
	}
}
