/*
 * Parses the speech-recognition JSON with org.json; a JSONException stops parsing and the words
 * gathered so far are returned, so the result is never null but may be empty or partial.
 */
package com.elrivia.school.robot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写结果
 */
public class JsonParser {

	// 听写结果ws中每个词取第一个候选词cw[0].w，连成一句
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
