// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request that the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	// What WeChat receives of the request, as the extras of the intent handed to it.
	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_type", getType());
		bundle.putString("wx_transaction", transaction);
	}
}
