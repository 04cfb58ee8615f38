/*
 * Builds the driver home tab, which has a looping banner above a row of text menu items labelled
 * from the home_driver string array. initView sets each label, makes this fragment the click
 * listener for every item, and starts the banner. onStart and onStop pass the fragment's lifecycle
 * on to the banner helper, and onClick sends the user to other screens. The first two items open
 * their screens only when the host reports a normal auth state; otherwise they open
 * authentication.
 */
package com.melmenia.ycb.car.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melmenia.ycb.car.activity.AuthenActivity;
import com.melmenia.ycb.car.activity.CargoListActivity;
import com.melmenia.ycb.car.activity.DealListActivity;
import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.MapActivity;
import com.melmenia.ycb.car.activity.MessageCenterActivty;
import com.melmenia.ycb.car.activity.MyCarListActivity;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.fragment.BaseFragment;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.module.banner.BannerUtil;
import com.melmenia.ycb.module.contacts.ContactsActivity;

public class HomeFragment extends BaseFragment {
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private BannerUtil mBannerUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) v.findViewById(com.garrolio.driver.R.id.radiogroup);

        String[] menus = getResources().getStringArray(R.array.home_driver);
        int resId = R.id.menu0;
        for (int i = 0; i < menus.length; i++) {
            // Relies on the ids from menu0 onward being consecutive, one view per array entry. For
            // example, a six-entry array touches menu0 to menu5.
            TextView menu = (TextView) v.findViewById(resId + i);
            menu.setText(menus[i]);
            menu.setOnClickListener(this);
        }
        mBannerUtil = new BannerUtil(getActivity());

        // The radio group acts as the page indicator, drawn with the checked and unchecked oval
        // drawables, and start runs only after every setter has been applied.
        mBannerUtil.setRecycle(true)
                .setViewPager(mViewPager)

                .setRadioGroup(mRadioGroup)
                .setCircleDrawable(R.drawable.white_oval_checked, R.drawable.white_oval)
                .start();
    }

    @Override
    public void onStart() {
        mBannerUtil.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        mBannerUtil.onStop();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The cast means this fragment must live inside a HomeActivity, and the auth state is read
        // fresh on each click.
        int authState = ((HomeActivity) getActivity()).authState;
        switch (v.getId()) {
            case R.id.menu0:
                if (authState == Auth.NORMAL.getCode()) {
                    toActivity(MyCarListActivity.class);
                } else {
                    toActivity(AuthenActivity.class);
                }
                break;
            case R.id.menu1:
                if (authState == Auth.NORMAL.getCode()) {
                    toActivity(CargoListActivity.class);
                } else {
                    toActivity(AuthenActivity.class);
                }
                break;
            // Deals, contacts, messages and map open with no auth check.
            case R.id.menu2:
                toActivity(DealListActivity.class);
                break;
            case R.id.menu3:

                toActivity(ContactsActivity.class);
                break;
            case R.id.menu4:
                toActivity(MessageCenterActivty.class);
                break;
            case R.id.menu5:
                toActivity(MapActivity.class);
                break;
        }
        // The base handling runs after routing, for every view id.
        super.onClick(v);
    }

}
