/*
 * Runs a started service that downloads one file named in its start intent and shows its progress
 * in a custom notification. onStart reads the URL, icon path, name and network type, then a worker
 * thread deletes a stored database file, starts a HandlerThread and posts the runnable to it. The
 * runnable builds the notification, chooses the target directory and file name, and starts the
 * DownloadTask on another thread. The task's listener rewrites the shared RemoteViews and
 * renotifies on each event; on completion it cancels the notification and messages the handler,
 * which waits and then stops the service.
 */
package com.elrivia.checks.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elrivia.checks.download.DownloadTask;
import com.elrivia.checks.download.DownloadTaskEvent;
import com.elrivia.checks.download.DownloadTaskListener;
import com.elrivia.school.robot.R;

import java.io.File;

public class NotesService extends Service 
{
	//注意权限WRITE_EXTERNAL_STORAGE，否则不能使用下载功能
	private DownloadTask task;
	/**
	 * Set in onStart from the AppUrl, Icon and AppName extras; AppFilePath and AppFileName are
	 * derived in the runnable and must exist before the download task is built.
	 */
	private String StrAppURL,StrIconPath,AppFileName,AppFilePath,strAppName;
	static public int CMWAP=1,CMNET=2,WIFI=3,NONET=-1;
	private int NetType;
	
	public RemoteViews view_custom; 
	public NotificationCompat.Builder mBuilder;
	private Boolean runnableEnable=false;
	int notification_id=19780318;
	/**
	 * Starts as a handler on the thread that creates the service; onStart's worker replaces it
	 * with one on the HandlerThread looper, and the completion message goes to whichever handler
	 * is current.
	 */
	private Handler handler=new UIHandler();
	NotificationManager mNotificationManager;
	Notification mNotification;
	
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				mNotificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        	    
	        	    view_custom = new RemoteViews(getPackageName(), R.layout.downnoti);

		            // An empty icon path falls back to the launcher drawable; the same test picks
		            // the download directory below.
		            if(StrIconPath .equals(""))
		            	 view_custom.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
		            else
		            	 view_custom.setImageViewBitmap(R.id.imageView1, BitmapFactory.decodeFile(StrIconPath));
	        	   
		            view_custom.setProgressBar(R.id.progressBar1, 100,0, false);
		            view_custom.setTextViewText(R.id.TextView01, "正在下载" + strAppName+":下载进度0%");
		    
		            mBuilder = new NotificationCompat.Builder(NotesService.this);
		            
		            mBuilder.setContent(view_custom)
		            .setAutoCancel(true)
		            .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
		            .setTicker("正在下载:"+strAppName)  
			        .setPriority(Notification.PRIORITY_DEFAULT)
			        .setOngoing(false)
		            .setSmallIcon(android.R.drawable.stat_sys_download);
		            
		            mNotification = mBuilder.build();
		            // The listener changes view_custom and renotifies mNotification, so the
		            // notification must keep this same RemoteViews object.
		            mNotification.contentView = view_custom;
		    
					//此处手动创建目录
					
					if(StrIconPath .equals(""))
						 AppFilePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Question/";
					else
						 AppFilePath=Environment.getExternalStorageDirectory().getPath()+"/android/download/";
		   
					File mFile = new File(AppFilePath);
					if(!mFile.exists())//doesThatDirExist.
					    mFile.mkdirs();//createDirectory.
					// Must be set before HTTPDownloadStart, because the task constructor passes
					// AppFileName as the destination.
					AppFileName=AppFilePath+getFileName(StrAppURL);   
					mNotificationManager.notify(notification_id, mNotification);
					
