/*
 * Loads the comments about the user whose id arrives as the "comment_userid" extra and lists them.
 * init calls getComments, which requests the comment URL. On success the JSON array becomes
 * Comment objects and, when there are any, initView(ArrayList) runs on the UI thread to add a
 * ZrcListView to the container and hide the loading view. The no-argument initView must have run
 * first, because it sets the layout and finds the container. An empty result shows a "no comments"
 * toast, and a failing status shows the status name.
 */
package com.melmenia.ycb.car.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.adapter.CommentAdapter;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.model.Comment;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.zlistview.ZrcListView;
import com.garrolio.driver.R;

import java.util.ArrayList;

public class CommentListActivity extends BaseActivity {
	private FrameLayout container;

	@Override
	protected void initView() {
		setContentView(R.layout.common_container);
		container = (FrameLayout) findViewById(R.id.container);
	}

	@Override
	protected void init() {
		setTitle(R.string.comment);
		String userId = getIntent().getStringExtra("comment_userid");
		getComments(userId);
	}

	/**
	 * This overload differs from the no-argument initView. It builds the list view in code and
	 * fills it from the parsed comments.
	 */
	private void initView(final ArrayList<Comment> comments) {
		ZrcListView listView = new ZrcListView(mActivity);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		listView.setAdapter(new CommentAdapter(mActivity, comments));
		container.addView(listView);
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	private void getComments(String userId) {
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				try {
					if (status == NetCode.SUCCESS.getCode()) {
						Gson gson = new Gson();
						// A TypeToken is needed because the generic element type is erased at
						// runtime; without it Gson could not produce Comment objects.
						final ArrayList<Comment> comments = gson.fromJson(data,
								new TypeToken<ArrayList<Comment>>() {
								}.getType());
						// When the list is empty, a toast is shown and the loading view is hidden.
						if (comments == null || comments.isEmpty()) {
							Util.showToast(mActivity, getString(R.string.comment_empty));
							findViewById(R.id.loading).setVisibility(View.GONE);
							return;
						}else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									initView(comments);
								}
							});
						}
					} else {
						// Any status other than success, including a network error, toasts the
						// status name.
						Util.showToast(mActivity, NetCode.valueOfCode(status)
								.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
                .setDialogMsg(getString(R.string.get_comment), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						BaseHttpUtil.get().getCommentUrl(userId));
	}
}
