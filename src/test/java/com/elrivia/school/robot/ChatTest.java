/*
 * Robolectric tests of the chat screen, built on RobotTestBase. Each test starts MainActivity
 * against the stub server, waits for the greeting row, then types into id_chat_msg and presses
 * send. Rows are checked by adapter position. Each exchange adds two rows, the user's message and
 * then the reply, so the target counts passed to send step by two. The tests cover server replies,
 * empty and offline sends, local picture and joke answers with links, the daily message limit and
 * the back-key dialogs.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.school.robot.db.DBUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RobotStubServer;

public class ChatTest extends RobotTestBase {

	@Test
	public void typedMessagesGetTheServersReplies() throws Exception {
		start();
		// Row 0 is the greeting shown at start, so the first exchange lands in rows 1 and 2.
		waitFor(() -> rows() == 1);
		send("你好", 3);
		assertEquals("你好", row(1).getMsg());
		View userRow = rowView(1);
		assertEquals("我", ((TextView) userRow.findViewById(R.id.chat_send_name)).getText().toString());
		assertFalse(((TextView) userRow.findViewById(R.id.chat_send_createDate)).getText().toString().isEmpty());
		assertEquals("", ((EditText) activity.findViewById(R.id.id_chat_msg)).getText().toString());
		// The stub server's reply contains the sent text, so this check ties the answer to this
		// message.
		assertTrue(row(2).getMsg().contains("你好"));
		assertEquals("小博士语音机器人", row(2).getName());

		send("讲个笑话", 5);
		assertTrue(row(4).getMsg().contains("讲个笑话"));
		assertNotEquals(row(2).getMsg(), row(4).getMsg());
	}

	@Test
	public void emptyOrOfflineSendsNothing() throws Exception {
		start();
		waitFor(() -> rows() == 1);
		// With the input still empty, pressing send adds no row.
		activity.findViewById(R.id.id_chat_send).performClick();
		idle();
		assertEquals(1, rows());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app treats as offline: it shows the toast and adds no
		// row.
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) activity.findViewById(R.id.id_chat_msg)).setText("你好");
		activity.findViewById(R.id.id_chat_send).performClick();
		idle();
		assertEquals("请检查您的网络连接！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows());
	}

	@Test
	public void picturesAndJokesAreAnsweredLocallyWithLinks() throws Exception {
		start();
		waitFor(() -> rows() == 1);
		send("看美女", 3);
		assertEquals("亲，已帮您找到图片", row(2).getMsg());
		send("来个段子", 5);
		assertEquals("亲，已帮您找到段子", row(4).getMsg());
		TextView link = (TextView) rowView(4).findViewById(R.id.link_chat_from);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(row(4).getUrl(), view.getDataString());

		send("新闻", 7); // its row, drawn in the view that showed the link, shows no link
		waitFor(() -> row(6).getList().size() > 0);
		// Passing row 4's view as convertView checks that a reused view hides the link again for a
		// row that has none.
		View news = chatList().getAdapter().getView(6, rowView(4), chatList());
		assertEquals(View.GONE, news.findViewById(R.id.link_chat_from).getVisibility());
	}

	@Test
	public void the19thMessageOfADayOpensTheShareDialogInstead() throws Exception {
		// The server is stopped before start, so the licence check gets no answer. With 17
		// messages already counted for the day, the 18th still gets the offline reply. The 19th
		// adds only the user's row and opens the share dialog instead of replying.
		RobotStubServer.stop(); // the licence server does not answer
		DBUtils db = new DBUtils(app);
		db.insertToChatNum(17);
		start();
		send("第十八条", 3);
		assertEquals("主人，小博士暂时连不上服务器，请稍后再试！", row(2).getMsg());
		activity.findViewById(R.id.iv_add).performClick();
		// In this state the pay item in the add popup stays hidden.
		assertEquals(View.GONE, shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_order).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		send("第十九条", 4);
		// The pause gives work off the main thread time to post the dialog before the looper is
		// idled.
		Thread.sleep(200);
		idle();
		assertEquals(4, rows());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name);
		assertEquals(app.getString(R.string.shareship2), text.getText().toString());

		// After recreating the activity, the 20th message again adds only its own row and opens
		// the share dialog, so the count outlives the activity.
		controller.pause().stop().destroy();
		ShadowDialog.reset();
		start();
		send("第二十条", 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(MainActivity.theAd.isAdReady());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press uses up the ready ad and shows the quit dialog. Its negative button
		// leaves the activity running.
		assertFalse(MainActivity.theAd.isAdReady()); // QuitPopAd showed the pause ad
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出提示", shadowOf(quit).getTitle().toString());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		// With the ad already used, a second press shows a different, plain confirm dialog. Its
		// positive button finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals(quit, plain);
		assertEquals("确定要退出当前应用吗？", shadowOf(plain).getMessage().toString());
		plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
