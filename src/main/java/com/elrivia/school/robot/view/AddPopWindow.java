/*
 * Builds a focusable settings popup from the popwindows_view layout and wires each row to start an
 * activity, show a toast, or call back through DeleteListener. The activity passed in supplies the
 * inflater, the display width and the context for launched intents. The voice row's icon and label
 * come from the static MainActivity.vocieOff flag: showVoiceSet sets them at construction and
 * setVoice sets them again on click. The MENU key shows the window from its own content view, and
 * the static popFirst flag decides whether a press closes it while it is showing.
 */
package com.elrivia.school.robot.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.school.robot.FriendActivity;
import com.elrivia.school.robot.MainActivity;
import com.elrivia.school.robot.R;

public class AddPopWindow{
	
	private LinearLayout vocieControl;
	private LinearLayout vocieSelect;
	private LinearLayout AppAbout;
	private LinearLayout cleanMemory;
	private LinearLayout shareLayout;
	private LinearLayout friendLayout;
	private LinearLayout SelectLayout;
	private LinearLayout delChatList;
	private ImageView VocieImage;
	private TextView VocieText;
	/**
	 * Public so callers can query or dismiss the window directly; every row handler closes it
	 * through this reference.
	 */
	public PopupWindow pop;
	/**
	 * Static, so the MENU toggle state is shared by every AddPopWindow instance.
	 */
	public static  boolean popFirst;
	private View contentView ;
	
	/**
	 * Optional; each callback site checks it for null, so rows that only forward to it just close
	 * the popup when none is set.
	 */
	public DeleteListener listener;
	public AddPopWindow(final Activity context){
		
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    
		contentView = inflater.inflate(R.layout.popwindows_view, null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		final int w = context.getWindowManager().getDefaultDisplay().getWidth();
		 // The 300 width given here is replaced right after by half the display width, e.g. a
		 // 1080-pixel-wide display gives a 540-pixel popup.
		 pop = new PopupWindow(contentView, 300,WindowManager.LayoutParams.WRAP_CONTENT,true);  
	     pop.setWidth(w/2);
	     pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);  
	     pop.setFocusable(true);
	     pop.setOutsideTouchable(true);
	     pop.update(); 
	     // The outside-touch setting needs a background drawable to close the window; a
	     // transparent one keeps the layout's own look.
	     ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT); 
	     pop.setBackgroundDrawable(dw); 
	     contentView.setOnKeyListener(new OnKeyListener() {
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		             // onKey does not filter on action, so one press can arrive as both a down and
		             // an up event; popFirst alternates so only every other MENU event while
		             // showing dismisses the window.
		             if ((keyCode == KeyEvent.KEYCODE_MENU)&&pop.isShowing())//设置按钮弹出框
		            {
		            	 if(!popFirst)
		            	 {
		            		 pop.dismiss(); 
		            		 popFirst=true;
		            	 }
		            	 else
		            	 {
		            		 popFirst=false;
		            	 }
		             }
		             else if((keyCode == KeyEvent.KEYCODE_MENU)&&!pop.isShowing()){
		            	 pop.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, 20, 20);
		             }
		              return false;
		        }
	     });
		VocieImage = (ImageView) contentView.findViewById(R.id.vocieImage);
		VocieText = (TextView) contentView.findViewById(R.id.vocieText);
		vocieControl = (LinearLayout) contentView.findViewById(R.id.vocieControl);
		vocieControl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setVoice draws the opposite of the current vocieOff value, and it runs before
				// onVoiceUPoff is called.
				setVoice();
				if(listener!=null){
					listener.onVoiceUPoff();
				}
				pop.dismiss();
			}
		});
		// Sets the initial label from the current flag, so it must run after VocieImage and
		// VocieText are looked up above.
		showVoiceSet();
		vocieSelect = (LinearLayout) contentView.findViewById(R.id.vocieSelect);
		vocieSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if(listener!=null){
					listener.onVoiceChoise();
				}
			}
		});
		AppAbout = (LinearLayout) contentView.findViewById(R.id.appabout);
		AppAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AboutUsActivity.class);
				intent.putExtra("flag", 0);
				context.startActivity(intent);
				pop.dismiss();
			}
		});
       cleanMemory = (LinearLayout) contentView.findViewById(R.id.cleanmemory);
       cleanMemory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				Toast.makeText(context,
						"清除图像缓存成功！", Toast.LENGTH_SHORT).show();
			}
		});
       shareLayout = (LinearLayout) contentView.findViewById(R.id.shareLayout);
       shareLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if(listener!=null){
					listener.onShareDialog();
				}
			}
		});
     
      friendLayout = (LinearLayout) contentView.findViewById(R.id.friendLayout);
      friendLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FriendActivity.class);
				intent.putExtra("flag", 0);
				context.startActivity(intent);
				pop.dismiss();
			}
		});
      
      SelectLayout = (LinearLayout) contentView.findViewById(R.id.selectLayout);
      SelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onSelectImg();
				}
				pop.dismiss();
			}
		});
      delChatList = (LinearLayout) contentView.findViewById(R.id.delchatlist);
      delChatList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(listener!=null){
					listener.onDelete();
				}
				pop.dismiss();
			}
		});
		
	}
	/**
	 * Inverse mapping of showVoiceSet: a true vocieOff gives the voice-on icon and text, a false
	 * one the voice-off pair.
	 */
	public void setVoice(){
		if(MainActivity.vocieOff){
			VocieImage.setImageResource(R.drawable.voiceup);
			VocieText.setText("语音开启");
		}
		else{
			VocieImage.setImageResource(R.drawable.voiceoff);
			VocieText.setText("语音关闭");
		}
	}
	/**
	 * Shows MainActivity.vocieOff as it stands: true gives the voice-off icon and label, false the
	 * voice-on pair.
	 */
	public void showVoiceSet(){
		if(MainActivity.vocieOff){
			VocieImage.setImageResource(R.drawable.voiceoff);
			VocieText.setText("语音关闭");
		}
		else{
			VocieImage.setImageResource(R.drawable.voiceup);
			VocieText.setText("语音开启");
		}
	}
	public void showAsDropDown(View v,int x,int y){
		pop.showAsDropDown(v, x, y);
	}
	public void showAtLocation(View v, int gravity, int x, int y){
		pop.showAtLocation(v, gravity, x, y);
	}
	public void setOnDeleteListener(DeleteListener listener){
		this.listener = listener;
	}
	/**
	 * The host activity implements these to handle the five rows that forward to it instead of
	 * acting inside the popup.
	 */
	public interface DeleteListener{
		void onDelete();
		void onSelectImg();
		void onVoiceChoise();
		void onShareDialog();
		void onVoiceUPoff();
	}
}
