/*
 * Publishes a new car source, or shows, edits, cancels or deletes an existing one. With a
 * "car_info" extra, init shows that record read-only; without it, init builds a new SubmitCar
 * prefilled from the driver's stored car and contact and opens the form for editing. isEdit
 * decides which widgets are enabled, and isSubmit picks between publishing anew and updating the
 * shown record; car_edit switches a shown record into editing with isSubmit false. submit
 * validates the form and posts it through HttpRequest. On success it saves the record locally,
 * opens CargoListActivity for the chosen route and closes this page.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.address.AddressFilterDialog;
import com.lib.address.AddressUtils;
import com.lib.address.FullAddress;
import com.lib.address.IAddressSelectedCallback;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.model.Autocar;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.car.model.SubmitCar;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.EditTextFactory;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;
import com.garrolio.driver.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提交车源
 */
public class SubmitCarActivity extends BaseActivity {
    private TextView startAddress, endAddress, submitState;
    private EditText contacts, phone1, expertPrice;
    private TextView carType, carTonnage, carLength;
    private Button submitBtn;
    private AddressFilterDialog mAddressFilterDialog;
    private SubmitCar mSubmitCar;
    private LinearLayout carEditLayout;
    //发布与修改是同一个页面模式
    private boolean isEdit = true;
    /**
     * True while publishing a new car source; car_edit sets it false, which makes submit send
     * carSourceId to the edit URL and skip reading id and createTime from the reply.
     */
    private boolean isSubmit = true;
    /**
     * canSubmit and authState are filled in by checkSubmitAbility on a worker thread; until it
     * finishes, or when it never runs, editClick sees these defaults.
     */
    private boolean canSubmit = true;//能否发车
    private int authState = Auth.OTHER.getCode();//认证状态
    private DataHelper helper;

    @Override
    protected void initView() {
        setContentView(R.layout.submit_car);
        startAddress = (TextView) findViewById(R.id.start_address_edit);
        endAddress = (TextView) findViewById(R.id.end_address_edit);
        submitState = (TextView) findViewById(R.id.submit_state);
        carType = (TextView) findViewById(R.id.car_type_edit);
        carTonnage = (TextView) findViewById(R.id.car_tonnage_edit);
        carLength = (TextView) findViewById(R.id.car_length_edit);
        expertPrice = (EditText) findViewById(R.id.expect_price_edit);
        EditTextFactory.limitEditText(expertPrice, 99999, 1);
        submitBtn = (Button) findViewById(R.id.car_submit);
        carEditLayout = (LinearLayout) findViewById(com.melmenia.ycb.lib.R.id.car_layout);
        contacts = (EditText) findViewById(R.id.contacts);
        phone1 = (EditText) findViewById(R.id.phone1);
        setTitle(com.melmenia.ycb.lib.R.string.submit_car);
        helper = DataHelper.get(mActivity);
    }

    @Override
    protected void init() {
        // A non-null record means an existing car source is being shown, so the page starts
        // read-only.
        mSubmitCar = getIntent().getParcelableExtra("car_info");
        if (mSubmitCar != null) {
            isEdit = false;
            initSubmitCarView();
        } else {
            isEdit = true;
            mSubmitCar = new SubmitCar();
            Driver driver = helper.getDriver(userId);
            Autocar car = driver.getAutocar();
            mSubmitCar.setUserId(userId);
            // The new record takes car type, load and length from the driver's car, and the
            // contact name and both phone numbers, only when that car exists.
            if (car != null) {//车辆信息
                mSubmitCar.setCarType(car.getCarType());
                mSubmitCar.setCarLoad(car.getCarLoad());
                mSubmitCar.setCarLength(car.getCarLength());
                mSubmitCar.setContact(driver.getName());//联系人
                ArrayList<String> phones = new ArrayList<>();//联系电话
                // Both numbers go in, but initUserInfo shows only the first, and initContacts
                // later rebuilds the list from the phone field alone.
                phones.add(driver.getPhoneNumber());
                phones.add(driver.getPhoneNumberSecond());
                mSubmitCar.setCarSourceContact(phones);
            }
            initUserInfo();
        }
        // Runs after either branch; in edit mode it overwrites the record's car fields again from
        // helper.getCar.
        updateEditState();
    }

