/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * builds the image directory under the app's files.
 */
package com.melmenia.ycb.db;

import android.content.Context;

import java.io.File;

/**
 * 应用的 Context 和本地目录。init 由 CaughtException.init（应用启动时）调用。
 */
public class LocalStorage {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * 照片和图片缓存目录（files/images），不存在时创建；未 init 时返回 null
	 */
	public static String composeImageDir() {
		if (sContext == null) {
			return null;
		}
		File dir = new File(sContext.getFilesDir(), "images");
		// mkdirs does nothing if the directory exists; the path is returned whether or not
		// creation worked.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
