/*
 * Shows the entries of one notification thread, and only some rows can be tapped. A tap opens
 * CargoDetailActivity with the notification's msgId as goodsId, plus an order_state extra derived
 * from its type. getView stores the position as the row's view id so the listener can look the
 * entry up.
 */
package com.melmenia.ycb.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmenia.ycb.car.activity.CargoDetailActivity;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.model.Notification;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;

public class NotificationDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Notification> notifications;

	private class Holder {
		View layout;
		View detailLayout;
		TextView title;
		TextView content;
		TextView createTime;
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Notification notification = notifications.get(v.getId());
			Intent intent = new Intent(mContext, CargoDetailActivity.class);
			intent.putExtra("goodsId", notification.getMsgId());
			try {
				// Types 3 and 4 send -1, and type 2 parses busId as the state, so a busId of "2"
				// sends 2. Other types send no order_state.
				if (notification.getType() == 3 || notification.getType() == 4) {
					intent.putExtra("order_state", Integer.valueOf(-1));
				} else if (notification.getType() == 2) {
					intent.putExtra("order_state", Integer.valueOf(notification.getBusId()));
				}
			} catch (Exception e) {
				Util.showToast(mContext, "订单状态异常");
				e.printStackTrace();
			}
			mContext.startActivity(intent);
		}
	};

	public NotificationDetailAdapter(Context _context, ArrayList<Notification> _notifications) {
		mContext = _context;
		notifications = _notifications;
	}

	@Override
	public int getCount() {
		return notifications != null ? notifications.size() : 0;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_detail_item, null);
			holder.layout = convertView.findViewById(R.id.item_layout);
			holder.detailLayout = convertView.findViewById(R.id.show_detail_layout);
			holder.title = (TextView) convertView.findViewById(com.garrolio.driver.R.id.title);
			holder.content = (TextView) convertView.findViewById(com.garrolio.driver.R.id.content);
			holder.createTime = (TextView) convertView.findViewById(com.garrolio.driver.R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Notification notification = notifications.get(position);
		// only types 2 and 3 open the cargo detail
		if (notification.getType() == 2 || notification.getType() == 3) {
			// Clickable rows get the listener, the visible detail layout and their position as
			// view id.
			holder.layout.setOnClickListener(itemClick);
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.layout.setId(position);
		} else {
			// The listener and detail layout are reset on this branch because a recycled row may
			// have been a clickable one.
			holder.layout.setBackgroundResource(R.drawable.white);
			holder.layout.setOnClickListener(null);
			holder.detailLayout.setVisibility(View.GONE);
		}
		holder.title.setText(notification.getTitle());
		holder.content.setText(notification.getContent());
		// A null creation time leaves the time empty; there is no fallback to the current time as
		// in the message list.
		String time = "";
		if (notification.getCreateTime() != null) {
			time = Util.formatDate3(notification.getCreateTime());
		}
		holder.createTime.setText(time);
		return convertView;
	}
}
