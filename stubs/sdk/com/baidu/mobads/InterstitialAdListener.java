// Stand-in for the Baidu ads SDK (com.baidu.mobads): the interstitial ad's callbacks.
package com.baidu.mobads;

public interface InterstitialAdListener {

	void onAdReady();

	void onAdPresent();

	void onAdFailed(String reason);

	void onAdDismissed();

	void onAdClick(InterstitialAd ad);
}
