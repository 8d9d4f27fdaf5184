// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a message shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
		void toBundle(Bundle bundle);
	}
}
