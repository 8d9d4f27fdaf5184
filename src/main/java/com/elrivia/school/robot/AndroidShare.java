/*
 * A modal dialog that shows a grid of share or payment targets picked by an integer type. A tapped
 * item is handed to a share helper, a listener callback or the system chooser. onCreate builds
 * mListData through InitShare, inflates the layout, sets type-specific texts and attaches
 * MyAdapter. onItemClick looks the item up by grid position, and shareMsg dispatches on its
 * activityName. While the dialog is open, a Handler polls screen orientation every second and
 * switches the grid between 2 and 3 columns, and the dismiss listener stops that polling.
 */
package com.elrivia.school.robot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.checks.connect.CodeUtils;
import com.elrivia.school.robot.bean.ShareItem;
import com.elrivia.school.robot.db.DBUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare  extends Dialog implements AdapterView.OnItemClickListener 
{
	private GridView mGridView;
	private Button mCancelButton;
	private Button mFriendButton;
	/**
	 * Stays null until setOnShareListener is called; every branch that uses it checks for null
	 * first and still dismisses the dialog.
	 */
	public ShareListener listener;
	private Context msgcontext;
	private String msgTitle;
	private String msgTitleUrl;
	private String msgText;
	private String msgSite;
	/**
	 * Values 1 to 5 select the item set in InitShare, the texts in onCreate, the cancel behaviour
	 * and the cell styling; any other value leaves the grid empty.
	 */
	private int msType;
	/**
	 * Built once in onCreate before the adapter is attached; grid positions index it directly, so
	 * list order is display order.
	 */
	private List<ShareItem> mListData;
	private TextView DlalogText;
	private LinearLayout PayControl;
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the dialog,
	 * which must have a looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last applied orientation (0 when width <= height, else 1); work compares against it so
	 * columns are only reset on a change.
	 */
	private int mScreenOrientation;

	/**
	 * Only stores the arguments; the list and views are built in onCreate, which runs when the
	 * dialog is first shown.
	 */
	public AndroidShare(Context context,String strTitle, String strText,String strTitleUrl, String strSite,int sType) {
		super(context, R.style.shareDialogTheme);
		msgcontext = context;
		msgTitle = strTitle;
		msgTitleUrl = strTitleUrl;
		msgSite = strSite;
		msgText = strText;
		this.msType=sType;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // Must run before the adapter is set, because getCount reads mListData.
		 InitShare(this.msgcontext, msType);

		 setContentView(R.layout.sharepop_view);
		 DlalogText=(TextView) this.findViewById(R.id.txt_name);
		 PayControl=(LinearLayout) this.findViewById(R.id.shiplayout);
		 mGridView = (GridView) this.findViewById(R.id.shareGrid);
		 mCancelButton = (Button) this.findViewById(R.id.btncancel);
		 // In type 4 the cancel button opens a confirmation instead of closing at once; only the
		 // positive button dismisses the share dialog.
		 mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						 if(msType==4)
						 {
							 // The message is two string resources with DBUtils.mPrice placed
							 // between them.
							 String mMessage=msgcontext.getString(R.string.payship )+DBUtils.mPrice+msgcontext.getString(R.string.payship1 );
							 AlertDialog dialog = new AlertDialog.Builder(msgcontext)
							 .setMessage(mMessage)
							 .setPositiveButton("取消红包捐助", new DialogInterface.OnClickListener() 
							 {
								 public void onClick(DialogInterface dialog, int whichButton) 
								 {
									 AndroidShare.this.dismiss();
								 }
							 })
							 .setNegativeButton("返回捐助界面", new DialogInterface.OnClickListener() 
							 {
								 // Empty on purpose: the alert closes itself and the payment grid
								 // stays open.
								 public void onClick(DialogInterface dialog, int whichButton) 
								 {
								 }
							 })
							 .create();
							 dialog.show();
						 }
						 else
						 {
							 AndroidShare.this.dismiss();
						 }
				}
			});
		 // Types 1 and 3 keep the layout's own text; type 4 also makes PayControl visible.
		 if(this.msType==2)
		 {
			 DlalogText.setText(R.string.shareship2 );
		 }
		 if(this.msType==4)
		 {
			 String mMessage=msgcontext.getString(R.string.pay_ship )+DBUtils.mPrice+msgcontext.getString(R.string.pay_ship1 );

			 DlalogText.setText(mMessage);
			 mCancelButton.setText("取消红包捐助");
			 PayControl.setVisibility(View.VISIBLE);
		 }
		 if(this.msType==5)
		 {
			 DlalogText.setText(R.string.shareship5 );
			 mCancelButton.setText("取消参加好友助力活动");
		 }
		 // Whatever the type, opens FriendActivity with flag 0 and then closes the dialog.
		 mFriendButton = (Button) this.findViewById(R.id.gavefriend);
		 mFriendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mdetailIntent=new Intent(msgcontext, FriendActivity.class);
					mdetailIntent.putExtra("flag", 0);
					msgcontext.startActivity(mdetailIntent);
					AndroidShare.this.dismiss();
				} 
		  	});
		 // Sets the first column count, e.g. 1080x1920 gives 0 and 2 columns, while 1920x1080
		 // gives 1 and 3 columns.
		 if (getScreenOrientation() == 0) 
		 {
			 mScreenOrientation = 0;
			 mGridView.setNumColumns(2);
		 	} 
		 else
		 {
			 mGridView.setNumColumns(3);
			 mScreenOrientation = 1;
		 }
		 mGridView.setAdapter(new MyAdapter());
		 mGridView.setOnItemClickListener(this);
		 //开启屏幕方向轮询
		 mHandler.postDelayed(work, 1000);

			// Without removeCallbacks here, work would keep re-posting itself every second after
			// the dialog is gone.
			setOnDismissListener(new OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					//停止屏幕方向轮询
					mHandler.removeCallbacks(work);
				}
			});
					 
		}

	//每秒检查屏幕方向，变化时调整列数
	private Runnable work = new Runnable()
	{
		@Override
		public void run() 
		{
			int orient = getScreenOrientation();
			// Only acts when orientation differs from mScreenOrientation, then records the new
			// value and asks the grid to redraw its cells.
			if (orient != mScreenOrientation)
			{
				if (orient == 0)
				{
					mGridView.setNumColumns(2);
				} 
				else 
				{
					mGridView.setNumColumns(3);
				}
				mScreenOrientation = orient;
				((MyAdapter) mGridView.getAdapter()).notifyDataSetChanged();
			}
			// Re-posts unconditionally, so polling ends only through removeCallbacks in the
			// dismiss listener.
			mHandler.postDelayed(this, 1000);
		}
	};

	 @Override
	 public void show()
	 {
	 	  super.show();

     }

	 //宽不大于高时返回0，否则返回1
	 public int getScreenOrientation() 
		{
		    // Reads the current display metrics on every call, so it follows rotation; a square
		    // screen counts as 0.
		    int ret = 1;
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int width = dm.widthPixels;
		    int height = dm.heightPixels;
			    if (width <= height)
			    {
			        ret = 0;
			    } 
			    else 
			    {
			        ret = 1;
			    }
		    return ret;
		}
	 /**
	  * Fills mListData for the given type, e.g. type 1 gives 7 items if the com.sina.weibo package
	  * is installed and 6 if not.
	  */
	 void InitShare(Context context,int sType)
	 {
		 mListData = new ArrayList<ShareItem>();
		 if(sType==1)
		 {
			 mListData.add(new ShareItem("微信好友",R.drawable.logo_wechat,"com.tencent.mm.friend","com.tencent.mm"));
			 mListData.add(new ShareItem("QQ好友",R.drawable.logo_qq,"com.tencent.mobileqq.activity.JumpActivity","com.tencent.mobileqq"));
			 mListData.add(new ShareItem("微信朋友圈",R.drawable.logo_wechatmoments,"Friends","com.tencent.mm"));
			 // That item is only listed when its package is present; the com.tencent.WBlog item is
			 // always listed and checked at click time instead.
			 if(CodeUtils.isAvilible(this.getContext(), "com.sina.weibo"))
			 {
		 		mListData.add(new ShareItem("新浪微博",R.drawable.logo_sinaweibo,"com.sina.weibo.EditActivity","com.sina.weibo"));
			 }
			 mListData.add(new ShareItem("腾讯微博",R.drawable.logo_tencentweibo,"com.tencent.WBlog.intentproxy.TencentWeiboIntent","com.tencent.WBlog"));
			 mListData.add(new ShareItem("qq空间",R.drawable.logo_qzone,"QZonePublishMoodActivity","com.qzone"));
			 mListData.add(new ShareItem("其他",R.drawable.logo_other,"",""));
		 	}
		 else if(sType==2)
		 {
			 mListData.add(new ShareItem("qq空间",R.drawable.logo_qzone,"QQzoneAppMsg","com.qzone"));
			 mListData.add(new ShareItem("微信朋友圈",R.drawable.logo_wechatmoments,"FriendsAppMsg","com.tencent.mm"));
		 }
		 else if(sType==3)
		 {
			 mListData.add(new ShareItem("微信好友",R.drawable.logo_wechat,"share_text_weixin","com.tencent.mm"));
			 mListData.add(new ShareItem("QQ好友",R.drawable.logo_qq,"share_text_QQ","com.tencent.mobileqq"));
			 mListData.add(new ShareItem("微信朋友圈",R.drawable.logo_wechatmoments,"share_text_Friends","com.tencent.mm"));
			 if(CodeUtils.isAvilible(this.getContext(), "com.sina.weibo"))
			 {
	 			mListData.add(new ShareItem("新浪微博",R.drawable.logo_sinaweibo,"share_text_weibo","com.sina.weibo"));
			 }
			 mListData.add(new ShareItem("腾讯微博",R.drawable.logo_tencentweibo,"share_text_TencentWeibo","com.tencent.WBlog"));
			 mListData.add(new ShareItem("qq空间",R.drawable.logo_qzone,"share_text_QZone","com.qzone"));
			 mListData.add(new ShareItem("其他",R.drawable.logo_other,"",""));
		 }
		 else if(sType==4)
		 {
			 // For type 4 the "alipay" and "weixinpay" keys map to onSharePay(0) and onSharePay(1)
			 // in shareMsg.
			 mListData.add(new ShareItem("支付宝红包",R.drawable.alipayhongbao,"alipay","alipay"));
			 mListData.add(new ShareItem("微信红包",R.drawable.weixinpay,"weixinpay","weixinpay"));
		 }
		 else if(sType==5)
		 {
			 mListData.add(new ShareItem("微信好友",R.drawable.logo_wechat,"com.tencent.mm.ui.tools.ShareImgUI","com.tencent.mm"));
			 mListData.add(new ShareItem("QQ好友",R.drawable.logo_qq,"share_text_QQ","com.tencent.mobileqq"));
		 }
	}

	/**
	 * Compares share.activityName case-insensitively against each key in turn; each activityName
	 * built in InitShare matches exactly one branch, and every branch ends by dismissing the
	 * dialog.
	 */
	private void shareMsg(Context context, String strTitle, String strText,String strTitleUrl,String strSite,ShareItem share) 
	{
		if(share.activityName.equalsIgnoreCase("com.tencent.mm.friend"))
		{
			String ImgPath = "";
			ShareUtil.shareWebPage(context,strTitle, strText, strTitleUrl, ImgPath, 0);
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI"))
		{
			// Builds a fresh ShareItem with the same fields rather than passing share through.
			ShareItem WXTextshare = new ShareItem("微信好友",
		 				R.drawable.logo_wechat, "com.tencent.mm.ui.tools.ShareImgUI","com.tencent.mm");
			ShareUtil.shareTextToWX(context, strTitle, strText, WXTextshare);
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("share_text_weixin"))
		{
			ShareUtil.shareWeiXinText(context, strTitle, strText,0);
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("com.tencent.mobileqq.activity.JumpActivity"))
		{
			ShareUtil.shareToQQWeb(context, strTitle, strText, strTitleUrl);
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("share_text_QQ"))
		{
			String ImgPath = "";
			// Replaces the item with one carrying the type 1 activity name, sending body text then
			// title joined by CRLF with an empty subject.
			ShareItem qqshare = new ShareItem("QQ好友",
	 				R.drawable.logo_qq, "com.tencent.mobileqq.activity.JumpActivity","com.tencent.mobileqq");
			ShareUtil.shareIntentTo(context, "", strText+"\r\n"+strTitle, ImgPath, qqshare);
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("Friends"))
		{
			// For listener branches the host does the real work; with no listener set, tapping
			// only closes the dialog.
			if(listener != null)
			{
				listener.onShareFriends();
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("FriendsAppMsg"))
		{
			if(listener != null)
			{
				listener.onShareFriends();
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("share_text_Friends"))
		{
			String ImgPath = "";
			try {
					// Saves the launcher icon to storage as robot.png and shares that path; on
					// IOException ImgPath stays "" and the share still goes ahead.
					ImgPath= ScreenShot.SaveResToSD(context,R.drawable.ic_launcher, "robot.png");
				} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}		
			ShareUtil.sharePhotoToWX(context, strText+"\r\n"+strTitle, ImgPath);
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("com.sina.weibo.EditActivity"))
		{
			if(CodeUtils.isAvilible(this.getContext(), "com.sina.weibo"))
			{
				// Starts as null, so it stays null if saving the icon fails.
				String ImgPath = null;
				try {
					ImgPath= ScreenShot.SaveResToSD(context,R.drawable.ic_launcher, "robot.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Title comes before text here, while the text-only type 3 branches put text
				// first.
				ShareUtil.initShareIntent(context,"com.sina.weibo" ,"", strTitle+"\r\n"+strText, ImgPath);
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("share_text_weibo"))
		{
			if(CodeUtils.isAvilible(this.getContext(), "com.sina.weibo"))
			{
				String ImgPath = null;
				ShareUtil.initShareIntent(context,"com.sina.weibo" ,"", strText+"\r\n"+strTitle, ImgPath);
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("com.tencent.WBlog.intentproxy.TencentWeiboIntent"))
		{
			// The package check happens on tap, and a toast reports when the app is missing.
			if(CodeUtils.isAvilible(this.getContext(), "com.tencent.WBlog"))
			{
				String ImgPath = null;
				try {
					ImgPath= ScreenShot.SaveResToSD(context,R.drawable.ic_launcher, "robot.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				ShareUtil.shareIntentTo(context, "",strTitle+"\r\n"+strText, ImgPath, share);
			}
			else
			{
				Toast.makeText(context, "腾讯微博客户端没有安装！", Toast.LENGTH_SHORT).show();
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("share_text_TencentWeibo"))
		{
			if(CodeUtils.isAvilible(this.getContext(), "com.tencent.WBlog"))
			{
				String ImgPath = null;
				// Swaps in the item with the type 1 activity name and package before calling
				// shareIntentTo.
				ShareItem MytencentWeibo = new ShareItem("腾讯微博",R.drawable.logo_tencentweibo,"com.tencent.WBlog.intentproxy.TencentWeiboIntent","com.tencent.WBlog");
				ShareUtil.shareIntentTo(context, "",strText+"\r\n"+strTitle, ImgPath, MytencentWeibo);
			}
			else
			{
				Toast.makeText(context, "腾讯微博客户端没有安装！", Toast.LENGTH_SHORT).show();
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("QZonePublishMoodActivity"))
		{
			if(listener != null)
			{
				listener.onShareQzone();
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("QQzoneAppMsg"))
		{
			if(listener != null)
			{
				listener.onShareQzone();
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("share_text_QZone"))
		{
			ShareUtil.shareToQzoneTXT(context, strTitle,strText);
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("alipay"))
		{
			if(listener != null)
			{
				listener.onSharePay(0);
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase("weixinpay"))
		{
			if(listener != null)
			{
				listener.onSharePay(1);
			}
			this.dismiss();
		}
		else if(share.activityName.equalsIgnoreCase(""))
		{
				String ImgPath = null;
			    Intent intent = new Intent(Intent.ACTION_SEND);
			    if (ImgPath == null || ImgPath.equals("")) 
			    {
			        intent.setType("text/plain"); // 纯文本
			    }
			intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);       
			intent.putExtra(Intent.EXTRA_TEXT, msgText);     
			// Needed because context may not be an Activity when starting one from here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
			context.startActivity(Intent.createChooser(intent, msgTitle));
			this.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position maps straight to mListData because the adapter renders the same list in the
		// same order.
		ShareItem share = mListData.get(position);
		shareMsg(msgcontext, msgTitle, msgText, msgTitleUrl, msgSite, share);
	}

    public void setOnShareListener(ShareListener l) {
        listener = l;
    }

	/**
	 * Callbacks for items whose action the host performs; onSharePay receives 0 or 1 from the two
	 * type 4 items.
	 */
	public interface ShareListener 
	{
		void onShareFriends();
		void onSharePay(int type);
	    void onShareQzone();
	}
	
	 /**
	  * Renders each ShareItem as an icon and title, reusing cells through a ViewHolder kept in the
	  * view tag.
	  */
	 private final class MyAdapter extends BaseAdapter
	 {
		 public MyAdapter()
		 {
		 }
		 @Override
		 public int getCount() 
		 {
			return mListData.size();
		 }
		
		 @Override
		 public Object getItem(int position) 
		 {
			return null;
		 }
		
		 @Override
		 public long getItemId(int position) 
		 {
			return 0;
		 }
		
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {
			ViewHolder viewHolder = null;
			// Inflates and looks up child views only for a new cell; recycled cells get their
			// holder back from the tag.
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(msgcontext).inflate(R.layout.sharepop_tiem,null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
		 		convertView.setTag(viewHolder);
			} 
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ShareItem item = mListData.get(position);
			// msType is fixed for the dialog's lifetime, so every cell takes the same branch and
			// recycled views never mix styles.
			if(AndroidShare.this.msType==4)
			{
				viewHolder.title.setText(item.title);
				viewHolder.title.setTextColor(Color.YELLOW);
				viewHolder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				viewHolder.image.setImageResource(item.logo);
			}
			else
			{
				viewHolder.title.setText(item.title);
				viewHolder.image.setImageResource(item.logo);
			}
			return convertView;
		}
		 
		/**
		 * Caches a cell's child views so rebinding skips findViewById.
		 */
		class ViewHolder {
			public ImageView image;
			public TextView title;
		}
	} 
}
