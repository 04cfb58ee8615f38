package com.melmenia.ycb.car.config;

import com.lib.address.FullAddress;

/**
 * 货单
 */
public interface ISortCallback {
    /**
     * 综合排序
     */
    public static final int OVERALL = 0;
    /**
     * 价格排序-正序
     */
    public static final int PRICE_LOW = 1;
    /**
     * 价格排序-倒叙
     */
    public static final int PRICE_HIGHT = 2;

    /**
     * 选择地址
     */
    void onAddressSelected(FullAddress start, FullAddress end, String startDetailAddress, String endDetailAddress);

    /**
     * 选择货物类型
     */
    void onCargoTypeSelected(int type);

    /**
     * 筛选
     */
    void onFiltered(float minTonnage, float maxTonnage, float minLength,
                    float maxLength, int carType, float minPrice, float maxPrice);

    /**
     * 排序
     */
    void onSortord(int type);
}
