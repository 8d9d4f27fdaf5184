/*
 * Robolectric tests of the settings share dialog. They check which targets the dialog lists and
 * what each target starts: a WeChat intent built by the WXAPIFactory stub, a QQ request for a
 * result, a system chooser, or a Weibo intent once that package is installed. They also check how
 * a share that is reported back is answered. share opens the dialog, taps one item and returns
 * what it started, and weChatAnswers then plays WeChat's reply through WXEntryActivity. A
 * cancelled WeChat share must leave DBUtils.ifshare false, while a successful WeChat or QQ zone
 * share sets it and adds the thanks message to the chat.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.elrivia.school.robot.db.DBUtils;
import com.elrivia.school.robot.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends RobotTestBase {
	/**
	 * The exact chat text expected after every successful share; the WeChat path and the QQ zone
	 * path must both end in this same message.
	 */
	private static final String THANKS = "谢谢主人的分享！主人，您真伟大，要知道，快乐在于分享，主人我知道您是快乐的，嘻嘻！";

	/** Opens the settings share dialog and taps the item with that title. */
	private Intent share(String title) {
		clickSetting(R.id.shareLayout);
		clickShareItem(title);
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees
		// only what its own tap started, and it gives null when the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void weChatAnswers(int errCode) {
		// The WXAPIFactory stub's handleIntent reads only the wx_errcode extra, so this one extra
		// is the whole of WeChat's answer.
		Intent answer = new Intent(app, WXEntryActivity.class).putExtra(BaseResp.KEY_ERRCODE, errCode);
		// isFinishing proves that onCreate alone handled the answer and closed the activity, with
		// no further lifecycle step driven.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
		idle();
	}

	@Test
	public void shareDialogHandsTheAppOnToEachTarget() throws Exception {
		start();
		clickSetting(R.id.shareLayout);
		// Six targets in this order when no Weibo app is installed; the fourth slot is the one
		// that Sina Weibo takes later in this test.
		assertEquals("[微信好友, QQ好友, 微信朋友圈, 腾讯微博, qq空间, 其他]", shareItems().toString());
		// gavefriend must close the dialog before it starts FriendActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.gavefriend).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(FriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Intent wechat = share("微信好友");
		assertEquals("com.tencent.mm", wechat.getPackage());
		// wx_scene 0 is WXSceneSession, a chat, and the 1 two lines down is WXSceneTimeline, the
		// moments; both come from SendMessageToWX.Req.toBundle.
		assertEquals(0, wechat.getIntExtra("wx_scene", -1));
		assertTrue(wechat.getStringExtra("wx_webpage_url").startsWith("http://a.app.qq.com/"));
		assertEquals(1, share("微信朋友圈").getIntExtra("wx_scene", -1));

		share("QQ好友");
		ShadowActivity.IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
		assertEquals(10103, qq.requestCode);
		// The other target wraps a plain text intent in the system chooser, so the text is read
		// from EXTRA_INTENT.
		Intent chooser = share("其他");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("逗乐，我们是认真的"));

		// Without a Tencent Weibo client nothing is started, so share returns null and a toast
		// names the missing client.
		assertEquals(null, share("腾讯微博"));
		assertEquals("腾讯微博客户端没有安装！", ShadowToast.getTextOfLatestToast());

		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// Installing a package named com.sina.weibo in the shadow package manager is enough for
		// the dialog to offer Sina Weibo in place of Tencent Weibo.
		shadowOf(app.getPackageManager()).installPackage(weibo);
		clickSetting(R.id.shareLayout);
		assertEquals("新浪微博", shareItems().get(3));
		clickShareItem("新浪微博");
		Intent toWeibo = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.sina.weibo", toWeibo.getPackage());
		// Weibo gets an image rather than a link: the stream Uri must end in robot/robot.png.
		assertTrue(((Uri) toWeibo.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("robot/robot.png"));
	}

	@Test
	public void sharesReportedBackLiftTheDailyLimit() throws Exception {
		// Seeds today's chat count with 18, so the send at the end of this test reaches the daily
		// limit that a share is meant to lift.
		new DBUtils(app).insertToChatNum(18);
		stubserver.RobotStubServer.stop(); // the licence server does not answer
		start();
		share("微信朋友圈");
		// A cancel answer must leave ifshare false and add no chat row, so the welcome is still
		// the only row.
		weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		assertFalse(DBUtils.ifshare);
		assertEquals(1, rows());

		weChatAnswers(BaseResp.ErrCode.ERR_OK);
		assertEquals("谢谢您，分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DBUtils.ifshare);
		assertEquals(THANKS, lastRow().getMsg());

		share("qq空间");
		ShadowActivity.IntentForResult qzone = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10104, qzone.requestCode);
		// The QQ zone result comes back through onActivityResult with RESULT_OK and an empty
		// Intent, and that alone must count as a share.
		shadowOf(activity).receiveResult(qzone.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(THANKS, lastRow().getMsg());
		// Three rows: the welcome and one thanks message for each successful share; the cancelled
		// share added none.
		assertEquals(3, rows());

		send("第二十一条", 5); // sent to the robot, which answers
		// The check passes when the latest dialog is of another kind, so it fails only if a share
		// dialog is still showing after the send.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AndroidShare && ShadowDialog.getLatestDialog().isShowing());
	}
}
