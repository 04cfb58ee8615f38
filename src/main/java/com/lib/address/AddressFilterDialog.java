package com.lib.address;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker: a grid of provinces, then the cities of the chosen one. The first cell of each
 * grid is "unlimited" (no province, or the whole province). With setInitAddress(true) a row above
 * offers the last saved address. The choice goes to the callback and, with setSaveAddress(true),
 * is saved as the last address.
 */
public class AddressFilterDialog extends Dialog implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private IAddressSelectedCallback mCallback;
	private boolean saveAddress;
	private boolean initAddress;
	private FullAddress mAddress;
	private FullAddress mLastAddress;
	/** The province whose cities are shown; null while the provinces are shown. */
	private AddressItem mProvince;
	private List<AddressItem> mItems;
	private TextView mTitle, mBack, mCurrent;
	private GridView mGridView;

	public AddressFilterDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_filter);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitle = (TextView) findViewById(R.id.select_title);
		mBack = (TextView) findViewById(R.id.province);
		mCurrent = (TextView) findViewById(R.id.address);
		mGridView = (GridView) findViewById(R.id.address_gridview);
		mGridView.setOnItemClickListener(this);
		mBack.setOnClickListener(this);
		mCurrent.setOnClickListener(this);
	}

	public AddressFilterDialog setAddressSelectCallback(IAddressSelectedCallback callback) {
		mCallback = callback;
		return this;
	}

	/** Offers the last saved address as a choice. */
	public AddressFilterDialog setInitAddress(boolean initAddress) {
		this.initAddress = initAddress;
		return this;
	}

	public AddressFilterDialog setSaveAddress(boolean saveAddress) {
		this.saveAddress = saveAddress;
		return this;
	}

	/** Opens on the cities of this address's province. */
	public AddressFilterDialog setAddress(FullAddress address) {
		mAddress = address;
		return this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLastAddress = initAddress ? BaseDataHelper.get(getContext()).getLastAddress() : null;
		String last = AddressUtils.composeAddress(mLastAddress, false, false);
		mCurrent.setVisibility(last.length() > 0 ? View.VISIBLE : View.GONE);
		mCurrent.setText(getContext().getString(R.string.city_now, last));
		showLevel(mAddress != null && mAddress.provinceAvailable() ? mAddress.province : null);
	}

	private void showLevel(AddressItem province) {
		mProvince = province;
		mItems = province == null ? AddressUtils.getProvinces(getContext())
				: AddressUtils.getCities(getContext(), province);
		List<String> names = new ArrayList<String>();
		names.add(getContext().getString(R.string.unlimited));
		for (AddressItem item : mItems) {
			names.add(item.getFullName());
		}
		mGridView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.address_item,
				R.id.address_item, names));
		mTitle.setText(province == null ? getContext().getString(R.string.province_select)
				: province.getFullName());
		mBack.setVisibility(province == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cell 0 is "unlimited": no address at the province level, the whole province below it.
		AddressItem item = position == 0 ? null : mItems.get(position - 1);
		if (mProvince == null && item != null) {
			showLevel(item);
		} else {
			select(mProvince == null ? new FullAddress() : new FullAddress(mProvince, item));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			showLevel(null);
		} else if (v == mCurrent) {
			select(mLastAddress);
		}
	}

	@Override
	public void onBackPressed() {
		if (mProvince != null) {
			showLevel(null);
		} else {
			super.onBackPressed();
		}
	}

	private void select(FullAddress address) {
		if (saveAddress) {
			BaseDataHelper.get(getContext()).saveLastAddress(address);
		}
		if (mCallback != null) {
			mCallback.onSelected(address);
		}
		dismiss();
	}
}
