/*
 * Runs the identity verification screen: a ViewPager with tabs tied to a RadioGroup holds a driver
 * page, plus a car page only when a stored Driver exists for userId. uploadImg opens one shared
 * PhotoHelper popup. The chosen image is shown in the tapped ImageView, and the upload result
 * string goes to whichever page's radio button is checked. changeRadioGroup reads the two public
 * flags to move to the first unverified page, or closes the screen once both are true.
 */
package com.melmenia.ycb.car.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melmenia.ycb.adapter.ViewPagerRadioGroupAdapter;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.fragment.CarAuthenFragment;
import com.melmenia.ycb.car.fragment.DriverAuthenFragment;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.db.LocalStorage;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.PhotoHelper;

public class AuthenActivity extends TakePhotoActivity {
    private ViewPagerRadioGroupAdapter mAdapter;
    public PhotoHelper mPhotoPopup;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private ImageView mCurrentImageView;
    public volatile Boolean driverisAuthen=false;
    public Driver mDriver;
    public volatile Boolean carisAuthen=false;
    @Override
    protected void initView() {
        setContentView(R.layout.authen);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(com.garrolio.driver.R.id.radiogroup);
        mAdapter = new ViewPagerRadioGroupAdapter(this, mRadioGroup, mViewPager);

        mDriver =  DataHelper.get(mActivity).getDriver(userId);

        mAdapter.addTab(DriverAuthenFragment.class,null);
        // The car tab is added only when a driver record was found, so the pager has one or two
        // pages.
        if (mDriver !=null) {
            mAdapter.addTab(CarAuthenFragment.class, null);
        }

    }


    /**
     * 获取照片回调
     */
    private ICallback photoCallback = new ICallback() {

        public void callBack(Object path) {
            ImageUtil.loadUserIconSafe(mActivity, mCurrentImageView,
                    (String) path, false);
        }
    };
    @Override
    protected void init() {
        this.setTitle(R.string.identity_auth);
        // 认证状态
        int authState = DataHelper.get(mActivity).getUserAuthState(
                BaseSharedUtil.getUserId(mActivity));
        // While verification is in progress a loading message is shown; any other code is mapped
        // through Auth.valueOfCode and its full name is shown.
        if (authState == Auth.AUTHING.getCode())
            Util.showToast(mActivity, getString(R.string.auth_load));

        else
            Util.showToast(mActivity, Auth.valueOfCode(authState).getFullName());
    }

    public void changeRadioGroup(){
        // Posting defers the page switch to the pager's message queue, so it runs on the UI thread
        // after the current work finishes.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // For example, driver true and car false selects page 1; both true finishes the
                // activity.
                if(!driverisAuthen)
                    mViewPager.setCurrentItem(0);
                else if(!carisAuthen)
                    mViewPager.setCurrentItem(1);
                else
                    finish();
            }
        });

    }




    /**
     * Views bound directly to a click handler land here, with safe upload turned on by default.
     */
    public void uploadImg(View v){
            uploadImg(v,true);
    }

    public void uploadImg(View v,boolean isSaftUpload) {
        // The view is stored before the network check, so photoCallback later loads the picture
        // into the view that was tapped.
        mCurrentImageView=(ImageView)v;
        if(!Util.isNetworkAvailable(mActivity)){
            Util.showToast(mActivity,getString(com.garrolio.driver.R.string.network_error));
            return;
        }
        // The helper is built only once; each call sets its own isSaftUpload before showing it.
        if(mPhotoPopup==null){
            mPhotoPopup=new PhotoHelper(mActivity);
            mPhotoPopup.setPhotoCallBack(this.photoCallback).isCut(false).isUpload(true)
                    .setPhotoDir(LocalStorage.composeImageDir());
            mPhotoPopup.setUploadCallback(new ICallback() {
                @Override
                public void callBack(Object uploadResult) {
                    // Radio index 0 marks the driver page, so its fragment at item 0 gets the
                    // result; otherwise it goes to the car fragment at item 1.
                    if(((RadioButton)mRadioGroup.getChildAt(0)).isChecked())
                        ((DriverAuthenFragment)mAdapter.getItem(0)).setParams((String) uploadResult);
                    else
                        ((CarAuthenFragment)mAdapter.getItem(1)).setParams((String)uploadResult);
                }
            });
            // Gives the popup's photo interface to the base activity through setITakePhoto.
            setITakePhoto(mPhotoPopup.getPhotoView().photoInterface);
        }
        mPhotoPopup.isSaftUpload(isSaftUpload).show();
    }
}
