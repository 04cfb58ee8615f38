/*
 * Plain holder for one cargo listing that also carries order columns, read and written through
 * getters and setters. Text fields stay null and numeric fields stay 0 until filled. Its numeric
 * codes are resolved elsewhere through the config enums: carType by CarType.valueOfCode, carLength
 * by CarLength.valueOfCode, and paymentMode is compared with PAYFOR_RECEIVER. Several fields, such
 * as startAddress, number, infoFee, carLoad and buyTon, have only a getter.
 */
package com.melmenia.ycb.car.model;

/**
 * 货源，也用作订单行（订单字段只在订单列表和已支付详情里有值）。字段名即服务器 JSON 的名字。
 */
public class Cargo {

	/**
	 * 付款方式：到付
	 */
	public static final int PAYFOR_RECEIVER = 1;

	/**
	 * 货源 id（goodsId）
	 */
	private String id;
	/**
	 * 货主 id
	 */
	private String userId;
	/**
	 * 货物名称
	 */
	private String goodsName;
	/**
	 * 0 整车，其余为零担
	 */
	private int type;
	/**
	 * 出发地
	 */
	private String startAddress;
	/**
	 * 目的地
	 */
	private String endAddress;
	/**
	 * 提货地址
	 */
	private String takeGoodsAddress;
	/**
	 * 收货地址
	 */
	private String receiptGoodsAddress;
	/**
	 * 发货联系人
	 */
	private String name;
	/**
	 * 发货联系电话
	 */
	private String phoneNumber;
	/**
	 * 收货人
	 */
	private String consignee;
	/**
	 * 收货人电话
	 */
	private String consigneePhoneNumber;
	/**
	 * 吨数（范围下限）
	 */
	private float startTon;
	/**
	 * 吨数上限，大于 startTon 时为范围
	 */
	private float endTon;
	/**
	 * 体积
	 */
	private float volume;
	/**
	 * 件数
	 */
	private int number;
	/**
	 * 件数单位，cargo_unit_type 的下标
	 */
	private int unit;
	/**
	 * 备注
	 */
	private String note;
	/**
	 * 运价（每吨）
	 */
	private float price;
	/**
	 * 需要的车型，CarType 的 code
	 */
	private int carType;
	/**
	 * 需要的车长，CarLength 的 code
	 */
	private float carLength;
	/**
	 * 付款方式，PAYFOR_RECEIVER 为到付
	 */
	private int paymentMode;
	/**
	 * 有效期
	 */
	private String validTime;
	/**
	 * 创建时间（订单里为下单时间）
	 */
	private String createTime;
	/**
	 * 更新时间
	 */
	private String updateTime;
	/**
	 * 订单号
	 */
	private String orderId;
	/**
	 * 支付 id，删除未支付订单用
	 */
	private int payId;
	/**
	 * 信息费
	 */
	private float infoFee;
	/**
	 * 订单购买的吨数
	 */
	private float carLoad;
	/**
	 * 订单购买的吨数（整数，作为 buy_ton 传给详情页）
	 */
	private int buyTon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getTakeGoodsAddress() {
		return takeGoodsAddress;
	}

	public String getReceiptGoodsAddress() {
		return receiptGoodsAddress;
	}

	public void setReceiptGoodsAddress(String receiptGoodsAddress) {
		this.receiptGoodsAddress = receiptGoodsAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getConsigneePhoneNumber() {
		return consigneePhoneNumber;
	}

	public void setConsigneePhoneNumber(String consigneePhoneNumber) {
		this.consigneePhoneNumber = consigneePhoneNumber;
	}

	/**
	 * Read together with getEndTon: startTon 10 and endTon 15 form a range, while 10 and 10, or 10
	 * and 0, give a single value because endTon is not greater.
	 */
	public float getStartTon() {
		return startTon;
	}

	public void setStartTon(float startTon) {
		this.startTon = startTon;
	}

	public float getEndTon() {
		return endTon;
	}

	public void setEndTon(float endTon) {
		this.endTon = endTon;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public int getNumber() {
		return number;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * The code goes through CarType.valueOfCode, so -1 reads as UNLIMITED and a code it does not
	 * list, such as 9, reads as OTHER.
	 */
	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	/**
	 * A float so it can hold lengths such as 4.2; CarLength.valueOfCode maps it to the smallest
	 * listed length not below it, so 5.0 shows as 5.2 and 0 as L0.
	 */
	public float getCarLength() {
		return carLength;
	}

	public void setCarLength(float carLength) {
		this.carLength = carLength;
	}

	/**
	 * Compare with PAYFOR_RECEIVER, the only payment constant this class defines.
	 */
	public int getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(int paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	/**
	 * Kept as text with no parsing here, so its format is whatever was stored.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * 0 until set, since int fields default to 0.
	 */
	public int getPayId() {
		return payId;
	}

	public void setPayId(int payId) {
		this.payId = payId;
	}

	public float getInfoFee() {
		return infoFee;
	}

	/**
	 * Same purchased quantity as getBuyTon, but as a float, so an amount such as 7.5 is kept here
	 * while the int field cannot hold it.
	 */
	public float getCarLoad() {
		return carLoad;
	}

	public int getBuyTon() {
		return buyTon;
	}

}
