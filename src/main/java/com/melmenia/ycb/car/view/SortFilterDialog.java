/*
 * Builds a full-screen filter dialog whose Finish button reports price and tonnage ranges plus a
 * chosen car type, length and tonnage to an ISortCallback. Tapping the type, length or tonnage
 * label opens a pick list through DialogUtil, and the pick's result stores that enum's code in a
 * field and puts its name on the label. Those three codes start at -1 for "not chosen", and reset
 * returns them and every text field to that empty state. Callers set the section with setShowType
 * and the receiver with setSortFilterCallback before the dialog is shown, because onFinished reads
 * the receiver at tap time.
 */
package com.melmenia.ycb.car.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.ycb.car.config.ISortCallback;
import com.melmenia.ycb.config.CarLength;
import com.melmenia.ycb.config.CarTonnage;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

public class SortFilterDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView carTypeText;
	private TextView carLengthText;
	private TextView carTonText;
	private TextView selectTitle;
	private EditText startPriceEdit;
	private EditText endPriceEdit;
	private EditText startTonEdit;
	private EditText endTonEdit;

	private LinearLayout priceLayout;
	private LinearLayout tonLayout;
	private LinearLayout carLayout;
	private ISortCallback mSortCallback;

	/**
	 * Codes from the last pick; -1 means nothing was picked and is sent as-is by onFinished.
	 */
	private int carType = -1;
	private float carLength = -1;
	private float carTon = -1;

	public SortFilterDialog(Context context) {
		super(context, R.style.dialog);
		this.mContext = context;
		init();
	}

	private void init() {
		// The custom action bar is given the app's action bar height so the dialog's header
		// matches a normal screen.
		View contentView = LayoutInflater.from(mContext).inflate(com.melmenia.ycb.lib.R.layout.driver_sort_filter, null);
		View actionView = contentView.findViewById(R.id.common_actionbar);
		if (actionView != null)
			actionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util
					.getActionBarHeight(mContext)));
		this.selectTitle = (TextView) contentView.findViewById(com.melmenia.ycb.lib.R.id.select_title);
		this.priceLayout = (LinearLayout) contentView.findViewById(com.melmenia.ycb.lib.R.id.price_layout);
		this.tonLayout = (LinearLayout) contentView.findViewById(com.melmenia.ycb.lib.R.id.ton_layout);
		this.carLayout = (LinearLayout) contentView.findViewById(com.melmenia.ycb.lib.R.id.car_layout);
		this.startPriceEdit = (EditText) contentView.findViewById(com.melmenia.ycb.lib.R.id.start_price);
		this.endPriceEdit = (EditText) contentView.findViewById(com.melmenia.ycb.lib.R.id.end_price);
		this.startTonEdit = (EditText) contentView.findViewById(com.melmenia.ycb.lib.R.id.start_ton);
		this.endTonEdit = (EditText) contentView.findViewById(com.melmenia.ycb.lib.R.id.end_ton);
		this.carTypeText = (TextView) contentView.findViewById(com.melmenia.ycb.lib.R.id.car_type);
		this.carLengthText = (TextView) contentView.findViewById(com.melmenia.ycb.lib.R.id.car_length);
		this.carTonText = (TextView) contentView.findViewById(com.melmenia.ycb.lib.R.id.car_tonnage);
		TextView left = (TextView) contentView.findViewById(R.id.common_text_left);
		left.setText(R.string.finish);
		TextView title = (TextView) contentView.findViewById(R.id.common_title);
		title.setText(com.melmenia.ycb.lib.R.string.filter);
		TextView right = (TextView) contentView.findViewById(R.id.common_text_right);
		right.setText(com.melmenia.ycb.lib.R.string.reset);
		right.setVisibility(View.VISIBLE);
		right.setEnabled(true);
		DisplayMetrics dm = Util.getScreenMetrics(mContext);
		// The content takes the whole screen width and the screen height less the status bar, so
		// the dialog fills the area below the status bar.
		setContentView(contentView, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels
				- Util.getStatusBarHeight(mContext)));
		this.setCancelable(true);
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.dialog_anim_left);
		right.setOnClickListener(this);
		left.setOnClickListener(this);
		carTypeText.setOnClickListener(this);
		carLengthText.setOnClickListener(this);
		carTonText.setOnClickListener(this);
	}

	/**
	 * Type 1 shows the car section and changes the section title, and any other value shows the
	 * tonnage section. It only turns a section on and never hides one, so two calls with different
	 * types leave both sections visible.
	 */
	public SortFilterDialog setShowType(int type) {
		if (type == 1) {
			this.carLayout.setVisibility(View.VISIBLE);
			this.selectTitle.setText(com.melmenia.ycb.lib.R.string.car_filter);
		} else {
			this.tonLayout.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public SortFilterDialog setSortFilterCallback(ISortCallback callback) {
		this.mSortCallback = callback;
		return this;
	}

	/**
	 * Clears both the stored codes and the visible text, so the next Finish reports -1 for every
	 * field unless the user picks or types again.
	 */
	public void reset() {
		this.carType = -1;
		this.carLength = -1;
		this.carTon = -1;
		this.carTypeText.setText("");
		this.carLengthText.setText("");
		this.carTonText.setText("");
		this.startPriceEdit.setText("");
		this.endPriceEdit.setText("");
		this.startTonEdit.setText("");
		this.endTonEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_text_right:
			reset();
			break;
		case R.id.common_text_left:// finish
			onFinished();
			break;
		case com.melmenia.ycb.lib.R.id.car_type:
			selectCarType();
			break;
		case com.melmenia.ycb.lib.R.id.car_length:
			selectCarLength();
			break;
		case com.melmenia.ycb.lib.R.id.car_tonnage:
			selectCarTonnage();
			break;
		}
	}

	/**
	 * OTHER is left out of the list, so the array is one shorter than the enum. With four
	 * constants, for example, the list has three names and indexes 0 to 2.
	 */
	public void selectCarType() {
		CarType[] values = CarType.values();
		final String[] carTypes = new String[values.length - 1];
		int index = 0;
		for (CarType value : values) {
			if (value != CarType.OTHER) {
				carTypes[index++] = value.getName();
			}
		}
		DialogUtil.get(mContext).showSelectDialog(carTypes, new ICallback() {
			@Override
			public void callBack(Object obj) {
				// The pick list returns the chosen row index. The index is mapped back to a name
				// and then to a code through valueOfName, because the list holds only names.
				int id = (Integer) obj;
				String type = carTypes[id];
				SortFilterDialog.this.carType = CarType.valueOfName(type).getCode();
				carTypeText.setText(type);
			}
		});
	}

	/**
	 * Unlike car type, every tonnage constant is offered, so the list index equals the enum's
	 * ordinal.
	 */
	public void selectCarTonnage() {
		int len = CarTonnage.values().length;
		final String[] carTons = new String[len];
		CarTonnage[] values = CarTonnage.values();
		for (int i = 0; i < len; i++) {
			carTons[i] = values[i].getName();
		}
		DialogUtil.get(mContext).showSelectDialog(carTons, new ICallback() {
			@Override
			public void callBack(Object obj) {
				int id = (Integer) obj;
				String type = carTons[id];
				// The code is stored as a float, so it can go to onFiltered next to the other
				// float values.
				SortFilterDialog.this.carTon = CarTonnage.valueOfName(type).getCode();
				carTonText.setText(type);
			}
		});
	}

	public void selectCarLength() {
		int len = CarLength.values().length;
		final String[] carLens = new String[len];
		CarLength[] values = CarLength.values();
		for (int i = 0; i < len; i++) {
			carLens[i] = values[i].getName();
		}
		DialogUtil.get(mContext).showSelectDialog(carLens, new ICallback() {
			@Override
			public void callBack(Object obj) {
				int id = (Integer) obj;
				String type = carLens[id];
				carLength = CarLength.valueOfName(type).getCode();
				carLengthText.setText(type);
			}
		});
	}

	/**
	 * The dialog closes even when no callback is set, and in that case the typed values are
	 * dropped.
	 */
	private void onFinished() {
		if (this.mSortCallback != null) {
			String startPrice = startPriceEdit.getText().toString();
			String endPrice = endPriceEdit.getText().toString();
			String startTon = this.startTonEdit.getText().toString();
			String endTon = this.endTonEdit.getText().toString();
			// An empty field, or one holding no number (a lone "."), becomes -1, the same no-value
			// marker the car fields use. Hidden sections still send their fields, normally as -1.
			float startPriceValue = toValue(startPrice);
			float endPriceValue = toValue(endPrice);
			float startTonValue = toValue(startTon);
			float endTonValue = toValue(endTon);
			mSortCallback.onFiltered(startPriceValue, endPriceValue, startTonValue, endTonValue, carType, carLength,
					carTon);
		}
		this.dismiss();
	}

	/**
	 * For example, "12.5" gives 12.5f. An empty string gives -1 without parsing, and text that
	 * Float.valueOf rejects is caught and also gives -1.
	 */
	private static float toValue(String text) {
		try {
			return Util.isEmpty(text) ? -1 : Float.valueOf(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
