/*
 * String keys for the car module, added to the inherited base constants. The values mix camelCase
 * and snake_case, for example "orderId" beside "car_id", so any code matching them must use these
 * exact spellings.
 */
package com.melmenia.ycb.car.config;

import com.melmenia.ycb.config.BaseConstant;

public interface Constant extends BaseConstant {

    public static final String ORDER_ID = "orderId";
    public static final String BUS_ID = "busId";
    public static final String CAR_ID = "car_id";
    public static final String MSG_ID = "msgId";
    public static final String CAR_INFO = "car_info";
    public static final String CAR_TAG = "car_tag";
    public static final String ORDER_STATE = "order_state";
    public static final String BUY_TON = "buy_ton";
    public static final String EDIT_ABLE = "edit_able";//详情是否可编辑
    public static final String GOODS_ID = "goodsId";//货源id
}
