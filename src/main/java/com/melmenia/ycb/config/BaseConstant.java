/*
 * Holds the property key for the server address and the fallback address.
 */
package com.melmenia.ycb.config;

/**
 * 库的常量。
 */
public interface BaseConstant {
	/**
	 * 服务器地址的设置项（JVM 系统属性）
	 */
	public static final String SERVER_PROPERTY = "freight.server";
	public static final String DEFAULT_SERVER = "http://www.freight.example:8080";
}
