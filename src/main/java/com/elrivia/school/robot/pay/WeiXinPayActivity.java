/*
 * WeChat screen. On creation it makes the WeChat API object, writes PayTitle and PayType 1 into
 * DBUtils and shows mPrice; the back button closes the screen. The pay button sends a PayReq whose
 * app, partner and prepay ids are fixed strings, with a new nonce and timestamp on each tap. No
 * pay result is handled here.
 */
package com.elrivia.school.robot.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.school.robot.R;
import com.elrivia.school.robot.db.DBUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinPayActivity extends Activity {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixinpayview);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		DBUtils.PayTitle = "微信红包" + DBUtils.mPrice + "元";
		DBUtils.PayType = 1;
		((TextView) findViewById(R.id.price_num)).setText(DBUtils.mPrice + "元");
		findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.goto_pay_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.partnerId = "YOUR_WECHAT_PARTNER_ID";
				req.prepayId = "YOUR_WECHAT_PREPAY_ID";
				req.packageValue = "Sign=WXPay";
				// nanoTime gives a nonce that changes on every tap.
				req.nonceStr = String.valueOf(System.nanoTime());
				// The timestamp is in whole seconds: milliseconds divided by 1000.
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				api.sendReq(req);
			}
		});
	}
}
