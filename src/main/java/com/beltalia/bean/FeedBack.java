/*
 * One feedback message with its author name, date and content; com is false on a new instance
 * until setCom is called.
 */
package com.beltalia.bean;

/**
 * 反馈消息，com为客服回复
 */
public class FeedBack {
	private boolean com;
	private String byName;
	private String date;
	private String content;

	public boolean isCom() {
		return com;
	}

	public void setCom(boolean com) {
		this.com = com;
	}

	public String getByName() {
		return byName;
	}

	public void setByName(String byName) {
		this.byName = byName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
