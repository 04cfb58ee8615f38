/*
 * Base for the app's screens: onCreate loads the saved session, sets window flags, then calls
 * initView() and init() in that order. Its setContentView overrides wrap the given layout under a
 * title bar unless the page is full screen or hides the bar. onTitleChanged keeps the bar's title
 * in step with setTitle. Handling of the bar's left button, logout and animated navigation are
 * shared here.
 */
package com.melmenia.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;

/**
 * 所有页面的基类：全屏或通用标题栏，initView() 之后 init()，会话信息与注销。
 */
public abstract class CloudBaseActivity extends FragmentActivity implements View.OnClickListener {
	protected Activity mActivity;
	protected String token;
	protected String userId;
	private TextView titleView;
	private TextView rightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// The session is read before initView and init so subclasses can use token and userId in
		// either.
		if (isNeedData()) {
			token = BaseSharedUtil.getToken(this);
			userId = BaseSharedUtil.getUserId(this);
		}
		// requestWindowFeature must run before any content is set, which is why it precedes
		// initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		initView();
		init();
	}

	/** 创建视图（setContentView 在这里调用） */
	protected abstract void initView();

	/** 加载数据，在 initView 之后调用 */
	protected abstract void init();

	/** 全屏页面没有标题栏 */
	protected boolean isFullScreen() {
		return false;
	}

	/** 是否读取已保存的 token 和 userId */
	protected boolean isNeedData() {
		return true;
	}

	/** 是否显示标题栏 */
	protected boolean showActionBar() {
		return true;
	}

	/** 自定义标题栏，null 时使用通用标题栏 common_actionbar */
	protected View getCustomActionBar() {
		return null;
	}

	private boolean hasActionBar() {
		return !isFullScreen() && showActionBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		if (hasActionBar()) {
			// Inflated without a parent and handed to the View overload, so layout ids get the
			// same wrapping as views.
			setContentView(getLayoutInflater().inflate(layoutResID, null));
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view) {
		if (!hasActionBar()) {
			super.setContentView(view);
			return;
		}
		// 标题栏在上，内容在下
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View bar = getCustomActionBar();
		if (bar == null) {
			bar = getLayoutInflater().inflate(R.layout.common_actionbar, root, false);
			titleView = (TextView) bar.findViewById(R.id.common_title);
			// getTitle() picks up a title set before setContentView, when titleView was still null
			// and onTitleChanged had nothing to update.
			titleView.setText(getTitle());
			rightView = (TextView) bar.findViewById(R.id.common_text_right);
			// The right button only reports to onClick, which ignores its id here, so subclasses
			// handle it.
			rightView.setOnClickListener(this);
			bar.findViewById(R.id.common_text_left).setOnClickListener(this);
		}
		if (bar.getLayoutParams() == null) {
			// 无父布局 inflate 的标题栏丢了布局里的高度：用标题栏高度
			bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					com.melmenia.ycb.util.Util.getActionBarHeight(this)));
		}
		root.addView(bar);
		// Height 0 with weight 1 lets the content take all the space left under the bar.
		root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		super.setContentView(root);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Null before the first wrapped setContentView and never assigned when a custom bar is
		// used, so title changes then only reach the window.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/** 显示或隐藏标题栏右侧按钮 */
	public void showRightTextView(boolean show) {
		if (rightView != null) {
			rightView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setRightTextBackground(int resId) {
		if (rightView != null) {
			rightView.setBackgroundResource(resId);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_text_left) {
			onBackPressed();
		}
	}

	/** 已保存登录信息 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(BaseSharedUtil.getToken(this));
	}

	/** 注销：清除会话，然后 onLogout() */
	public void logout(boolean isManual) {
		BaseSharedUtil.clear(this);
		onLogout();
	}

	/** 注销后的跳转，默认重新打开应用的启动页 */
	protected void onLogout() {
		// NEW_TASK with CLEAR_TASK drops the whole back stack before the start screen opens;
		// without a launch intent the screen just finishes.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		finish();
	}

	public void toActivity(Class<?> cls) {
		toActivity(new Intent(this, cls));
	}

	public void toActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.anim_in_left, R.anim.anim_out_left);
	}
}
