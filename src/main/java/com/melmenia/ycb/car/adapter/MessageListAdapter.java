/*
 * Lists message-centre entries and sends each tap to a screen chosen by notification type. getView
 * binds the title, content and time, plus an unread badge whose count comes from DataHelper. It
 * also writes the position into the row's view id. The shared click listener reads that id back,
 * builds the matching intent, hides the badge and starts the screen.
 */
package com.melmenia.ycb.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.ycb.car.activity.CloudCoinDetailActivity;
import com.melmenia.ycb.car.activity.DriverInviteActivity;
import com.melmenia.ycb.car.activity.NotificationDetailActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.model.Notification;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Notification> notifications;

	private class Holder {
		View layout;
		ImageView icon;
		TextView title;
		TextView content;
		TextView createTime;
		TextView unReadNumber;
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Notification notification = notifications.get(v.getId());
			Intent intent = new Intent();
			switch (notification.getType()) {
			// Type 4 opens the invite screen and passes only the message id.
			case 4:
				intent.putExtra("msgId", notification.getMsgId());
				intent.setClass(mContext, DriverInviteActivity.class);
				break;
			case 5:
			// Types 5 and 6 share the coin detail screen, and the type extra maps 5 to 0 and 6 to
			// 1.
			case 6:
				intent.setClass(mContext, CloudCoinDetailActivity.class);
				intent.putExtra("msgId", notification.getMsgId());
				intent.putExtra("type", notification.getType() == 5 ? 0 : 1);
				break;
			// Every other type, including 2, opens the generic notification detail with both msgId
			// and busId.
			default:
				intent.setClass(mContext, NotificationDetailActivity.class);
				intent.putExtra("msgId", notification.getMsgId());
				intent.putExtra("busId", notification.getBusId());
				break;
			}
			// The badge is looked up under the clicked item layout, so num has to be a descendant
			// of item_layout. The stored unread count is not changed here, so the next getView
			// shows whatever DataHelper returns at that time.
			v.findViewById(R.id.num).setVisibility(View.GONE);
			mContext.startActivity(intent);
		}
	};

	public MessageListAdapter(Context _context, ArrayList<Notification> _notifications) {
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
			convertView = LayoutInflater.from(mContext).inflate(com.melmenia.ycb.lib.R.layout.message_center_item, null);
			holder.layout = convertView.findViewById(com.melmenia.ycb.lib.R.id.item_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.createTime = (TextView) convertView.findViewById(R.id.time);
			holder.unReadNumber = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.layout.setOnClickListener(itemClick);
		// The position is reset on every bind because recycled rows still hold the id of their
		// previous position.
		holder.layout.setId(position);
		Notification notification = notifications.get(position);
		// Two user-id sources are used: order counts take BaseSharedUtil's id, and notification
		// counts take SharedUtil's id.
		String uid = BaseSharedUtil.getUserId(mContext);
		int unReadNumber;
		// types 2 and 4 count unread order messages, all others unread notifications
		if (notification.getType() != 2 && notification.getType() != 4) {
			holder.icon.setImageResource(com.melmenia.ycb.lib.R.drawable.notification);
			// The notification count depends only on the user, so every non-order row shows the
			// same total.
			unReadNumber = DataHelper.get(mContext).getUnreadNotification(SharedUtil.getUserId(mContext));
		} else {
			holder.icon.setImageResource(com.melmenia.ycb.lib.R.drawable.order_user);
			// Order counts are keyed by this row's msgId, so each order row shows its own count.
			unReadNumber = DataHelper.get(mContext).getUnreadOrder(notification.getMsgId(), uid);
		}
		// A zero or negative count hides the badge; a count of 3 shows the text 3.
		if (unReadNumber > 0) {
			holder.unReadNumber.setVisibility(View.VISIBLE);
			holder.unReadNumber.setText(unReadNumber + "");
		} else {
			holder.unReadNumber.setVisibility(View.GONE);
		}
		holder.title.setText(notification.getTitle());
		holder.content.setText(notification.getContent());
		String time;
		// A missing creation time falls back to Util.getTime() instead of leaving the field blank.
		if (notification.getCreateTime() == null) {
			time = Util.getTime();
		} else {
			time = Util.formatDate(notification.getCreateTime());
		}
		holder.createTime.setText(time);
		return convertView;
	}
}