					HTTPDownloadStart(getApplicationContext(),StrAppURL, NetType);
				} catch (Exception e) {
					stopSelf();
				}
		}
    };
 	
    /**
     * Returns the text after the last slash, so "dir/pkg.apk" gives "pkg.apk"; with no slash
     * lastIndexOf is -1 and the whole string is returned.
     */
    public static String getFileName(String urlString) {  
        return urlString.substring(urlString.lastIndexOf("/") + 1); 
    }  
    
    private final class UIHandler extends Handler{
    	public UIHandler(){}
    	public UIHandler(Looper looper){
    	      super(looper);
    	}
    	public void handleMessage(Message msg) 
    	{
			super.handleMessage(msg);
			// Sleep takes seconds, so this blocks the handler thread for 450 × 1000 ms before the
			// service stops.
			Sleep(450);
			stopSelf();
		}
    }
    
    private final class HTTPDownloadTask implements Runnable
    {
		public HTTPDownloadTask(Context context,String TargetUrl,int netType) throws Exception
		{
			// Polls every 9 seconds until external storage is mounted, blocking the calling
			// runnable meanwhile.
			while(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				Sleep(9);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				DownloadTask.setDebug(false);
				
				task = new DownloadTask(context,TargetUrl,AppFileName,3,netType);
				task.addTaskListener(new DownloadTaskListener() {
				@Override
				public void autoCallback(DownloadTaskEvent event) {
						
						int downloaded_size = (int) event.getReceivedCount();
						int all_size = (int) event.getTotalCount();
						// Float division keeps the fraction: 512 of 2048 bytes gives 0.25 × 100 =
						// 25 percent.
						int result = (int) ((float) downloaded_size / all_size * 100);
						view_custom.setProgressBar(R.id.progressBar1, 100,result, false);
						view_custom.setTextViewText(R.id.TextView01, "正在下载"+strAppName+":下载进度:"+result+"%--请耐心等待.....");
						mNotificationManager.notify(notification_id, mNotification);
				        
						if (event.isComplete()) { 
							mNotificationManager.cancel(notification_id);
							// An empty message is enough, since UIHandler ignores its content and
							// only waits and stops the service.
							Message msg = handler.obtainMessage();
							msg.sendToTarget();
						}
					}
				});
			} else
				stopSelf();
		}
		public void run() 
		{
			try {
				task.startDown();
			} catch (Exception e) {
				stopSelf();
			}
		}
    }
    
    public static void Sleep(int nSecond) {
		try {
			SystemClock.sleep(nSecond * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void HTTPDownloadStart(Context context,String DownLoadUrl,int NetType) {
        try {
        	HTTPDownloadTask Httptask = new HTTPDownloadTask(context,DownLoadUrl,NetType);
        	
    		Thread httpthread = new Thread(Httptask);
    		//访问网络不能在主UI进程中处理
    		httpthread.start();
		} catch (Exception e) {
			stopSelf();
		}
	}
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
    /**
     * Wraps an empty Intent with request code 1; the caller passes Notification.FLAG_AUTO_CANCEL
     * as the PendingIntent flags.
     */
    public PendingIntent getDefalutIntent(int flags){
    	return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		// 被系统重启时没有下载任务
		if (intent == null) {
			stopSelf();
			return;
		}
		
		Bundle bundle = intent.getExtras();
		
		// getInt returns 0 when the extra is absent, which matches none of the network constants
		// above.
		NetType = bundle.getInt("NetType");
		
		StrAppURL = bundle.getString("AppUrl");
		StrIconPath = bundle.getString("Icon");
		strAppName=bundle.getString("AppName");
		try {
			 new Thread(new Runnable() {
				  public void run() {
					  try 
		 				{
	 					  // Builds the path by text replacement on the files directory, so
	 					  // "<app>/files" becomes "<app>/databases/MultiDownLoad.db", and removes
	 					  // that file if present before the download starts.
	 					  String Databasepath =  getApplicationContext().getFilesDir().getPath().replace("files", "databases/") + "MultiDownLoad.db";
			
	 						File dir = new File(Databasepath);
	 						if (dir.exists()) 
	 							dir.delete();
	 					  
	 					 HandlerThread handlerThread = new HandlerThread("handlerThread");
	 						handlerThread.start();
	 						// Replacing the handler moves the runnable and the completion message
	 						// onto this background looper instead of the main thread.
	 						handler = new UIHandler(handlerThread.getLooper());
							handler.post(runnable);
							// onDestroy removes the runnable and quits this looper only once this
							// flag is set; if stopSelf runs before this line, neither happens.
							runnableEnable=true;  
	 					  
					} catch (Exception e) {
						stopSelf();
					}
					}
			 }).start();
			
		} catch (Exception e) {
			stopSelf();
		}
	}
    
	@Override
	public void onDestroy() {
		if(runnableEnable){
			 // removeCallbacks drops the runnable only if it has not started yet; quit then stops
			 // the looper and discards any pending completion message.
			 handler.removeCallbacks(runnable);
			 handler.getLooper().quit();
		}
		super.onDestroy();
	}
	
}
