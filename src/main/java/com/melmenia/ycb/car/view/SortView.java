/*
 * A filter-and-sort bar for cargo or deal lists. Tapping a section opens a SortPopup or a
 * SortFilterDialog, and both report choices through the shared sortCallback, which stores them in
 * this view's fields and notifies the ICallback. The owner then calls sortDeal or sortCargo, which
 * filter a list by those stored fields and order what remains with DealComparor or CargoComparor.
 * The arrow icons and an optional background view follow whether a popup is open, and both dismiss
 * listeners reset them.
 */
package com.melmenia.ycb.car.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lib.address.FullAddress;
import com.melmenia.ycb.car.config.ISortCallback;
import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.car.model.Deal;
import com.melmenia.ycb.config.CarLength;
import com.melmenia.ycb.config.CarTonnage;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("NewApi")
public class SortView extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener,
		android.content.DialogInterface.OnDismissListener {

	/**
	 * 0 货源列表 1 成交列表
	 */
	private int showType;
	public static final int CARGO = 0;
	public static final int DEAL = 1;

	/**
	 * One callback instance is handed to both the popup and the filter dialog, so every choice
	 * lands in the fields below no matter where it was made.
	 */
	private ISortCallback sortCallback = new ISortCallback() {
		@Override
		public void onAddressSelected(FullAddress srcAds, FullAddress destAds,
				String src, String dest) {// 地址搜索
			startsAds = srcAds;
			endsAds = destAds;

			// A refresh is skipped only when both names are non-null and equal to the current
			// ones; a null src or dest always counts as a change.
			boolean fresh = true;
			if (null != src && src.equals(startAddress) && null != dest && dest.equals(endAddress)) {
				fresh = false;
			}
			startAddress = src;
			endAddress = dest;
			if (fresh) {
				// A new address pair resets every other filter and sort choice through initView,
				// and passes true to the callback; the other selections pass false.
				initView();
				if (null != mCallback) {
					mCallback.callBack(true);
				}
			}
		}

		@Override
		public void onSortord(int order) {// 排序方式
			sortType = order;
			// The order index also picks the comparator branch: 1 sorts by ascending price, 2 by
			// descending price, any other value by newest time first.
			orderSort.setText(mResources.getStringArray(R.array.sort_list)[order]);
			if (null != mCallback) {
				mCallback.callBack(false);
			}
		}

		@Override
		public void onCargoTypeSelected(int cargoTypeIndex){
			cargoType = cargoTypeIndex;
			// Index 0 of this array means "any type" in sortDeal, so the stored index is one
			// higher than the matching Deal type.
			cargoTypeText.setText(mResources.getStringArray(R.array.cargo_type)[cargoType]);
			if (null != mCallback) {
				mCallback.callBack(false);
			}
		}
		
		@Override
		public void onFiltered(float startP, float endP, float startT,
				float endT, int carT, float carL, float carToon) {// 高级搜索

			startPrice = startP;
			endPrice = endP;

			startTon = startT;
			endTon = endT;

			carType = carT;
			carLength = carL;
			carTon = carToon;

			if (null != mCallback) {
				mCallback.callBack(false);
			}
		}
	};

	private SortPopup mSortPopup;
	private ICallback mCallback;
	private SortFilterDialog mSortFilterDialog;

	private TextView addressSort;
	private TextView orderSort;
	private TextView filterSort;
	private TextView cargoTypeText;

	private Drawable arrowUp;
	private Drawable arrowDown;

	private View background;
	private Resources mResources;

	/**
	 * A value of -1 in these filter fields means "not set"; initView restores that state.
	 */
	private float startPrice;
	private float endPrice;
	private String startAddress;
	private String endAddress;
	private FullAddress startsAds;
	private FullAddress endsAds;
	private int sortType;
	private int carType;

	private float startTon;
	private float endTon;
	private float carLength;
	private float carTon;
	private int cargoType;

	public SortView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public SortView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(null != attrs){
			// The sort attribute defaults to 0 (CARGO). Without attrs, init is never run and the
			// text views stay null.
			TypedArray a = context.obtainStyledAttributes(attrs, com.garrolio.driver.R.styleable.mystyle);
			showType = a.getInteger(com.garrolio.driver.R.styleable.mystyle_sort, 0);
			a.recycle();
			init();
		}
	}

	private void init() {
		mResources = getContext().getResources();
		// The layout has four tappable sections, with text1 to text4 as their labels, and is added
		// to this view as a full-width child.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.sorts, null);
		View sort1 = v.findViewById(R.id.sort1);
		View sort2 = v.findViewById(R.id.sort2);
		View sort3 = v.findViewById(R.id.sort3);
		View sort4 = v.findViewById(R.id.sort4);

		addressSort = (TextView) v.findViewById(R.id.text1);
		orderSort = (TextView) v.findViewById(R.id.text2);
		cargoTypeText = (TextView) v.findViewById(R.id.text3);
		filterSort = (TextView) v.findViewById(R.id.text4);

		initView();
		
		sort1.setOnClickListener(this);
		sort2.setOnClickListener(this);
		
		// The cargo-type section is only made visible and clickable for DEAL lists.
		if(showType == DEAL){
			sort3.setVisibility(View.VISIBLE);
			sort3.setOnClickListener(this);
		}
			
		sort4.setOnClickListener(this);

		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mSortPopup = new SortPopup(getContext());

		arrowUp = getContext().getResources().getDrawable(R.drawable.arrow_up);
		arrowDown = getContext().getResources().getDrawable(R.drawable.arrow_down);
	}

	@Override
	public void onClick(View v) {
		// 顶部切换区域点击
		updateTextState();
		int id = v.getId();
		switch (id) {
		case R.id.sort1:
			mSortPopup.setAddress(startsAds, endsAds);
			
			showSortPopup(mSortPopup.composeAddressSortsView());
			addressSort.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
			break;
		case R.id.sort2:
			showSortPopup(mSortPopup.composeListSortsView(0, sortType));
			orderSort.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
			break;
		case R.id.sort3:
			showSortPopup(mSortPopup.composeListSortsView(1, cargoType));
			cargoTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
			break;
		case R.id.sort4:
			// The filter dialog is built once on first tap and then reused, so its inputs persist
			// until initView resets it.
			if (null == mSortFilterDialog) {
				mSortFilterDialog = new SortFilterDialog(getContext());
				mSortFilterDialog.setSortFilterCallback(sortCallback).setShowType(showType)
						.setOnDismissListener(this);
			}
			mSortFilterDialog.show();
			break;
		}
	}

	private void initView() {
		
		// Price, tonnage, length and load use -1 as "no filter"; sortType 0 means newest first and
		// cargoType 0 means any type.
		startPrice = endPrice = startTon = endTon = carLength = carTon = -1;
		cargoType = sortType = 0;
		carType = -1;

		String[] strArray = null;
		switch (showType) {
		case DEAL:
			strArray = mResources.getStringArray(com.garrolio.driver.R.array.driver_sort_deal);
			// In DEAL mode the third label comes from the same array, at index 2, beside the
			// address and order labels.
			cargoTypeText.setText(strArray[2]);
			break;
		case CARGO:
			strArray = mResources.getStringArray(com.garrolio.driver.R.array.driver_sort_cargo);
			break;
		}
		if (null != mSortFilterDialog){
			mSortFilterDialog.reset();
		}

		addressSort.setText(strArray[0]);
		orderSort.setText(strArray[1]);
	}

	/**
	 * Returns a new list holding the deals that pass the price, car type, length, load and cargo
	 * type filters, sorted by sortType; the input list is not changed.
	 */
	public final ArrayList<Deal> sortDeal(ArrayList<Deal> array) {

		ArrayList<Deal> temp = new ArrayList<Deal>();

		for (Deal item : array) {
			// 过滤价格
			if (startPrice > item.getPrice()) {
				continue;
			} else if (endPrice > startPrice && endPrice < item.getPrice()) {
				continue;
			}
			// 过滤车型

			if (carType == -1
					|| item.getCarType() == carType
					|| CarType.valueOfCode(carType).getCode() == CarType.valueOfCode(
							item.getCarType()).getCode()) {

				if (carLength == -1
						|| item.getCarLength() == carLength
						|| CarLength.valueOfCode(carLength).getCode() == CarLength
								.valueOfCode(item.getCarLength()).getCode()) {

					if (carTon == -1
							|| item.getCarLoad() == carTon
							|| CarTonnage.valueOfCode(carTon).getCode() == CarTonnage.valueOfCode(
									item.getCarLoad()).getCode()) {
						// For example, cargoType 2 keeps only deals whose getType() is 1.
						if (cargoType == 0 || item.getType() == (cargoType - 1)){
							temp.add(item);
						}
					}
				}
			}
		}
		// Sorting is skipped for an empty result, which is then returned as is.
		if (temp.size() > 0) {
			Collections.sort(temp, new DealComparor(sortType));
		}

		return temp;
	}

	/**
	 * Filters cargo by price and by tonnage only; the car type, length, load and cargo type fields
	 * are not used here. Survivors are sorted by sortType.
	 */
	public final ArrayList<Cargo> sortCargo(ArrayList<Cargo> array) {
		ArrayList<Cargo> temp = new ArrayList<Cargo>();

		for (Cargo item : array) {
			// 过滤价格
			if (startPrice > item.getPrice()) {
				continue;
			} else if (endPrice > startPrice && endPrice < item.getPrice()) {
				continue;
			}
			boolean fillter = true;
			// The tonnage check runs when either bound is set. An item whose end is above its
			// start is a tonnage range.
			if (startTon != -1 || endTon != -1) {
				if (item.getEndTon() > item.getStartTon()) {
					// When both the filter and the item are ranges, they are kept if they overlap:
					// a filter of 5 to 10 keeps an item of 8 to 12 but drops one of 11 to 15.
					if (endTon > startTon) {
						if (startTon > item.getEndTon() || endTon < item.getStartTon()) {
							fillter = false;
						}
					} else if (startTon < item.getStartTon() || startTon > item.getEndTon()) {
						fillter = false;
					}

				} else {
					// An item with one tonnage value is kept if that value lies within the filter
					// range. If the filter has no range either, the two values must be equal.
					if (endTon > startTon) {
						if (item.getStartTon() < startTon || item.getStartTon() > endTon) {
							fillter = false;
						}
					} else if (startTon != item.getStartTon()) {
						fillter = false;
					}
				}
			}

			if (fillter) {
				temp.add(item);
			}
		}

		if (temp.size() > 0) {
			Collections.sort(temp, new CargoComparor(sortType));
		}
		return temp;
	}

	public SortView setBackground(View background) {
		this.background = background;
		return this;
	}

	public SortView setCallback(ICallback callback) {
		this.mCallback = callback;
		return this;
	}

	/**
	 * The same popup object is reused for every section; its content view, dismiss listener and
	 * callback are set again before each show.
	 */
	private void showSortPopup(View v) {
		mSortPopup.setContentView(v);
		mSortPopup.setOnDismissListener(this);
		mSortPopup.setSortCallback(sortCallback);
		mSortPopup.show(this);
		
		if (null != background){
			// The dimmed background appears 100 ms after the popup is shown, and onDismiss hides
			// it again.
			background.postDelayed(new Runnable() {
				@Override
				public void run() {
					background.setVisibility(View.VISIBLE);
				}
			}, 100);
		}
	}

	private void updateTextState() {
		addressSort.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
		orderSort.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
		cargoTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
	}

	public void setStartAddress(String start) {
		startAddress = start;
	}

	public void setEndAddress(String end) {
		endAddress = end;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	@Override
	public void onDismiss() {
		if (null != background){
			background.setVisibility(View.GONE);
		}
		updateTextState();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		updateTextState();
	}

	public class DealComparor implements Comparator<Deal> {
		private int sortType;

		public DealComparor(int sortType) {
			this.sortType = sortType;
		}

		@Override
		public int compare(Deal lhs, Deal rhs) {
			// A sortType of 1 gives ascending price and 2 gives descending price.
			switch (sortType) {
			case 1:
				return lhs.getPrice() > rhs.getPrice() ? 1 : lhs.getPrice() < rhs.getPrice() ? -1
						: 0;
			case 2:
				return lhs.getPrice() > rhs.getPrice() ? -1 : lhs.getPrice() < rhs.getPrice() ? 1
						: 0;
			// By default the deal with the later create time comes first; equal times compare as
			// 0.
			default:
				return Util.getTimeMillis(lhs.getCreateTime()) > Util.getTimeMillis(rhs
						.getCreateTime()) ? -1 : Util.getTimeMillis(lhs.getCreateTime()) >= Util
						.getTimeMillis(rhs.getCreateTime()) ? 0 : 1;
			}
		}
	}

	public class CargoComparor implements Comparator<Cargo> {
		private int sortType;

		public CargoComparor(int sortType) {
			this.sortType = sortType;
		}

		@Override
		public int compare(Cargo lhs, Cargo rhs) {
			switch (sortType) {
			case 1:
				return lhs.getPrice() > rhs.getPrice() ? 1 : lhs.getPrice() < rhs.getPrice() ? -1
						: 0;
			case 2:
				return lhs.getPrice() > rhs.getPrice() ? -1 : lhs.getPrice() < rhs.getPrice() ? 1
						: 0;
			// By default the cargo with the later update time comes first; equal times compare as
			// 0.
			default:
				return Util.getTimeMillis(lhs.getUpdateTime()) > Util.getTimeMillis(rhs
						.getUpdateTime()) ? -1 : Util.getTimeMillis(lhs.getUpdateTime()) >= Util
						.getTimeMillis(rhs.getUpdateTime()) ? 0 : 1;
			}
		}
	}
}
