package com.melmenia.ycb.config;

/**
 * 一次网络请求的结果：状态码（见 NetCode）、列表分页用的 maxTime、data 文本（JSON 或纯文本，出错时为 null）。
 */
public interface INetCallback {
	void callBack(int status, String maxTime, String data);
}
