package com.melmenia.ycb.view;

import android.content.Context;

import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.io.File;
import java.util.HashMap;

/**
 * Takes or picks a photo through a PhotoView, gives its local path to the photo callback and,
 * with isUpload(true), uploads it and gives the image URL (null on failure) to the upload
 * callback. The activity must pass its results to getPhotoView().photoInterface.
 */
public class PhotoHelper {
	private final Context mContext;
	private final PhotoView mPhotoView;
	private boolean upload;
	private boolean safeUpload;
	private ICallback mPhotoCallback;
	private ICallback mUploadCallback;

	public PhotoHelper(Context context) {
		mContext = context;
		mPhotoView = new PhotoView(context, new ICallback() {
			@Override
			public void callBack(Object path) {
				onPhoto((String) path);
			}
		});
	}

	/** Cropping is not offered: the screens that take photos pass false. */
	public PhotoHelper isCut(boolean cut) {
		return this;
	}

	/** Crop ratio; unused while cropping is not offered. */
	public PhotoHelper setRatio(float ratio) {
		return this;
	}

	public PhotoHelper isUpload(boolean upload) {
		this.upload = upload;
		return this;
	}

	/** Safe uploads (certificates) are served only with the owner's token. */
	public PhotoHelper isSaftUpload(boolean safeUpload) {
		this.safeUpload = safeUpload;
		return this;
	}

	public PhotoHelper setPhotoCallBack(ICallback callback) {
		mPhotoCallback = callback;
		return this;
	}

	public PhotoHelper setUploadCallback(ICallback callback) {
		mUploadCallback = callback;
		return this;
	}

	/** Where photos are kept; LocalStorage's image dir when not set. */
	public PhotoHelper setPhotoDir(String photoDir) {
		mPhotoView.setPhotoDir(photoDir);
		return this;
	}

	public PhotoView getPhotoView() {
		return mPhotoView;
	}

	public void show() {
		mPhotoView.show();
	}

	private void onPhoto(String path) {
		if (mPhotoCallback != null) {
			mPhotoCallback.callBack(path);
		}
		if (upload) {
			upload(path);
		}
	}

	private void upload(String path) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", BaseSharedUtil.getToken(mContext));
		params.put("userId", BaseSharedUtil.getUserId(mContext));
		params.put("safe", safeUpload ? "1" : "0");
		new HttpRequest(mContext, new INetCallback() {
			@Override
			public void callBack(int code, String maxTime, String data) {
				boolean done = code == NetCode.SUCCESS.getCode() && data != null;
				if (!done) {
					Util.showToast(mContext, mContext.getString(R.string.upload_fail));
				}
				if (mUploadCallback != null) {
					mUploadCallback.callBack(done ? data : null);
				}
			}
		}).setFile("file", new File(path)).setParams(params)
				.setDialogMsg(mContext.getString(R.string.upload_image), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getUploadUrl());
	}
}
