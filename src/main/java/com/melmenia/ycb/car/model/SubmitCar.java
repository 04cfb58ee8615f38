/*
 * Holds the data of one submission and passes it between Android components as a Parcelable.
 * writeToParcel writes every field in a fixed order, and CREATOR's createFromParcel reads them
 * back in that same order into a new instance, so the two methods together define one format.
 * paymentMode and carType default to -1 to mark them as unset, while the other numbers default to
 * 0 and the Strings to null.
 */
package com.melmenia.ycb.car.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melmenia.ycb.car.config.IState;

import java.util.ArrayList;

public class SubmitCar implements IState, Parcelable {

	/**
	 * Both sides must stay in step: adding, removing or reordering a field in one place and not
	 * the other makes every later read pick up the wrong value.
	 */
	public static final Parcelable.Creator<SubmitCar> CREATOR = new Parcelable.Creator<SubmitCar>() {

		@Override
		public SubmitCar createFromParcel(Parcel source) {
			// The new instance starts with the -1 defaults, but every field is then overwritten by
			// the read values, so the sender's values win, including -1 if it was unset there.
			SubmitCar car = new SubmitCar();
			car.id = source.readInt();
			car.userId = source.readString();
			car.currentLocation = source.readString();
			car.hopeAddress = source.readString();
			car.createTime = source.readString();
			car.updateTime = source.readString();
			car.paymentMode = source.readInt();
			car.hopePrice = source.readFloat();
			car.carType = source.readInt();
			car.carLoad = source.readFloat();
			car.carLength = source.readFloat();
			car.validTime = source.readString();
			car.deleted = source.readInt();
			car.orderState = source.readInt();
			car.publishState = source.readInt();
			car.msg = source.readString();
			car.contact = source.readString();
			// readStringList fills a list it is given instead of creating one, so an empty list is
			// supplied first.
			car.carSourceContact = new ArrayList<String>();
			source.readStringList(car.carSourceContact);
			return car;
		}

		@Override
		public SubmitCar[] newArray(int size) {
			return new SubmitCar[size];
		}
	};

	/**
	 * flags is ignored; every field is written the same way whatever flags the caller passes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id goes first here and is read first in createFromParcel, even though it is declared
		// last.
		dest.writeInt(id);
		dest.writeString(userId);
		dest.writeString(currentLocation);
		dest.writeString(hopeAddress);
		dest.writeString(createTime);
		dest.writeString(updateTime);
		dest.writeInt(paymentMode);
		dest.writeFloat(hopePrice);
		dest.writeInt(carType);
		dest.writeFloat(carLoad);
		dest.writeFloat(carLength);
		dest.writeString(validTime);
		dest.writeInt(deleted);
		dest.writeInt(orderState);
		dest.writeInt(publishState);
		dest.writeString(msg);
		dest.writeString(contact);
		dest.writeStringList(carSourceContact);
	}

	/**
	 * 用户id
	 */
	private String userId;
	/**
	 * 当前位置
	 */
	private String currentLocation;
	/**
	 * 目的地址
	 */
	private String hopeAddress;
	/**
	 * 提交报价时间
	 */
	private String createTime;
	/**
	 * 更新时间
	 */
	private String updateTime;
	/**
	 * 联系人
	 */
	private String contact;
	/**
	 * 付款方式，未设置时为-1
	 */
	private int paymentMode = -1;
	/**
	 * 期望价格
	 */
	private float hopePrice;
	/**
	 * 要求车辆类型，未设置时为-1
	 */
	private int carType = -1;
	/**
	 * 货车载重
	 */
	private float carLoad;
	/**
	 * 要求车辆长度
	 */
	private float carLength;
	/**
	 * 信息有效期
	 */
	private String validTime;
	/**
	 * 是否删除
	 */
	private int deleted;
	/**
	 * Has no doc comment; it is stored, parcelled and printed like the other ints, with 0 as its
	 * default.
	 */
	private int orderState;
	/**
	 * 发布状态
	 */
	private int publishState;
	/**
	 * 备注
	 */
	private String msg;
	/**
	 * 货源拥有者的联系人电话
	 */
	private ArrayList<String> carSourceContact;
	/**
	 * 主键
	 */
	private int id;

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(String currentLocation) {
		this.currentLocation = currentLocation;
	}

	public String getHopeAddress() {
		return hopeAddress;
	}

	public void setHopeAddress(String hopeAddress) {
		this.hopeAddress = hopeAddress;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(int paymentMode) {
		this.paymentMode = paymentMode;
	}

	public float getHopePrice() {
		return hopePrice;
	}

	public void setHopePrice(float hopePrice) {
		this.hopePrice = hopePrice;
	}

	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public float getCarLoad() {
		return carLoad;
	}

	public void setCarLoad(float carLoad) {
		this.carLoad = carLoad;
	}

	public float getCarLength() {
		return carLength;
	}

	public void setCarLength(float carLength) {
		this.carLength = carLength;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getPublishState() {
		return publishState;
	}

	public void setPublishState(int publishState) {
		this.publishState = publishState;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns the stored list itself, so a caller's changes alter this object; it is null unless
	 * it was set or read from a Parcel.
	 */
	public ArrayList<String> getCarSourceContact() {
		return carSourceContact;
	}

	/**
	 * Stores the given list reference without copying it.
	 */
	public void setCarSourceContact(ArrayList<String> carSourceContact) {
		this.carSourceContact = carSourceContact;
	}

	@Override
	public int describeContents() {
		// 0 means no special objects such as file descriptors are among the parcelled fields.
		return 0;
	}

	@Override
	public String toString() {
		// Lists every field in the same order writeToParcel uses, with the contact list printed
		// through ArrayList's own toString.
		return "SubmitCar [id=" + id + ", userId=" + userId + ", currentLocation=" + currentLocation + ", hopeAddress=" + hopeAddress + ", createTime=" + createTime + ", updateTime=" + updateTime
				+ ", paymentMode=" + paymentMode + ", hopePrice=" + hopePrice + ", carType=" + carType + ", carLoad=" + carLoad + ", carLength=" + carLength + ", validTime=" + validTime
				+ ", deleted=" + deleted + ", orderState=" + orderState + ", publishState=" + publishState + ", msg=" + msg + ", contact=" + contact + ", carSourceContact=" + carSourceContact + "]";
	}

}
