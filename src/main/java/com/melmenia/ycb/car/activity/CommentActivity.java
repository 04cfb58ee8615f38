/*
 * Fetches the profile of the other party on an order, builds a rating form from it, and posts the
 * chosen rating with optional text. init reads orderId and calls getCargoInfo. On success the JSON
 * becomes mCargor, and initCargoInfoView inflates the form and passes it through mHandler, which
 * adds it to the container and hides the loading view. callCargor and submitComment both read
 * mCargor, so they rely on that fetch having succeeded first. Which radio button is checked
 * decides both the text prefilled into the editor and the rating type that submitComment sends.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.ycb.car.config.IState;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.model.User;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

import java.util.HashMap;

public class CommentActivity extends BaseActivity implements
		OnCheckedChangeListener {
	/**
	 * Profile parsed from the successful fetch; it stays null until then, and the form is only
	 * built after it is set.
	 */
	private User mCargor;
	private RadioGroup mRadioGroup;
	private FrameLayout container;
	private EditText mEditText;
	private String orderId;
	/**
	 * Character limit enforced by the LengthFilter and used as the base of the remaining-count
	 * display.
	 */
	private final int EDIT_COUNT = 500;

	@Override
	protected void initView() {
		setContentView(R.layout.common_container);
		container = (FrameLayout) findViewById(R.id.container);
	}

	@Override
	protected void init() {
		setTitle(R.string.comment);
		orderId = getIntent().getStringExtra("orderId");
		getCargoInfo();
	}

	private void initCargoInfoView() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.comment, null);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		final RatingBar ratingBar = (RatingBar) view
				.findViewById(R.id.ratingBar);
		final TextView countText = (TextView) view
				.findViewById(R.id.count);
		mEditText = (EditText) view.findViewById(R.id.edittext);
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				EDIT_COUNT) });
		// The watcher is attached before the first radio button is checked below. That check fires
		// onCheckedChanged, which writes default text into mEditText, so the counter already
		// reflects the prefilled text.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining characters. For example, 460 typed characters leave 40, which is under
				// 50, so the counter turns red; 400 typed leave 100 and it stays black.
				int lastCount = EDIT_COUNT - s.length();
				countText.setTextColor(lastCount < 50 ? getResources().getColor(R.color.red) :getResources().getColor(R.color.black));
				countText.setText(String.valueOf(lastCount));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
		TextView nameText = (TextView) view.findViewById(R.id.cargo_name);
		TextView typeText = (TextView) view
				.findViewById(R.id.type);
		TextView orderCountTextView = (TextView) view
				.findViewById(R.id.order_count);
		// Its length, for example 2 for 12 orders, is passed with 0 as the span that
		// formatColorOfStr colors red.
		String orderCount = String.valueOf(mCargor.getOrderCount());
		orderCountTextView.setText(Util.formatColorOfStr(String.format(
				getString(R.string.order_count), mCargor.getOrderCount()),
				getResources().getColor(R.color.red), 0, orderCount.length()));
		// The credit value is applied as raw progress, not as a star rating.
		ratingBar.setProgress(mCargor.getCredit());
		nameText.setText(mCargor.getName() == null ? "" : mCargor.getName());
		// A type of 0 shows the person label, and any other value shows the company label.
		typeText.setText(mCargor.getType() == 0 ? R.string.persion
				: R.string.company);
		// The icon is loaded only when a head value is present; otherwise the layout's own image
		// stays.
		if (!Util.isEmpty(mCargor.getHead())) {
			ImageUtil.loadUserIcon(mActivity,
					(ImageView) view.findViewById(R.id.icon), mCargor.getHead(),
					true);
		}
		// The view goes through mHandler, which was built during construction on the main thread,
		// instead of being added here, so it reaches the container on that thread from within the
		// network callback.
		Message msg = mHandler.obtainMessage();
		msg.obj = view;
		msg.sendToTarget();
	}

	private void getCargoInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("orderId", orderId);
		// The fixed type "1" is part of the request the comment-profile URL expects.
		params.put("type", "1");
		new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				try {
					if (status == NetCode.SUCCESS.getCode()) {
						Gson gson = new Gson();
						mCargor = gson.fromJson(data, User.class);
						initCargoInfoView();
					} else if (status != NetCode.NETWORK_ERROR.getCode()) {
						Util.showToast(mActivity, NetCode.valueOfCode(status)
								.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setParams(params)
				.setDialogMsg(getString(R.string.get_cargor_info), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						HttpUtil.get().getCommentCargorUrl());
	}

	/**
	 * The phone number is shown in a confirm dialog, whose callback gets a Boolean; the number is
	 * dialed only when it is true.
	 */
	public void callCargor(View v) {
		DialogUtil.get(mActivity).showAlertDialog(mCargor.getPhoneNumber(),
				new ICallback() {

					@Override
					public void callBack(Object obj) {
						if ((Boolean) obj) {
							Util.callPhone(mActivity,
									mCargor.getPhoneNumber());
						}
					}
				}, true);
	}

	public void submitComment(View v) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("becomment", mCargor.getUserId());
		params.put("orderId", orderId);
		String comment = mEditText.getText().toString();
		// The content parameter is omitted when the text is empty, so the server receives only the
		// rating type.
		if (!Util.isEmpty(comment)) {
			params.put("content", comment);
		}
		try {
			// Child 1 maps to NORMAL, child 2 to BAD, and any other selection, including child 0,
			// maps to WELL. If the group has fewer than three children, getChildAt returns null,
			// the exception is caught and type is not sent.
			int type = mRadioGroup.getCheckedRadioButtonId() == mRadioGroup
					.getChildAt(1).getId() ? IState.NORMAL
					: (mRadioGroup.getCheckedRadioButtonId() == mRadioGroup
							.getChildAt(2).getId()) ? IState.BAD : IState.WELL;
			params.put("type", String.valueOf(type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(int status, String maxTime, String data) {
				// The status name is toasted for success and failure alike; only success opens
				// HomeActivity with position 1 and order_state 4.
				Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
				if (status == NetCode.SUCCESS.getCode()) {
					Intent intent = new Intent(mActivity, HomeActivity.class);
					intent.putExtra("position", 1);
					intent.putExtra("order_state", 4);
					startActivity(intent);
				}
			}
		}).setParams(params)
				.setDialogMsg(getString(R.string.cargor_commenting), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						HttpUtil.get().getOrderCommentUrl());
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			container.addView((View) msg.obj, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			findViewById(R.id.loading).setVisibility(View.GONE);
			return true;
		}
	});

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the checked child gets the pressed drawable; every other child gets an empty
		// ColorDrawable, which clears its previous highlight.
		for (int i = 0; i < group.getChildCount(); i++) {
			View childAt = group.getChildAt(i);
			childAt.setBackgroundDrawable(childAt.getId() == checkedId ? mActivity
					.getResources().getDrawable(R.drawable.comment_btn_pressed)
					: new ColorDrawable());
		}

		// The same child indices as in submitComment pick the prefilled text, so the text always
		// matches the type that will be sent.
		int stringId = (checkedId == mRadioGroup.getChildAt(1).getId()) ? R.string.evaluate_nornal
				: (checkedId == mRadioGroup.getChildAt(2).getId()) ? R.string.evaluate_bad
						: R.string.evaluate_well;
		// This replaces anything the user already typed whenever the selection changes.
		mEditText.setText(stringId);
	}
}
