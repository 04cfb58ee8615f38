/*
 * Stand-in for the JPush SDK's JPushLocalNotification: a notification the app posts itself
 * (JPushInterface.addLocalNotification), shown at its broadcast time.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {
	private long mNotificationId;
	private String mTitle;
	private String mContent;
	private long mBroadcastTime;

	/** the notification style; the stand-in has only the default one, 0, so it is not kept */
	public void setBuilderId(long builderId) {
	}

	/** a later notification with the same id replaces the earlier one */
	public void setNotificationId(long notificationId) {
		mNotificationId = notificationId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	/** when to show it (ms since the epoch); a time not in the future shows it at once */
	public void setBroadcastTime(long broadcastTime) {
		mBroadcastTime = broadcastTime;
	}

	public long getNotificationId() {
		return mNotificationId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public long getBroadcastTime() {
		return mBroadcastTime;
	}
}
