/*
 * Builds a small dialog from the coin_info layout, with its own title and text views. The window
 * title bar is removed and setTitle is redirected to the layout's title view, so both the title
 * and the content can be changed at any time, even while the dialog is showing.
 */
package com.melmenia.ycb.module.coin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melmenia.ycb.lib.R;

/**
 * Dialog showing a coin rule text under a title; the text may be set while it is open.
 */
public class CoinInfoDialog extends Dialog {
	private TextView mTitle;
	private TextView mContent;

	public CoinInfoDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coin_info);
		setCanceledOnTouchOutside(true);
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (TextView) findViewById(R.id.coin_info);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Writes into the layout's view, since the window title was removed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}
}
