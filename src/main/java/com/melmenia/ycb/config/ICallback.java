/*
 * Single-method callback whose argument type each caller decides.
 */
package com.melmenia.ycb.config;

/**
 * 通用回调：一个参数，含义由调用方约定（Boolean、Integer 下标、字符串、定位结果……）。
 */
public interface ICallback {
	void callBack(Object obj);
}
