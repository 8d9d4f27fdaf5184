/*
 * Alipay screen. On creation it writes PayTitle and PayType 2 into DBUtils, before any payment
 * happens, and shows mPrice. The pay button starts an Alipay payment for that amount, and the back
 * button only closes the screen.
 */
package com.elrivia.school.robot.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.school.robot.R;
import com.elrivia.school.robot.db.DBUtils;

public class AliPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipayview);
		DBUtils.PayTitle = "支付宝红包" + DBUtils.mPrice + "元";
		DBUtils.PayType = 2;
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
				new Alipay(AliPayActivity.this).pay("小博士红包", "小博士语音机器人红包捐助", DBUtils.mPrice);
			}
		});
	}
}
