/*
 * Receives WeChat payment results. onCreate hands the launching intent to the SDK, which calls
 * back onResp. onResp shows a toast with the outcome and always finishes the activity. On success
 * it also sets DBUtils.ifpay and notifies the listener.
 */
package com.elrivia.school.robot.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.elrivia.school.robot.db.DBUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * The listener is static, so one registered before this activity is created still receives the
	 * success callback. Only one listener is kept; a later set replaces it.
	 */
	private static PayWeiXinListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String str = null;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			str = "微信支付取消";
			break;
		case BaseResp.ErrCode.ERR_OK:
			str = "谢谢您的红包，微信支付成功";
			DBUtils.ifpay = true;
			if (listener != null) {
				listener.onPayWinXin();
			}
			break;
		// Any result code other than cancel or OK is reported as a failed payment.
		default:
			str = "微信支付失败";
			break;
		}
		Toast.makeText(WXPayEntryActivity.this, str, Toast.LENGTH_LONG).show();
		this.finish();
	}

	public static void setPayWeiXinListener(PayWeiXinListener payListener) {
		listener = payListener;
	}

	public interface PayWeiXinListener {
		void onPayWinXin();
	}
}
