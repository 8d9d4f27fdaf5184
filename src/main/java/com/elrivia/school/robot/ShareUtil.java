/*
 * Shares text, links or images in two ways. The QQ and WeChat SDK paths build SDK requests: QQ
 * needs MainActivity.mTencent to be set up beforehand, and WeChat requests all go through
 * sendToWX, which fills in title, description and scene. The Intent paths build one ACTION_SEND
 * intent in sendIntent and aim it at a given component, a fixed WeChat timeline activity, or a
 * package. Completion is reported only through the single static ShareOKListener.
 */
package com.elrivia.school.robot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrivia.school.robot.bean.ShareItem;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;

/**
 * 分享到QQ、QQ空间、微信及其他应用
 */
public class ShareUtil {
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static ShareOKListener listener;

	// QQ空间分享完成后通知ShareOKListener
	public static IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			if (listener != null) {
				listener.onShareQzoneOK();
			}
		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}
	};

	public static void setOnShareOKListener(ShareOKListener shareOKListener) {
		listener = shareOKListener;
	}

	public interface ShareOKListener {
		void onShareQzoneOK();
	}

	/**
	 * Builds the three string parameters that both QQ calls send; no image or share type is added.
	 */
	private static Bundle qqParams(String strTitle, String strText, String strTitleUrl) {
		Bundle params = new Bundle();
		params.putString("title", strTitle);
		params.putString("summary", strText);
		params.putString("targetUrl", strTitleUrl);
		return params;
	}

	public static void shareToQzoneWeb(Context context, String strTitle, String strText, String strTitleUrl) {
		// The cast needs an Activity; any other Context throws ClassCastException.
		MainActivity.mTencent.shareToQzone((Activity) context, qqParams(strTitle, strText, strTitleUrl),
				qZoneShareListener);
	}

	public static void shareToQQWeb(Context context, String strTitle, String strText, String strTitleUrl) {
		MainActivity.mTencent.shareToQQ((Activity) context, qqParams(strTitle, strText, strTitleUrl),
				qZoneShareListener);
	}

	// 微信网页分享，nScene为0时分享给好友，为1时分享到朋友圈
	public static void shareWebPage(Context context, String strTitle, String strText, String strTitleUrl,
			String ImgPath, int nScene) {
		// Only the URL goes into the page object; sendToWX adds the title and text.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = strTitleUrl;
		sendToWX(context, strTitle, strText, new WXMediaMessage(webpage), nScene);
	}

	public static void shareWeiXinText(Context context, String strTitle, String strText, int nScene) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = strText;
		sendToWX(context, strTitle, strText, new WXMediaMessage(textObject), nScene);
	}

	private static void sendToWX(Context context, String strTitle, String strText, WXMediaMessage msg,
			int nScene) {
		msg.title = strTitle;
		msg.description = strText;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds is the transaction string that tags this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only 1 picks the timeline; 0 and any other value, for example 2, send to a chat.
		req.scene = nScene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// A new API object is made for each send, with signature checking off.
		WXAPIFactory.createWXAPI(context, WX_APP_ID, false).sendReq(req);
	}

	// 系统分享意图，有图片路径时分享图片
	private static Intent sendIntent(String strSubject, String strText, String ImgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (ImgPath == null || ImgPath.equals("")) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ImgPath)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
		intent.putExtra(Intent.EXTRA_TEXT, strText);
		// NEW_TASK lets startActivity work from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void shareTextToWX(Context context, String strTitle, String strText, ShareItem share) {
		// No image path, so a text/plain intent goes to the component named in share.
		shareIntentTo(context, strTitle, strText, null, share);
	}

	public static void shareIntentTo(Context context, String strSubject, String strText, String ImgPath,
			ShareItem share) {
		Intent intent = sendIntent(strSubject, strText, ImgPath);
		// The explicit component must exist, or startActivity throws ActivityNotFoundException.
		intent.setComponent(new ComponentName(share.packageName, share.activityName));
		context.startActivity(intent);
	}

	public static void sharePhotoToWX(Context context, String strText, String ImgPath) {
		// The subject is empty; with a null or empty ImgPath this sends text/plain to the timeline
		// activity.
		Intent intent = sendIntent("", strText, ImgPath);
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		context.startActivity(intent);
	}

	public static void initShareIntent(Context context, String strPackage, String strSubject, String strText,
			String ImgPath) {
		Intent intent = sendIntent(strSubject, strText, ImgPath);
		// setPackage limits the intent to one app but lets that app pick its own activity for
		// ACTION_SEND.
		intent.setPackage(strPackage);
		context.startActivity(intent);
	}

	public static void shareToQzoneTXT(Context context, String strTitle, String strText) {
		initShareIntent(context, "com.qzone", strTitle, strText, null);
	}
}
