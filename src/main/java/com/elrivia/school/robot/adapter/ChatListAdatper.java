/*
 * Turns a list of ChatMessage objects into chat rows for a ListView. A row uses the
 * received-message layout when its type is 1 and the sent-message layout otherwise, and the views
 * it looks up are cached in a ViewHolder stored as the row's tag. Each getView call reads the
 * message's animation type to choose an avatar animation or a payment bubble, then fills the text,
 * time and name. A received row can also show a tappable URL, a list of article entries, or a
 * red-packet image whose tap goes to the registered HongBaoListener. A long press on the message
 * text opens a small dialog near it with copy and share actions.
 */
package com.elrivia.school.robot.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.school.robot.AndroidShare;
import com.elrivia.school.robot.BrowserActivity;
import com.elrivia.school.robot.R;
import com.elrivia.school.robot.bean.ChatMessage;
import com.elrivia.school.robot.bean.Common;
import com.elrivia.school.robot.db.DBUtils;
import com.elrivia.school.robot.view.MyDialog;

import java.util.List;

public class ChatListAdatper<T> extends BaseAdapter {
	/**
	 * Static, so each constructor call replaces the list that every instance of this adapter
	 * reads.
	 */
	static List<ChatMessage> list;
	private Context context;
	private ListView mListView;
	/**
	 * Each bind that starts an animation overwrites this field and honganimation, so they hold
	 * only the most recent ones.
	 */
	private AnimationDrawable animationDrawable;
	private AnimationDrawable honganimation;
	/**
	 * Refreshed from the item at the start of every getView; it is -1 only before the first bind.
	 */
	private int SpeakAnimaType=-1;
	/**
	 * Stays null until setOnHongBaoListener is called; while it is null, taps on the red-packet
	 * image do nothing.
	 */
	public HongBaoListener listener;
	public ChatListAdatper(Context context, List<ChatMessage> list,ListView chatList) {
		this.context = context;
		this.list = list;
		this.mListView=chatList;
	}

