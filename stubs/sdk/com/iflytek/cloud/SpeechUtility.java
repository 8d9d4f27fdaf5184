// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a device and a cloud service that can't
// be had here: the engine's start, which only accepts the app's settings.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
