/*
 * Binds Deal records to deal_item rows showing the route, a cargo summary, the required car and
 * the creation time. Rows are recycled through a Holder kept in the view tag. The rows are not
 * clickable, because the layout's click listener is set to null once when the row is inflated and
 * is never set later.
 */
package com.melmenia.ycb.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmenia.ycb.car.model.Deal;
import com.melmenia.ycb.config.CarLength;
import com.melmenia.ycb.config.CarTonnage;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

import java.util.ArrayList;

public class DealAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Deal> deals;

	private class Holder {
		View layout;
		TextView startAddress;
		TextView endAddress;
		TextView cargoInfo;
		TextView carInfo;
		TextView createTime;
	}

	public DealAdapter(Context _context, ArrayList<Deal> _deals) {
		mContext = _context;
		deals = _deals;
	}

	@Override
	public int getCount() {
		return deals != null ? deals.size() : 0;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.deal_item, null);
			holder.startAddress = (TextView) convertView.findViewById(com.melmenia.ycb.lib.R.id.start_address);
			holder.endAddress = (TextView) convertView.findViewById(com.melmenia.ycb.lib.R.id.end_address);
			holder.carInfo = (TextView) convertView.findViewById(R.id.car_info);
			holder.cargoInfo = (TextView) convertView.findViewById(R.id.cargo_info);
			holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
			holder.layout = convertView.findViewById(R.id.layout);
			// The listener is only cleared at inflation, and no listener is ever attached
			// afterwards, so recycled rows stay inert as well.
			holder.layout.setOnClickListener(null);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Deal deal = deals.get(position);
		holder.startAddress.setText(deal.getStartAddress());
		holder.endAddress.setText(deal.getEndAddress());
		StringBuilder sb = new StringBuilder();
		// Type 0 labels the deal cargo_all and any other type labels it cargo_part. A null goods
		// name becomes empty text.
		sb.append(mContext.getString(deal.getType() == 0 ? com.melmenia.ycb.lib.R.string.cargo_all
				: com.melmenia.ycb.lib.R.string.cargo_part)).append("  ")
				.append(deal.getGoodsName() == null ? "" : deal.getGoodsName());
		// The tons are appended as raw numbers with the ton suffix, not through a format string.
		// The upper bound appears only when endTon is larger; for example, start 10 and end 15
		// gives 10, the ton suffix, ~15 and the ton suffix again.
		sb.append("、").append(deal.getStartTon()).append(mContext.getString(com.melmenia.ycb.lib.R.string.ton));
		if (deal.getEndTon() > deal.getStartTon())
			sb.append("~").append(deal.getEndTon()).append(mContext.getString(com.melmenia.ycb.lib.R.string.ton));
		sb.append("、").append(String.format(mContext.getString(com.melmenia.ycb.lib.R.string.fare), deal.getPrice()))
				.append(mContext.getString(com.melmenia.ycb.lib.R.string.pay_input));
		holder.cargoInfo.setText(sb.toString());
		sb = new StringBuilder();
		// The car type, length and tonnage codes each map to a display name through their config
		// enum. The names are joined by enumeration commas and the result is wrapped in the
		// car_deal format.
		sb.append(CarType.valueOfCode(deal.getCarType()).getName()).append("、")
				.append(CarLength.valueOfCode(deal.getCarLength()).getName()).append("、")
				.append(CarTonnage.valueOfCode(deal.getCarLoad()).getName());
		holder.carInfo.setText(String.format(mContext.getString(com.melmenia.ycb.lib.R.string.car_deal), sb.toString()));
		holder.createTime.setText(Util.formatDate(deal.getCreateTime()));
		return convertView;
	}
}