    /**
     * 查看模式
     */
    private void initSubmitCarView() {
        carEditLayout.setVisibility(View.VISIBLE);
        // Order state 1 hides the whole edit bar and skips checkSubmitAbility, so canSubmit and
        // authState keep their defaults.
        if (mSubmitCar.getOrderState() == 1) {//无法编辑、删除、取消
            findViewById(R.id.edit_layout).setVisibility(View.GONE);
        } else {
            checkSubmitAbility();
            if (mSubmitCar.getPublishState() == 0) {//正常发车
                String[] states = getResources().getStringArray(com.melmenia.ycb.lib.R.array.state_array);
                // Publish state 0 is a normal record. An expired one always shows states[3];
                // otherwise the order state indexes the array, so it must be below the array's
                // length.
                boolean isOverTime = Util.isOverTime(mSubmitCar.getValidTime());
                if (isOverTime) {//已过期
                    submitState.setText(states[3]);
                } else {
                    submitState.setText(states[mSubmitCar.getOrderState()]);
                }
                // The cancel button appears only for order state 0 that has not yet expired.
                if (mSubmitCar.getOrderState() == 0) {//未过期时可取消
                    if (!isOverTime) findViewById(R.id.cancel_layout).setVisibility(View.VISIBLE);
                    submitState.setTextColor(getResources().getColor(R.color.orange_color));
                } else if (mSubmitCar.getOrderState() == 1) {
                    submitState.setTextColor(getResources().getColor(R.color.green));
                } else {//其他状态
                    submitState.setTextColor(getResources().getColor(com.melmenia.ycb.lib.R.color.black_gray));
                }
            } else {//禁止提交
                // A publish state other than 0 marks a forbidden record: the status text is
                // left-aligned, and the server's msg, when present, is shown below it.
                submitState.setTextColor(getResources().getColor(R.color.orange_color));
                submitState.setGravity(Gravity.LEFT);
                submitState.setText(getString(com.melmenia.ycb.lib.R.string.forbid_submit));
                if (mSubmitCar.getMsg() != null) {
                    TextView forbidMsg = (TextView) findViewById(R.id.forbid_msg);
                    forbidMsg.setVisibility(View.VISIBLE);
                    forbidMsg.setText(mSubmitCar.getMsg());
                }
            }
        }
        // Empty locations become the "unlimited" text here; submit maps that text back to null
        // before sending.
        mSubmitCar.setCurrentLocation(Util.isEmpty(mSubmitCar.getCurrentLocation()) ? getString(com.melmenia.ycb.lib.R.string.unlimited) : mSubmitCar.getCurrentLocation());
        mSubmitCar.setHopeAddress(Util.isEmpty(mSubmitCar.getHopeAddress()) ? getString(com.melmenia.ycb.lib.R.string.unlimited) : mSubmitCar.getHopeAddress());
        startAddress.setText(mSubmitCar.getCurrentLocation());
        endAddress.setText(mSubmitCar.getHopeAddress());
        // The price is shown truncated to a whole number, e.g. 350.8 appears as 350.
        expertPrice.setText(String.valueOf((int) mSubmitCar.getHopePrice()));
        initUserInfo();
    }

    /**
     * 车辆和联系人信息
     */
    private void initUserInfo() {
        // Both a new and a shown record pass through here; a null contact shows as empty text, and
        // only the first phone number is shown.
        carType.setText(CarType.valueOfCode(mSubmitCar.getCarType()).getName());
        carTonnage.setText(String.format(getString(com.melmenia.ycb.lib.R.string.ton1), mSubmitCar.getCarLoad()));
        carLength.setText(String.format(getString(com.melmenia.ycb.lib.R.string.meter1), mSubmitCar.getCarLength()));
        contacts.setText(mSubmitCar.getContact() == null ? "" : mSubmitCar.getContact());
        ArrayList<String> phones = mSubmitCar.getCarSourceContact();
        if (phones != null && phones.size() > 0) {
            phone1.setText(phones.get(0));
        }
    }

