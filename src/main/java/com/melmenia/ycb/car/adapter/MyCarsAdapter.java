/*
 * Lists the driver's submitted car offers with route, status, expected price and update time, and
 * opens SubmitCarActivity to edit a tapped offer. The status label is taken from state_array by
 * order state, and its colour marks a deal, a cancellation, expiry or blocked publishing. The
 * click listener casts the context to MyCarListActivity and sets its needUpdate flag, so the
 * adapter must be created with that activity as its context.
 */
package com.melmenia.ycb.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmenia.ycb.car.activity.MyCarListActivity;
import com.melmenia.ycb.car.activity.SubmitCarActivity;
import com.melmenia.ycb.car.config.IState;
import com.melmenia.ycb.car.model.SubmitCar;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;

public class MyCarsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SubmitCar> cars;
	/**
	 * This array is indexed directly by order-state codes, including IState.OVER_TIME, so it needs
	 * an entry at every code that reaches getView.
	 */
	private String[] states;
	private String[] payMothod;
	private int orangeColor;
	private int greenColor;
	private int contentColor;

	private class Holder {
		View layout;
		TextView startAddress;
		TextView endAddress;
		TextView state;
		TextView expectPrice;
		TextView updateTime;
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, SubmitCarActivity.class);
			// The offer is passed as a Parcelable under car_info. After the activity starts,
			// needUpdate is set on the list activity.
			intent.putExtra("car_info", (Parcelable) cars.get(v.getId()));
			((MyCarListActivity) mContext).startActivity(intent);
			((MyCarListActivity) mContext).needUpdate = true;
		}
	};

	public MyCarsAdapter(Context _context, ArrayList<SubmitCar> _cars) {
		mContext = _context;
		cars = _cars;
		states = _context.getResources().getStringArray(R.array.state_array);
		payMothod = _context.getResources().getStringArray(R.array.pay_method_array);
		// The colours are resolved once here instead of on each bind.
		orangeColor = mContext.getResources().getColor(com.garrolio.driver.R.color.orange_color);
		greenColor = mContext.getResources().getColor(com.garrolio.driver.R.color.green);
		contentColor = mContext.getResources().getColor(R.color.black_gray);
	}

	@Override
	public int getCount() {
		return cars != null ? cars.size() : 0;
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
			convertView = LayoutInflater.from(mContext).inflate(com.garrolio.driver.R.layout.my_car_item, null);
			holder.layout = convertView.findViewById(com.garrolio.driver.R.id.layout);
			holder.startAddress = (TextView) convertView.findViewById(R.id.start_address);
			holder.endAddress = (TextView) convertView.findViewById(R.id.end_address);
			holder.state = (TextView) convertView.findViewById(com.garrolio.driver.R.id.car_state);
			holder.expectPrice = (TextView) convertView.findViewById(com.garrolio.driver.R.id.expect_price);
			holder.updateTime = (TextView) convertView.findViewById(com.garrolio.driver.R.id.create_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SubmitCar car = cars.get(position);
		holder.layout.setId(position);
		holder.layout.setOnClickListener(itemClick);
		// An empty current location or hope address shows the unlimited string instead.
		holder.startAddress
				.setText(Util.isEmpty(car.getCurrentLocation()) ? mContext.getString(R.string.unlimited) : car.getCurrentLocation());
		holder.endAddress
				.setText(Util.isEmpty(car.getHopeAddress()) ? mContext.getString(R.string.unlimited) : car.getHopeAddress());
		// Only publishState 0 derives the label from the order state; any other value shows
		// forbid_submit in orange.
		if (car.getPublishState() == 0) {
			// Dealt and cancelled offers keep their own label even past validTime, dealt in green
			// and cancelled in the content colour. Every other state checks expiry first.
			if (car.getOrderState() == IState.DEALED || car.getOrderState() == IState.CANCELED) {
				holder.state.setText(states[car.getOrderState()]);
				holder.state.setTextColor(car.getOrderState() == IState.DEALED ? greenColor : contentColor);
			} else {
				// An expired validTime overrides the stored state with the OVER_TIME label in the
				// content colour. Otherwise the stored state shows in orange.
				if (Util.isOverTime(car.getValidTime())) {
					holder.state.setText(states[IState.OVER_TIME]);
					holder.state.setTextColor(contentColor);
				} else {
					holder.state.setText(states[car.getOrderState()]);
					holder.state.setTextColor(orangeColor);
				}
			}
		} else {
			holder.state.setText(R.string.forbid_submit);
			holder.state.setTextColor(mContext.getResources().getColor(com.garrolio.driver.R.color.orange_color));
		}
		// The expected price is inserted into the pay format string.
		holder.expectPrice.setText(String.format(mContext.getString(R.string.pay), car.getHopePrice()));
		holder.updateTime.setText(Util.formatDate(car.getUpdateTime()));
		return convertView;
	}
}
