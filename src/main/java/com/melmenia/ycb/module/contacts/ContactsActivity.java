/*
 * Reads every phone number from the device contacts on a worker thread and lists them with a
 * checkbox each. On send it opens the SMS app, addressed to all checked numbers, with an
 * invitation text. That text comes from shared storage when it is saved there; otherwise it is
 * fetched from the server and then saved for next time. On Android 6 and up the contacts
 * permission is asked for first, and the load repeats once it is granted. A refusal or an empty
 * result shows the hint text.
 */
package com.melmenia.ycb.module.contacts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenia.ycb.activity.CloudBaseActivity;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;

/**
 * 通讯录：列出手机联系人，勾选后用短信发送注册邀请（邀请文案来自后台）。
 */
public class ContactsActivity extends CloudBaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private TextView showText;
	/**
	 * Touched only on the UI thread; the worker builds a separate list, and its contents are
	 * copied in here.
	 */
	private final ArrayList<Contact> mContacts = new ArrayList<Contact>();
	private ContactsAdapter mAdapter;

	/**
	 * One entry per phone number, so a person with two numbers appears twice; checked holds the
	 * selection.
	 */
	private static class Contact {
		String name, number;
		boolean checked;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contacts);
		setTitle(R.string.contacts);
		mListView = (ListView) findViewById(R.id.contacts_list);
		showText = (TextView) findViewById(R.id.showText);
		mAdapter = new ContactsAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.share_send).setOnClickListener(this);
	}

	@Override
	protected void init() {
		loadContacts();
	}

	private void loadContacts() {
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			// Returns without loading; onRequestPermissionsResult starts the load again once the
			// permission is granted.
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
			return;
		}
		ThreadUtil.addRunnable(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Contact> list = queryContacts();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing and refilling keeps the same list object that the adapter reads
						// from.
						mContacts.clear();
						mContacts.addAll(list);
						mAdapter.notifyDataSetChanged();
						// Shows the hint when no numbers were found.
						showText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
	}

	private ArrayList<Contact> queryContacts() {
		ArrayList<Contact> list = new ArrayList<Contact>();
		Cursor cursor = null;
		try {
			// Reads only name and number, in that column order, sorted by display name.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.name = cursor.getString(0);
				// Keeps only digits and '+', e.g. "+1 (555) 010-9999" becomes "+15550109999". Null
				// numbers, or numbers with no digits or '+', become empty and are skipped.
				contact.number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9+]", "");
				if (contact.number.length() > 0) {
					list.add(contact);
				}
			}
		} catch (SecurityException e) {
			// Whatever was read before the exception is returned, possibly an empty list.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A first result of granted reloads; a denial or an empty result array shows the hint.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			showText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact contact = mContacts.get(position);
		// Toggles the selection and redraws so that the row's checkbox follows.
		contact.checked = !contact.checked;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_send) {
			invite();
		} else {
			// Other views fall back to the base activity's handling.
			super.onClick(v);
		}
	}

	/** 给勾选的号码发送邀请短信 */
	private void invite() {
		final StringBuilder numbers = new StringBuilder();
		for (Contact contact : mContacts) {
			if (contact.checked) {
				// Numbers are joined with ';', e.g. "111;222", to form the smsto address list.
				numbers.append(numbers.length() > 0 ? ";" : "").append(contact.number);
			}
		}
		if (numbers.length() == 0) {
			Util.showToast(mActivity, getString(R.string.please_phone_num));
			return;
		}
		// A saved invitation text is reused without a request.
		String content = BaseSharedUtil.getInvite(mActivity);
		if (!Util.isEmpty(content)) {
			sendSms(numbers.toString(), content);
			return;
		}
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode() && !Util.isEmpty(data)) {
					// Saved before sending, so later invites skip the request.
					BaseSharedUtil.saveInvite(mActivity, data);
					sendSms(numbers.toString(), data);
				} else {
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
				}
			}
		}).setDialogMsg(getString(R.string.get_invite), true)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getInviteUrl(mActivity, 0));
	}

	private void sendSms(String numbers, String content) {
		// If no app can handle the intent, the failure is only logged.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
		intent.putExtra("sms_body", content);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private class ContactsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contacts_item, parent, false);
			}
			// Rows are recycled, so the text and the checkbox are set every time.
			Contact contact = mContacts.get(position);
			((TextView) convertView.findViewById(R.id.contacts)).setText(contact.name + "  " + contact.number);
			((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(contact.checked);
			return convertView;
		}
	}
}
