// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a pay request. WeChat's answer, paid or not,
// comes back only through WXPayEntryActivity's intent.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("wx_appid", appId);
		bundle.putString("wx_partnerid", partnerId);
		bundle.putString("wx_prepayid", prepayId);
		bundle.putString("wx_noncestr", nonceStr);
		bundle.putString("wx_timestamp", timeStamp);
		bundle.putString("wx_package", packageValue);
	}
}
