/*
 * Full-screen bottom popup for confirming that cargo was received: the user requests a
 * verification code, may attach an uploaded photo, and submits both for the order set through
 * setOrderId. Requesting a code starts a countdown on the code button. A handler drives it with
 * messages whose what field carries the seconds left, and a failed confirm or a dismissal stops
 * it. The confirm button follows the length of the code, and a successful confirm dismisses the
 * popup and passes true to the ICallback.
 */
package com.melmenia.ycb.car.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.PhotoHelper;
import com.melmenia.ycb.view.PhotoView;

import java.util.HashMap;

public class CargoAffirmPopup extends PopupWindow implements View.OnClickListener,
		TextWatcher {
	/**
	 * Length of the code countdown in seconds; getCode starts the handler at this value.
	 */
	private static final int TIME = 60;

	private Context mContext;
	private String imgRes, token, userId, orderId;
	private Button getCodeBtn;
	private PhotoHelper mPhotoHelper;
	private ImageView mImageView;
	private EditText mEditText;
	/**
	 * Wall-clock millis supplied through setStopTime; onResume subtracts the seconds elapsed since
	 * then from currentCount.
	 */
	private long stopTime;
	/**
	 * Seconds left on the countdown, copied from each handler message so onResume can continue
	 * from it.
	 */
	private int currentCount;
	private View affirmBtn;
	private ICallback callback;

	public CargoAffirmPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public CargoAffirmPopup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CargoAffirmPopup(Context context) {
		this(context, null);
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				com.garrolio.driver.R.layout.cargo_affirm, null);
		View actionBar = view.findViewById(com.garrolio.driver.R.id.common_actionbar);
		if (actionBar != null) {
			actionBar.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Util
							.getActionBarHeight(mContext)));
		}

		mPhotoHelper = new PhotoHelper(mContext);
		// Photos are taken uncropped at ratio 1.5 and uploaded; the photo callback shows the image
		// and the upload callback receives the resource id.
		mPhotoHelper.isCut(false).setRatio(1.5f).isUpload(true)
				.setPhotoCallBack(photoCallback)
				.setUploadCallback(uploadCallback);

		TextView title = (TextView) view.findViewById(com.garrolio.driver.R.id.common_title);
		title.setText(mContext.getString(R.string.affirm_cargo_received));

		View back = view.findViewById(com.garrolio.driver.R.id.common_text_left);
		back.setOnClickListener(this);

		affirmBtn = view.findViewById(com.garrolio.driver.R.id.cargo_affirm);
		mEditText = (EditText) view.findViewById(com.garrolio.driver.R.id.code);
		mEditText.addTextChangedListener(this);
		getCodeBtn = (Button) view.findViewById(com.garrolio.driver.R.id.get_code);
		mImageView = (ImageView) view.findViewById(com.garrolio.driver.R.id.take_photo);
		getCodeBtn.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		affirmBtn.setOnClickListener(this);
		setContentView(view);
		DisplayMetrics dm = Util.getScreenMetrics(mContext);
		// Fills the screen below the status bar, at full width.
		setHeight(dm.heightPixels - Util.getStatusBarHeight(mContext));
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

		// On older platform versions a PopupWindow dismisses on outside touches or the back key
		// only when it has a background, hence the empty ColorDrawable.
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(true);
		setContentView(view);
		setFocusable(true);

		setAnimationStyle(com.garrolio.driver.R.style.dialog_anim_bottom);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				destory();
			}
		});
		// Both values go into the code request URL and into the confirm parameters.
		userId = SharedUtil.getUserId(mContext);
		token = SharedUtil.getToken(mContext);
	}

	/**
	 * Continues the countdown after a pause: currentCount 40 with stopTime 12.5 s ago gives 40 -
	 * 12 = 28, pending messages are dropped and 28 is sent. A result of 0 or less lands in the
	 * handler's else branch and re-enables the button, so setStopTime should be called first.
	 */
	public void onResume() {
		currentCount -= ((System.currentTimeMillis() - stopTime) / 1000);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(currentCount);
		}
	}

	public CargoAffirmPopup setStopTime(long stopTime) {
		this.stopTime = stopTime;
		return this;
	}

	public CargoAffirmPopup setICallback(ICallback callback) {
		this.callback = callback;
		return this;
	}

	public PhotoView getPhotoView() {
		return mPhotoHelper.getPhotoView();
	}

	public CargoAffirmPopup setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	public void showPopup(View v) {
		if (!isShowing()) {
			showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * The what field is the seconds left: above zero it shows e.g. "60 s" and schedules what - 1
	 * after 1050 ms, so a count from 60 reaches 0 in about 63 s; at zero or below it clears the
	 * queue and re-enables the button with the retry text.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			currentCount = msg.what;
			if (msg.what > 0) {
				getCodeBtn.setText(msg.what + " s");
				mHandler.sendEmptyMessageDelayed(--msg.what, 1050);
			} else {
				mHandler.removeCallbacksAndMessages(null);
				getCodeBtn.setText(R.string.get_code_again);
				getCodeBtn.setEnabled(true);
			}
			return true;
		}
	});

	/**
	 * Runs on the UI thread because it touches the ImageView; mContext must be an Activity for the
	 * cast.
	 */
	private ICallback photoCallback = new ICallback() {

		@Override
		public void callBack(final Object obj) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageUtil.loadUserIcon(mContext, mImageView,
							(String) obj, false);
				}
			});
		}
	};
	/**
	 * Keeps the uploaded resource id for cargoAffirm and re-applies the four-character rule to the
	 * code already typed.
	 */
	private ICallback uploadCallback = new ICallback() {

		@Override
		public void callBack(Object obj) {
			if (obj != null) {
				imgRes = (String) obj;

				String code = mEditText.getText().toString();
				updateBtnState(code != null && code.length() >= 4);
			}
		}
	};

	/**
	 * Disables the button and starts the countdown before the request is sent; on success the
	 * returned data is written into the code field, which goes through onTextChanged. Without a
	 * network only a toast is shown.
	 */
	private void getCode() {
		if (Util.isNetworkAvailable(mContext)) {
			getCodeBtn.setEnabled(false);
			mHandler.sendEmptyMessage(TIME);
			new HttpRequest(mContext, new INetCallback() {

				@Override
				public void callBack(int code, String maxTime,
						final String data) {
					Util.showToast(mContext,
							NetCode.valueOfCode(code).getName());
					if (code == NetCode.SUCCESS.getCode()) {
						mEditText.post(new Runnable() {
							@Override
							public void run() {
								mEditText.setText(data);
							}
						});
					}
				}
			}).executeOnExecutor(ThreadUtil.THREAD_POOL,
					HttpUtil.getInstance().getCodeUrl(token, userId, orderId));
		} else {
			Util.showToast(mContext,
					mContext.getString(com.garrolio.driver.R.string.network_error));
		}
	}

	/**
	 * Sends the typed code with token, userId and orderId; resId is added only after a photo
	 * upload has returned an id.
	 */
	private void cargoAffirm() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("validCode", mEditText.getText().toString());

		if (imgRes != null) {
			params.put("resId", imgRes);
		}

		new HttpRequest(mContext, new INetCallback() {
			@Override
			public void callBack(int code, String maxTime, String data) {
				Util.showToast(mContext, NetCode.valueOfCode(code).getName());
				// N22 is handled like success: the popup closes and the callback gets true on the
				// UI thread.
				if (NetCode.SUCCESS.getCode() == code
						|| NetCode.N22.getCode() == code) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismiss();
							if (callback != null) {
								callback.callBack(true);
							}
						}
					});
				} else {
					// Any other result ends the countdown at once so that a new code can be
					// requested.
					mHandler.sendEmptyMessage(0);
				}
			}
		}).setParams(params)
				.setDialogMsg(mContext.getString(R.string.affirm_cargo), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						HttpUtil.getInstance().getCargoAffrimUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.garrolio.driver.R.id.take_photo:
			Util.hideSoftInput(mContext, mEditText);
			mPhotoHelper.show();
			break;
		case com.garrolio.driver.R.id.get_code:
			getCode();
			break;
		case com.garrolio.driver.R.id.cargo_affirm:
			cargoAffirm();
			break;
		case com.garrolio.driver.R.id.common_text_left:
			dismiss();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The confirm button is enabled once the code has at least four characters.
		updateBtnState(s.length() >= 4);
	}

	/**
	 * Posted to the button so that callers on any thread, such as the upload callback, can use it;
	 * the disabled state shows the pressed drawable.
	 */
	private void updateBtnState(final Boolean isEnable) {
		affirmBtn.post(new Runnable() {

			@Override
			public void run() {
				affirmBtn.setEnabled(isEnable);
				affirmBtn.setBackgroundResource(isEnable ? com.garrolio.driver.R.drawable.orange_corner_selector
						: com.garrolio.driver.R.drawable.orange_corner_pressed);
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void destory() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
