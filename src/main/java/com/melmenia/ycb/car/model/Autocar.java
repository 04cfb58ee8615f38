/*
 * Holds a vehicle's record as plain fields with getters and setters, with no checks or conversion,
 * so values are stored and returned exactly as set. Number fields start at 0 and String fields at
 * null, so an unset number looks the same as a real 0.
 */
package com.melmenia.ycb.car.model;

public class Autocar {

	/**
	 * Has no doc comment; nothing in this class reads it or derives anything from it.
	 */
	private String carHead;
	/**
	 * 行车执照
	 */
	private String drivingLicenseImg;
	/**
	 * 运营证
	 */
	private String operationCertificateImg;
	/**
	 * 汽车长度
	 */
	private float carLength;
	/**
	 * 审核状态
	 */
	private int auditState;
	/**
	 * 货车载重
	 */
	private float carLoad;
	/**
	 * 车牌号
	 */
	private String plateNumber;
	/**
	 * 车辆类型
	 */
	private int carType;

	/**
	 * Kept as a String; no format is checked here.
	 */
	private String dbid;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 更新时间
	 */
	private String updateTime;

	/**
	 * Separate from carType; the class keeps no link between the two, and both default to 0.
	 */
	private int type;
	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 车辆保险
	 */
	private String vehicleInsuranceImg;

	public String getCarHead() {
		return carHead;
	}

	public void setCarHead(String carHead) {
		this.carHead = carHead;
	}

	/**
	 * Returns 0.0f when never set, the same as getCarLoad.
	 */
	public float getCarLength() {
		return carLength;
	}

	public void setCarLength(float carLength) {
		this.carLength = carLength;
	}

	public float getCarLoad() {
		return carLoad;
	}

	public void setCarLoad(float carLoad) {
		this.carLoad = carLoad;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	/**
	 * Times are kept as text and are never parsed or compared here.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns 0 until set, so an unset audit state can't be told apart from state 0.
	 */
	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public String getDrivingLicenseImg() {
		return drivingLicenseImg;
	}

	public void setDrivingLicenseImg(String drivingLicenseImg) {
		this.drivingLicenseImg = drivingLicenseImg;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getOperationCertificateImg() {
		return operationCertificateImg;
	}

	public void setOperationCertificateImg(String operationCertificateImg) {
		this.operationCertificateImg = operationCertificateImg;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getDbid() {
		return dbid;
	}

	public void setDbid(String dbid) {
		this.dbid = dbid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVehicleInsuranceImg() {
		return vehicleInsuranceImg;
	}

	public void setVehicleInsuranceImg(String vehicleInsuranceImg) {
		this.vehicleInsuranceImg = vehicleInsuranceImg;
	}

}
