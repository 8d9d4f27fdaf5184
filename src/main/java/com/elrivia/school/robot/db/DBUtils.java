/*
 * Keeps per-day chat counts in a private SQLite database with one row per yyyyMMdd day. It also
 * holds static app-wide flags and payment values that the pay screens write. Each instance opens
 * its own handle and creates the table if it is missing.
 */
package com.elrivia.school.robot.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBUtils {
	public static boolean ifshare = false;// 是否已分享
	public static boolean ifpay = false;// 是否已发红包
	public static boolean ifSuperOneDay = false;// 免费试用已结束
	public static String CURRENT_SPEAK = "";// 正在播报的新闻链接
	public static String mFriendNum = "";// 需要助力的好友人数
	public static String mPrice = "5";// 红包金额（元）
	public static String PayTitle = "";// 红包卡片上的文字
	public static int PayType = 0;// 1微信红包，2支付宝红包

	private SQLiteDatabase db;

	public DBUtils(Context context) {
		db = context.openOrCreateDatabase("robot.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS makes repeated construction harmless, and day as primary key allows at
		// most one row per date.
		db.execSQL("CREATE TABLE IF NOT EXISTS chatnum (day INTEGER PRIMARY KEY, num INTEGER)");
	}

	// 今天的日期，格式为yyyyMMdd
	public String getCurrDateString() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	// 某天的聊天条数，没有记录时为0
	public int GetChatNum(int day) {
		int num = 0;
		Cursor cursor = db.rawQuery("SELECT num FROM chatnum WHERE day = ?",
				new String[] { String.valueOf(day) });
		if (cursor.moveToFirst()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}

	// 保存今天的聊天条数
	public void insertToChatNum(int num) {
		// REPLACE overwrites today's row, so this stores the total it is given rather than adding
		// to it; the eight-digit yyyyMMdd string fits in an int.
		db.execSQL("REPLACE INTO chatnum (day, num) VALUES (?, ?)",
				new Object[] { Integer.valueOf(getCurrDateString()), num });
	}
}