	@Override
	public int getItemViewType(int position){
		// Because getViewTypeCount reports 2, ListView requires every message type to be 0 or 1.
		return list.get(position).getType();
		
	}
	@Override
	public int getViewTypeCount() {
		// With two recycling pools, a convertView always comes from a row of the same type, so the
		// holder fields that layout filled are present.
		return 2;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ChatMessage item = list.get(position);
		ViewHolder holder;
		// Views are looked up once when a row is inflated and then reused through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			if(getItemViewType(position)==1){
				convertView = LayoutInflater.from(context).inflate(R.layout.main_chat_from_msg, null);
				holder.tv_img = (ImageView) convertView.findViewById(R.id.chat_from_icon);
				holder.tv_newsLayout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
				holder.tv_hong = (ImageView) convertView.findViewById(R.id.iv_chat_hongbao);
				holder.tv_chatmesg=(LinearLayout) convertView.findViewById(R.id.Layout_chat_msg);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.chat_from_content);
				holder.tv_name = (TextView) convertView.findViewById(R.id.chat_from_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.chat_from_createDate);
				holder.tv_link=(TextView) convertView.findViewById(R.id.link_chat_from);
				holder.tv_link.setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_chat_send_msg, null);
				// The sent layout leaves tv_img, tv_hong, tv_link and tv_newsLayout null, so
				// sent-row code may only touch the other five fields.
				holder.tv_msg = (TextView) convertView.findViewById(R.id.chat_send_content);
				holder.tv_chatmesg=(LinearLayout) convertView.findViewById(R.id.chat_hong_Layout);
				holder.tv_hongtext=(TextView) convertView.findViewById(R.id.chat_hong_text);
				holder.tv_name = (TextView) convertView.findViewById(R.id.chat_send_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.chat_send_createDate);
				convertView.setTag(holder);
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// For received rows, a type above 2 swaps the text bubble for the red-packet image: type 3
		// shows tv_hong, while types 0 to 2 show the bubble.
		SpeakAnimaType=item.GetAnimaType();
		if(getItemViewType(position)==1){
			// A recycled row still holds the article entries added during its previous bind, so
			// the container is emptied first.
			holder.tv_newsLayout.removeAllViews();
			if(SpeakAnimaType>2){
				holder.tv_chatmesg.setVisibility(View.GONE);
				holder.tv_hong.setVisibility(View.VISIBLE);
			}else{
				holder.tv_chatmesg.setVisibility(View.VISIBLE);
				holder.tv_hong.setVisibility(View.GONE);
			}
			
			// Types 1 to 3 cast the ImageView's drawable to AnimationDrawable, so those resources
			// must be frame animations; any other value sets no avatar image.
			switch (SpeakAnimaType) {
			case 0:
				holder.tv_img.setImageResource(R.drawable.img00000);
				break;
			case 1:
				holder.tv_img.setImageResource(R.anim.coolanimation);
				animationDrawable = (AnimationDrawable) holder.tv_img.getDrawable();
				animationDrawable.start();
				break;
			case 2:
				holder.tv_img.setImageResource(R.anim.speakanimation);
				animationDrawable = (AnimationDrawable) holder.tv_img.getDrawable();
				animationDrawable.start();
				break;
			case 3:
				holder.tv_img.setImageResource(R.anim.speakanimation);
				animationDrawable = (AnimationDrawable) holder.tv_img.getDrawable();
				animationDrawable.start();
				holder.tv_hong.setImageResource(R.anim.hongbao);
				honganimation = (AnimationDrawable) holder.tv_hong.getDrawable();
				honganimation.start();
				break; 
			default:
				break;
			}
		}else{
			// For sent rows, type 0 shows plain text, and types 1 and 2 show a payment bubble with
			// different backgrounds and the message as its caption.
			switch (SpeakAnimaType) {
			case 0:
				holder.tv_msg.setVisibility(View.VISIBLE);
				holder.tv_chatmesg.setVisibility(View.GONE);
				break;
			case 1:
				holder.tv_chatmesg.setBackgroundResource(R.drawable.weixinpay);
				holder.tv_msg.setVisibility(View.GONE);
				holder.tv_chatmesg.setVisibility(View.VISIBLE);
				holder.tv_hongtext.setText(item.getMsg());
				break;
			case 2:
				holder.tv_chatmesg.setBackgroundResource(R.drawable.alipayhongbao);
				holder.tv_msg.setVisibility(View.GONE);
				holder.tv_chatmesg.setVisibility(View.VISIBLE);
				holder.tv_hongtext.setText(item.getMsg());
				break;
			default:
				break;
			}
			
		}
		// The message is parsed as HTML for display, while copy and share below use the raw
		// string.
		holder.tv_msg.setText(Html.fromHtml(item.getMsg()));
		holder.tv_time.setText(item.getDateStr());
		holder.tv_name.setText(item.getName());
		// A new listener is attached on every bind so that it captures this row's item.
		holder.tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				int[] location = new int[2];  
				v.getLocationOnScreen(location);//取View左上角的屏幕坐标
				final View v1 = LayoutInflater.from(context).inflate(R.layout.longclick_view, null);
				final MyDialog dialog = new MyDialog(context, R.style.longdialog, v1);	
				Window win = dialog.getWindow();
				// The cast needs the adapter to be built with an Activity context.
				WindowManager windowManager=(((Activity) context).getWindowManager());
				WindowManager.LayoutParams lp=win.getAttributes();
				Display display=windowManager.getDefaultDisplay();
				// The view has not been laid out yet, so the window wraps its content.
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				// Offsets are measured from the screen centre. For example, on a 1080x1920 display
				// with the view at (40, 600), x = 40 - 540 = -500 and y = 600 - 960 + 120 = -240.
				lp.x = location[0]-display.getWidth()/2;
				lp.y = location[1]-display.getHeight()/2+120;
				lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
				win.setAttributes(lp);
				// Tapping outside the dialog dismisses it.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();	
				// These views belong to v1, the content the dialog is showing, so the listeners
				// can be attached after show().
				LinearLayout tv_copy=(LinearLayout) v1.findViewById(R.id.copySelect);
				LinearLayout tv_share=(LinearLayout) v1.findViewById(R.id.shareLayout);
				tv_copy.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							ClipboardManager mana = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
						    mana.setText(item.getMsg());
						    Toast.makeText(context,"成功复制到粘贴板",Toast.LENGTH_SHORT).show();
						    
						}
				});
				tv_share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String strTitle ="以上内容转发自小博士语音机器人，小博士上知天文，小晓地理，快来把我下载回家吧！下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.elrivia.school.robot";
						String strText =item.getMsg();
						String strTite="小博士语音机器人";
						String strTitleUrl="http://a.app.qq.com/o/simple.jsp?pkgname=com.elrivia.school.robot";
						// The share dialog gets fixed title and link strings together with this
						// message's text.
						AndroidShare ShareDlg = new AndroidShare(context, strTitle, strText, strTitleUrl,strTite, 3);
						ShareDlg.show();
						dialog.dismiss();
					}
				});
				// Returning false reports the long press as unhandled, so the view's own
				// long-click handling can still run.
				return false;
			}
		});
		if(getItemViewType(position)==1){
			// There are three cases: no URL and no articles, a URL (which wins even if articles
			// exist), or articles only.
			if(TextUtils.isEmpty(item.getUrl())&&(item.getList()==null||item.getList().size()<=0)){
				//没有url或者文章内容
				if(item.GetAnimaType()==3){
					holder.tv_link.setVisibility(View.GONE);
					// Only type-3 rows attach a tap handler to the red-packet image, and it
					// forwards the tap to the listener.
					holder.tv_hong.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(listener!=null){
								listener.onSendHongBao();
							}
							
						}
					});
				}else{
					holder.tv_link.setVisibility(View.GONE);
				}

			}else{
				//有链接或者文章内容
				holder.tv_link.setVisibility(View.VISIBLE);
				// When both a URL and articles exist, this branch is taken and the articles are
				// not drawn.
				if(!TextUtils.isEmpty(item.getUrl())){
					String RobotUrl = item.getUrl();
					holder.tv_link.setText("（点击此处可查看详情）"+RobotUrl);	
					holder.tv_link.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The URL is opened with ACTION_VIEW, so the system chooses the
								// app that handles it.
								Uri uri = Uri.parse(item.getUrl());
								Intent it= new Intent(Intent.ACTION_VIEW, uri); 
								context.startActivity(it);
								
							}
						});
				}else{
					// Article rows hide the text bubble and the link and show one inflated entry per Common.
					holder.tv_chatmesg.setVisibility(View.GONE);
					holder.tv_link.setVisibility(View.GONE);
					final List<Common> articles = item.getList();					
					// Each Common gets a freshly inflated list_item view; for example, three
					// articles add three entries after the removeAllViews call above.
					for(int i=0;i<articles.size();i++){
						final Common common = articles.get(i);
						 View itemView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
						holder.tv_newsLayout.addView(itemView);
						TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
						TextView itemInfo=(TextView) itemView.findViewById(R.id.item_info);
						ImageView view = (ImageView) itemView.findViewById(R.id.item_icon);
						LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
						itemTitle.setText(common.getArticle());
						// The entry whose URL matches DBUtils.CURRENT_SPEAK is drawn in red; either may
						// be null.
						if (TextUtils.equals(DBUtils.CURRENT_SPEAK, common.getNewsUrl())) {
							itemTitle.setTextColor(Color.RED);
						}
						itemInfo.setText(common.getNewsDate());
						// A null or empty URL leaves the entry without a click handler.
						if(!TextUtils.isEmpty(common.getNewsUrl())){
							itemLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// The entry opens BrowserActivity with "url" and "title"
									// extras; because the article is a StringBuffer, toString
									// turns it into a plain string.
									Intent it = new Intent(context,BrowserActivity.class);
									it.putExtra("url", common.getNewsUrl());
									it.putExtra("title",  common.getArticle().toString());
									context.startActivity(it);
								}
							});
						}

						
					}
					
				}
			}
		}
	
		return convertView;
	}



	/**
	 * The fields that are filled depend on which layout the row inflated.
	 */
	class ViewHolder{
		ImageView tv_img;
		ImageView tv_hong;
		TextView tv_msg;
		TextView tv_time;
		TextView tv_name;
		TextView tv_link;
		TextView tv_hongtext;
		LinearLayout tv_chatmesg;
		LinearLayout tv_newsLayout;
	}
	
	/**
	 * Replaces any earlier listener; passing null turns off red-packet taps.
	 */
	public void setOnHongBaoListener(HongBaoListener listener){
		this.listener=listener;
	}

	/**
	 * Called when the red-packet image on a type-3 received row is tapped.
	 */
	public interface HongBaoListener{
		public void onSendHongBao();
	}

}
