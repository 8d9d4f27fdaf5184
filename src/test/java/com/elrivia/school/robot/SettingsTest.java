/*
 * Tests the settings popup items and the long-press menu on chat rows. It covers the about page
 * and its update check, clearing the chat and the image cache, and opening the friend page. It
 * also covers a picked background image that is saved and restored after a restart, and copying or
 * sharing a message.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrivia.school.robot.update.GetVersionService;
import com.elrivia.school.robot.view.AboutUsActivity;
import com.elrivia.school.robot.view.MyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends RobotTestBase {

	@Test
	public void aboutPageShowsTheVersionAndChecksForUpdates() throws Exception {
		start();
		clickSetting(R.id.appabout);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("版本：1.0", ((TextView) page.findViewById(R.id.textVerstion)).getText().toString());
		// MainActivity starts the update service on its own at start-up. That start is drained so
		// that the next started service is the button's.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null); // the check at start
		shadowOf(app).clearStartedServices();
		page.findViewById(R.id.get_ver).performClick();
		Intent check = shadowOf(page).getNextStartedService();
		assertEquals(GetVersionService.class.getName(), check.getComponent().getClassName());
		// The -1 default shows that the extra is present and set to 0.
		assertEquals(0, check.getIntExtra("param", -1));
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void popupItemsClearTheChatAndOpenTheFriendPage() throws Exception {
		start();
		waitFor(() -> rows() == 1);
		send("你好", 3);
		clickSetting(R.id.delchatlist);
		// Clearing empties the whole list, greeting included, so the next exchange leaves exactly
		// two rows.
		assertEquals(0, rows());
		send("你好", 2);
		clickSetting(R.id.cleanmemory);
		assertEquals("清除图像缓存成功！", ShadowToast.getTextOfLatestToast());
		clickSetting(R.id.friendLayout);
		assertEquals(FriendActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenImageBecomesTheKeptBackground() throws Exception {
		start();
		clickSetting(R.id.selectLayout);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// Writes a 20 by 30 PNG and returns its file URI as the picker's result.
		File image = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertTrue(activity.findViewById(R.id.chat_layout).getBackground() instanceof BitmapDrawable);
		// The image is copied to a path ending in robot/robotback.png. That path is kept in the
		// BackImage preference, which the next start reads.
		String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("BackImage", "");
		assertTrue(saved.endsWith("robot/robotback.png"));
		assertTrue(new File(saved).exists());

		// Destroying and restarting the activity shows the background is restored from the saved
		// file.
		controller.pause().stop().destroy();
		start();
		assertTrue(activity.findViewById(R.id.chat_layout).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void longPressCopiesOrSharesTheMessage() throws Exception {
		start();
		waitFor(() -> rows() == 1);
		ViewGroup parent = chatList();
		// Row 0 is the greeting; long-pressing its content view opens the menu.
		TextView text = (TextView) chatList().getAdapter().getView(0, null, parent).findViewById(R.id.chat_from_content);
		text.performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof MyDialog && menu.isShowing());
		// The menu dialog's window wraps its content in both directions.
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, menu.getWindow().getAttributes().width);
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, menu.getWindow().getAttributes().height);
		menu.findViewById(R.id.copySelect).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(row(0).getMsg(), clipboard.getText().toString());
		assertEquals("成功复制到粘贴板", ShadowToast.getTextOfLatestToast());
		// Copying closes the menu.
		assertTrue(!menu.isShowing());

		text.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareLayout).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AndroidShare);
		// Sharing a message offers six targets, where the invite page offers two.
		assertEquals("[微信好友, QQ好友, 微信朋友圈, 腾讯微博, qq空间, 其他]", shareItems().toString());
		clickShareItem("微信好友");
		// WeChat receives the text as wx_text, while the QQ intent's EXTRA_TEXT starts with the
		// message.
		assertEquals(row(0).getMsg(), shadowOf(activity).getNextStartedActivity().getStringExtra("wx_text"));
		text.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareLayout).performClick();
		clickShareItem("QQ好友");
		Intent qq = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
		assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).startsWith(row(0).getMsg()));
	}
}
