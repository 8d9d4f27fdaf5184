// Stand-in for the Baidu ads SDK (com.baidu.mobads), an ad service that can't be had here: it
// loads a blank ad. After a load call the ad is ready and onAdReady is called; showing it calls
// onAdPresent and uses it up until the next load.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
	private InterstitialAdListener listener;
	private boolean ready = false;

	public InterstitialAd(Context context, String adPlaceId) {
	}

	public InterstitialAd(Context context, AdSize size, String adPlaceId) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls onAdReady at once, inside loadAd, where the real SDK reports readiness only after a
	 * network load.
	 */
	public void loadAd() {
		ready = true;
		if (listener != null) {
			listener.onAdReady();
		}
	}

	public void loadAdForVideoApp(int width, int height) {
		loadAd();
	}

	public boolean isAdReady() {
		return ready;
	}

	public void showAd(Activity activity) {
		if (ready) {
			ready = false;
			if (listener != null) {
				listener.onAdPresent();
			}
		}
	}
}
