// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): a cloud service that can't be
// had here. It only accepts the calls that MainActivity makes and pushes nothing.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setTags(Context context, List<String> tags) {
	}
}
