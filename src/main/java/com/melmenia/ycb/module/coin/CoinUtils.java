package com.melmenia.ycb.module.coin;

import android.content.Context;

import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.io.ByteArrayOutputStream;

/**
 * Coin rule texts shipped in assets.
 */
public class CoinUtils {
	/** What coins are. */
	public static final String COIN_DEFINE = "coin/define.txt";
	/** How coins are spent. */
	public static final String COIN_USE = "coin/use.txt";

	/**
	 * Reads the asset text on the worker pool and calls back there with it, or with null when it
	 * cannot be read.
	 */
	public static void readCoins(Context context, final String path, final ICallback callback) {
		final Context app = context.getApplicationContext();
		ThreadUtil.addRunnable(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Util.copy(app.getAssets().open(path), out);
					text = out.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.callBack(text);
			}
		});
	}
}