    /**
     * 编辑状态
     */
    private void updateEditState() {
        // Edit mode shows the submit button and replaces the record's car type, load and length
        // with the user's current car, if one is stored, so an edited record is sent with the
        // current car.
        if (isEdit) {//编辑模式
            submitBtn.setVisibility(View.VISIBLE);
            submitState.setVisibility(View.GONE);
            expertPrice.setEnabled(true);
            contacts.setEnabled(true);
            phone1.setEnabled(true);
            //车辆信息更新
            Autocar autocar = helper.getCar(userId);
            if (autocar != null) {
                carType.setText(CarType.valueOfCode(autocar.getCarType()).getName());
                carTonnage.setText(String.format(getString(com.melmenia.ycb.lib.R.string.ton1), autocar.getCarLoad()));
                carLength.setText(String.format(getString(com.melmenia.ycb.lib.R.string.meter1), autocar.getCarLength()));
                mSubmitCar.setCarType(autocar.getCarType());
                mSubmitCar.setCarLength(autocar.getCarLength());
                mSubmitCar.setCarLoad(autocar.getCarLoad());
            }
        } else {//已发布车源
            // View mode shows the status text instead and locks the price and contact fields.
            submitState.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.GONE);
            submitState.setEnabled(true);
            expertPrice.setEnabled(false);
            phone1.setEnabled(false);
            contacts.setEnabled(false);
        }
    }

    private void checkSubmitAbility() {
        // Results land in fields that editClick reads later; nothing waits for this task, so a tap
        // on car_edit before it finishes uses the defaults.
        ThreadUtil.addRunnable(new Runnable() {
            @Override
            public void run() {
                canSubmit = helper.checkSubmitCar(userId);
                authState = helper.getUserAuthState(userId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The title bar's right text opens the user's car list; other clicks go to the base class.
        if (v.getId() == R.id.common_text_right) {//我的车型
            startActivity(new Intent(mActivity, MyCarListActivity.class));
        } else {
            super.onClick(v);
        }
    }

    public void setAddress(final View v) {
        // Only an editable form reacts; in view mode a tap on either address does nothing.
        if (isEdit) {
            mAddressFilterDialog = new AddressFilterDialog(mActivity);
            if (v.getId() == R.id.start_address_edit) {
                mAddressFilterDialog.setInitAddress(true);
            }
            // Captured before the dialog opens, so an empty selection can fall back to what was
            // shown.
            final String oldAddress = ((TextView) v).getText().toString();
            mAddressFilterDialog.setAddressSelectCallback(new IAddressSelectedCallback() {
                @Override
                public void onSelected(FullAddress address) {
                    String ads = AddressUtils.composeAddress(address, true, false);
                    switch (v.getId()) {
                        case R.id.start_address_edit://当前位置
                            // An empty start selection keeps the previous text or, when that was
                            // empty too, uses the last address stored by BaseDataHelper.
                            if (Util.isEmpty(ads)) {
                                if (Util.isEmpty(oldAddress)) {//无原始值，取上次地址
                                    ads = AddressUtils.composeAddress(BaseDataHelper.get(mActivity).getLastAddress(), true, false);
                                } else {//取原始值
                                    ads = oldAddress;
                                }
                            }
                            mSubmitCar.setCurrentLocation(ads);
                            break;
                        case R.id.end_address_edit:
                            // An empty destination keeps the previous text or else becomes
                            // "unlimited", which submit sends as null.
                            if (Util.isEmpty(ads)) {
                                if (Util.isEmpty(oldAddress)) {
                                    ads = getString(com.melmenia.ycb.lib.R.string.unlimited);//不限地址
                                } else {
                                    ads = oldAddress;
                                }
                            }
                            mSubmitCar.setHopeAddress(ads);
                            break;
                    }
                    ((TextView) v).setText(ads);
                }
            }).setSaveAddress(false);
            mAddressFilterDialog.show();
        }
    }

    //添加电话
    public void addPhone(View v) {
        // Checks the phone field; a valid number only hides the clicked button, and the number is
        // not stored until initContacts runs on submit.
        String phone1 = this.phone1.getText().toString();
        if (Util.isEmpty(phone1)) {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.phone_empty));
        } else if (!Util.isPhoneNumberValid(phone1)) {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.phone_error));
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 底部按钮事件
     */
    public void editClick(View v) {
        switch (v.getId()) {
            case R.id.car_cancel:
                // Each dialog callback receives a Boolean that is true when the user confirms;
                // only then is the server asked to cancel.
                DialogUtil.get(mActivity).showAlertDialog(getString(com.melmenia.ycb.lib.R.string.cancel_submit_msg), null, new ICallback() {
                    @Override
                    public void callBack(Object obj) {
                        if ((Boolean) obj) {
                            cancelCar();
                        }
                    }
                }, true);
                break;
            case R.id.car_edit:
                // Only an authenticated user may edit; when canSubmit is false, the same switch to
                // editing waits for a confirmation.
                if (authState == Auth.NORMAL.getCode()) {//认证通过才能操作
                    if (canSubmit) {//进入编辑状态
                        isEdit = true;
                        isSubmit = false;
                        carEditLayout.setVisibility(View.GONE);
                        updateEditState();
                    } else {//需确认后再进入编辑状态
                        DialogUtil.get(mActivity).showAlertDialog(getString(com.melmenia.ycb.lib.R.string.submit_again), new ICallback() {
                            @Override
                            public void callBack(Object obj) {
                                if ((Boolean) obj) {
                                    isEdit = true;
                                    isSubmit = false;
                                    carEditLayout.setVisibility(View.GONE);
                                    updateEditState();
                                }
                            }
                        }, true);
                    }
                } else {
                    // Any other auth state shows that state's full name and opens AuthenActivity.
                    Util.showToast(mActivity, Auth.valueOfCode(authState).getFullName());
                    Intent intent = new Intent();
                    intent.setClass(mActivity, AuthenActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.car_del:
                DialogUtil.get(mActivity).showAlertDialog(getString(com.melmenia.ycb.lib.R.string.del_submit_msg), null, new ICallback() {
                    @Override
                    public void callBack(Object obj) {
                        if ((Boolean) obj) {
                            deleteCar();
                        }
                    }
                }, true);
                break;
            default:
                break;
        }
    }

    //取消车源
    private void cancelCar() {
        // The record's id selects the car source on the server. Any status is shown as a toast,
        // and only success marks the local copy cancelled and closes the page.
        String url = HttpUtil.getInstance().getCarCancelUrl(token, userId, mSubmitCar.getId());
        new HttpRequest(mActivity, new INetCallback() {
            @Override
            public void callBack(int status, String maxTime, String data) {
                Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
                if (status == NetCode.SUCCESS.getCode()) {
                    helper.cancelSubmitCar(mSubmitCar.getId());
                    finish();
                }
            }
        }).setDialogMsg(getString(com.melmenia.ycb.lib.R.string.canceling_submit), false).executeOnExecutor(ThreadUtil.THREAD_POOL, url);
    }

    //删除车源
    private void deleteCar() {
        // Same flow as cancelCar, but success removes the local record.
        String url = HttpUtil.getInstance().getCarDeleteUrl(token, userId, mSubmitCar.getId());
        new HttpRequest(mActivity, new INetCallback() {
            @Override
            public void callBack(int status, String maxTime, String data) {
                Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
                if (status == NetCode.SUCCESS.getCode()) {
                    helper.deleteCar(mSubmitCar.getId());
                    finish();
                }
            }
        }).setDialogMsg(getString(com.melmenia.ycb.lib.R.string.deling_submit), false).executeOnExecutor(ThreadUtil.THREAD_POOL, url);
    }

    /**
     * 联系人
     */
    private void initContacts() {
        String contacts = this.contacts.getText().toString();
        // A blank contact field leaves the earlier contact in place, so a prefilled name survives
        // the field being cleared.
        if (!Util.isEmpty(contacts)) {
            mSubmitCar.setContact(contacts);
        }
        String phone1 = this.phone1.getText().toString();
        // The phone list is rebuilt on every submit from the phone field alone: an empty or
        // invalid number leaves it empty, which submit rejects with phone_empty.
        mSubmitCar.setCarSourceContact(new ArrayList<String>());
        if (!Util.isEmpty(phone1) && Util.isPhoneNumberValid(phone1)) {
            mSubmitCar.getCarSourceContact().add(phone1);
        }
    }

    /**
     * 发布车源
     */
    public void submit(View v) {
        initContacts();
        String price = expertPrice.getText().toString();
        // An empty or unparsable price keeps the previous hopePrice; a value of 0, such as typing
        // "0", fails the check below.
        if (!Util.isEmpty(price)) {
            try {
                mSubmitCar.setHopePrice(Float.valueOf(price));
            } catch (NumberFormatException e) {
                // a lone "." is no price either
            }
        }
        // The checks run in this order and stop at the first failure, each with its own toast;
        // only null addresses count as missing here.
        if (mSubmitCar.getCurrentLocation() == null) {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.start_address_select));
        } else if (mSubmitCar.getHopeAddress() == null) {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.end_address_select));
        } else if (mSubmitCar.getHopePrice() == 0) {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.expert_price_input));
        } else if (mSubmitCar.getContact() == null) {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.contacts_input));
        } else if (mSubmitCar.getCarSourceContact() == null || mSubmitCar.getCarSourceContact().size() == 0) {
            Util.showToast(mActivity, getString(com.melmenia.ycb.lib.R.string.phone_empty));
        } else {
            HashMap<String, String> params = new HashMap<>();
            // carSourceId is sent only when updating an existing record.
            if (!isSubmit) params.put("carSourceId", String.valueOf(mSubmitCar.getId()));
            params.put("token", token);
            params.put("userId", userId);
            String unlimited = getString(com.melmenia.ycb.lib.R.string.unlimited);
            // The "unlimited" text is sent as a null value rather than as text.
            params.put("currentLocation", unlimited.equals(mSubmitCar.getCurrentLocation()) ? null : mSubmitCar.getCurrentLocation());
            params.put("hopeAddress", unlimited.equals(mSubmitCar.getHopeAddress()) ? null : mSubmitCar.getHopeAddress());
            params.put("carType", String.valueOf(mSubmitCar.getCarType()));
            params.put("carLoad", String.valueOf(mSubmitCar.getCarLoad()));
            params.put("carLength", String.valueOf(mSubmitCar.getCarLength()));
            // The plate number is looked up with the user id from SharedUtil, not with the userId
            // field.
            params.put("plateNumber", helper.getPlateNumber(SharedUtil.getUserId(mActivity)));
            params.put("hopePrice", String.valueOf(mSubmitCar.getHopePrice()));
            // Every publish or update asks for a fixed 48-hour validity.
            params.put("validHours", String.valueOf(48));
            params.put("contact", mSubmitCar.getContact());
            StringBuilder sb = new StringBuilder();
            // Numbers are joined with a comma after each, and the last comma is then cut off, e.g.
            // [a, b] gives "a,b," and then "a,b"; the list is non-empty here, so lastIndexOf finds
            // a comma.
            for (int i = 0; i < mSubmitCar.getCarSourceContact().size(); i++) {
                sb.append(mSubmitCar.getCarSourceContact().get(i)).append(",");
            }
            params.put("carSourceContact", sb.substring(0, sb.lastIndexOf(",")));
            String url = isSubmit ? HttpUtil.getInstance().getSubmitCarUrl() : HttpUtil.getInstance().getEditCarUrl();
            new HttpRequest(mActivity, new INetCallback() {
                @Override
                public void callBack(int status, String maxTime, String data) {
                    try {
                        // A network error shows no toast; a refusal, or any failure while parsing
                        // the response below, leaves the screen open.
                        if (status != NetCode.NETWORK_ERROR.getCode()) {
                            if (status == NetCode.SUCCESS.getCode()) {
                                Util.showToast(mActivity, getString(isSubmit ? com.melmenia.ycb.lib.R.string.submit_car_success : com.melmenia.ycb.lib.R.string.edit_car_success));
                            } else {
                                Util.showToast(mActivity, NetCode.valueOfCode(status).getName());
                                return;
                            }
                        }
                        // validTime and updateTime are optional in the reply. A new publish also
                        // needs id and createTime; if either is missing, the JSON error is caught
                        // below, so nothing is saved and the page stays open.
                        JSONObject object = new JSONObject(data);
                        if (object.has("validTime")) {
                            mSubmitCar.setValidTime(object.getString("validTime"));
                        }
                        if (object.has("updateTime")) {
                            mSubmitCar.setUpdateTime(object.getString("updateTime"));
                        }
                        if (isSubmit) {
                            mSubmitCar.setId(object.getInt("id"));
                            String creatTime = object.getString("createTime");
                            mSubmitCar.setCreateTime(creatTime);
                            // A new record without its own updateTime takes createTime as its
                            // update time.
                            if (mSubmitCar.getUpdateTime() == null) {
                                mSubmitCar.setUpdateTime(creatTime);
                            }
                        } else {
                            // An updated record is marked not deleted and set back to order state
                            // 0 before it is saved.
                            mSubmitCar.setDeleted(0);
                            mSubmitCar.setOrderState(0);
                        }
                        DataHelper.get(mActivity).saveCar(mSubmitCar, isSubmit);
                        // After saving, CargoListActivity opens with the route's two addresses,
                        // which may be the "unlimited" text, and this page closes.
                        Intent intent = new Intent(mActivity, CargoListActivity.class);
                        intent.putExtra("start_address", mSubmitCar.getCurrentLocation());
                        intent.putExtra("end_address", mSubmitCar.getHopeAddress());
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setParams(params).setDialogMsg(getString(com.melmenia.ycb.lib.R.string.submiting_car), false)
                    .executeOnExecutor(ThreadUtil.THREAD_POOL, url);
        }
    }

    @Override
    public void onBackPressed() {
        // Only edit mode asks before leaving; in view mode back closes at once.
        if (isEdit) {
            DialogUtil.get(mActivity).showAlertDialog(getString(com.melmenia.ycb.lib.R.string.submit_car_exit), new ICallback() {
                @Override
                public void callBack(Object obj) {
                    if ((Boolean) obj) {
                        quit();
                    }
                }
            }, true);
        } else {
            quit();
        }
    }

    private void quit() {
        // Calls the base implementation directly, since this class's onBackPressed would show the
        // confirm dialog again.
        super.onBackPressed();
    }

}
