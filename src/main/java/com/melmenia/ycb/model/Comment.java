/*
 * Read-only holder for one review of a user, filled from server JSON by field name; it has getters
 * only and no setters.
 */
package com.melmenia.ycb.model;

/**
 * 对一个用户的一条评价，字段名即服务器 JSON 的名字（由评论列表适配器显示）。
 */
public class Comment {

	/**
	 * 评价人昵称
	 */
	private String name;
	/**
	 * 0 差评、1 中评、2 好评
	 */
	private int type;
	private String content;
	private String createTime;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

}
