/*
 * Receives the result of a WeChat share by passing its launch intent to the SDK, which calls back
 * onReq or onResp. onResp shows a toast for the outcome, records success and closes the activity.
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	/**
	 * Static so a listener registered before this activity is launched is still seen when the SDK
	 * result arrives.
	 */
	private static WeiXinListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
		api.handleIntent(getIntent(), this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}
	

	@Override
	public void onResp(BaseResp resp) {

		String str = null;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			str = "分享权限认证失败";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			str = "分享取消";
			break;
		// Only success sets DBUtils.ifshare and notifies the listener; every other code just gets
		// its message.
		case BaseResp.ErrCode.ERR_OK:
			str = "谢谢您，分享成功";
			DBUtils.ifshare=true;
			if(listener!=null){
				listener.onShareWinXin();
			}
			break;
		default:
			str = "未知错误 ";
			break;
		}
		Toast.makeText(WXEntryActivity.this, str, Toast.LENGTH_LONG).show();
		// The activity exists only to receive the result, so it closes once the toast is posted.
		this.finish();
	}
    public static void setOnWeiXinListener(WeiXinListener wxlistener){
    	listener = wxlistener;
    }
    public interface WeiXinListener{
    	void onShareWinXin();
    }

}
