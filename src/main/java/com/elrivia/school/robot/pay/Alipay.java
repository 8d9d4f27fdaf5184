/*
 * pay builds a quoted key=value order string, runs PayTask.pay on a new thread because it blocks,
 * and sends the raw result to a main-thread Handler. That Handler takes the status between
 * resultStatus={ and the next }. The listener is one static slot shared by all instances.
 */
package com.elrivia.school.robot.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝红包：在后台线程用PayTask支付，按结果的resultStatus在主线程通知OnAlipayListener：
 * 9000成功，8000等待确认，其他为取消或失败
 */
public class Alipay {
	private static OnAlipayListener listener;
	private Activity mActivity;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// Example: for a result containing resultStatus={9000};memo={} the text after the
			// marker up to the next brace is 9000.
			int start = result.indexOf("resultStatus={") + "resultStatus={".length();
			String resultStatus = result.substring(start, result.indexOf("}", start));
			// Parsing happens before the listener check, so a result is parsed even when no
			// listener is set.
			if (listener == null) {
				return;
			}
			if (resultStatus.equals("9000")) {
				listener.onSuccess();
			} else if (resultStatus.equals("8000")) {
				listener.onWait();
			} else {
				listener.onCancel();
			}
		}
	};

	public Alipay(Activity activity) {
		mActivity = activity;
	}

	public static void setListener(OnAlipayListener onAlipayListener) {
		listener = onAlipayListener;
	}

	public void pay(String subject, String body, String price) {
		// out_trade_no is the current time in milliseconds; subject, body and price go inside the
		// double quotes exactly as given.
		final String orderInfo = "partner=\"YOUR_ALIPAY_PARTNER_ID\"&seller_id=\"YOUR_ALIPAY_SELLER_ID\""
				+ "&out_trade_no=\"" + System.currentTimeMillis() + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo);
				mHandler.obtainMessage(1, result).sendToTarget();
			}
		}).start();
	}

	public interface OnAlipayListener {
		void onSuccess();

		void onCancel();

		void onWait();
	}
}
