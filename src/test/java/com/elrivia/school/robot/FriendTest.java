/*
 * Tests the invite-code page. A phone's invite code is its ANDROID_ID reversed. setDeviceId
 * changes which phone the app believes it runs on, so one test plays both the inviter and the
 * helping friend. press types a code, clicks a button and returns the toast that follows, once the
 * progress dialog has closed.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendTest extends RobotTestBase {
	private FriendActivity friend;

	private void setDeviceId(String id) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	private static String reverse(String code) {
		return new StringBuilder(code).reverse().toString();
	}

	/** Types the code, presses gavecode or viewcode and returns the toast that follows. */
	private String press(String code, int button) throws Exception {
		// The reset comes first so that the wait below sees only the toast caused by this click.
		ShadowToast.reset();
		((EditText) friend.findViewById(R.id.friendcode)).setText(code);
		friend.findViewById(button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The progress dialog opened by the click must already be dismissed when the toast
		// appears.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void inviteCodesAndHelpingFriends() throws Exception {
		// Setting a high bit guarantees 16 hex digits. Using nanoTime makes the ids differ from
		// run to run.
		String mine = Long.toHexString(System.nanoTime() | (1L << 60)); // 16 characters
		String other = Long.toHexString(System.nanoTime() | (2L << 60));
		setDeviceId(mine);
		start();
		clickSetting(R.id.friendLayout);
		Intent open = shadowOf(activity).getNextStartedActivity();
		friend = Robolectric.buildActivity(FriendActivity.class, open).setup().get();
		assertEquals(app.getString(R.string.friendtext1) + "2人或2人" + app.getString(R.string.friendnext),
				((TextView) friend.findViewById(R.id.textView1)).getText().toString());

		friend.findViewById(R.id.sendcode).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The code copied to the clipboard is the device id reversed.
		assertEquals(reverse(mine), clipboard.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("邀请码已复制到剪贴板"));
		assertEquals("[微信好友, QQ好友]", shareItems().toString());
		clickShareItem("微信好友");
		Intent toWeChat = shadowOf(friend).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeChat.getComponent().getClassName());
		assertTrue(toWeChat.getStringExtra(Intent.EXTRA_TEXT).contains(reverse(mine)));

		friend.findViewById(R.id.gavecode).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		assertEquals("开始为好友助力中，请稍等......",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		// A three-character code is rejected as badly formatted, and the phone's own code is
		// rejected as self-help. viewcode ignores the typed text and reports the helper count.
		assertEquals("对不起，您的邀请码格式错误！请确认后从新输入！", press("123", R.id.gavecode));
		assertEquals("对不起，自己不能给自己助力！", press(reverse(mine), R.id.gavecode));
		assertEquals("已有0位好友为您助力！", press("", R.id.viewcode));

		// Switching the id makes the app act as the friend's phone. A second help for the same
		// code is then refused.
		setDeviceId(other); // the friend's phone helps this one
		assertTrue(press(reverse(mine), R.id.gavecode).startsWith("助力成功！"));
		assertEquals("您已经为该好友助力过了，不能重复助力！", press(reverse(mine), R.id.gavecode));
		setDeviceId(mine);
		assertEquals("已有1位好友为您助力！", press("", R.id.viewcode));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the help attempt ends in the network-failure toast.
		assertTrue(press(reverse(other), R.id.gavecode).startsWith("对不起，网络连接失败"));
	}
}
