package com.melmenia.ycb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melmenia.ycb.activity.CloudPhotoActivity;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.db.LocalStorage;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bottom popup offering take photo / album / cancel. It starts the camera or the gallery from
 * its activity; the activity hands the result back through photoInterface, and the photo, as a
 * file in the photo dir, goes to the callback as its local path.
 */
public class PhotoView extends Dialog implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	public CloudPhotoActivity.ITakePhoto photoInterface = new CloudPhotoActivity.ITakePhoto() {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			onResult(requestCode, resultCode, data);
		}
	};

	private final Activity mActivity;
	private final ICallback mPhotoCallback;
	private String mPhotoDir;
	/** The file the camera writes to. */
	private File mCameraFile;

	PhotoView(Context context, ICallback photoCallback) {
		super(context);
		mActivity = (Activity) context;
		mPhotoCallback = photoCallback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_photo);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialog_anim_bottom);
		findViewById(R.id.take_photo).setOnClickListener(this);
		findViewById(R.id.select_album).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	void setPhotoDir(String photoDir) {
		mPhotoDir = photoDir;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.take_photo) {
			mCameraFile = newFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
			mActivity.startActivityForResult(intent, TAKE_PHOTO);
		} else if (v.getId() == R.id.select_album) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, PICK_PHOTO);
		}
	}

	private File newFile() {
		File dir = new File(mPhotoDir != null ? mPhotoDir : LocalStorage.composeImageDir());
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/** Results of other requests, cancelled ones and empty photos are ignored. */
	private void onResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO && mCameraFile != null && mCameraFile.length() > 0) {
			path = mCameraFile.getAbsolutePath();
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			path = copy(data.getData());
		}
		if (path != null) {
			mPhotoCallback.callBack(path);
		}
	}

	/** Copies a picked image (content or file uri) into the photo dir; null on failure. */
	private String copy(Uri uri) {
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			File file = newFile();
			OutputStream out = new FileOutputStream(file);
			try {
				Util.copy(in, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
