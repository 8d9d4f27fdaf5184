// Stand-in for the Tencent QQ SDK (com.tencent.tauth), a share service in the QQ app that can't be
// had here. A share is handed on as an Intent to the QQ app's package, started for a result
// (10103 for QQ, 10104 for QZone); it never reports a share by itself. The result comes back as
// the real app sends it, the activity result that the caller hands to onActivityResultData:
// RESULT_OK completes with the result's extras, anything else is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;

	/**
	 * The app ID and context are ignored here, while the real SDK's createInstance ties the
	 * instance it returns to that app ID.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Does nothing here; the real SDK frees what the instance holds.
	 */
	public void releaseResource() {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, REQUEST_QQ_SHARE, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, REQUEST_QZONE_SHARE, listener);
	}

	private void share(Activity activity, Bundle params, int requestCode, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ未安装"));
		}
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) || listener == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data == null ? null : data.getExtras());
		} else {
			listener.onCancel();
		}
		return true;
	}
}
