/*
 * Read-only record of one completed deal, with getters and no setters. Its codes are resolved
 * through the config enums: carType by CarType, while carLength and carLoad are floats that the
 * length and tonnage enums bucket.
 */
package com.melmenia.ycb.car.model;

/**
 * 一条成交记录（成交信息列表），字段名即服务器 JSON 的名字。
 */
public class Deal {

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
	 * 吨数（范围下限）
	 */
	private float startTon;
	/**
	 * 吨数上限
	 */
	private float endTon;
	/**
	 * 运价
	 */
	private float price;
	/**
	 * 车型，CarType 的 code
	 */
	private int carType;
	/**
	 * 车长，CarLength 的 code
	 */
	private float carLength;
	/**
	 * 成交司机车辆的载重，CarTonnage 的 code
	 */
	private float carLoad;
	/**
	 * 成交时间
	 */
	private String createTime;

	public String getGoodsName() {
		return goodsName;
	}

	public int getType() {
		return type;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public float getStartTon() {
		return startTon;
	}

	public float getEndTon() {
		return endTon;
	}

	public float getPrice() {
		return price;
	}

	public int getCarType() {
		return carType;
	}

	public float getCarLength() {
		return carLength;
	}

	/**
	 * Goes through CarTonnage.valueOfCode, which rounds up to the next listed class, so 12 reads
	 * as T15 and 0 as T0.
	 */
	public float getCarLoad() {
		return carLoad;
	}

	public String getCreateTime() {
		return createTime;
	}

}
