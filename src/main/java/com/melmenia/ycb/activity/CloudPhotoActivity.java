/*
 * Forwards camera and gallery results from this activity to one registered ITakePhoto receiver.
 */
package com.melmenia.ycb.activity;

import android.content.Intent;

/**
 * 可以拍照或选图的页面：相机、相册的返回结果转给登记的接收者（PhotoView）。
 */
public abstract class CloudPhotoActivity extends CloudBaseActivity {

	/** 接收拍照、选图结果 */
	public interface ITakePhoto {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	private ITakePhoto mTakePhoto;

	/**
	 * Holds one receiver; a later call replaces it and null stops the forwarding.
	 */
	public void setITakePhoto(ITakePhoto takePhoto) {
		mTakePhoto = takePhoto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTakePhoto != null) {
			mTakePhoto.onActivityResult(requestCode, resultCode, data);
		}
	}
}
