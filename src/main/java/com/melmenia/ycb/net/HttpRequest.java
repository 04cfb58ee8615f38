/*
 * Runs one request through the AsyncTask steps. onPreExecute shows an optional progress dialog on
 * the main thread. doInBackground opens the connection through HttpClientHelper, writes a
 * multipart or form body if one is set, and parses the reply. onPostExecute dismisses the dialog
 * and hands code, maxTime and data to the callback. The setters return this and must be called
 * before execute(), because the background thread reads the fields. Failures reach the callback as
 * a code rather than as an exception.
 */
package com.melmenia.ycb.net;

import android.content.Context;
import android.os.AsyncTask;

import com.melmenia.ycb.activity.CloudBaseActivity;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求：设了 setFile 时 multipart POST，设了参数时表单 POST（UTF-8，跳过 null），否则 GET。
 * 解析返回的 {"code","maxTime","data"}，在主线程回调；连接失败、非 200、无法解析时回调 NETWORK_ERROR。
 * code 3（登录过期）时先让 CloudBaseActivity 注销。
 */
public class HttpRequest extends AsyncTask<String, Void, HttpRequest.Result> {
	private static final String BOUNDARY = "----FreightFormBoundary7MA4YWxkTrZu0gW";

	private final Context mContext;
	private final INetCallback mCallback;
	private HashMap<String, String> mParams;
	private String mDialogMsg;
	private boolean mCancelable;
	private String mFileField;
	private File mFile;

	/**
	 * Carries the parsed reply from the worker thread to onPostExecute; maxTime and data are null
	 * on error.
	 */
	static class Result {
		int code;
		String maxTime;
		String data;

		Result(int code, String maxTime, String data) {
			this.code = code;
			this.maxTime = maxTime;
			this.data = data;
		}
	}

	public HttpRequest(Context context, INetCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public HttpRequest setParams(HashMap<String, String> params) {
		mParams = params;
		return this;
	}

	/**
	 * 请求期间显示进度框
	 */
	public HttpRequest setDialogMsg(String msg, boolean cancelable) {
		mDialogMsg = msg;
		mCancelable = cancelable;
		return this;
	}

	/**
	 * 上传文件（multipart），参数一起作为表单字段
	 */
	public HttpRequest setFile(String field, File file) {
		mFileField = field;
		mFile = file;
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (mDialogMsg != null && mContext != null) {
			DialogUtil.get(mContext).showProgressDialog(mDialogMsg, mCancelable);
		}
	}

	@Override
	protected Result doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			// Only urls[0] is used; calling execute() with no argument throws inside the try and
			// becomes NETWORK_ERROR.
			conn = HttpClientHelper.open(urls[0]);
			// The file takes priority: with both a file and params set, the params go into the
			// multipart body as text fields.
			if (mFile != null) {
				writeMultipart(conn);
			} else if (mParams != null) {
				writeForm(conn);
			}
			// For GET this call is what sends the request; for POST the body has already been
			// written to the output stream.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new Result(NetCode.NETWORK_ERROR.getCode(), null, null);
			}
			JSONObject json = new JSONObject(read(conn.getInputStream()));
			// code is required: getInt throws if it is missing or not numeric, which ends in
			// NETWORK_ERROR. maxTime and data may be absent.
			return new Result(json.getInt("code"), getString(json, "maxTime"), getString(json, "data"));
		} catch (Exception e) {
			e.printStackTrace();
			return new Result(NetCode.NETWORK_ERROR.getCode(), null, null);
		} finally {
			// Closing also removes the connection from HttpClientHelper's set, so a later stop()
			// does not touch it.
			if (conn != null) {
				HttpClientHelper.close(conn);
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mDialogMsg != null && mContext != null) {
			DialogUtil.get(mContext).dismissDialog();
		}
		// Runs before the callback, so the activity's logout(false) has already started when the
		// caller sees the code.
		if (result.code == NetCode.N3.getCode() && mContext instanceof CloudBaseActivity) {
			((CloudBaseActivity) mContext).logout(false);
		}
		if (mCallback != null) {
			mCallback.callBack(result.code, result.maxTime, result.data);
		}
	}

	/**
	 * JSON 的 null 或缺少时为 null；嵌套的对象/数组得到其 JSON 文本
	 */
	private static String getString(JSONObject json, String name) throws Exception {
		// Example: {"data":[1,2]} gives "[1,2]"; {"data":null} gives null rather than the string
		// "null".
		return json.isNull(name) ? null : json.getString(name);
	}

	private void writeForm(HttpURLConnection conn) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			// A HashMap can hold a null key and null values; both are skipped instead of being
			// encoded.
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Fixed-length mode sends Content-Length and streams without buffering. The count comes
		// from the UTF-8 bytes, not from the string length, because multi-byte characters make
		// them differ.
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		out.write(bytes);
		out.close();
	}

	private void writeMultipart(HttpURLConnection conn) throws Exception {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// No streaming mode is set here, so HttpURLConnection buffers the whole body, file
		// included, before sending.
		OutputStream out = conn.getOutputStream();
		if (mParams != null) {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(entry.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFileField + "\"; filename=\""
				+ mFile.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		Util.copy(new FileInputStream(mFile), out);
		// CRLF ends the file data, then the boundary followed by "--" marks the end of the
		// multipart body.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Util.copy(in, out);
		// The reply is decoded as UTF-8 regardless of any charset in the response headers.
		return out.toString("UTF-8");
	}
}
