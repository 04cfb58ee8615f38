/*
 * Shows the URL from extra "data" in a WebView wrapped under the common title bar. The page title
 * replaces the loading title, and back steps through the page history first.
 */
package com.melmenia.ycb.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmenia.ycb.lib.R;

/**
 * 网页页面：extra "data" 是网址（如支付页）。
 * 支付结果：加载的页面网址带参数 result 时记入 payresult。
 */
public class WebActivity extends CloudBaseActivity {
	private WebView mWebView;
	/** 支付结果，页面网址中的 result 参数；没有时为 null */
	protected String payresult;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Uri uri = url == null ? null : Uri.parse(url);
				// getQueryParameter throws on opaque URIs such as mailto:, hence the
				// isHierarchical check. A later page without result leaves the earlier value in
				// place.
				if (uri != null && uri.isHierarchical() && uri.getQueryParameter("result") != null) {
					payresult = uri.getQueryParameter("result");
				}
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
		setContentView(mWebView);
		setTitle(R.string.web_loading);
	}

	@Override
	protected void init() {
		String data = getIntent().getStringExtra("data");
		// Without the extra nothing loads and the loading title stays.
		if (data != null) {
			mWebView.loadUrl(data);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
