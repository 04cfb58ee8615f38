/*
 * Produces a blurred copy of an image to use as a view background. doBlur hands the work to
 * ThreadUtil and reuses a PNG cached in the given directory when it decodes; otherwise it loads,
 * blurs and saves the image. It then posts the bitmap to the main thread to set it. If nothing can
 * be loaded, the view is left unchanged.
 */
package com.melmenia.ycb.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 模糊背景：后台加载图片并模糊，缓存到给定目录，在主线程设为视图的背景。
 */
public class BlurImageUtil {
	/** 缩小倍数和模糊半径（缩小后的像素） */
	private static final int SCALE = 8, RADIUS = 2, PASSES = 3;
	private Context mContext;
	private String mDir;

	public BlurImageUtil(Context context, String dir) {
		mContext = context;
		mDir = dir;
	}

	public void doBlur(final View view, final String url) {
		if (url == null) {
			return;
		}
		ThreadUtil.addRunnable(new Runnable() {
			@Override
			public void run() {
				// The cache name depends only on the url's hash, so repeated calls for the same
				// url reuse its file.
				File cache = new File(mDir, "blur_" + Integer.toHexString(url.hashCode()) + ".png");
				// An unreadable cache file decodes to null, and the image is rebuilt.
				Bitmap bitmap = cache.exists() ? BitmapFactory.decodeFile(cache.getPath()) : null;
				if (bitmap == null) {
					Bitmap source = ImageUtil.loadBitmap(url);
					if (source == null) {
						return;
					}
					bitmap = blur(source);
					save(bitmap, cache);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), result));
					}
				});
			}
		});
	}

	private static void save(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// A partly written file is deleted so that a later call will not decode it.
			file.delete();
		}
	}

	/** 缩小后做几遍均值模糊 */
	private static Bitmap blur(Bitmap source) {
		// Example: 800x600 becomes 100x75, and a source under 8 pixels wide still gets width 1.
		int w = Math.max(1, source.getWidth() / SCALE), h = Math.max(1, source.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < PASSES; i++) {
			// Each of the three 5x5 box passes widens the blur.
			pixels = boxBlur(pixels, w, h);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int[] boxBlur(int[] in, int w, int h) {
		// A fresh array, so each pass reads only the previous pass's values.
		int[] out = new int[in.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -RADIUS; dy <= RADIUS; dy++) {
					int yy = y + dy;
					if (yy < 0 || yy >= h) {
						continue;
					}
					for (int dx = -RADIUS; dx <= RADIUS; dx++) {
						int xx = x + dx;
						if (xx < 0 || xx >= w) {
							continue;
						}
						int c = in[yy * w + xx];
						// >>> keeps alpha unsigned; each channel is summed separately.
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				// n is at least 1 because the pixel itself is always counted; a corner averages
				// 3x3 = 9 pixels, an inner pixel 25.
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
