/*
 * Extends User with the driver's Autocar and two certificate image strings, reached through plain
 * getters and setters.
 */
package com.melmenia.ycb.car.model;

import com.melmenia.ycb.model.User;

public class Driver extends User {
	public static final int PERSION = 0;
	public static final int COMPANY = 1;


	private Autocar autocar;
	/**
	 * 工作证
	 */
	private String jobcardImg;
	/**
	 * 行驶证
	 */
	private String drivercarImg;

	/**
	 * Returns null until setAutocar is called; no Autocar is created here.
	 */
	public Autocar getAutocar() {
		return autocar;
	}

	public void setAutocar(Autocar autocar) {
		this.autocar = autocar;
	}

	public String getJobcardImg() {
		return jobcardImg;
	}

	public void setJobcardImg(String jobcardImg) {
		this.jobcardImg = jobcardImg;
	}

	public String getDrivercarImg() {
		return drivercarImg;
	}

	public void setDrivercarImg(String drivercarImg) {
		this.drivercarImg = drivercarImg;
	}

}
