/*
 * Shows one cargo listing or driver order and lets the driver pay for it, manage it or contact the
 * shipper. init reads the intent extras, and getPrice then fetches the per-ton and per-volume
 * rates. On success it chains into getCargoDetail, which parses the cargo and shipper with Gson
 * and calls initCargoDetailView on the UI thread. That method fills the inflated layout and posts
 * it to mHandler, which adds it to the container. orderState picks the layout branch, the pay or
 * delete behaviour and the submit button's action: -1 is a listing, 0 an unpaid order, and 1 to 4
 * later order stages.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.car.pay.CloudCoinPayHelper;
import com.melmenia.ycb.car.pay.PayHelper;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.car.view.CargoAffirmPopup;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.config.CarLength;
import com.melmenia.ycb.config.CarType;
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

import org.json.JSONObject;

public class CargoDetailActivity extends TakePhotoActivity {

	/**
	 * Created per confirmation in affirmCargo and shown anchored to layout.
	 */
	private CargoAffirmPopup mAffirmPopup;
	private FrameLayout container;
	/**
	 * True unless the caller passes edit_able=false; false switches the pay button to continuing
	 * an existing payment and shows the purchased tonnage.
	 */
	private boolean isEditAble = true;
	private TextView countPriceText;
	private TextView payForTextView;
	private EditText mTonEdit;
	private String goodsId;
	private int orderState;
	/**
	 * Per-ton rate from getPrice, used with volumePrice by updatePrice.
	 */
	private float price;
	/**
	 * Last total computed by updatePrice; payFor hands it to the coin payment helper.
	 */
	private float countPrice;
	/**
	 * Tonnage the price is computed for: the typed value when it is inside the cargo's range,
	 * otherwise 0 or the start tonnage.
	 */
	private float ton;
	/**
	 * Tonnage already bought, passed in as an int extra and shown only when isEditAble is false.
	 */
	private float buyTon;
	private Cargo mCargo;
	private User mCargoUser;
	/**
	 * Shipper's comment count from the detail response; showComment opens the list only when it is
	 * above zero.
	 */
	private int comments;
	private float volumePrice;
	/**
	 * Anchor view for the confirmation popup in affirmCargo.
	 */
	private View layout;
	/**
	 * Button that started an evaluation, kept so onActivityResult can disable it when the result
	 * is 1002.
	 */
	private View evaluateBtn;

	@Override
	protected void initView() {
		// Only an empty container is set here; the real content is added later by mHandler once
		// both requests have finished.
		setContentView(R.layout.common_container);
		container = (FrameLayout) findViewById(R.id.container);
	}

	@Override
	protected void init() {
		// A missing order_state gives -1, so the screen is treated as a plain listing and titled
		// as cargo detail.
		goodsId = getIntent().getStringExtra("goodsId");
		orderState = getIntent().getIntExtra("order_state", -1);
		isEditAble = getIntent().getBooleanExtra("edit_able", true);
		buyTon = getIntent().getIntExtra("buy_ton", 0);
		setTitle(orderState == -1 ? com.melmenia.ycb.lib.R.string.cargo_detail
				: com.melmenia.ycb.lib.R.string.order_detail);
		// Starts the request chain; the detail request is sent only after the rates have arrived,
		// so updatePrice never runs with rates left at zero.
		getPrice();
	}

	/**
	 * Runs on the UI thread after getCargoDetail has set mCargo, mCargoUser and comments, and it
	 * relies on all of them being set.
	 */
	private void initCargoDetailView() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.cargo_detail, null);
		layout = view.findViewById(R.id.cargo_detail_layout);
		ImageView userIcon = (ImageView) view.findViewById(R.id.cargor_icon);
		TextView cargorName = (TextView) view.findViewById(R.id.cargor_name);
		TextView cargorType = (TextView) view.findViewById(R.id.cargor_type);
		RatingBar cargorDegree = (RatingBar) view
				.findViewById(com.melmenia.ycb.lib.R.id.ratingBar);
		TextView cargorPhone = (TextView) view.findViewById(R.id.cargor_phone);
		TextView cargoName = (TextView) view
				.findViewById(com.melmenia.ycb.lib.R.id.cargo_name);
		TextView cargoType = (TextView) view.findViewById(R.id.cargo_type);
		TextView cargoStandard = (TextView) view
				.findViewById(R.id.cargo_standard);
		TextView needCarType = (TextView) view.findViewById(R.id.need_car_type);
		TextView needCarLen = (TextView) view
				.findViewById(R.id.need_car_length);
		TextView expectPrice = (TextView) view
				.findViewById(R.id.expect_price);
		TextView commentCount = (TextView) view
				.findViewById(R.id.comment_count);
		TextView validTime = (TextView) view.findViewById(R.id.valid_time);
		View countLayout = view.findViewById(R.id.count_layout);
		View notesLayout = view.findViewById(R.id.notes_layout);
		TextView volumeText = (TextView) view.findViewById(R.id.cargo_volume);
		TextView countText = (TextView) view.findViewById(R.id.cargo_count);
		TextView notesText = (TextView) view.findViewById(R.id.cargo_notes);
		countPriceText = (TextView) view.findViewById(com.melmenia.ycb.lib.R.id.count);

		if (!Util.isEmpty(mCargoUser.getHead())) {
			ImageUtil.loadUserIcon(mActivity, userIcon, mCargoUser.getHead(),
					true);
		}

		// States -1 and 0 both show the payment area; every other state shows the order number,
		// the two contacts with clickable addresses and, except in state 4, the action button.
		if (orderState == -1) {
			// 显示付款layout
			showPayLayout(view);
		} else if (orderState == 0) {
			// 显示付款layout
			showPayLayout(view);
		} else {
			view.findViewById(com.melmenia.ycb.lib.R.id.order_layout).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.cargor_contact)
					.setVisibility(View.VISIBLE);
			TextView orderId = (TextView) view.findViewById(R.id.order_id);
			orderId.setText(mCargo.getOrderId());

			LinearLayout contactsLayout = (LinearLayout) view
					.findViewById(R.id.contacts_layout);
			contactsLayout.setVisibility(View.VISIBLE);

			TextView getCargor = (TextView) view
					.findViewById(R.id.cargo_get_contacts);
			getCargor.setText(mCargo.getName());
			TextView getCargorPhone = (TextView) view
					.findViewById(R.id.cargo_get_phone);
			getCargorPhone.setText(mCargo.getPhoneNumber());
			TextView getCargorAddress = (TextView) view
					.findViewById(R.id.cargo_get_address);
			getCargorAddress.setText(getAddress(mCargo.getStartAddress(),mCargo.getTakeGoodsAddress()));
			getCargorAddress.setOnClickListener(addressClick);
			TextView sendCargor = (TextView) view
					.findViewById(R.id.cargo_send_contacts);
			sendCargor.setText(mCargo.getConsignee());
			TextView sendCargorPhone = (TextView) view
					.findViewById(R.id.cargo_send_phone);
			sendCargorPhone.setText(mCargo.getConsigneePhoneNumber());
			TextView sendCargorAddress = (TextView) view
					.findViewById(R.id.cargo_send_address);
			sendCargorAddress.setText(getAddress(mCargo.getEndAddress(),mCargo.getReceiptGoodsAddress()));
			sendCargorAddress.setOnClickListener(addressClick);

			if (orderState != 4) {
				view.findViewById(R.id.payed_layout).setVisibility(
						View.VISIBLE);
				Button button = (Button) view.findViewById(R.id.submit_btn);
				int resId = 0;
				// The label follows what submitBtn does for that state: remind the shipper,
				// confirm receipt, evaluate. Any other state keeps the layout's own label.
				switch (orderState) {
				case 1:
					resId = com.melmenia.ycb.lib.R.string.warm_cargor;
					break;
				case 2:
					resId = com.melmenia.ycb.lib.R.string.affirm_cargo_received;
					break;
				case 3:
					resId = com.melmenia.ycb.lib.R.string.order_evaluate;
					break;
				}
				if (resId > 0) {
					button.setText(resId);
				}
			}
		}

		TextView paymentMode = (TextView) view
				.findViewById(R.id.payment_mode);
		paymentMode
				.setText(mCargo.getPaymentMode() == Cargo.PAYFOR_RECEIVER ? com.melmenia.ycb.lib.R.string.cash_on_delivery
						: com.melmenia.ycb.lib.R.string.pay_in_cash);

		cargorName.setText(mCargoUser.getName() == null ? "" : mCargoUser
				.getName());
		cargorDegree.setProgress(mCargoUser.getCredit());
		cargorType.setText(mCargoUser.getType() == 0 ? com.melmenia.ycb.lib.R.string.persion
				: com.melmenia.ycb.lib.R.string.company);
		cargorPhone.setText(mCargoUser.getPhoneNumber() == null ? ""
				: mCargoUser.getPhoneNumber());
		cargoName.setText(mCargo.getGoodsName() == null ? "" : mCargo
				.getGoodsName());
		cargoType
				.setText(mCargo.getType() == 0 ? com.melmenia.ycb.lib.R.string.cargo_all : com.melmenia.ycb.lib.R.string.cargo_part);
		// Builds the tonnage text. With start 10 and end 20 it appends the ton_to format filled
		// with 20. With end not above start it appends the plain ton unit.
		StringBuilder sb = new StringBuilder();
		sb.append(mCargo.getStartTon());
		if (mCargo.getEndTon() > mCargo.getStartTon()) {
			sb.append(String.format(getString(com.melmenia.ycb.lib.R.string.ton_to),
					mCargo.getEndTon()));
		} else {
			sb.append(getString(com.melmenia.ycb.lib.R.string.ton));
		}
		cargoStandard.setText(sb.toString());
		needCarType
				.setText(CarType.valueOfCode(mCargo.getCarType()).getName());
		needCarLen.setText(CarLength
				.valueOfCode(mCargo.getCarLength()).getName());
		expectPrice.setText(String.format(getString(com.melmenia.ycb.lib.R.string.pay),
				mCargo.getPrice()));
		validTime.setText(Util.formatDate3(mCargo.getValidTime()));
		commentCount.setText(String.format(
				getString(com.melmenia.ycb.lib.R.string.cargor_comment), comments));
		volumeText.setText(String.format(
				getString(com.melmenia.ycb.lib.R.string.cargo_volume_content),
				mCargo.getVolume()));

		if (mCargo.getNumber() > 0) {
			countLayout.setVisibility(View.VISIBLE);
			StringBuilder countSb = new StringBuilder();
			// The unit code is used directly as an index into the cargo_unit_type array.
			countSb.append(mCargo.getNumber())
					.append(getResources().getStringArray(
							com.melmenia.ycb.lib.R.array.cargo_unit_type)[mCargo.getUnit()]);
			countText.setText(countSb.toString());
		}

		if (!Util.isEmpty(mCargo.getNote())) {
			notesLayout.setVisibility(View.VISIBLE);
			notesText.setText(mCargo.getNote());
		}
		// The finished view goes through mHandler rather than being added here, so onStop can drop
		// it if it is still queued.
		Message msg = mHandler.obtainMessage();
		msg.obj = view;
		msg.sendToTarget();
	}
	
	/**
	 * Joins the area prefix with the detailed address after removing every copy of the prefix from
	 * the detail. Area "AB" with detail "ABC" gives "AB"+"C" = "ABC", and detail "C" also gives
	 * "ABC". An empty area gives "" whatever the detail, and an empty detail gives the area alone.
	 */
	private String getAddress(String areaAddress,String address){
		if(Util.isEmpty(areaAddress)){
			areaAddress = "";
		}else{
			if(!Util.isEmpty(address)){
				StringBuilder sb = new StringBuilder();
				sb.append(areaAddress).append(address.replace(areaAddress, ""));
				areaAddress = sb.toString();
			}
		}
		return areaAddress;
	}

	/**
	 * Sets up tonnage input and the total price. Input is editable only when the cargo has a
	 * tonnage range and isEditAble is true; otherwise the field is filled in, locked and priced
	 * once.
	 */
	private void showPayLayout(View view) {
		view.findViewById(R.id.pay_layout).setVisibility(View.VISIBLE);
		payForTextView = (TextView) view
				.findViewById(com.melmenia.ycb.lib.R.id.pay_for);
		payForTextView.setOnClickListener(this);
		payForTextView.setText(isEditAble ? com.melmenia.ycb.lib.R.string.pay_for : R.string.continue_for);
		mTonEdit = (EditText) view.findViewById(R.id.tonnage_input);
		if (mCargo.getEndTon() > mCargo.getStartTon() && isEditAble) {
			mTonEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// With start 10 and end 20, typing "15" stores 15 and reprices. Typing "25" or
					// "5" stores 0 without repricing. The inner ton shadows the field, hence the
					// qualified assignment.
					if (s.length() > 0) {
						float ton;
						try {
							ton = Float.valueOf(s.toString());
						} catch (NumberFormatException e) {
							// A partial number such as "." is no tonnage yet.
							ton = -1;
						}
						if (ton >= mCargo.getStartTon()
								&& ton <= mCargo.getEndTon()) {
							CargoDetailActivity.this.ton = ton;
							updatePrice();
						} else {
							CargoDetailActivity.this.ton = 0;
						}
					} else {
						// Here the inner ton is out of scope, so clearing the text resets the
						// activity's field.
						ton = 0;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else {
			if(isEditAble){
				mTonEdit.setText(String.valueOf(mCargo.getStartTon()));
			}else{
				mTonEdit.setText(String.valueOf(buyTon));
			}
			mTonEdit.setEnabled(false);
			// The price uses the start tonnage even when the field shows buyTon for a non-editable
			// order.
			ton = mCargo.getStartTon();
			updatePrice();
		}
	}

	/**
	 * Uses the larger of start and end tonnage as the cargo's total, so a cargo whose end is below
	 * its start still prices against its start tonnage. The total text is hidden, but keeps its
	 * space, when the result is not positive.
	 */
	private void updatePrice() {
		float totalTon = 0;
		if (mCargo.getEndTon() < mCargo.getStartTon()) {
			totalTon = mCargo.getStartTon();
		} else {
			totalTon = mCargo.getEndTon();
		}
		countPrice = PayHelper.getInfoPrice(totalTon, ton, mCargo.getVolume(),
				price, volumePrice);
		countPriceText.setText(String.format(
				getString(com.melmenia.ycb.lib.R.string.pay_count), countPrice));
		countPriceText.setVisibility(countPrice > 0 ? View.VISIBLE
				: View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.melmenia.ycb.lib.R.id.pay_for:
			payFor();
			break;
		}
		// The superclass still sees every click after pay_for is handled.
		super.onClick(v);
	}
	
	/**
	 * Shared by both address fields; whichever is tapped, the map gets both the loading and the
	 * delivery address.
	 */
	private View.OnClickListener addressClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity,MapActivity.class);
			intent.putExtra("start_address",getAddress(mCargo.getStartAddress(),mCargo.getTakeGoodsAddress()));
			intent.putExtra("end_address", getAddress(mCargo.getEndAddress(),mCargo.getReceiptGoodsAddress()));
			startActivity(intent);
		}
	};

	/**
	 * The cargor_contact button dials the shipper's own number; any other caller is a TextView
	 * whose shown text is the number to dial.
	 */
	public void callCargor(View v) {
		String phone = null;
		if(v.getId() == R.id.cargor_contact){
			phone = mCargoUser.getPhoneNumber();
		}else{
			phone = ((TextView)v).getText().toString();
		}
		
		if (Util.isPhoneNumberValid(phone)) {
			// A final copy is needed for use inside the anonymous callback.
			final String tempPhone = phone;
			DialogUtil.get(mActivity).showAlertDialog(phone,
					new ICallback() {

						@Override
						public void callBack(Object obj) {
							if ((Boolean) obj) {
								Util.callPhone(mActivity, tempPhone);
							}
						}
					}, true);

		} else {
			Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.phone_error));
		}
	}

	/**
	 * Dispatches the bottom button by order state. -1 and 0 confirm and then delete the unpaid
	 * order, and states 1 to 3 run the matching order action. Any other state does nothing.
	 */
	public void submitBtn(View v) {
		switch (orderState) {
		case -1:
		case 0:
			DialogUtil.get(mActivity).showAlertDialog(getString(com.melmenia.ycb.lib.R.string.del_order_msg),
					new ICallback() {

						@Override
						public void callBack(Object obj) {
							if ((Boolean) obj) {
								delteOrder();
							}
						}
					}, true);
			break;
		case 1:
			// 通知货主
			notifyCargor(v);
			break;
		case 2:
			// 确认货主签收
			affirmCargo(v);
			break;
		case 3:
			// 评价货主
			evaluateBtn = v;
			evaluate();
			break;
		}
	}
	
	/**
	 * Deletes the unpaid payment by payId. It closes the screen only on success, but shows the
	 * result code's name in every case.
	 */
	private void delteOrder(){
		new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(int code, String maxTime, String data) {
				if(code == NetCode.SUCCESS.getCode()){
					finish();
				}
				Util.showToast(
						mActivity,
						NetCode.valueOfCode(
								code).getName());
			}
		}).setDialogMsg(getString(com.melmenia.ycb.lib.R.string.order_deleting), false)
				.executeOnExecutor(
						ThreadUtil.THREAD_POOL,
						HttpUtil.getInstance().getDelUnPayUrl(
								token, userId,
								mCargo.getPayId(),
								Util.getUUID(mActivity)));
	}

	/**
	 * Sends one notify request for this order id and only reports the server's result.
	 */
	public void notifyCargor(View v) {
		new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(int code, String maxTime, String data) {
				Util.showToast(
						mActivity,
						NetCode.valueOfCode(
								code).getName());
			}
		}).setDialogMsg(getString(com.melmenia.ycb.lib.R.string.cargor_notifying), false)
				.executeOnExecutor(
						ThreadUtil.THREAD_POOL,
						HttpUtil.getInstance().getNotifyCargorUrl(
								token, userId,
								mCargo.getOrderId()));
	}

	/**
	 * Opens the receipt confirmation popup for this order. A true result goes to the home screen
	 * on position 1 with order_state 3 and closes this screen.
	 */
	public void affirmCargo(View v) {
		mAffirmPopup = new CargoAffirmPopup(this);
		mAffirmPopup.setOrderId(mCargo.getOrderId()).setICallback(
				new ICallback() {

					@Override
					public void callBack(Object obj) {
						if ((Boolean) obj) {
							Intent intent = new Intent(mActivity,
									HomeActivity.class);
							intent.putExtra("position", 1);
							intent.putExtra("order_state", 3);
							startActivity(intent);
							finish();
						}
					}
				});
		// The popup's photo interface is registered before the popup opens, so photos taken from
		// it reach the popup.
		setITakePhoto(mAffirmPopup.getPhotoView().photoInterface);
		mAffirmPopup.showPopup(layout);
	}

	private void evaluate() {
		Intent intent = new Intent(mActivity, CommentActivity.class);
		intent.putExtra("orderId", mCargo.getOrderId());
		// Request code 1001 is matched in onActivityResult.
		startActivityForResult(intent, 1001);
	}

	/**
	 * Reads tonPrice and volumePrice as strings and parses them to floats. A failure code leaves
	 * the chain stopped with no message, and a parse error shows a network error instead of
	 * loading details.
	 */
	private void getPrice() {
		new HttpRequest(mActivity, new INetCallback() {

			public void callBack(int code, String maxTime, String data) {
				try {
					if (code == NetCode.SUCCESS.getCode()) {
						JSONObject obj = new JSONObject(data);
						price = Float.valueOf(obj.getString("tonPrice"));
						volumePrice = Float.valueOf(obj
								.getString("volumePrice"));
						getCargoDetail();
					}
				} catch (Exception e) {
					Util.showToast(mActivity,
							getString(R.string.network_error));
				}

			}
		}).setDialogMsg(getString(com.melmenia.ycb.lib.R.string.get_deal_info), false).executeOnExecutor(
				ThreadUtil.THREAD_POOL,
				HttpUtil.getInstance().getPayPriceUrl(
						token, userId));
	}

	/**
	 * States -1 and 0 load the public cargo detail by goodsId. Later states load the paid-order
	 * detail, which takes the token and user id.
	 */
	private void getCargoDetail() {
		String url = null;
		if (orderState == -1 || orderState == 0) {
			url = HttpUtil.getInstance().getCargoDetailUrl(goodsId);
		} else {
			url = HttpUtil.getInstance().getCargoPayedDetailUrl(
					token, userId, goodsId);
		}

		new HttpRequest(mActivity, new INetCallback() {

			@Override
			public void callBack(int code, String maxTime, String data) {
				try {
					if (code == NetCode.SUCCESS.getCode()) {
						JSONObject obj = new JSONObject(data);
						String goodsUser = obj.getString("goodsUser");
						String goods = obj.getString("goods");
						// goodsUser and goods arrive as JSON strings that Gson parses on their
						// own, and commentCount is read as an int.
						comments = obj.getInt("commentCount");
						Gson gson = new Gson();
						mCargoUser = gson.fromJson(goodsUser, User.class);
						mCargo = gson.fromJson(goods, Cargo.class);
						// The cargo's user id is taken from the shipper object.
						if(mCargoUser!=null && mCargo !=null){
							mCargo.setUserId(mCargoUser.getUserId());
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initCargoDetailView();
							}
						});
					} else {
						Util.showToast(mActivity, NetCode.valueOfCode(code)
								.getName());
					}
				} catch (Exception e) {
					// A malformed response only logs the exception, so the loading view stays and
					// no detail is shown.
					e.printStackTrace();
				}
			}
		}).setDialogMsg(getString(com.melmenia.ycb.lib.R.string.get_cargo_detail), false).executeOnExecutor(ThreadUtil.THREAD_POOL,
				url);
	}

	public void showComment(View v) {
		if (comments > 0) {
			Intent intent = new Intent(mActivity, CommentListActivity.class);
			intent.putExtra("comment_userid", mCargoUser.getUserId());
			startActivity(intent);
		}
	}

	/**
	 * For an editable order the user must have NORMAL auth state. For cargo type 0 the typed
	 * tonnage must be at least the start and, when a range exists, at most the end; with start 10
	 * and end 20, "5" and "25" are refused and "15" goes on to coin payment with countPrice. Other
	 * types pay with a tonnage of 0. A non-editable order resumes payment by cargo id.
	 */
	private void payFor() {
		if (isEditAble) {
			int authState = DataHelper.get(mActivity).getUserAuthState(userId);
			if (authState == Auth.NORMAL.getCode()) {
				// A local that shadows the buyTon field.
				float buyTon = 0;
				if (mCargo.getType() == 0) {
					String strTon = mTonEdit.getText().toString();
					if (Util.isEmpty(strTon)) {
						Util.showToast(mActivity, "请输入确认载货吨位");
						return;
					}
					try {
						buyTon = Float.valueOf(strTon);
					} catch (NumberFormatException e) {
						// A partial number such as "." is below any tonnage.
						buyTon = -1;
					}
					if (buyTon < mCargo.getStartTon()
							|| (mCargo.getEndTon() > mCargo.getStartTon() && buyTon > mCargo
									.getEndTon())) {
						Util.showToast(mActivity, "请根据货物吨位("
								+ mCargo.getStartTon() + "~" + mCargo.getEndTon()
								+ ")输入确认载货吨位");
						return;

					}
				}
				CloudCoinPayHelper mCoinPayHelper = new CloudCoinPayHelper(
						mActivity);
				mCoinPayHelper.setCargo(mCargo).setBuyTon(buyTon)
						.setPrice(countPrice).show();
			} else {
				Util.showToast(mActivity, Auth.valueOfCode(authState)
						.getFullName());
			}
		} else {
			new PayHelper().continuePay(mActivity, mCargo.getId());
		}
	}

	/**
	 * Builds the order parameters from the current session, cargo, shipper, price text and the ton
	 * field.
	 */
	private HashMap<String, String> getPayParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("uuid", Util.getUUID(mActivity));
		map.put("userId", userId);
		map.put("goodsId", goodsId);
		map.put("PaymentType", "1");
		map.put("orderName", mCargo.getGoodsName());
		map.put("driverId", userId);
		map.put("shipperId", mCargoUser.getUserId());
		map.put("msgPrice",
				String.format(getString(com.melmenia.ycb.lib.R.string.format_price), countPrice));
		map.put("carLoad", String.valueOf(ton));
		return map;
	}

	@Override
	protected void onStop() {
		// Removes any detail view still queued, so it is not added to the container after the
		// screen stops.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onStop();
	}

	/**
	 * Created with the activity and handled on the thread that created it; each message's obj is
	 * the detail view. The container is filled and the loading indicator hidden only when a view
	 * is present.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (container != null) {
				if (msg.obj != null) {
					container.addView((View) msg.obj);
					((View) findViewById(R.id.loading)).setVisibility(View.GONE);
				}
			}
			return true;
		}
	});

	/**
	 * Locks the button and gives it the pressed background, so the order cannot be evaluated again
	 * from this screen.
	 */
	private void disableButton(View v) {
		v.setEnabled(false);
		v.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.orange_corner_pressed));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the evaluation request, 1002 locks the evaluate button. 1003 goes to the home screen
		// on position 1 with order_state 1 and closes this screen. Other results change nothing
		// here.
		if (requestCode == 1001) {
			if (resultCode == 1002) {
				if (evaluateBtn != null) {
					disableButton(evaluateBtn);
				}
			} else if (resultCode == 1003) {
				Intent intent = new Intent(mActivity, HomeActivity.class);
				intent.putExtra("position", 1);
				intent.putExtra("order_state", 1);
				startActivity(intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
