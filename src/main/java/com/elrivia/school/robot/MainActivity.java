/*
 * Runs a chat screen where typed or spoken input is added to a message list and answered locally,
 * by a news fetch, or by a background HTTP call, with replies optionally read aloud. New rows
 * reach cmList through mHandler on the main thread under what codes 1000, 1001 and 1002, while 10,
 * 11, 12, 100 and 101 drive listening, redraws, news reading and animation resets. The recognizer
 * and synthesizer listeners form a loop: in voice dialogue (flag == 2), listening stops while a
 * reply is spoken and restarts through message 10 when it completes. News from four feed requests
 * is merged by the static mMsgHandler into one list, which is then spoken item by item. The daily
 * count nNumCaht and the DBUtils pay and share flags decide whether a reply is replaced by a share
 * dialog, a red-envelope prompt or an ad.
 */
package com.elrivia.school.robot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobads.AdSize;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.elrivia.checks.connect.CodeUtils;
import com.elrivia.checks.connect.PayConnect;
import com.elrivia.checks.connect.RobotConnect;
import com.elrivia.school.robot.adapter.ChatListAdatper;
import com.elrivia.school.robot.bean.ChatMessage;
import com.elrivia.school.robot.bean.Common;
import com.elrivia.school.robot.db.DBUtils;
import com.elrivia.school.robot.extend.QuitPopAd;
import com.elrivia.school.robot.http.HttpUtils;
import com.elrivia.school.robot.news.RSSHandler;
import com.elrivia.school.robot.news.SinaNewsRestClient;
import com.elrivia.school.robot.pay.AliPayActivity;
import com.elrivia.school.robot.pay.Alipay;
import com.elrivia.school.robot.pay.WeiXinPayActivity;
import com.elrivia.school.robot.update.GetVersionService;
import com.elrivia.school.robot.view.AddPopWindow;
import com.elrivia.school.robot.wxapi.WXEntryActivity;
import com.elrivia.school.robot.wxapi.WXPayEntryActivity;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements PayConnect.RegSuccessListener,
		RobotConnect.PayShowListener, AndroidShare.ShareListener, ShareUtil.ShareOKListener, ChatListAdatper.HongBaoListener,
		Alipay.OnAlipayListener,AddPopWindow.DeleteListener,WXEntryActivity.WeiXinListener,WXPayEntryActivity.PayWeiXinListener {

	// 百度广告
	public static InterstitialAd theAd;
	/**
	 * Instance interstitial ad shown on every other gated reply in SendIMMsg; its dismiss callback
	 * reloads it so a later turn can find it ready.
	 */
	private InterstitialAd interAd;
	/**
	 * True means robot replies are spoken and animated; read from the "VocieSet" preference in
	 * onCreate and written back in onDestroy.
	 */
	public static boolean vocieOff = true;// 语音功能开关
	public static String strTitle = "有了它，您还会有寂寞、还会无聊、还会有烦心事、还会找不到有人倾诉吗？";
	private EditText SendMsg;
	private Button btn_send;
	private ListView lvchat;
	/**
	 * Backing list of mAdapter; every change to it is followed by notifyDataSetChanged, and
	 * indexes such as lastItemIndex and NewsItemIndex point into it.
	 */
	private List<ChatMessage> cmList;
	private ChatListAdatper mAdapter;
	private RelativeLayout mBottom, Chatlayout;
	/**
	 * Handler on a background HandlerThread; it is replaced each time onCreate or onPayWinXin
	 * starts a new thread, and onDestroy uses the latest one to remove runnable and runnable2.
	 */
	private MyHandler handler;
	private TextView title;
	private TextView mBtnRcd;
	/**
	 * myMsg collects partial recognition results until the last one arrives; SendIMMsg resets it
	 * once the network check passes.
	 */
	private String myMsg = "", strText = "逗乐，我们是认真的，陪伴，我们是用心的，赶快下载体验吧！\n小博士语音机器人下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.elrivia.school.robot",
			 strTite = "小博士语音机器人", 
			 strTitleUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.elrivia.school.robot";
	/**
	 * Static handler installed by requestTopNews; its what code 0 to 4 chooses which static temp
	 * list is drained into DispalayNewsList.
	 */
	public static Handler mMsgHandler = null;
	public SharedPreferences sp;
	private Editor editor;
	/**
	 * nNumCaht is today's sent-message count, loaded from DBUtils in onCreate and saved in
	 * onDestroy; NoPayFlag alternates 0 and 1 to rotate between prompt and ad on every fifth
	 * message.
	 */
	private int nNumCaht = 0, NoPayFlag = 0;// 聊天条数
	/**
	 * isEnd stops recognizer and synthesizer callbacks from restarting listening; btn_vocie is
	 * true while the voice button offers "start"; isSpeakNews is true while the news list is being
	 * read item by item.
	 */
	private boolean isNetWork = true, isEnd = false, btn_vocie = false, isShosrt = false,isSpeakNews = false;
	private String mEngineType = "cloud";
	/**
	 * lastItemIndex is the last robot row whose animation was set, or -1 for none; NewsItemIndex
	 * is the news row; index is the news item being spoken, -1 before the first.
	 */
	private int lastItemIndex = -1, itemIndex, NewsItemIndex, index = -1, selectedNum = 0;
	private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_rcding,
			voice_rcd_hint_tooshort, del_re;
	private ImageView img1,chatting_mode_btn;
	private ImageButton sharebutton;
	private Button btnPay,btnset;
	private ImageView volume, sc_img1;
    private AddPopWindow addPop;
	private View rcChat_popup, llyPopView; // popup_view为弹出layout

	/********************************************** 帮助菜单 *******************************************************/
	List<Menutbl> mMenus;
	private ListView lsvContent;
	private TextView txtTotalRemark;
	private PopupWindow mPopupwinow = null;
	private ListContentAdapter mListContentAdapter;

	/**************************************************** 结束 *******************************************************************/

	int ret = 0;// 函数调用返回值
	private Toast mToast;
	private String[] mCloudVoicersEntries;
	private String[] mCloudVoicersValue;
	private String voicer = "aisxa";// 合成发音人
	private String emot = "happy";// 语气
	private SpeechSynthesizer mTts;// 语音合成对象
	private SpeechRecognizer mIat;// 语音识别对象
	/**
	 * 1 when idle, 2 while a continuous voice dialogue runs; every stop path sets it back to 1.
	 */
	private int flag = 1;
	
	private String robotName,BackImage = "";
	public static List<Common> tempRollNewsList = null, tempChinaNewsList = null, 
			tempNetionalNewsList = null,tempTopicNewsList = null, tempFinanceNewsList = null;
	public List<Common> DispalayNewsList = null;
	private DBUtils dbUtiles;
	public static Tencent mTencent;
	/**
	 * Set once the matching runnable has been posted, so onDestroy only touches handler after it
	 * exists.
	 */
	private Boolean runnableEnable = false, runnableEnable2 = false;
	private AndroidShare ShareDlg;

	/**
	 * Sizes the pause ad to the full screen width and half the height, for example 1080x1920 gives
	 * 1080x960; theAd must already exist and context must be an Activity.
	 */
	public static void LoadbaiduADS(Context context) {
		int height_pop = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight() / 2;
		int with_pop = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		theAd.loadAdForVideoApp(with_pop, height_pop);
	}

	/**
	 * Builds the static pause ad with empty callbacks and loads it at once; onKeyDown later checks
	 * theAd.isAdReady to choose the back-key path.
	 */
	public static void createZanTingYeAd(final Context context) {
		String adPlaceId = "YOUR_PAUSE_AD_PLACE_ID";
		theAd = new InterstitialAd(context, AdSize.InterstitialForVideoPausePlay, adPlaceId);
		theAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdReady() {
			}

			@Override
			public void onAdPresent() {
			}

			@Override
			public void onAdFailed(String arg0) {
			}

			@Override
			public void onAdDismissed() {

			}

			@Override
			public void onAdClick(InterstitialAd arg0) {
			}
		});
		LoadbaiduADS(context);
	}

	/**
	 * Posts nNum as the object with nBianMa as the what code, so the update runs on the main
	 * thread; the synthesizer's onCompleted uses it with 101.
	 */
	public void SendAnimationMsg(int nNum, int nBianMa) {
		Message msg = mHandler.obtainMessage();
		msg.obj = nNum;
		msg.what = nBianMa;
		mHandler.sendMessage(msg);
	}

	/**
	 * Main-thread dispatcher for every list change and speech restart, so background threads and
	 * SDK callbacks never touch views directly.
	 */
	private Handler mHandler = new Handler() {// 主消息
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Restarts dictation in cloud mode, stopping any running session first so
			// startListening is not called on a busy recognizer.
			case 10:
				mEngineType = "cloud";
				setmIatParam(mEngineType);
				if (mIat.isListening()) {
					mIat.stopListening();
				}
				ret = mIat.startListening(mRecognizerListener);
				if (ret != 0) {
					showTip("听写失败,错误码：" + ret);
				}
				break;
			case 11:
				mAdapter.notifyDataSetChanged();
				break;

			case 12:// 新闻播报
				// Advances to the next news item, skipping items whose synthesis fails to start;
				// with 3 items, index goes from -1 to 0, and each onCompleted sends 12 again for 1
				// and 2, after which the check fails and isSpeakNews is cleared.
				if(index < (cmList.get(NewsItemIndex).getList().size() - 1)){
					while (index < (cmList.get(NewsItemIndex).getList().size() - 1)) {
						setParam();
						index++;
						int code = mTts.startSpeaking(getSpeakText(index),mTtsListener);
						if (code == 0) {
							break;
						}else {
							showTip("新闻合成失败,错误码: " + code + "。开始播放下一条新闻");
						}
					}
				}else {
					isSpeakNews = false;
				}
				break;
			case 100:

				// When dialogue is active, no network ends it the same way a manual stop in
				// onSpeakEvent does, then the tip is shown either way.
				if (flag == 2) {
					isEnd = true;
					btn_vocie = true;
					mBtnRcd.setBackgroundResource(R.drawable.startvoice_btn_pressed);
					mBtnRcd.setText("点击按钮开始对话");
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
				}
				showTip("对不起主人，您的移动设备还没有开启网络，无法与您对话！");
				break;
				
			case 101:// 修改动画效果代码
				int nPosi = ((Integer) msg.obj).intValue();
				// Only a row still playing (type 2) drops to 1; the bounds check covers -1 and
				// indexes left stale by ChatDelete since the message was posted.
				if (nPosi > -1 && nPosi < cmList.size() && cmList.get(nPosi).GetAnimaType() == 2) {
					cmList.get(nPosi).SetAnimaType(1);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 1000:// 返回聊天信息显示
				// Appends a robot reply: the previous robot row's animation goes to 0, the new row
				// to 2 while spoken or 1 when silent, and any current speech is stopped so the
				// newest reply interrupts it.
				ChatMessage from = (ChatMessage) msg.obj;
				cmList.add(from);
				itemIndex = cmList.size() - 1;
				if (lastItemIndex > -1)
					cmList.get(lastItemIndex).SetAnimaType(0);
				if (vocieOff) {
					cmList.get(itemIndex).SetAnimaType(2);
					if (mTts.isSpeaking()) {
						mTts.stopSpeaking();
					}
					setParam();
					
					int code = mTts.startSpeaking(from.getMsg(), mTtsListener);
					// Code 21001 is not reported; any other non-zero code shows a tip.
					if (code != 0 && code != 21001) {
						showTip("语音合成失败,错误码: " + code);
					}
				} else {
					cmList.get(itemIndex).SetAnimaType(1);
				}

				lastItemIndex = itemIndex;
				mAdapter.notifyDataSetChanged();
				lvchat.setSelection(itemIndex);
				break;
			case 1001:
				// Like 1000 but leaves the animation type chosen by AddanimationMsg, such as 3 for
				// the red-envelope prompt.
				ChatMessage Animafrom = (ChatMessage) msg.obj;
				cmList.add(Animafrom);
				itemIndex = cmList.size() - 1;
				if (lastItemIndex > -1)
					cmList.get(lastItemIndex).SetAnimaType(0);
				if (vocieOff) {
					if (mTts.isSpeaking()) {
						mTts.stopSpeaking();
					}
					setParam();
					int code = mTts.startSpeaking(Animafrom.getMsg(),mTtsListener);
					if (code != 0 && code != 21001) {
						showTip("语音合成失败,错误码: " + code);
					}
				}
				lastItemIndex = itemIndex;
				mAdapter.notifyDataSetChanged();
				lvchat.setSelection(itemIndex);
				break;
			case 1002:// 新闻动画效果
				// Records the news row in NewsItemIndex but does not start speaking; reading
				// begins when mMsgHandler receives its what 1 batch.
				ChatMessage Newsfrom = (ChatMessage) msg.obj;
				cmList.add(Newsfrom);
				NewsItemIndex = cmList.size() - 1;
				if (lastItemIndex > -1)
					cmList.get(lastItemIndex).SetAnimaType(0);
				if (vocieOff) {
					cmList.get(NewsItemIndex).SetAnimaType(2);
					if (mTts.isSpeaking()) {
						mTts.stopSpeaking();
					}
				} else {
					cmList.get(NewsItemIndex).SetAnimaType(1);
				}

				lastItemIndex = NewsItemIndex;
				mAdapter.notifyDataSetChanged();
				lvchat.setSelection(NewsItemIndex);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private InitListener mInitListener = new InitListener() {// 语音输入初始化

		@Override
		public void onInit(int code) {
			// Any non-zero init code is only reported; the recognizer is still used afterwards.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	private RecognizerListener mRecognizerListener = new RecognizerListener() {// 语音输入回调
		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
			// Unless a stop set isEnd, the end of speech immediately schedules a new listening
			// session (10) or the no-network stop (100), which keeps the dialogue continuous.
			if (!isEnd) {
				Message msg = mHandler.obtainMessage();
				if (isNetWork) {
					msg.what = 10;
				} else {
					msg.what = 100;
				}
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Partial results accumulate; only the last one sends the whole sentence through
			// SendIMMsg.
			myMsg += JsonParser.parseIatResult(results.getResultString());
			if (isLast) {
				SendIMMsg(myMsg);
			}
		}

		@Override
		public void onError(SpeechError error) {

			showTip(error.getPlainDescription(true));
			if (!isEnd) {
				Message msg = mHandler.obtainMessage();
				// Code 20001 marks the network lost and ends the dialogue; 10118 restarts
				// listening while the network is believed up; other codes only show the tip.
				switch (error.getErrorCode()) {
				case 20001:
					isNetWork = false;
					msg.what = 100;
					mHandler.sendMessage(msg);
					break;
				case 10118:
					if (isNetWork) {
						msg.what = 10;
					} else {
						msg.what = 100;
					}
					mHandler.sendMessage(msg);
					break;
				}
			}
		}

		/**
		 * 获取声音改变大小
		 */
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			updateDisplay((double) volume);// 更新音量显示（int会调用到Context隐藏的updateDisplay(int)）
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};


	// 语音合成初始化
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	// 语音合成回调
	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
			// In voice dialogue, listening stops while the reply plays; isEnd keeps onEndOfSpeech
			// from restarting it.
			if (vocieOff) {
				if (flag == 2) {
					isEnd = true;
					stop();
				}
			}
		}

		@Override
		public void onSpeakPaused() {
			// A pause in playback hands the turn back to the user by restarting listening.
			if (vocieOff) {
				if (flag == 2) {
					isEnd = false;
					Message msg = mHandler.obtainMessage();
					if (isNetWork) {
						msg.what = 10;
					} else {
						msg.what = 100;
					}
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onSpeakResumed() {
			// Resuming playback stops listening again, mirroring onSpeakBegin.
			if (vocieOff) {
				if (flag == 2) {
					isEnd = true;
					stop();
				}
			}
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			// After a normal reply in voice dialogue, listening resumes; news reading is excluded
			// so the next item plays before the user is heard.
			if (vocieOff) {
				if (flag == 2 && (!isSpeakNews)) {
					isEnd = false;
					Message msg = mHandler.obtainMessage();
					if (isNetWork) {
						msg.what = 10;
					} else {
						msg.what = 100;
					}
					mHandler.sendMessage(msg);
				}
			}
			
			// While news is being read, completion moves to the next item; otherwise the finished
			// row's animation is reset through 101.
			if (vocieOff && isSpeakNews) {
				Message msg = mHandler.obtainMessage();
				if (isNetWork) {
					msg.what = 12;
				} else {
					msg.what = 100;
				}
				mHandler.sendMessage(msg);
			} else {
				SendAnimationMsg(lastItemIndex, 101);
			}

			if (error != null) {
				showTip(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
    
	/**
	 * Adds a placeholder news row holding the empty DispalayNewsList, resets four temp lists,
	 * starts four feed requests tagged 1 to 4, and installs mMsgHandler to merge their results in
	 * whatever order they arrive.
	 */
	private void requestTopNews() {
		DispalayNewsList = new ArrayList<Common>();
		AddNewsMsg("亲，正在为您搜集最新新闻！，请等待......", DispalayNewsList);
		
		tempChinaNewsList = new ArrayList<Common>();
		tempNetionalNewsList = new ArrayList<Common>();
		tempTopicNewsList = new ArrayList<Common>();
		tempFinanceNewsList = new ArrayList<Common>();
		
		SinaNewsRestClient SinaNews1 = new SinaNewsRestClient();
		SinaNewsRestClient SinaNews2 = new SinaNewsRestClient();
		SinaNewsRestClient SinaNews3 = new SinaNewsRestClient();
		SinaNewsRestClient SinaNews4 = new SinaNewsRestClient();
		SinaNews1.topNewsListObtain("http://rss.sina.com.cn/news/china/focus15.xml",new RSSHandler(1));
		SinaNews2.topNewsListObtain("http://rss.sina.com.cn/news/world/focus15.xml",new RSSHandler(2));
		SinaNews3.topNewsListObtain("http://rss.sina.com.cn/roll/finance/hot_roll.xml",new RSSHandler(3));
		SinaNews4.topNewsListObtain("http://rss.sina.com.cn/tech/rollnews.xml",new RSSHandler(4));
		
		mMsgHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Each case copies one temp list into DispalayNewsList and clears it;
				// NewsItemIndex > 0 serves as "a news row exists", so after ChatDelete sets it to
				// 0 batches are merged but not shown.
				case 0:// 最新滚动新闻
					try {
						for (int i = 0; i < tempRollNewsList.size(); i++) {
							DispalayNewsList.add(tempRollNewsList.get(i));
						}
						tempRollNewsList.clear();
						if (NewsItemIndex > 0) {
							cmList.get(NewsItemIndex).setList(DispalayNewsList);
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				case 1:// 国内新闻
					try {
						for (int i = 0; i < tempChinaNewsList.size(); i++) {
							DispalayNewsList.add(tempChinaNewsList.get(i));
						}
						tempChinaNewsList.clear();
						if (NewsItemIndex > 0) {
							cmList.get(NewsItemIndex).setList(DispalayNewsList);
							mAdapter.notifyDataSetChanged();
							// Only the what 1 batch starts reading: index goes back to -1 and
							// CURRENT_SPEAK is cleared so message 12 begins at item 0.
							if (vocieOff) {
								isSpeakNews = true;
								index = -1;
								DBUtils.CURRENT_SPEAK = "";
								Message NewsMsg = mHandler.obtainMessage();
								if (isNetWork) {
									NewsMsg.what = 12;
								} else {
									NewsMsg.what = 100;
								}
								mHandler.sendMessage(NewsMsg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 2:// 国际新闻
					try {
						for (int i = 0; i < tempNetionalNewsList.size(); i++) {
							DispalayNewsList.add(tempNetionalNewsList.get(i));
						}
						tempNetionalNewsList.clear();
						if (NewsItemIndex > 0) {
							cmList.get(NewsItemIndex).setList(DispalayNewsList);
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 3:
					try {
						for (int i = 0; i < tempTopicNewsList.size(); i++) {
							DispalayNewsList.add(tempTopicNewsList.get(i));
						}
						tempTopicNewsList.clear();
						if (NewsItemIndex > 0) {
							cmList.get(NewsItemIndex).setList(DispalayNewsList);
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 4:
					try {
						for (int i = 0; i < tempFinanceNewsList.size(); i++) {
							DispalayNewsList.add(tempFinanceNewsList.get(i));
						}
						tempFinanceNewsList.clear();
						if (NewsItemIndex > 0) {
							cmList.get(NewsItemIndex).setList(DispalayNewsList);
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

				// Scrolls to the news row after every batch so the growing list stays in view.
				lvchat.setSelection(NewsItemIndex);
			}
		};
	}

	/**
	 * Returns "" past the end of the news row's list; otherwise it stores the item's URL in
	 * DBUtils.CURRENT_SPEAK, posts 11 to redraw the list, and returns the article joined to its
	 * description by a space.
	 */
	public String getSpeakText(int index){
		String SpeakText = "";
		if (index >= cmList.get(NewsItemIndex).getList().size())
			return SpeakText;
		else{
			DBUtils.CURRENT_SPEAK = cmList.get(NewsItemIndex).getList().get(index).getNewsUrl();
			Message msg = mHandler.obtainMessage();
			msg.what = 11;
			mHandler.sendMessage(msg);
		
			SpeakText = cmList.get(NewsItemIndex).getList().get(index).getArticle()+" "
					  +cmList.get(NewsItemIndex).getList().get(index).getDescription();
		}
		
		return SpeakText;
		
	}

	/**
	 * Builds a robot row and posts it as 1000, which lets the greeting thread in initView call it;
	 * nType 1 and 2 attach a URL, and any positive nType becomes listType 1, so 2 gives 1 while 0
	 * stays 0.
	 */
	private void AddLocalMsg(String strMsg,int nType) {
		ChatMessage Localfrom = new ChatMessage(1, strMsg);
		if(nType == 1){			
			Localfrom.setUrl("http://yicha.cn/union/u.jsp?p=i&site=YOUR_SITE_ID");			
		}else if(nType == 2){			
			Localfrom.setUrl("http://yicha.cn/union/u.jsp?p=dz&site=YOUR_SITE_ID");			
		}
		Localfrom.setListType(nType > 0 ? 1:nType);
		Localfrom.setDate(new Date());
		Localfrom.setName(robotName);
		Message msg = mHandler.obtainMessage();// 局部更新UI
		msg.obj = Localfrom;
		msg.what = 1000;
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts as 1001 so the caller's animation type survives instead of being overwritten by the
	 * 1000 path.
	 */
	private void AddanimationMsg(String strMsg, int nType) {
		ChatMessage Localfrom = new ChatMessage(1, strMsg);
		Localfrom.SetAnimaType(nType);
		Localfrom.setDate(new Date());
		Localfrom.setName(robotName);
		Message msg = mHandler.obtainMessage();// 局部更新UI
		msg.obj = Localfrom;
		msg.what = 1001;
		mHandler.sendMessage(msg);
	}

	/**
	 * A null list posts nothing; otherwise the row carries the list itself, so later additions to
	 * DispalayNewsList appear in it.
	 */
	private void AddNewsMsg(String strMsg, List<Common> common1) {
		if (common1 != null) {
			ChatMessage Localfrom = new ChatMessage(1, strMsg);
			Localfrom.setListType(1);
			Localfrom.setList(common1);
			Localfrom.setDate(new Date());
			Localfrom.setName(robotName);
			Message msg = mHandler.obtainMessage();// 局部更新UI
			msg.obj = Localfrom;
			msg.what = 1002;
			mHandler.sendMessage(msg);
	}
	}

	/**
	 * Fills the 17 help-menu entries; each remark is the exact text sent as a chat message when
	 * its entry is tapped in ListContentAdapter.
	 */
	private void initData() {
		mMenus = new ArrayList<Menutbl>();
		Menutbl menutbl = new Menutbl();
		menutbl.setId(1);
		menutbl.setName("聊天");
		menutbl.setRemark("你在哪里");
		menutbl.setPic(R.drawable.chat);
		mMenus.add(menutbl);

		menutbl = new Menutbl();
		menutbl.setId(2);
		menutbl.setName("笑话");
		menutbl.setRemark("讲个笑话");
		menutbl.setPic(R.drawable.xiaohua);
		mMenus.add(menutbl);

		menutbl = new Menutbl();
		menutbl.setId(3);
		menutbl.setName("医学");
		menutbl.setRemark("阿莫西林");
		menutbl.setPic(R.drawable.tupian);
		mMenus.add(menutbl);

		menutbl = new Menutbl();
		menutbl.setId(4);
		menutbl.setName("段子");
		menutbl.setRemark("趣味段子");
		menutbl.setPic(R.drawable.tianqi);
		mMenus.add(menutbl);

		menutbl = new Menutbl();
		menutbl.setId(5);
		menutbl.setName("问答");
		menutbl.setRemark("地球直径");
		menutbl.setPic(R.drawable.wenda);
		mMenus.add(menutbl);

		menutbl = new Menutbl();
		menutbl.setId(6);
		menutbl.setName("百科");
		menutbl.setRemark("百科雾霾");
		menutbl.setPic(R.drawable.baike);
		mMenus.add(menutbl);

		menutbl = new Menutbl();
		menutbl.setId(7);
		menutbl.setName("故事");
		menutbl.setRemark("讲个故事");
		menutbl.setPic(R.drawable.gushi);
		mMenus.add(menutbl);

		menutbl = new Menutbl();
		menutbl.setId(8);
		menutbl.setName("新闻");
		menutbl.setRemark("看看新闻");
		menutbl.setPic(R.drawable.xinwen);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(9);
		menutbl.setName("星座");
		menutbl.setRemark("现在是什么星座？");
		menutbl.setPic(R.drawable.xinwen);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(10);
		menutbl.setName("凶吉");
		menutbl.setRemark("周杰伦这个名字好不好");
		menutbl.setPic(R.drawable.xiongji);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(11);
		menutbl.setName("成语接龙");
		menutbl.setRemark("开始成语接龙");
		menutbl.setPic(R.drawable.chengyu);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(12);
		menutbl.setName("航班");
		menutbl.setRemark("今天北京到上海航班");
		menutbl.setPic(R.drawable.feiji);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(13);
		menutbl.setName("列车");
		menutbl.setRemark("明天从北京到武汉的火车");
		menutbl.setPic(R.drawable.xinwen);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(14);
		menutbl.setName("计算");
		menutbl.setRemark("345*456/32");
		menutbl.setPic(R.drawable.jisuan);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(15);
		menutbl.setName("快递");
		menutbl.setRemark("顺丰快递");
		menutbl.setPic(R.drawable.kuaidi);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(16);
		menutbl.setName("菜谱");
		menutbl.setRemark("辣子鸡丁的菜谱");
		menutbl.setPic(R.drawable.caipu);
		mMenus.add(menutbl);
		
		menutbl = new Menutbl();
		menutbl.setId(17);
		menutbl.setName("天气");
		menutbl.setRemark("北京今天天气");
		menutbl.setPic(R.drawable.tianqi);
		mMenus.add(menutbl);
		
	}

	private void initSetUI() {
		// Entries and values are parallel arrays: onVoiceChoise shows the entries and stores the
		// value at the chosen index.
		mCloudVoicersEntries = getResources().getStringArray(
				R.array.voicer_cloud_entries);
		mCloudVoicersValue = getResources().getStringArray(
				R.array.voicer_cloud_values);
		
		btnset = (Button) findViewById(R.id.btn_set);
		btnset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// Offset that centres the popup on the screen, for example (1080 / 2) - (300 / 2)
				// = 390 for a 300-wide popup.
				int xPos = (wm.getDefaultDisplay().getWidth() / 2 - addPop.pop.getWidth() / 2);
				
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				addPop.showAtLocation(v,Gravity.NO_GRAVITY,location[0] - addPop.pop.getWidth(),location[1] + v.getHeight());
				addPop.showAsDropDown(v, xPos, 0);
			}
		});
	}
	
	/**
	 * Builds the help popup content once; btnPay starts hidden and only onNoPayShow makes it
	 * visible, and it sends a red envelope and closes the popup.
	 */
	private void initHelpUI() {
		initData();
		llyPopView = LayoutInflater.from(this).inflate(R.layout.popup_view,
				null);
		txtTotalRemark = (TextView) llyPopView
				.findViewById(R.id.txt_total_Remark);

		btnPay = (Button) llyPopView.findViewById(R.id.btn_order);
		btnPay.setVisibility(View.GONE);
		btnPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSendHongBao();
				mPopupwinow.dismiss();
			}
		});
		lsvContent = (ListView) llyPopView.findViewById(R.id.lsv_content);
		mListContentAdapter = new ListContentAdapter();
		mListContentAdapter.setMenus(mMenus);
		lsvContent.setAdapter(mListContentAdapter);
	}

	/**
	 * setMenus must run before the list is drawn, since getCount and getView read menus directly.
	 */
	class ListContentAdapter extends BaseAdapter {
		private List<Menutbl> menus;

		public ListContentAdapter() {

		}

		public void setMenus(List<Menutbl> menus) {
			this.menus = menus;
			txtTotalRemark.setText("示例");
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView with its ViewHolder in the tag, and rebinds the click listener on
		 * every call so it sends the remark of the current position, not of a recycled one.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.pop_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.txtName = (TextView) view.findViewById(R.id.txt_name);
				holder.btnSend = (ImageButton) view.findViewById(R.id.btnSend);
				holder.HolderLayout = (LinearLayout) view
						.findViewById(R.id.ViewHolderLayout);
				view.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.txtName.setText("  " + menus.get(position).getName());
			holder.btnSend.setImageResource(menus.get(position).getPic());
			holder.HolderLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SendIMMsg(menus.get(position).getRemark());
					mPopupwinow.dismiss();
				}
			});

			return view;
		}
	}

	class ViewHolder {
		public TextView txtName;
		public ImageButton btnSend;
		public LinearLayout HolderLayout;
	}

	// 气泡显示提示
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}
	
	/**
	 * commit writes synchronously; both setters share the editor created in onCreate.
	 */
	public void putPerString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getPerString(String key, String value) {
		return sp.getString(key, value);
	}
	
	public void putPerBoolean(String key, Boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public Boolean getPerBoolean(String key, Boolean value) {
		return sp.getBoolean(key, value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_chatting);
		
		/**********************百度广告************************/
		createZanTingYeAd(this);
		showAD();
		/**************************************************/
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		
		// Restores the speech on/off state before any reply is posted.
		vocieOff = getPerBoolean("VocieSet",true);
		//设置背景
		Chatlayout = (RelativeLayout)findViewById(R.id.chat_layout);
		BackImage = getPerString("BackImage","");
	    // An empty path means no custom background; a saved path whose file is gone is ignored and
	    // the layout default stays.
	    if(!BackImage.equalsIgnoreCase("")){
	    	File file = new File(BackImage);
	    	if(file.exists()){
	    		Bitmap mbitbmp = BitmapFactory.decodeFile(BackImage);
		    	BitmapDrawable bd = new BitmapDrawable(mbitbmp);
		    	bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		    	bd.setDither(true);
		    	Chatlayout.setBackgroundDrawable(bd);
	    	}
	
	    }

	    dbUtiles = new DBUtils(this);
	    addPop = new AddPopWindow(this);
     	addPop.setOnDeleteListener(this);
	    
		// Order matters: initHelpUI creates btnPay and the popup view, and initView creates cmList
		// and mAdapter that mHandler needs before the greeting is posted.
		initSetUI();
		initHelpUI();
		initView();
		
		// If speech SDK setup throws, application data is cleared through DataCleanManager and
		// mIat or mTts may be left null.
		try {
		    SpeechUtility.createUtility(this,"appid=YOUR_IFLYTEK_APPID,force_login=true");
			mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
			mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		} catch (Exception e) {
			DataCleanManager.cleanApplicationData(this);
		}

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
		

		// Today's count is loaded by the integer form of the current date string, so the limits in
		// SendIMMsg restart each day.
		int nCahtNum = dbUtiles.GetChatNum(Integer.valueOf(dbUtiles.getCurrDateString()));
		nNumCaht = nCahtNum;
		// PushConnect waits for the network in a loop, so it runs on its own HandlerThread instead
		// of the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HandlerThread handlerThread = new HandlerThread("pushcheckThread");
					handlerThread.start();
					handler = new MyHandler(handlerThread.getLooper());
					handler.post(runnable);
					runnableEnable = true;
				} catch (Exception e) {
				}

			}
		}).start();
		
		Context context = getApplicationContext();
		// Starts push with the api_key meta-data value and tags this install with a single fixed
		// tag.
		PushManager.startWork(context,0,Utils.getMetaValue(this, "api_key")); 
		List<String> tags = new ArrayList<String>();
		tags.add("eoemarket");
		PushManager.setTags(context,tags);
		
	}

	/**
	 * Runs PushConnect on the handler thread, then quits that thread's looper, so the thread ends
	 * after this one task even if the call throws.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				PushConnect();
			} catch (Exception e) {

			}
			Looper.myLooper().quit();
		}

	};
	
	/**
	 * Same pattern as runnable for the registration check started after payment.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			try {
				GotoPayConnect();
			} catch (Exception e) {

			}
			Looper.myLooper().quit();
		}

	};
	
	/**
	 * Polls with CodeUtils.Sleep(30) until the network is available, which blocks only the handler
	 * thread, then starts PayConnect and registers this activity for onRegSuccess.
	 */
	public void GotoPayConnect(){
		Context context = getApplicationContext();
		int nNetType = CodeUtils.getAPNType(context);
		while (!CodeUtils.isNetworkAvailable(context)) {
			CodeUtils.Sleep(30);
		}
		PayConnect.getInstance(context, false, nNetType);
		PayConnect.setOnRegSuccessListener(this);
		
	}
	
	/**
	 * Waits for the network the same way, registers for onNoPayShow, then starts GetVersionService
	 * with param 1.
	 */
	public void PushConnect() {
		Context context = getApplicationContext();
		int nNetType = CodeUtils.getAPNType(context);
		while (!CodeUtils.isNetworkAvailable(context)) {
			CodeUtils.Sleep(30);
		}
		RobotConnect.getInstance(context, false, nNetType);
		RobotConnect.setOnPayShowListener(this);
		
		Intent intent = new Intent(this, GetVersionService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("param", 1);
		intent.putExtras(bundle);
		startService(intent);

	}
	
	/**
	 * A Handler that ignores messages; it exists only to post runnables onto a background looper.
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			
		};
	};

	public void showAD() {
		String adPlaceId = "YOUR_INTERSTITIAL_AD_PLACE_ID";
		interAd = new InterstitialAd(MainActivity.this, adPlaceId);
		interAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdReady() {
			}

			@Override
			public void onAdPresent() {
				Log.i("InterstitialAd", "onAdPresent");

			}

			@Override
			public void onAdFailed(String arg0) {
				Log.i("InterstitialAd", "onAdFailed");

			}

			@Override
			public void onAdDismissed() {
				interAd.loadAd();
			}

			@Override
			public void onAdClick(InterstitialAd arg0) {
				Log.i("InterstitialAd", "onAdClick");
			}
		});
		interAd.loadAd();
	}

	/**
	 * Empty text is ignored and no network only shows a toast; otherwise the user's row is added
	 * and counted before the limits below can swallow the reply.
	 */
	public void SendIMMsg(final String toMsg) {
		if (!TextUtils.isEmpty(toMsg)) {
			if (!CodeUtils.isNetworkAvailable(this)) {
				isNetWork = false;
				Toast.makeText(this, "请检查您的网络连接！", Toast.LENGTH_SHORT).show();
				return;
			}
			myMsg = "";
			isNetWork = true;

			final ChatMessage to = new ChatMessage(2, toMsg);
			to.setDate(new Date());
			to.setName("我");
			to.setType(0);
			to.setListType(0);
			cmList.add(to);
			mAdapter.notifyDataSetChanged();
			lvchat.setSelection(cmList.size() - 1);
			SendMsg.setText("");

			nNumCaht++;
			
			// Unpaid and not flagged by onNoPayShow: from the 19th message of the day the share
			// dialog replaces the reply until a share sets ifshare; when flagged, every fifth
			// message (5, 10, 15...) is replaced, alternating a red-envelope prompt and an ad.
			if (!DBUtils.ifpay) {
				if (!DBUtils.ifSuperOneDay) {
					if ((!DBUtils.ifshare) && nNumCaht > 18) {
						ShareDlg = new AndroidShare(this,strTitle,strText,strTitleUrl,strTite,2);
						ShareDlg.setOnShareListener(this);
						ShareDlg.show();
						return;
					}
				} else {
					if (nNumCaht > 0 && nNumCaht % 5 == 0) {
						switch (NoPayFlag) {
						case 0:
							NoPayFlag = 1;
							AddanimationMsg("亲，没有红包的主人不是好主人，呜呜！",3);
							mAdapter.setOnHongBaoListener(this);
							break;

						case 1:
							NoPayFlag = 0;
							if (interAd.isAdReady()) {
								interAd.showAd(this);
							} else {
								interAd.loadAd();
							}
							AddLocalMsg("亲，没有红包就有广告，嘻嘻",0);
							break;
						}
						return;
					}
				}
			}

			// Keyword routing in this order: picture words give a local row of type 1, 段子 gives
			// type 2, 新闻 starts the news fetch, and anything else goes to the HTTP reply; a text
			// with both a picture word and 新闻 takes the picture branch.
			if ((toMsg.indexOf("美女图") >= 0) || (
				 (toMsg.indexOf("看美女")) >= 0) || 
				 (toMsg.indexOf("美图")) >= 0) {
				String strMei = "亲，已帮您找到图片";
				AddLocalMsg(strMei,1);
			} else if (toMsg.indexOf("段子") >= 0) {
				AddLocalMsg("亲，已帮您找到段子",2);
			}else if(toMsg.contains("新闻")){
				requestTopNews();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Blocking network call kept off the main thread; the result is returned
						// to the list through message 1000.
						final ChatMessage from = HttpUtils.sendMsg(toMsg);
						from.setType(1);
						from.setDate(new Date());
						from.setName(robotName);
						Message msg = mHandler.obtainMessage();// 局部更新UI
						msg.obj = from;
						msg.what = 1000;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	private void initView() {
		lvchat = (ListView)findViewById(R.id.id_chat_listView);
		// cmList and mAdapter are created before the greeting thread starts, because the 1000
		// handler writes to them.
		cmList = new ArrayList<ChatMessage>();
		mAdapter = new ChatListAdatper<ChatMessage>(this,cmList,lvchat);
		lvchat.setAdapter(mAdapter);
		lvchat.setSelection(cmList.size() - 1);
		
		title = (TextView) findViewById(R.id.title);
		robotName = "小博士语音机器人";
		title.setText(robotName);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

		new Thread(new Runnable() {
			@Override
			public void run() {
				AddLocalMsg("亲爱的主人，您好！我是萌萌哒智能小博士语音机器人，我已经恭候您多时啦，俺上知天文、小晓地理，医药菜谱、新闻笑话，成语故事、烦扰忧愁，我都可以为您解答哦！", 0);
			}
		}).start();
		
		sharebutton = (ImageButton) findViewById(R.id.iv_add);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is created once, 300 wide; a background drawable is set so touches
				// outside it can dismiss it.
				if (mPopupwinow == null) {
					mPopupwinow = new PopupWindow(llyPopView, 300,ViewGroup.LayoutParams.WRAP_CONTENT, true);
					mPopupwinow.setFocusable(true); 
					mPopupwinow.setOutsideTouchable(true); 
					mPopupwinow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int xPos = (wm.getDefaultDisplay().getWidth() / 2 - mPopupwinow.getWidth() / 2);
				mPopupwinow.showAsDropDown(sharebutton, xPos, 0);
			}
		};
		// 设置按钮的点击事件
		sharebutton.setOnClickListener(listener);
		
		chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
		chatting_mode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A running dialogue is ended first; because that sets btn_vocie to true, a click
				// during dialogue always returns to text input.
				if (flag == 2) {
					isEnd = true;
					btn_vocie = true;
					mBtnRcd.setBackgroundResource(R.drawable.startvoice_btn_pressed);
					mBtnRcd.setText("点击按钮开始对话");
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
				}

				if (btn_vocie) {
					mBottom.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_msg_btn);
					mBtnRcd.setVisibility(View.GONE);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mBottom.setVisibility(View.GONE);
					chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
					btn_vocie = true;
				}
			}
		});
		
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		mBtnRcd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSpeakEvent();
			}
		});
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		SendMsg = (EditText)findViewById(R.id.id_chat_msg);
		btn_send = (Button)findViewById(R.id.id_chat_send);
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendIMMsg(SendMsg.getText().toString());
			}
		});
	}


	/**
	 * 点击返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 在MainActivity里面处理点击事件

                      if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                          return true;
                      else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        				  // When the pause ad is ready and the user has not paid, QuitPopAd
        				  // handles exit; otherwise a confirm dialog finishes the activity. The
        				  // menu key is consumed.
        				  if(theAd.isAdReady() && !DBUtils.ifpay){
        					 QuitPopAd.getInstance().show(this);
        				  }else {
        					new AlertDialog.Builder(this)
        						  .setTitle("退出提示")
        						  .setMessage("确定要退出当前应用吗？")
        						  .setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													if (dialog != null) {
														dialog.cancel();
													}
													finish();
												}
											}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}
											}).create().show();
        				  }
                      } else {
                          return super.onKeyDown(keyCode, event);
                      }
    		return true;
	}

	// 语音输入、停止
	public void onSpeakEvent() {
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "对不起，请确认您手机还有存储空间吗？" ,Toast.LENGTH_LONG).show();
		}else {
			if (btn_vocie) {
				isEnd = false;
				btn_vocie = false;
				
				mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
				mBtnRcd.setText("点击按钮结束对话");
				rcChat_popup.setVisibility(View.VISIBLE);
				voice_rcd_hint_loading.setVisibility(View.VISIBLE);
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!isShosrt) {
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						}
					}
				}, 300);
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				// 设置参数
				setmIatParam(mEngineType);
				ret = mIat.startListening(mRecognizerListener);// 开始
				if (ret != 0) {
					showTip("听写失败,错误码：" + ret);
				}
				btn_vocie = false;
				flag = 2;
			} else if (!btn_vocie && flag == 2) {
				isEnd = true;
				btn_vocie = true;
				mBtnRcd.setBackgroundResource(R.drawable.startvoice_btn_pressed);
				mBtnRcd.setText("点击按钮开始对话");
				rcChat_popup.setVisibility(View.GONE);
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				stop();
				flag = 1;
			}
		}
	}



	/**
	 * Stops only a session that is running and resets the volume icon to its lowest image.
	 */
	private void stop() {
		if (mIat.isListening()) {
			mIat.stopListening();
		}
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Buckets the volume in pairs: 0 to 1 gives amp1 and 10 to 11 gives amp6, so 7 gives amp4; 12
	 * and above, and any negative value, fall to default and give amp7.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	
	/**
	 * Besides clearing rows, it resets lastItemIndex, NewsItemIndex and isSpeakNews so pending
	 * 101, 12 and feed messages find no row to act on.
	 */
	public void ChatDelete() {
		if (null == cmList || cmList.size() == 0)
			return;
		cmList.clear();
		lastItemIndex = -1;
		NewsItemIndex = 0;
		isSpeakNews = false;
		mAdapter.notifyDataSetChanged();
		lvchat.setSelection(cmList.size() - 1);
	}


	/*
	 * 听写参数设置
	 */
	public void setmIatParam(String EngineType) {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", EngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		
		mIat.setParameter("vad_bos", "60000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		
		mIat.setParameter("vad_eos", "60000");
		
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "0");

		mIat.setParameter("asr_dwa", "0");
	}

	/**
	 * 合成参数设置
	 */
	private void setParam() {
		// 清空参数
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		mTts.setParameter("engine_type", "cloud");
		// 设置在线合成发音人
		voicer = getPerString("VoicersEntries","aisxa");
		mTts.setParameter("voice_name", voicer);
		
		//设置合成语调
		if("aisxa".equals(voicer)){
			mTts.setParameter("emot", emot);
		}
		mTts.setParameter("speed", "50");
		mTts.setParameter("pitch", "50");
		mTts.setParameter("volume", "50");
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
		// 设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");

		// 音频保存格式与路径
		mTts.setParameter("audio_format", "wav");
		mTts.setParameter("tts_audio_path",Environment.getExternalStorageDirectory() + "/msc/tts.wav");
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Speech objects are stopped before destroy; vocieOff and today's count are saved so onCreate
	 * can restore them.
	 */
	@Override
	protected void onDestroy() {
		// 退出时释放连接
		if (mTts.isSpeaking()) {
			mTts.stopSpeaking();
		}
		if (mIat.isListening()) {
			mIat.stopListening();
		}
		
	    mIat.destroy();
	    mTts.destroy();

		if (null != mTencent) {
	        mTencent.releaseResource();
	        }
		
		putPerBoolean("VocieSet",vocieOff);
		dbUtiles.insertToChatNum(nNumCaht);
		if (runnableEnable){
			handler.removeCallbacks(runnable);
		}
		if (runnableEnable2){
			handler.removeCallbacks(runnable2);
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onDelete() {
		//清除记录
		ChatDelete();
	}
	
	@Override
	public void onVoiceChoise() {
		// selectedNum lives only in memory, so after a restart the dialog opens at index 0 while
		// the stored voicer is kept.
		new AlertDialog.Builder(this)
				.setTitle("发音人选择")
				.setSingleChoiceItems(mCloudVoicersEntries, selectedNum,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								voicer = mCloudVoicersValue[which];
								putPerString("VoicersEntries",voicer);
								selectedNum = which;
								dialog.dismiss();
							}
						})
				.show();
	}

	@Override
	public void onVoiceUPoff() {
		// Turning speech off also stops news reading and clears CURRENT_SPEAK; turning it on only
		// affects later replies.
		if (vocieOff) {
			vocieOff = false;
			if (mTts.isSpeaking()) {
				mTts.stopSpeaking();
			}
			if(isSpeakNews){
				isSpeakNews = false;
				DBUtils.CURRENT_SPEAK = "";
			}
			showTip("主人，我已经闭上嘴巴！");
		} else {
			vocieOff = true;
			showTip("主人，我可以和您说话啦！");
		}
	}


	/****************************************************************** onShareDialog ***************************************************************************/
	@Override
	public void onShareDialog() {
		ShareDlg = new AndroidShare(this,strTitle,strText,
				strTitleUrl,strTite,1);
		ShareDlg.setOnShareListener(this);
		ShareDlg.show();
	}

	@Override
	public void onShareQzone() {
		ShareUtil.shareToQzoneWeb(this,strTitle,strText,strTitleUrl);
		ShareUtil.setOnShareOKListener(this);
	}

	@Override
	public void onShareFriends() {
		String ImgPath = "";
		ShareUtil.shareWebPage(this, strTitle, strText, strTitleUrl,ImgPath, 1);
		WXEntryActivity.setOnWeiXinListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 10104 goes to Tencent.onActivityResultData; other results are handled only when
		// RESULT_OK.
		if (10104 == requestCode) {
			Tencent.onActivityResultData(requestCode, resultCode, data,ShareUtil.qZoneShareListener);
		}else if (resultCode == RESULT_OK) {
			int IMAGE_CODE = 0;
			ContentResolver resolver = getContentResolver();

			// Request code 0 matches onSelectImg: the chosen image is scaled to the chat layout,
			// tiled as the background, saved, and its path stored under "BackImage" for onCreate.
			if (requestCode == IMAGE_CODE) {
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
 
					Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,originalUri); 
				    Bitmap mImgBm = 
				        Bitmap.createScaledBitmap(bm, Chatlayout.getWidth(), Chatlayout.getHeight(), true);
				    BitmapDrawable bd = new BitmapDrawable(mImgBm);
			    	bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			    	bd.setDither(true);
			    	Chatlayout.setBackgroundDrawable(bd);
				    
					String imgpath = ScreenShot.saveToSD(mImgBm,"robotback.png");
					
					putPerString("BackImage", imgpath);
					bm.recycle();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	@Override
	public void onShareQzoneOK() {
		// A share sets ifshare, which lifts the 18-message limit in SendIMMsg, and counts as one
		// more message.
		DBUtils.ifshare = true;
		nNumCaht++;
		AddLocalMsg("谢谢主人的分享！主人，您真伟大，要知道，快乐在于分享，主人我知道您是快乐的，嘻嘻！",0);
	}
	
	@Override
	public void onShareWinXin() {
		DBUtils.ifshare = true;
		nNumCaht++;
		AddLocalMsg("谢谢主人的分享！主人，您真伟大，要知道，快乐在于分享，主人我知道您是快乐的，嘻嘻！",0);
	}
	

	/****************************************************************** onNoPayShow ***************************************************************************/
	@Override
	public void onNoPayShow() {
		// Reveals the pay button and sets ifSuperOneDay, which moves SendIMMsg to its
		// every-fifth-message mode.
		btnPay.setVisibility(View.VISIBLE);
		DBUtils.ifSuperOneDay = true;
		LinearLayout layout = (LinearLayout) findViewById(R.id.miniAdLinearLayout);

	}
	
	/**
	 * Adds a user-side row directly, with the pay type as its animation type, so it must run on
	 * the main thread.
	 */
	public void SendHongbaoMsg(String toMsg,int PayType) {
		final ChatMessage HongbaoMsg = new ChatMessage(2, toMsg);
		HongbaoMsg.setDate(new Date());
		HongbaoMsg.setName("我");
		HongbaoMsg.setListType(0);
		cmList.add(HongbaoMsg);
		HongbaoMsg.SetAnimaType(PayType);
		mAdapter.notifyDataSetChanged();
		lvchat.setSelection(cmList.size() - 1);
	}

	/****************************************************************** onPayWinXin ***************************************************************************/	
	@Override
	public void onPayWinXin() {
		
        // Hides the pay button, shows the payment row and thanks, then starts a new HandlerThread
        // that runs runnable2 for registration; handler now points at this thread.
        btnPay.setVisibility(View.GONE);
        SendHongbaoMsg(DBUtils.PayTitle,DBUtils.PayType);
        

        AddLocalMsg("亲爱的主人，已经收到您的红包，感谢您的帮助和爱心捐助，小博士将为您鞠躬尽瘁，死而后已！正在为您注册软件，请稍后......！",0);
		new Thread(
				new Runnable() {

					@Override
					public void run() {
						try {
							HandlerThread handlerThread = new HandlerThread(
									"regCheckThread");
							handlerThread.start();
							handler = new MyHandler(
									handlerThread.getLooper());
							handler.post(runnable2);
							runnableEnable2 = true;
						} catch (Exception e) {

						}

					
					}
				}).start();

	}
	
	/****************************************************************** PayConnect for regCheck ***************************************************************************/	

	@Override
	public void onRegSuccess() {
		AddLocalMsg("恭喜主人您，软件注册成功，小博士誓死为您效劳，嘻嘻！",0);
	
	}
	
	
	/****************************************************************** PayConnect for ali pay ***************************************************************************/	
	@Override
	public void onSuccess() {
		// Sets ifpay first, which removes every SendIMMsg limit, then reuses the same flow as a
		// WeChat payment.
		DBUtils.ifpay = true;
		onPayWinXin();		
	}

	@Override
	public void onCancel() {
		showTip("支付宝支付失败！");
	}

	@Override
	public void onWait() {
		showTip("支付宝支付未知错误！");
	}

	@Override
	public void onSharePay(int PayType) {
		// PayType 0 opens AliPayActivity and any other value opens WeiXinPayActivity, each
		// registering this activity for its result callback.
		if(PayType == 0){
			Intent intent = new Intent(this, AliPayActivity.class);
			startActivity(intent);
			Alipay.setListener(this);
		}else{
			Intent intent = new Intent(this, WeiXinPayActivity.class);
			startActivity(intent);
			WXPayEntryActivity.setPayWeiXinListener(this);
		}
	}
	
	@Override
	public void onSelectImg() {
		String IMAGE_TYPE = "image/*";
		// Request code 0 is the value onActivityResult checks for a picked image.
		int IMAGE_CODE = 0;
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);
		startActivityForResult(getAlbum, IMAGE_CODE);
	}
	
	@Override
	public void onSendHongBao() {
		ShareDlg = new AndroidShare(this,strTitle,strText,
				strTitleUrl,strTite,4);
		ShareDlg.setOnShareListener(this);
		ShareDlg.show();
	}
}
