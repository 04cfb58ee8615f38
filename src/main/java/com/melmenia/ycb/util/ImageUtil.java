package com.melmenia.ycb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.net.HttpClientHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 在后台加载网络图片（http/https）或本地文件，再在主线程放进 ImageView。地址为空时什么也不做。
 */
public class ImageUtil {
	private static final int MAX_SIZE = 1024;
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * round 为 true 时裁成圆形（头像）
	 */
	public static void loadUserIcon(Context context, ImageView imageView, String url, boolean round) {
		load(imageView, url, round, null);
	}

	/**
	 * 加载后回调 Boolean：是否成功（主线程）
	 */
	public static void loadUserIcon(Context context, ImageView imageView, String url, ICallback callback) {
		load(imageView, url, true, callback);
	}

	/**
	 * 私有上传的图片（证件），网络地址加上当前用户的 token 和 userId 才能取到
	 */
	public static void loadUserIconSafe(Context context, ImageView imageView, String url, boolean round) {
		if (url != null && url.startsWith("http")) {
			url = url + (url.contains("?") ? "&" : "?") + "token=" + BaseSharedUtil.getToken(context)
					+ "&userId=" + BaseSharedUtil.getUserId(context);
		}
		load(imageView, url, round, null);
	}

	private static void load(final ImageView imageView, final String url, final boolean round,
			final ICallback callback) {
		// With an empty URL the callback runs at once on the calling thread, not through the
		// Handler.
		if (Util.isEmpty(url)) {
			if (callback != null) {
				callback.callBack(Boolean.FALSE);
			}
			return;
		}
		ThreadUtil.addRunnable(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loadBitmap(url);
				// Rounding also runs on the worker, so the main thread only sets the finished
				// bitmap.
				final Bitmap shown = bitmap != null && round ? toRound(bitmap) : bitmap;
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						if (shown != null) {
							// On failure the ImageView keeps whatever it showed before.
							imageView.setImageBitmap(shown);
						}
						if (callback != null) {
							callback.callBack(Boolean.valueOf(shown != null));
						}
					}
				});
			}
		});
	}

	/**
	 * 阻塞地读取网络地址或本地路径的图片（在后台线程调用），按需缩小到 1024 像素以内；失败返回 null
	 */
	public static Bitmap loadBitmap(String urlOrPath) {
		HttpURLConnection conn = null;
		try {
			InputStream in;
			if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) {
				conn = HttpClientHelper.open(urlOrPath);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(urlOrPath.startsWith("file://") ? urlOrPath.substring(7) : urlOrPath);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole image is read into memory first because it is decoded twice: once for its
			// size and once for its pixels.
			Util.copy(in, out);
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int sample = 1;
			// Example: 3000x2000 tries sample 2 (1500x1000, still over 1024), then 4 (750x500),
			// and stops there. If the size pass fails, outWidth and outHeight are -1 and sample
			// stays 1.
			while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// inSampleSize scales the image down by that power of two; a failed decode returns
			// null, as the method does on any exception.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				HttpClientHelper.close(conn);
			}
		}
	}

	private static Bitmap toRound(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		Canvas canvas = new Canvas(result);
		// Example: a 300x200 bitmap gives size 200. The shift of (-50, 0) moves the circle centred
		// at (150, 100) with radius 100 to the centre of the 200x200 result.
		canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
		return result;
	}
}
