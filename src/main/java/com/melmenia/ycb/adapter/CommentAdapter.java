/*
 * Binds a list of Comment objects to comment_item rows, reusing recycled row views and reading
 * each field straight from the list.
 */
package com.melmenia.ycb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.model.Comment;

import java.util.ArrayList;

/**
 * Rows of comments: who wrote it, the rating (2 good, 1 normal, 0 bad), when, and the text.
 */
public class CommentAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Kept by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private final ArrayList<Comment> mComments;

	public CommentAdapter(Context context, ArrayList<Comment> comments) {
		mContext = context;
		mComments = comments;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in full, so nothing from its previous comment stays visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
		}
		// Any type other than 2 or 1, such as 0 or 5, shows the bad rating.
		Comment comment = mComments.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(comment.getName());
		((TextView) convertView.findViewById(R.id.type)).setText(comment.getType() == 2 ? R.string.comment_well
				: comment.getType() == 1 ? R.string.comment_normal : R.string.comment_bad);
		((TextView) convertView.findViewById(R.id.time)).setText(comment.getCreateTime());
		((TextView) convertView.findViewById(R.id.content)).setText(comment.getContent());
		return convertView;
	}
}
