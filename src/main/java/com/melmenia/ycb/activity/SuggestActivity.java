/*
 * Collects feedback text with a live character counter under the field, and posts the trimmed text
 * with the saved session on submit; success closes the screen.
 */
package com.melmenia.ycb.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.HashMap;

/**
 * 意见反馈：文字（最多 200 字）提交 suggest.m。
 */
public class SuggestActivity extends CloudBaseActivity {
	private static final int MAX = 200;
	private EditText mEditText;
	private TextView numText;

	@Override
	protected void initView() {
		setContentView(R.layout.suggest);
		setTitle(R.string.suggest_title);
		mEditText = (EditText) findViewById(R.id.edittext);
		numText = (TextView) findViewById(R.id.suggest_text_num);
		// The length filter blocks input beyond 200 characters and cuts pasted text to fit, so the
		// counter never passes "200/200".
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX) });
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the raw text, including spaces that submit() later trims.
				numText.setText(s.length() + "/" + MAX);
			}
		});
		// Set by hand because the watcher only runs on a change, not for the empty start.
		numText.setText("0/" + MAX);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			submit();
		} else {
			super.onClick(v);
		}
	}

	private void submit() {
		String content = mEditText.getText().toString().trim();
		// Trimmed first, so text of only spaces or newlines is rejected as empty.
		if (Util.isEmpty(content)) {
			Util.showToast(mActivity, getString(R.string.suggest_empty));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("content", content);
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode()) {
					Util.showToast(mActivity, getString(R.string.suggest_success));
					finish();
				} else {
					// On failure the text stays in the field so the user can send it again.
					Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
				}
			}
		}).setParams(params).setDialogMsg(getString(R.string.saving), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getSuggestUrl());
	}
}
