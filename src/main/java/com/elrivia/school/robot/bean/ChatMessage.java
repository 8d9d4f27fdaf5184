/*
 * One chat row. The constructor turns any type other than 1 into 0, so 1 stays 1 and 2 becomes 0,
 * while setType stores whatever it is given. Besides the text, a row can carry a date, name, link
 * url and a list of Common items.
 */
package com.elrivia.school.robot.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 一条聊天消息。type为列表的行类型：1为机器人的消息，0为用户的消息；
 * 构造时传入1（机器人）或2（用户）
 */
public class ChatMessage {
	private int type;
	private String msg;
	private Date date;
	private String name;
	private String url;
	private List<Common> list;
	private int listType;
	// 机器人行：0静止图标，1待机动画，2说话动画，3红包；用户行：0文字，1微信红包，2支付宝红包
	private int animaType = 0;

	public ChatMessage(int type, String msg) {
		this.type = (type == 1) ? 1 : 0;
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateStr() {
		// setDate must be called first, because formatting a null date throws; the time is shown
		// in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Common> getList() {
		return list;
	}

	public void setList(List<Common> list) {
		this.list = list;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public int GetAnimaType() {
		return animaType;
	}

	public void SetAnimaType(int animaType) {
		this.animaType = animaType;
	}
}
