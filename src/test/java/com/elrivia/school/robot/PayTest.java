/*
 * Tests the hongbao payment flows after the licence server refuses the app. startRefused waits for
 * DBUtils.ifSuperOneDay, which makes the pay button visible. openPayPage goes from that button
 * through the share dialog to the chosen pay activity. The tests cover the nagging replies and the
 * cancel confirmation. They also cover Alipay results forced through PayTask's test hook, and
 * WeChat results delivered by launching WXPayEntryActivity with an error code.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elrivia.school.robot.db.DBUtils;
import com.elrivia.school.robot.pay.AliPayActivity;
import com.elrivia.school.robot.pay.WeiXinPayActivity;
import com.elrivia.school.robot.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends RobotTestBase {
	/**
	 * The reply expected after any successful payment. It stays the last row even after the
	 * registration is refused.
	 */
	private static final String THANKS = "亲爱的主人，已经收到您的红包，感谢您的帮助和爱心捐助，小博士将为您鞠躬尽瘁，死而后已！正在为您注册软件，请稍后......！";

	/**
	 * Each call reopens the add popup, so the button returned reflects the current state.
	 */
	private Button payButton() {
		activity.findViewById(R.id.iv_add).performClick();
		return (Button) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_order);
	}

	/** Starts the app once the licence server has refused it. */
	private void startRefused() throws Exception {
		start();
		waitFor(() -> DBUtils.ifSuperOneDay);
		assertEquals(View.VISIBLE, payButton().getVisibility());
	}

	/** Opens the hongbao dialog from the pay button and taps the item, which opens its pay page. */
	private <T extends Activity> T openPayPage(String item, Class<T> page) throws Exception {
		startRefused();
		payButton().performClick();
		clickShareItem(item);
		return Robolectric.buildActivity(page, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void refusedLicenceNagsEveryFifthMessage() throws Exception {
		// Starting from 3 messages already counted today makes the test's second message the fifth
		// of the day, which gets the first nag.
		new DBUtils(app).insertToChatNum(3);
		startRefused();
		waitFor(() -> rows() == 1);
		send("来个段子", 3); // answered with a link
		send("第五条", 5);
		Thread.sleep(300);
		idle();
		assertEquals(5, rows());
		assertEquals("亲，没有红包的主人不是好主人，呜呜！", lastRow().getMsg());
		ImageView hongbao = (ImageView) rowView(4).findViewById(R.id.iv_chat_hongbao);
		assertEquals(View.VISIBLE, hongbao.getVisibility());
		assertEquals(R.anim.hongbao, shadowOf(hongbao.getDrawable()).getCreatedFromResId());
		// Reusing the link row's view for the nag row checks that the link is hidden again.
		View hongbaoOnLink = chatList().getAdapter().getView(4, rowView(2), chatList());
		assertEquals(View.GONE, hongbaoOnLink.findViewById(R.id.link_chat_from).getVisibility());
		// Messages six to nine add two rows each (5, 7, 9, 11, 13), so the tenth brings the count
		// to 15 and gets the second nag.
		for (int n = 6; n < 10; n++) {
			send("第" + n + "条", rows() + 2);
		}
		send("第十条", 15);
		assertEquals("亲，没有红包就有广告，嘻嘻", lastRow().getMsg());

		// Tapping row 4's hongbao icon opens the share dialog, whose text puts the amount 5
		// between two string resources.
		hongbao.performClick();
		AndroidShare dialog = (AndroidShare) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.pay_ship) + "5" + app.getString(R.string.pay_ship1),
				((TextView) dialog.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("[支付宝红包, 微信红包]", shareItems().toString());
		// Cancel asks for confirmation. The negative button keeps the share dialog open; the
		// positive one closes it.
		dialog.findViewById(R.id.btncancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.payship) + "5" + app.getString(R.string.payship1),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btncancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alipayHongbao() throws Exception {
		AliPayActivity alipay = openPayPage("支付宝红包", AliPayActivity.class);
		assertEquals("5元", ((TextView) alipay.findViewById(R.id.price_num)).getText().toString());
		alipay.findViewById(R.id.goto_pay_now).performClick();
		// The stub's default status, which the finally block puts back, is a failure, so ifpay
		// stays false.
		waitFor(() -> "支付宝支付失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DBUtils.ifpay);

		// With this status the payment succeeds, as the wait on ifpay shows. The finally block
		// restores the failing status for later tests.
		PayTask.setResultStatusForTest("9000");
		try {
			alipay.findViewById(R.id.goto_pay_now).performClick();
			waitFor(() -> DBUtils.ifpay);
		} finally {
			PayTask.setResultStatusForTest("6001");
		}
		// The payment card is the second-to-last row, just before the thanks reply. Its anim type
		// is 2 here and 1 in the WeChat test.
		int card = rows() - 2;
		assertEquals("支付宝红包5元", row(card).getMsg());
		assertEquals(2, row(card).GetAnimaType());
		assertEquals(View.VISIBLE, rowView(card).findViewById(R.id.chat_hong_Layout).getVisibility());
		assertEquals(THANKS, lastRow().getMsg());
		// After payment the pay button is hidden again.
		assertEquals(View.GONE, payButton().getVisibility());
		Thread.sleep(1000); // the licence server refuses the registration
		idle();
		assertEquals(THANKS, lastRow().getMsg());
		alipay.findViewById(R.id.view_back).performClick();
		assertTrue(alipay.isFinishing());
	}

	@Test
	public void weChatHongbao() throws Exception {
		WeiXinPayActivity weixin = openPayPage("微信红包", WeiXinPayActivity.class);
		weixin.findViewById(R.id.goto_pay_now).performClick();
		Intent payRequest = shadowOf(weixin).getNextStartedActivity();
		assertEquals("com.tencent.mm", payRequest.getPackage());
		assertEquals(5, payRequest.getIntExtra("wx_type", 0));

		// The SDK reads the result from the intent's KEY_ERRCODE extra, so launching the activity
		// this way stands in for WeChat's callback.
		Intent answer = new Intent(app, WXPayEntryActivity.class).putExtra(BaseResp.KEY_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
		assertFalse(DBUtils.ifpay);

		answer.putExtra(BaseResp.KEY_ERRCODE, BaseResp.ErrCode.ERR_OK);
		// A success result finishes the activity and sets ifpay. After idling, the card and thanks
		// rows appear.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
		idle();
		assertTrue(DBUtils.ifpay);
		assertEquals("微信红包5元", row(rows() - 2).getMsg());
		assertEquals(1, row(rows() - 2).GetAnimaType());
		assertEquals(THANKS, lastRow().getMsg());
	}
}
