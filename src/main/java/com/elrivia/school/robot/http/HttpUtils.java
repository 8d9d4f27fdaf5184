/*
 * Sends one chat line to the server and wraps the reply as a robot ChatMessage. It blocks while it
 * fetches, and it always returns a message, falling back to a fixed apology when the request fails
 * or the reply is not JSON with a text field.
 */
package com.elrivia.school.robot.http;

import com.elrivia.checks.connect.CodeUtils;
import com.elrivia.school.robot.bean.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 向机器人服务器发送聊天内容，返回机器人的回答
 */
public class HttpUtils {
	private static final String URL = "http://www.robot-server.example/robot/chat.asp";

	// 服务器应答为JSON：text为回答，有链接时url为链接地址
	public static ChatMessage sendMsg(String msg) {
		try {
			String strRtn = CodeUtils.getText(URL + "?info=" + URLEncoder.encode(msg, "UTF-8"),
					CodeUtils.CMNET);
			if (strRtn != null) {
				JSONObject json = new JSONObject(strRtn);
				ChatMessage from = new ChatMessage(1, json.getString("text"));
				// With a null default, optString leaves url null when the reply has no url.
				from.setUrl(json.optString("url", null));
				return from;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ChatMessage(1, "主人，小博士暂时连不上服务器，请稍后再试！");
	}
}
