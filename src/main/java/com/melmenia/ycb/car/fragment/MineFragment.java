/*
 * Shows the driver's profile page: an avatar with a blurred header, credit rating, driver type,
 * order count, audit state and update status, plus entries that lead to other screens. Profile
 * data reaches the screen by two paths, and both end in mHandler, which calls showUserInfo. One
 * path is a background read of the locally cached Driver. The other is a server request whose
 * result is saved to the cache and replaces any cached message still queued. initView starts the
 * cache read, registers the clicks, then starts the profile and update requests, and onResume
 * requests the profile again.
 */
package com.melmenia.ycb.car.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.ycb.activity.AboutActivity;
import com.melmenia.ycb.activity.ChangePasswdActivty;
import com.melmenia.ycb.activity.SuggestActivity;
import com.melmenia.ycb.car.activity.AuthenActivity;
import com.melmenia.ycb.car.activity.CloudCoinActivity;
import com.melmenia.ycb.car.activity.MessageCenterActivty;
import com.melmenia.ycb.car.activity.MyCarListActivity;
import com.melmenia.ycb.car.activity.TakePhotoActivity;
import com.melmenia.ycb.car.activity.UserInfoActivty;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.db.LocalStorage;
import com.melmenia.ycb.download.AppUpdate;
import com.melmenia.ycb.downloader.BlurImageUtil;
import com.melmenia.ycb.fragment.BaseFragment;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.ImageUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.PhoneHelper;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    private ImageView userIconImageView;
    private TextView dealCountTextView;
    private TextView checkUpdateTextView;
    private RatingBar mRatingBar;
    private TextView driverTypeTextView;
    private TextView auditStateTextView;
    private String userId;
    private View headerLayout;
    private ScrollView mScrollView;

    /**
     * Every message carries a Driver in obj, and both loading paths post here, so showUserInfo is
     * called only from this handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showUserInfo((Driver) msg.obj);
            return true;
        }

    });

    @Override
    protected int getLayoutId() {
        return R.layout.mine_home;
    }

    @Override
    protected void initView(View v) {
        mScrollView = (ScrollView) v.findViewById(R.id.scrollview);
        headerLayout = v.findViewById(R.id.mine_header_layout);
        driverTypeTextView = (TextView) v.findViewById(R.id.dirver_type);
        dealCountTextView = (TextView) v.findViewById(R.id.deal_count);
        auditStateTextView = (TextView) v.findViewById(R.id.audit_state);
        userIconImageView = (ImageView) v.findViewById(com.garrolio.driver.R.id.headimg);
        mRatingBar = (RatingBar) v.findViewById(R.id.credit);
        checkUpdateTextView = (TextView) v.findViewById(R.id.check_update);
        // The saved user id keys both the cache lookup and the profile request, and it is read
        // once here.
        userId = BaseSharedUtil.getUserId(getActivity());

        // The cache read runs on ThreadUtil's worker, and nothing is posted when no driver is
        // cached.
        ThreadUtil.addRunnable(new Runnable() {
            @Override
            public void run() {
                Driver driver = DataHelper.get(getActivity()).getDriver(userId);

                if (null != driver) {
                    Message message = mHandler.obtainMessage();
                    message.obj = driver;
                    message.sendToTarget();
                }
            }

        });

        // Listeners are registered before the two network requests start, and both requests finish
        // asynchronously.
        initEvent(v);
        loadUserInfo();
        checkUpdate();
    }

    private void initEvent(View v) {
        v.findViewById(R.id.showUserInfo).setOnClickListener(this);
        v.findViewById(R.id.authen).setOnClickListener(this);
        v.findViewById(R.id.myinfo).setOnClickListener(this);
        v.findViewById(R.id.mycarsource).setOnClickListener(this);
        v.findViewById(R.id.hotline).setOnClickListener(this);
        v.findViewById(R.id.changepasswd).setOnClickListener(this);
        v.findViewById(R.id.suggest).setOnClickListener(this);
        v.findViewById(R.id.about).setOnClickListener(this);
        v.findViewById(R.id.checkupdate).setOnClickListener(this);
        v.findViewById(R.id.my_coins).setOnClickListener(this);
        v.findViewById(R.id.logout).setOnClickListener(this);
    }

    /**
     * Asks the server whether a newer build exists for the installed versionName, and writes the
     * answer into the check-update row.
     */
    private void checkUpdate() {
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);

            HttpRequest httpRequest = new HttpRequest(getActivity(), new INetCallback() {
                @Override
                public void callBack(int statusCode, String maxTime, String json) {
                    try {
                        // Status N32 means an update is available, and its version string is read
                        // from the JSON body. For example, a body whose version is 2.1 shows
                        // app_update formatted with 2.1, in orange. Any other status shows the
                        // up-to-date text.
                        if (statusCode == NetCode.N32.getCode()) {
                            JSONObject jsonObject = new JSONObject(json);
                            final String version = jsonObject.getString("version");
                            // Text changes are posted to the view so they run on its UI thread,
                            // whatever thread delivers the callback.
                            checkUpdateTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkUpdateTextView.setTextColor(getResources().getColor(com.garrolio.driver.R.color.orange_color));
                                    checkUpdateTextView.setText(String.format(getString(R.string.app_update), version));
                                }

                            });

                        } else {
                            checkUpdateTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkUpdateTextView.setText(R.string.app_newest);
                                }
                            });

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            httpRequest.executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getCheckUpdateUrl(pi.versionName));

        } catch (Exception e) {
            // A missing package entry or a failure while setting up the request is only logged,
            // and the row keeps its text.
            e.printStackTrace();
        }

    }

    private void showUserInfo(final Driver driver) {
        if (null != driver) {
            // A credit of zero or less leaves the rating bar unchanged, while a positive credit is
            // set directly as the progress.
            if (driver.getCredit() > 0) {
                mRatingBar.setProgress(driver.getCredit());
            }

            // Type code 3 shows the personal label, and every other code shows the enterprise
            // label.
            driverTypeTextView.setText(driver.getType() == 3 ? R.string.driver_personal : R.string.driver_enterprise);
            dealCountTextView.setText("交易单数?");
            dealCountTextView.setText(String.format(getString(com.garrolio.driver.R.string.deal_ordercount), driver.getOrderCount()));
            // The header is blurred from the same avatar, but only after the icon loader reports
            // true.
            if (!Util.isEmpty(driver.getHead())) {
                ImageUtil.loadUserIcon(getActivity(), userIconImageView, driver.getHead(), new ICallback() {
                    @Override
                    public void callBack(Object obj) {
                        if ((boolean) obj) {
                            new BlurImageUtil(getContext(), LocalStorage.composeImageDir()).doBlur(headerLayout, driver.getHead());
                        }
                    }
                });
            }

            // The audit state is shown only when an autocar is attached. A state equal to
            // Auth.NORMAL's code is drawn black_gray, and any other state is drawn orange.
            if (driver.getAutocar() != null) {
                int state = driver.getAutocar().getAuditState();
                auditStateTextView.setText(Auth.valueOfCode(state).getFullName());
                auditStateTextView.setTextColor(state == Auth.NORMAL.getCode() ? getResources().getColor(R.color.black_gray) : getResources().getColor(com.garrolio.driver.R.color.orange_color));
            }

        }

    }

    /**
     * Fetches the profile using the saved token and user id. On success, the Driver is given the
     * local user id, stored through DataHelper and posted to mHandler.
     */
    private void loadUserInfo() {
        HttpRequest httpRequest = new HttpRequest(getActivity(), new INetCallback() {
            @Override
            public void callBack(int statusCode, String maxTime, String json) {
                try {
                    if (statusCode == NetCode.SUCCESS.getCode()) {
                        Gson gson = new Gson();
                        Driver driver = gson.fromJson(json, Driver.class);
                        driver.setUserId(userId);
                        DataHelper.get(getActivity()).saveDriver(driver);

                        // Clears queued messages first, so a cached Driver still waiting in the
                        // queue cannot overwrite the fresh server result.
                        mHandler.removeCallbacksAndMessages(null);
                        Message message = mHandler.obtainMessage();
                        message.obj = driver;
                        message.sendToTarget();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        httpRequest.executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getUserMsgUrl(BaseSharedUtil.getToken(getActivity()), userId));
    }

    @Override
    public void onResume() {
        // Each resume reloads the profile from the server.
        loadUserInfo();
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.authen:
                toActivity(AuthenActivity.class);
                break;
            case R.id.myinfo:
                toActivity(MessageCenterActivty.class);
                break;
            case R.id.mycarsource:
                toActivity(MyCarListActivity.class);
                break;
            case R.id.my_coins:
                toActivity(CloudCoinActivity.class);
                break;
            case R.id.hotline:
                callPhone();
                break;
            case R.id.changepasswd:
                toActivity(ChangePasswdActivty.class);
                break;
            case R.id.checkupdate:
                // The manual check passes true to checkUpdate, then shows a toast saying whether
                // the callback found a newer app.
                new AppUpdate(getActivity(), new ICallback() {
                    @Override
                    public void callBack(Object obj) {
                        Util.showToast(getActivity(), getActivity().getString((Boolean) obj ? com.garrolio.driver.R.string.find_new_app : com.garrolio.driver.R.string.last_app));
                    }
                }).checkUpdate(true);
                break;
            case R.id.suggest:
                toActivity(SuggestActivity.class);
                break;
            case R.id.about:
                toActivity(AboutActivity.class);
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.showUserInfo:
                toActivity(UserInfoActivty.class);
                break;
        }
        super.onClick(v);
    }

    /**
     * Asks for confirmation first, and only a true answer logs out, through the host, which must
     * be a TakePhotoActivity.
     */
    private void logout() {
        DialogUtil.get(getActivity()).showAlertDialog(getString(R.string.logout_msg), new ICallback() {
            @Override
            public void callBack(Object obj) {
                if ((boolean) obj) {
                    ((TakePhotoActivity) getActivity()).logout(true);
                }
            }
        }, true);
    }

    /**
     * Opens the hotline number from resources with verification turned off.
     */
    public void callPhone() {
        new PhoneHelper(getActivity()).setVerify(false).setPhone(getActivity().getString(R.string.hotline)).show();
    }

    /**
     * 重置滚动位置
     */
    public void resetScroll() {
        // This guard covers calls that arrive before initView has found the scroll view.
        if (mScrollView != null) {
            mScrollView.fullScroll(View.FOCUS_UP);
        }
    }

}
