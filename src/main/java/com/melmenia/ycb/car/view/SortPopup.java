/*
 * Drops down under an anchor view and shows either an address picker for a start and end address
 * or a single-choice list for sort order or cargo type. Each choice is reported through an
 * ISortCallback, and the popup then dismisses itself. The compose methods only build and return a
 * view, and the caller places that view in the popup. isStart is shared between the change buttons
 * and the address dialog's callback and tells which address a result fills.
 * composeAddressSortsView must run before any address dialog opens, because later steps write to
 * the text views it looks up.
 */
package com.melmenia.ycb.car.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lib.address.AddressFilterDialog;
import com.lib.address.AddressUtils;
import com.lib.address.FullAddress;
import com.lib.address.IAddressSelectedCallback;
import com.melmenia.ycb.adapter.SimpleAdapter;
import com.melmenia.ycb.car.config.ISortCallback;
import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.zlistview.ZrcListView;

/**
 * Only the one-argument constructor sets size, background, outside-touch dismissal and focus. The
 * attribute-set constructors leave the PopupWindow defaults.
 */
public class SortPopup extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private ISortCallback mSortCallback;
	private FullAddress startAddress;
	private FullAddress endAddress;

	private TextView startTextView;
	private TextView endTextView;

	private String startAds;

	private String endAds;

	private boolean isStart = true;

	public SortPopup(Context context) {
		this.mContext = context;
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.common_bg_color)));
		setOutsideTouchable(true);
		setAnimationStyle(0);
		setFocusable(true);
	}

	public SortPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public SortPopup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SortPopup setSortCallback(ISortCallback sortCallback) {
		this.mSortCallback = sortCallback;
		return this;
	}

	public SortPopup setAddress(FullAddress start, FullAddress end) {
		this.startAddress = start;
		this.endAddress = end;
		return this;
	}

	/**
	 * The popup opens with no offset, directly below the parent's bottom-left corner.
	 */
	public void show(View parent) {
		this.showAsDropDown(parent, 0, 0);
	}

	public View composeAddressSortsView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.address_sorts, null);
		startTextView = (TextView) view.findViewById(R.id.start_address);
		endTextView = (TextView) view.findViewById(R.id.end_address);
		View startChange = view.findViewById(R.id.start_ads_change);
		View endChange = view.findViewById(R.id.end_ads_change);
		final View finish = view.findViewById(R.id.address_finish);
		// Finish is enabled only while the end address text is non-empty. This also reacts to
		// setText from code, so loading a stored end address enables Finish straight away.
		endTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					finish.setEnabled(true);
					finish.setBackgroundResource(com.garrolio.driver.R.drawable.orange_corner_selector);
				} else {
					finish.setEnabled(false);
					finish.setBackgroundResource(com.garrolio.driver.R.drawable.orange_corner_pressed);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		finish.setOnClickListener(this);
		startChange.setOnClickListener(this);
		endChange.setOnClickListener(this);
		// Fills the start text from the given address, or from the last stored address when none
		// was set. It runs after the listeners are attached so that an end address set here also
		// enables Finish.
		setDeaultStartAddress();
		return view;
	}

	/**
	 * Sort type 0 lists the sort orders and any other value lists the cargo types. selection is
	 * passed to the adapter, which appears to mark the current row.
	 */
	public View composeListSortsView(int sortType, int selection) {
		String[] contents = null;
		if (sortType == 0) {
			contents = mContext.getResources().getStringArray(R.array.sort_list);
		} else {
			contents = mContext.getResources().getStringArray(R.array.cargo_type);
		}
		ZrcListView listView = new ZrcListView(mContext);
		listView.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg_color));
		listView.setDivider(mContext.getResources().getDrawable(R.drawable.line));
		listView.setAdapter(new SimpleAdapter(mContext, contents, selection));
		// The listener must match the list: a sort row reports onSortord and a cargo row reports
		// onCargoTypeSelected, each with the row position.
		listView.setOnItemClickListener(sortType == 0 ? sortItemClick
				: cargoTypeItemClick);
		return listView;
	}

	private ZrcListView.OnItemClickListener sortItemClick = new ZrcListView.OnItemClickListener() {
		@Override
		public void onItemClick(ZrcListView parent, View view, int position, long id) {
			if (mSortCallback != null) {
				mSortCallback.onSortord(position);
			}
			dismiss();
		}
	};

	private ZrcListView.OnItemClickListener cargoTypeItemClick = new ZrcListView.OnItemClickListener() {
		@Override
		public void onItemClick(ZrcListView parent, View view, int position, long id) {
			if (mSortCallback != null) {
				mSortCallback.onCargoTypeSelected(position);
			}
			dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_ads_change:
			isStart = true;
			showAddressDialog();
			break;
		case R.id.end_ads_change:
			isStart = false;
			showAddressDialog();
			break;
		case R.id.address_finish:
			if (mSortCallback != null) {
				// Every "-" is removed from the composed address strings before they are sent, so
				// "A-B" is sent as "AB". A null string stays null.
				mSortCallback.onAddressSelected(startAddress, endAddress, startAds == null ? null : startAds.replace(
						"-", ""), endAds == null ? null : endAds.replace("-", ""));
			}
			dismiss();
			break;
		}
	}

	private void showAddressDialog() {
		AddressFilterDialog addressDialog = new AddressFilterDialog(mContext);
		// The result goes to the start or the end side depending on isStart when the callback
		// runs. A null result changes nothing.
		addressDialog.setAddressSelectCallback(new IAddressSelectedCallback() {
			@Override
			public void onSelected(FullAddress address) {
				if (address != null) {
					String ads = AddressUtils.composeAddress(address, false, true);
					if (isStart) {
						startAds = ads;
						startAddress = address;
						// An empty composed start string falls back to the default start text
						// instead of showing a blank label.
						if (Util.isEmpty(ads)) {
							setDeaultStartAddress();
						} else {
							startTextView.setText(ads);
						}
					} else {
						endAds = ads;
						endAddress = address;
						endTextView.setText(ads);
					}
				}
			}
		}).setSaveAddress(false).setAddress(isStart ? startAddress : endAddress);
		// Only the start side asks the dialog for its initial address behaviour.
		if (isStart) {
			addressDialog.setInitAddress(true);
		}
		addressDialog.show();
	}

	/**
	 * The stored last address is loaded only when no start address is set, so a start address the
	 * user already picked is kept.
	 */
	private void setDeaultStartAddress() {
		if (startAddress == null) {
			startAddress = BaseDataHelper.get(mContext).getLastAddress();
		}
		if (startAddress != null) {
			startAds = AddressUtils.composeAddress(startAddress, false, true);
			startTextView.setText(startAds);
		}
		if (endAddress != null) {
			endAds = AddressUtils.composeAddress(endAddress, false, true);
			endTextView.setText(endAds);
		}
	}
}
