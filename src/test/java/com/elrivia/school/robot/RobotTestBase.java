/*
 * Shared base for the Robolectric tests. Before each test it starts the stub server, fixes the
 * device settings and sets the DBUtils static fields to known values. start takes MainActivity
 * through start-up. The row helpers read the chat ListView's adapter, and send, clickSetting,
 * shareItems and clickShareItem drive the UI. waitFor polls the main looper for results posted
 * from other threads.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.school.robot.bean.ChatMessage;
import com.elrivia.school.robot.db.DBUtils;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.RobotStubServer;

/** Starts the stub server and MainActivity as the app starts; static state is set here. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobotTestBase {
	protected Application app;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void setUpDevice() throws Exception {
		RobotStubServer.start();
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID gives every test the same device identity unless a test changes it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every test starts with SpeechRecognizer.HEARD unset.
		System.clearProperty(SpeechRecognizer.HEARD);
		DBUtils.ifshare = false;
		DBUtils.ifpay = false;
		DBUtils.ifSuperOneDay = false;
		DBUtils.CURRENT_SPEAK = "";
		DBUtils.mFriendNum = "";
	}

	protected MainActivity start() {
		// setup runs the activity through create, start, resume and visible. Idling afterwards
		// runs the work posted during start-up.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop idles, checks the condition, then sleeps 20 ms so other threads can post their
		// results. It gives up after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			// Once the deadline passes, the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected ListView chatList() {
		return (ListView) activity.findViewById(R.id.id_chat_listView);
	}

	protected int rows() {
		return chatList().getAdapter().getCount();
	}

	protected ChatMessage row(int position) {
		return (ChatMessage) chatList().getAdapter().getItem(position);
	}

	protected ChatMessage lastRow() {
		return row(rows() - 1);
	}

	protected View rowView(int position) {
		// A null convertView builds a fresh row view; tests that check reuse pass an old view
		// instead.
		return chatList().getAdapter().getView(position, null, chatList());
	}

	/** Types the message, presses send and waits for the given number of rows. */
	protected void send(String msg, final int rowsAfter) throws Exception {
		((EditText) activity.findViewById(R.id.id_chat_msg)).setText(msg);
		activity.findViewById(R.id.id_chat_send).performClick();
		// The wait uses >= so that extra rows cannot make it hang.
		waitFor(() -> rows() >= rowsAfter);
	}

	/** Opens the settings popup (btn_set) and clicks the item with that id. */
	protected void clickSetting(int id) {
		activity.findViewById(R.id.btn_set).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}

	/** The titles in the grid of the share dialog that is open. */
	protected List<String> shareItems() {
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shareGrid);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	protected void clickShareItem(String title) {
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shareGrid);
		// The position is looked up by title, so callers need not know the grid order. A missing
		// title fails with that title as the message.
		int position = shareItems().indexOf(title);
		assertTrue(title, position >= 0);
		grid.performItemClick(null, position, 0);
		// Choosing an item must close the share dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle();
	}
}
