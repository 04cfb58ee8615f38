/*
 * Binds Cargo records to cargo_item rows and opens CargoDetailActivity with the tapped cargo's id.
 * getView reuses rows through a Holder kept as the view tag. It also writes the list position into
 * the row layout's view id, and the shared click listener reads that id back to pick the cargo.
 * The list is held by reference rather than copied.
 */
package com.melmenia.ycb.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.ycb.car.activity.CargoDetailActivity;
import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

import java.util.ArrayList;

public class CargoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Cargo> cargos;

	private int selectCount;
	private Resources res;
	private int carCount;

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	private class Holder {
		View layout;
		TextView startAddress;
		TextView endAddress;
		TextView endDetailAddress;
		TextView time;
		TextView cargoInfo;
		TextView carNeed;
		TextView paymentMode;
		ImageView checkbox;
	}

	/**
	 * One listener serves every row, because the clicked view's id is the position set in getView.
	 * For example, tapping row 3 sends cargos.get(3).getId() as goodsId.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CargoDetailActivity.class);
			intent.putExtra("goodsId", cargos.get(v.getId()).getId());
			mContext.startActivity(intent);
		}
	};

	public CargoAdapter(Context _context, ArrayList<Cargo> cargos) {
		mContext = _context;
		this.cargos = cargos;
		res = _context.getResources();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return cargos != null ? cargos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cargo_item, null);
			holder.layout = convertView.findViewById(R.id.layout);
			holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
			holder.startAddress = (TextView) convertView.findViewById(com.melmenia.ycb.lib.R.id.start_address);
			holder.endAddress = (TextView) convertView.findViewById(com.melmenia.ycb.lib.R.id.end_address);
			holder.endDetailAddress = (TextView) convertView.findViewById(R.id.end_address_detail);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.cargoInfo = (TextView) convertView.findViewById(R.id.cargo_info);
			holder.carNeed = (TextView) convertView.findViewById(R.id.car_need);
			holder.paymentMode = (TextView) convertView.findViewById(R.id.payment_mode);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Cargo cargo = cargos.get(position);
		// The position is written on every bind because recycled rows still carry the id of the
		// position they last showed.
		holder.layout.setId(position);
		holder.layout.setOnClickListener(itemClick);
		holder.startAddress.setText(cargo.getStartAddress());
		holder.endAddress.setText(cargo.getEndAddress());
		// A null receipt address is replaced by an empty string, so the format does not print the
		// word null.
		holder.endDetailAddress.setText(String.format(res.getString(com.melmenia.ycb.lib.R.string.end_ads_detail),
				cargo.getReceiptGoodsAddress() == null ? "" : cargo.getReceiptGoodsAddress()));
		holder.time.setText(Util.formatDate(cargo.getUpdateTime()));
		StringBuilder sb = new StringBuilder();
		// The text starts as the goods name, two spaces, then the start weight. A range suffix is
		// added only when endTon is larger. For example, start 5 and end 8 gives 5~8 in the ton1
		// format, while an equal or smaller end shows the start weight alone.
		sb.append(cargo.getGoodsName()).append("  ")
				.append(String.format(mContext.getString(com.melmenia.ycb.lib.R.string.ton1), cargo.getStartTon()));
		if (cargo.getEndTon() > cargo.getStartTon())
			sb.append("~").append(String.format(mContext.getString(com.melmenia.ycb.lib.R.string.ton1), cargo.getEndTon()));
		// The price goes into the fare format and is followed by pay_input, joined to the weight
		// text by an enumeration comma.
		sb.append("、").append(String.format(mContext.getString(com.melmenia.ycb.lib.R.string.fare), cargo.getPrice()))
				.append(mContext.getString(com.melmenia.ycb.lib.R.string.pay_input));
		holder.cargoInfo.setText(sb.toString());
		sb = new StringBuilder();
		// The car type code becomes its display name through CarType.valueOfCode. The car length
		// is appended as the raw value followed by the meter suffix.
		sb.append(String.format(mContext.getString(com.melmenia.ycb.lib.R.string.car_need),
				CarType.valueOfCode(cargo.getCarType()).getName())).append("、").append(cargo.getCarLength())
				.append(mContext.getString(com.melmenia.ycb.lib.R.string.meter));
		holder.carNeed.setText(sb.toString());
		// Only PAYFOR_RECEIVER shows cash_on_delivery; every other payment mode shows pay_in_cash.
		holder.paymentMode.setText(String.format(mContext.getResources().getString(com.melmenia.ycb.lib.R.string.payment_mode),
				cargo.getPaymentMode() == Cargo.PAYFOR_RECEIVER
						? res.getString(com.melmenia.ycb.lib.R.string.cash_on_delivery)
						: res.getString(com.melmenia.ycb.lib.R.string.pay_in_cash)));
		return convertView;
	}
}
