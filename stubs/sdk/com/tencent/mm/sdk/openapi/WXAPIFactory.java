// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a share and pay service in the WeChat app that
// can't be had here. sendReq hands the request on as an Intent to WeChat's package and never
// reports a share or a payment by itself; handleIntent reads WeChat's answer from the intent that
// an entry activity receives (BaseResp's keys) and hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * appId and checkSignature are ignored here, so WeChat's signature is never checked, unlike
	 * the SDK when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				Intent intent = new Intent();
				intent.setPackage(WECHAT_PACKAGE);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(BaseResp.KEY_ERRCODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(BaseResp.KEY_ERRCODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
