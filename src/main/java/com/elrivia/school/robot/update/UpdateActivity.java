/*
 * Shows the update dialog built from the extras GetVersionService sends. A non-empty appurl means
 * a newer version, and the upgrade button starts NotesService with the URL, app name and current
 * network type, then closes the dialog. An empty appurl turns it into a plain message box with
 * only a close button.
 */
package com.elrivia.school.robot.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elrivia.checks.connect.CodeUtils;
import com.elrivia.checks.service.NotesService;
import com.elrivia.school.robot.R;

public class UpdateActivity extends Activity{
	private Button CancelButton,UpdateButton;
	private TextView Checkstitle,ChecksMessage;
	private String AppUrl,stxt2="";
	public static int CMWAP = 1, CMNET = 2, WIFI = 3, NONET = -1;
	 private int netType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		// Not-touch-modal plus watch-outside-touch delivers touches outside the window to
		// onTouchEvent as ACTION_OUTSIDE, where they are consumed so the dialog stays open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,  
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			
		CancelButton = (Button)findViewById(R.id.CancelButton);
		UpdateButton = (Button)findViewById(R.id.UpdateButton);
		Checkstitle = (TextView)findViewById(R.id.title);
		ChecksMessage = (TextView)findViewById(R.id.message);
		
		Intent intenthome = getIntent();
		AppUrl = intenthome.getStringExtra("appurl");
		String AppDescription = intenthome.getStringExtra("AppDescription");
		UpdateButton.setText("马上升级");
		CancelButton.setText("暂不升级");
		// This empty-string check is how the service's result codes 1 and 2 are told apart from an
		// available update.
		if(AppUrl.equalsIgnoreCase("")){
			stxt2 = "获取版本提示";
			UpdateButton.setVisibility(View.GONE);
			CancelButton.setText("关闭");
		}else{
			stxt2 = getString(R.string.app_name)+"有新的版本啦！";
		}	
		Checkstitle.setText(stxt2);
		ChecksMessage.setText(AppDescription);
		
		// Read once when the dialog opens and passed to NotesService as NetType.
		netType = CodeUtils.getAPNType(getApplicationContext());
		
		UpdateButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view){	
				
				Intent serviceIntent = new Intent(UpdateActivity.this,NotesService.class);
				Bundle ButtonBundle=new Bundle();
				ButtonBundle.putString("AppUrl", AppUrl);
				ButtonBundle.putString("AppName", getString(R.string.app_name));
				ButtonBundle.putString("Icon", "");
				ButtonBundle.putInt("NetType", netType);
				serviceIntent.putExtras(ButtonBundle);
				startService(serviceIntent);
				finish();
			}
		});
		CancelButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				finish();
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
			return true; // 不关闭

		return super.onTouchEvent(event);
	}

}
