/*
 * Builds the payment panel for one cargo's info fee and drives it from input to a pay request. The
 * host sets cargo, tonnage, fee and callbacks through the chained setters, calls getView() to
 * place the panel, then calls start(), which fills the cargo text and asks the server for the coin
 * balance. Checking the coin box and typing an amount caps the coin deduction and recomputes
 * onlineRmb, the amount still due. Choosing a bank and pressing pay sends getPayParams() to
 * BasePayHelper or PayHelper with the host's IPayCallback.
 */
package com.melmenia.ycb.car.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.module.coin.BasePayHelper;
import com.melmenia.ycb.module.coin.CloudCoin;
import com.melmenia.ycb.module.coin.IPayCallback;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.HashMap;

public class CloudCoinPayView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

    /**
     * payType starts as PAY_COIN. In that mode the pay button is enabled only when the coin
     * deduction equals the whole fee. Tapping a bank row switches to PAY_ABC or PAY_UNIONPAY and
     * enables the button at once.
     */
    private static final int PAY_COIN = 0;
    private static final int PAY_ABC = 1;
    private static final int PAY_UNIONPAY = 2;
    /**
     * This is the fraction of totalInfoFees that coins may cover. getCoinsInfo clamps it into the
     * range 0 to 1 before each coin request.
     */
    private float COIN_MAX_SCALE = 0.5f;
    private TextView titleTextView;
    private TextView cargoNameTextView;
    private TextView cargoUnitTextView;
    private TextView infoFeesTextView, infoFeesCountTextView;
    private TextView coinUsefulTextView;
    private TextView needPayForTextView;
    private EditText coinUseEditText;
    private TextView coinsUsesTextView;
    private CheckBox coinCheckBox;
    private Button payForButton;
    private TextView abcPayForTextView;
    private TextView unionPayForTextView;
    private Activity mActivity;
    private Drawable selectedDrawable;
    private Drawable unionPayDrawable;
    private Drawable abcDrawable;
    private Drawable unSelectedDrawable;
    private View mView;
    private float infoFees;
    private Cargo mCargo;
    private float buyTon;
    /**
     * totalInfoFees keeps the full fee from setInfoFees. onlineRmb is overwritten by every
     * updateNeedPayFor call with whatever amount is left after the coin deduction.
     */
    private float totalInfoFees;
    private float onlineRmb;
    private ICallback mDismissCallback;

    public CloudCoinPayView(Activity activity) {
        mActivity = activity;
        init();
    }

    @SuppressLint("WrongViewCast")
    private void init() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.pay_coin_car, null);
        titleTextView = (TextView) mView.findViewById(com.garrolio.driver.R.id.common_title);
        titleTextView.setText(R.string.info_payfor);
        cargoNameTextView = (TextView) mView.findViewById(R.id.cargo_name);
        cargoUnitTextView = (TextView) mView.findViewById(R.id.cargo_unit);
        infoFeesTextView = (TextView) mView.findViewById(R.id.info_fees);
        coinUsefulTextView = (TextView) mView.findViewById(R.id.coin_useful);
        infoFeesCountTextView = (TextView) mView.findViewById(R.id.info_fees_count);
        coinsUsesTextView = (TextView) mView.findViewById(R.id.coins_uses);
        needPayForTextView = (TextView) mView.findViewById(R.id.need_payfor);
        coinUseEditText = (EditText) mView.findViewById(R.id.coin_use);
        coinCheckBox = (CheckBox) mView.findViewById(R.id.coin_toggle);
        payForButton = (Button) mView.findViewById(R.id.pay_for);
        mView.findViewById(com.garrolio.driver.R.id.common_text_left).setOnClickListener(this);
        abcPayForTextView = (TextView) mView.findViewById(R.id.to_abc);
        unionPayForTextView = (TextView) mView.findViewById(R.id.to_unionpay);

        unionPayForTextView.setOnClickListener(this);
        abcPayForTextView.setOnClickListener(this);
        coinUseEditText.addTextChangedListener(this);
        payForButton.setOnClickListener(this);
        coinCheckBox.setOnCheckedChangeListener(this);
        // The box stays disabled until resetCoinsInfo sees a coin count above zero, so coins
        // cannot be applied before the balance is known.
        coinCheckBox.setEnabled(false);

        selectedDrawable = mActivity.getResources().getDrawable(com.garrolio.driver.R.drawable.checked);
        unSelectedDrawable = mActivity.getResources().getDrawable(com.garrolio.driver.R.drawable.unchecked);
        abcDrawable = mActivity.getResources().getDrawable(R.drawable.abc);
        unionPayDrawable = mActivity.getResources().getDrawable(R.drawable.union_pay);
    }

    public CloudCoinPayView setCargo(Cargo cargo) {
        this.mCargo = cargo;
        return this;
    }

    public CloudCoinPayView setBuyTon(float buyTon) {
        this.buyTon = buyTon;
        return this;
    }

    /**
     * mCargo must be set first, because its goods name is read here before the coin request goes
     * out.
     */
    public void start() {
        cargoNameTextView.setText(String.format(mActivity.getString(R.string.cargo_name1), mCargo.getGoodsName()));
        cargoUnitTextView.setText(String.format(mActivity.getString(R.string.cargo_unit), buyTon));
        getCoinsInfo();
    }

    private void getCoinsInfo() {
        if (COIN_MAX_SCALE > 1)
            COIN_MAX_SCALE = 1;
        else if (COIN_MAX_SCALE < 0)
            COIN_MAX_SCALE = 0f;
        // The callback replaces mCloudCoin and then posts resetCoinsInfo with runOnUiThread,
        // because that method changes views.
        HttpRequest req = new HttpRequest(mActivity, new INetCallback() {

            @Override
            public void callBack(int netCode, String time, String data) {
                if (netCode == NetCode.SUCCESS.getCode()) {
                    Gson gson = new Gson();
                    mCloudCoin = gson.fromJson(data, CloudCoin.class);
                } else
                    Util.showToast(mActivity, NetCode.valueOfCode(netCode).getName());
                // When the request fails or the parsed body is null, a zero CloudCoin stands in.
                // resetCoinsInfo and onTextChanged can then read counts without a null check.
                mCloudCoin = mCloudCoin == null ? new CloudCoin(0, 0) : mCloudCoin;
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        resetCoinsInfo();
                    }
                });
            }
        });
        req.setDialogMsg(mActivity.getString(R.string.coin_obtaining), false).executeOnExecutor(ThreadUtil.THREAD_POOL,
                BaseHttpUtil.get().getCoinInfo(mActivity));
    }

    /**
     * This stays null until the first coin response arrives.
     */
    private CloudCoin mCloudCoin;

    private void resetCoinsInfo() {
        if (mCloudCoin.getCount() > 0)
            coinCheckBox.setEnabled(true);
        // Counts are held in hundredths, so a count of 1250 is formatted as 12.5 through the rmb
        // string.
        String total = String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), (float) mCloudCoin.getCount() / 100);
        String useful = String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), (float) mCloudCoin.getUsefulCount() / 100);
        String content = String.format(mActivity.getString(R.string.coin_useful), total, useful, useful);
        int color = mActivity.getResources().getColor(R.color.red);
        // Colors the place where total appears and the two places after it where useful appears.
        int firstIndex = content.indexOf(total);
        // The useful amount appears twice in the message. lastIndexOf finds the second place, and
        // rmbIndex is the first place found after the total.
        int lastIndex = content.lastIndexOf(useful);
        int rmbIndex = content.indexOf(useful, firstIndex + total.length());
        SpannableString span = Util.formatColorOfStr(content, color, firstIndex, firstIndex + total.length());
        span = Util.formatColorOfStr(span, color, lastIndex, lastIndex + useful.length());
        span = Util.formatColorOfStr(span, color, rmbIndex, rmbIndex + useful.length());
        coinUsefulTextView.setText(span);
        coinUsefulTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The title's left button only asks the host to dismiss, through mDismissCallback. Nothing
        // is sent.
        if (v.getId() == com.garrolio.driver.R.id.common_text_left) {
            if (mDismissCallback != null)
                mDismissCallback.callBack(null);
        } else if (v.getId() == R.id.to_abc) {
            payType = PAY_ABC;
            enablePayForButton(true);
            updatePayType();
        } else if (v.getId() == R.id.to_unionpay) {
            payType = PAY_UNIONPAY;
            enablePayForButton(true);
            updatePayType();
        } else if (v.getId() == R.id.pay_for) {
            // Pay goes to the bank picked last. With no bank picked, payType is still PAY_COIN.
            if (payType == PAY_ABC) {
                toABC();
            } else if (payType == PAY_UNIONPAY) {
                toUnionpay();
            } else
                payForByCoin();
        }
    }

    private void updatePayType() {
        // Both rows are reset to the unselected mark first, so only the row for the current
        // payType shows the selected mark.
        abcPayForTextView.setCompoundDrawablesWithIntrinsicBounds(abcDrawable, null, unSelectedDrawable, null);
        unionPayForTextView.setCompoundDrawablesWithIntrinsicBounds(unionPayDrawable, null, unSelectedDrawable, null);
        if (payType == PAY_ABC)
            abcPayForTextView.setCompoundDrawablesWithIntrinsicBounds(abcDrawable, null, selectedDrawable, null);
        else if (payType == PAY_UNIONPAY)
            unionPayForTextView.setCompoundDrawablesWithIntrinsicBounds(unionPayDrawable, null, selectedDrawable, null);
    }

    /**
     * abc银行支付
     */
    private void toABC() {
        BasePayHelper helper = new BasePayHelper();
        helper.payFor(mActivity, getPayParams(), mPayCallback);
    }

    /**
     * 银联支付
     */
    private void toUnionpay() {
        PayHelper helper = new PayHelper();
        helper.payInfo(mActivity, getPayParams(), mPayCallback);
    }

    private void payForByCoin() {

    }

    private IPayCallback mPayCallback;

    private HashMap<String, String> getPayParams() {
        // The driver is looked up in local data by the stored user id, and its user id is read
        // directly.
        Driver driver = DataHelper.get(mActivity).getDriver(SharedUtil.getUserId(mActivity));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SharedUtil.getToken(mActivity));
        params.put("uuid", Util.getUUID(mActivity));
        params.put("userId", SharedUtil.getUserId(mActivity));
        params.put("goodsId", mCargo.getId());
        params.put("PaymentType", "1");
        params.put("orderName", mCargo.getGoodsName());
        params.put("driverId", driver.getUserId());
        params.put("shipperId", mCargo.getUserId());
        // msgPrice is always the full fee. onlineRmb is what updateNeedPayFor last computed, so a
        // coin deduction lowers only onlineRmb. PaymentType is always "1".
        params.put("msgPrice", String.format(mActivity.getString(R.string.format_price), infoFees));
        params.put("carLoad", String.valueOf(buyTon));
        params.put("onlineRmb", String.valueOf(onlineRmb));
        return params;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The entry is editable only while the box is checked. setText(null) also fires
        // onTextChanged with empty text, and that path reports a deduction of 0 as well.
        coinUseEditText.setEnabled(isChecked);
        if (isChecked) {
            String value = coinUseEditText.getText().toString();
            int coinsUsed = Util.isEmpty(value) ? 0 : Integer.valueOf(value);
            updateUseCoins(coinsUsed);
        } else {
            coinUseEditText.setText(null);
            updateUseCoins(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text leaves value at 0. Example: useful count 800 gives a cap of 8.0;
        // totalInfoFees 10 with scale 0.5 gives a cap of 5. Typing 9 is first cut to 8 and then to
        // 5, with a toast. Each setText here fires this method again with the capped text.
        float value = 0;
        if (s.length() > 0) {
            try {
                value = Float.valueOf(s.toString());
            } catch (NumberFormatException e) {
                // a lone "." while typing counts as 0, like an empty entry
            }
            float coinUseful = (float) mCloudCoin.getUsefulCount() / 100;
            if (value > coinUseful) {
                coinUseEditText.setText(String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), coinUseful));
                value = coinUseful;
            }
            if (value > totalInfoFees * COIN_MAX_SCALE) {
                coinUseEditText.setText(String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), totalInfoFees
                        * COIN_MAX_SCALE));
                Util.showToast(mActivity, "云车币抵扣额不能超过单笔总金额的50%");
                value = totalInfoFees * COIN_MAX_SCALE;
            }
        }
        updateUseCoins(value);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * The amount due is shown as totalInfoFees minus value, for example 10 − 4 = 6. In coin mode
     * the button is enabled only when value equals totalInfoFees exactly.
     */
    private void updateUseCoins(float value) {
        coinsUsesTextView.setText(String.format(mActivity.getString(R.string.use_coins), value));
        updateNeedPayFor(totalInfoFees - value);
        if (payType == PAY_COIN)
            enablePayForButton(totalInfoFees == value);
    }

    private void enablePayForButton(boolean enable) {
        payForButton.setEnabled(enable);
        payForButton.setBackgroundResource(enable ? com.garrolio.driver.R.drawable.orange_selector
                : com.garrolio.driver.R.drawable.orange_pressed);
    }

    public CloudCoinPayView setDismissCallback(ICallback callback) {
        this.mDismissCallback = callback;
        return this;
    }

    public CloudCoinPayView setPayCallback(IPayCallback callback) {
        this.mPayCallback = callback;
        return this;
    }

    /**
     * This must run after construction, because it writes into inflated views. It sets infoFees,
     * onlineRmb and totalInfoFees to the same fee. updateNeedPayFor runs before totalInfoFees is
     * assigned, but it reads only its argument.
     */
    public CloudCoinPayView setInfoFees(float fees) {
        this.infoFees = fees;
        onlineRmb = fees;
        String infoFeesText = fees + mActivity.getString(R.string.yuan);
        infoFeesTextView.setText(String.format(mActivity.getString(com.garrolio.driver.R.string.info_fee), infoFeesText));
        infoFeesCountTextView.setText(infoFeesText);
        updateNeedPayFor(fees);
        totalInfoFees = fees;
        return this;
    }

    private int payType = PAY_COIN;

    private void updateNeedPayFor(float fees) {
        // Each redraw also stores the shown amount as onlineRmb, which getPayParams then sends, so
        // the display and the request stay in step.
        onlineRmb = fees;
        String rmb = String.format(mActivity.getString(com.garrolio.driver.R.string.rmb), fees);
        String needContent = String.format(mActivity.getString(R.string.need_payfor), rmb);
        // Only the formatted amount inside the sentence is colored red. Its place is found by
        // indexOf in the finished string.
        int index = needContent.indexOf(rmb);
        SpannableString span = Util.formatColorOfStr(needContent, mActivity.getResources().getColor(R.color.red),
                index, index + rmb.length());
        needPayForTextView.setText(span);
    }

    public View getView() {
        return mView;
    }
}
