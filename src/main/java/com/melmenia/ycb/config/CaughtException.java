/*
 * Installs itself as the process-wide uncaught exception handler, appends each crash to a log file
 * in app storage and then passes the crash to the handler it replaced. init must run first,
 * because it sets up LocalStorage and captures both the context and the previous handler.
 */
package com.melmenia.ycb.config;

import android.content.Context;

import com.melmenia.ycb.db.LocalStorage;
import com.melmenia.ycb.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 全局未捕获异常处理：把堆栈追加写到 files/log/crash.log，再交给原来的处理器。
 */
public class CaughtException implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void init(Context context) {
		LocalStorage.init(context);
		// The application context is kept so that a crash after the activity is gone can still
		// reach the files directory.
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不把自己一层层串起来
		if (mDefaultHandler instanceof CaughtException) {
			mDefaultHandler = ((CaughtException) mDefaultHandler).mDefaultHandler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(mContext.getFilesDir(), "log");
			dir.mkdirs();
			// Append mode keeps earlier crashes in the same file.
			writer = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
			writer.println(Util.getTime() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.println();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
