// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a request, as an entry
// activity receives it in the extras of its intent ("wx_errcode").
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static final String KEY_ERRCODE = "wx_errcode";
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
