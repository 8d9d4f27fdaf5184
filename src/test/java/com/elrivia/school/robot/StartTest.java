/*
 * Robolectric test of the first launch. It checks the title, the robot's welcome row, the settings
 * popup, and the help popup with its seventeen example commands. Tapping an example must send it
 * as the user's message and get an answer. After the activity is destroyed, the chat count that
 * DBUtils stores for today must be 1.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.school.robot.db.DBUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class StartTest extends RobotTestBase {

	@Test
	public void startShowsTitleWelcomeAndPopups() throws Exception {
		start();
		// The welcome row may arrive after start returns, so the test waits for it.
		waitFor(() -> rows() == 1);
		assertEquals("小博士语音机器人", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertTrue(lastRow().getMsg().startsWith("亲爱的主人，您好！"));
		// Type 1 marks a robot message; the user's message checked below has type 0.
		assertEquals(1, lastRow().getType());
		ImageView icon = (ImageView) rowView(0).findViewById(R.id.chat_from_icon);
		assertTrue(icon.getDrawable() != null);

		activity.findViewById(R.id.btn_set).performClick();
		PopupWindow settings = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(settings.isShowing());
		assertTrue(settings.getContentView().findViewById(R.id.vocieControl) != null);
		settings.dismiss();

		activity.findViewById(R.id.iv_add).performClick();
		PopupWindow help = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(help.isShowing());
		ListView examples = (ListView) help.getContentView().findViewById(R.id.lsv_content);
		assertEquals(17, examples.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, so the example rows can be checked
		// without laying out the list.
		View first = examples.getAdapter().getView(0, null, examples);
		assertEquals("  聊天", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
		assertEquals(R.drawable.chat, shadowOf(((ImageButton) first.findViewById(R.id.btnSend)).getDrawable()).getCreatedFromResId());
		View second = examples.getAdapter().getView(1, null, examples);
		// Tapping the second example must close the popup and send its text as a user row; the
		// robot's answer then makes the third row.
		second.findViewById(R.id.ViewHolderLayout).performClick();
		assertTrue(!help.isShowing());
		assertEquals("讲个笑话", row(1).getMsg());
		assertEquals(0, row(1).getType());
		waitFor(() -> rows() == 3);

		// The activity is taken all the way down before the count is read, so the check covers
		// what is left in the database after shutdown.
		controller.pause().stop().destroy();
		DBUtils db = new DBUtils(app);
		// The count is keyed by today's date, parsed to an Integer from getCurrDateString.
		assertEquals(1, db.GetChatNum(Integer.valueOf(db.getCurrDateString())));
	}
}
