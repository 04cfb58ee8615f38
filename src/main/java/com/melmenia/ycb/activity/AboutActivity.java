/*
 * Shows the about screen inside the shared title bar and fills in the installed version name.
 */
package com.melmenia.ycb.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.melmenia.ycb.lib.R;

/**
 * 关于：应用图标、名称和版本号。
 */
public class AboutActivity extends CloudBaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.about);
		setTitle(R.string.about_us);
	}

	@Override
	protected void init() {
		String version;
		try {
			// Reads this app's own package info; if the lookup fails, the version shows as an
			// empty string inside the formatted text.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		((TextView) findViewById(R.id.app_version)).setText(String.format(getString(R.string.app_about_version), version));
	}
}
