// Stand-in for the Baidu ads SDK (com.baidu.mobads): the ad kinds that the app asks for.
package com.baidu.mobads;

public enum AdSize {
	InterstitialForVideoPausePlay
}
