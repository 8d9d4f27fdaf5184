/*
 * Checks a version file on the server against the installed app's version name and, depending on
 * the outcome, opens UpdateActivity with a download URL or a status message. onStart stores the
 * caller's "param" extra and starts a HandlerThread. On that thread's looper, MyHandler first runs
 * the check runnable and then handles the result messages, so the HTTP fetch, XML parsing and
 * versionInfo reads all happen on one background thread. Result 0 is always shown, while results 1
 * and 2 are shown only when param is 0. onDestroy quits the looper only after queued messages have
 * been handled.
 */
package com.elrivia.school.robot.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.elrivia.checks.connect.CodeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 获取版本号服务
 * */
public class GetVersionService extends Service{
	private Context mContext = this;
	/**
	 * Filled by isUpdate and read by MyHandler case 0; both run on the handler thread, so the
	 * parsed map is in place before message 0 is handled.
	 */
	private HashMap<String,String> versionInfo; 
	// 服务器版本信息地址
	private String serverUrl = "http://update.example/robot/version.xml";
	private MyHandler handler; 
	/**
	 * Written on the main thread in onStart and read by runnable on the handler thread.
	 */
	private int nServiceType;//为0时也提示已是最新版本和网络访问失败
	/**
	 * Only CMWAP changes behaviour in getHtml, where it routes the request through the system
	 * default proxy; any other value connects directly.
	 */
	public static int CMWAP = 1, CMNET = 2, WIFI = 3, NONET = -1;

	/**
	 * @Description: 获取版本号
	 */
	private String getversionName(Context context) {
		String versionName = null;
		PackageInfo packInfo;
		try {
			packInfo = getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays null when the package lookup throws NameNotFoundException.
		return versionName;
	}
	/**
	 * Fetches url with a 12 s connect timeout and a 16 s read timeout and returns the whole body
	 * as an in-memory stream. It returns null when the status is not 200 or a non-IO exception is
	 * thrown inside the try; IOException, including ClientProtocolException, is rethrown.
	 */
	public InputStream getHtml(String url,int nNetType) throws IOException, URISyntaxException {
		InputStream content = null;
		HttpParams httpParameters = new BasicHttpParams();  
        // Set the timeout in milliseconds until a connection is established.  
        HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);  
        // Set the default socket timeout (SO_TIMEOUT)   
        // in milliseconds which is the timeout for waiting for data.  
        HttpConnectionParams.setSoTimeout(httpParameters, 16000); 
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
        if(nNetType == CMWAP){
               //通过默认代理访问
        	   String hostName = Proxy.getDefaultHost();
               int port = Proxy.getDefaultPort();
               HttpHost proxy = new HttpHost(hostName, port);
               httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// read it all before the connection is shut down below
				content = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
			}
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
		} finally {
			// Runs on every path, including the rethrows, so each call's client is closed before
			// returning.
			httpclient.getConnectionManager().shutdown();
		}
		return content;
	}	
	/** 
	 * 版本检测 
	 * 0:需要升级,1:不需要升级,2:网络访问失败
	 * */
	private int isUpdate(){ 
		InputStream inStream =null;
		String versionName = getversionName(mContext);
		try {
			// CMNET means no proxy is set for this request.
			inStream = getHtml(serverUrl,CMNET);
		} catch (IOException e1) {
			e1.printStackTrace();
			return 2;
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return 2;
		}
		                
		                
		ParseXmlService service = new ParseXmlService();
		try {
			// A parse exception is reported as result 2, the same as a network failure.
			versionInfo = service.parseXml(inStream);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		// A null map or a missing versionName entry also yields 2.
		if(null != versionInfo && null != versionInfo.get("versionName")){
			try {
				// Only a strictly newer server version returns 0; an equal or older one returns 1,
				// and a non-numeric segment throws NumberFormatException, reported as 2.
				if(compareVersion(versionInfo.get("versionName"), versionName) > 0){
					return 0;
				}else{
					return 1;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 2;
			}
		}else{
			return 2;
		}
	}
	
	// 按点分的各段数字比较版本号，如1.10比1.9新
	private static int compareVersion(String strVer1, String strVer2) {
		// Segments missing from the shorter string count as 0, so "2.0" against "2" returns 0, and
		// "1.2" against "1.2.1" returns 0 - 1 = -1; the first nonzero difference decides.
		String[] nums1 = strVer1.split("\\."), nums2 = strVer2.split("\\.");
		for (int i = 0; i < Math.max(nums1.length, nums2.length); i++) {
			int diff = (i < nums1.length ? Integer.parseInt(nums1[i]) : 0) - (i < nums2.length ? Integer.parseInt(nums2[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	 @Override
    public void onStart(Intent intent, int startId)
    {          
            super.onStart(intent, startId);
            // 被系统重启时没有检测请求
            if (intent == null) {
            	stopSelf();
            	return;
            }
            // Only 0 makes the up-to-date and failure notices appear.
            nServiceType = intent.getExtras().getInt("param");
         
           try{
        	   // Sets up the HandlerThread and MyHandler off the main thread; if that setup
        	   // throws, the service stops itself.
        	   new Thread(new Runnable() {
                   
        		   public void run() {
                           try{
                	   HandlerThread handlerThread = new HandlerThread("handlerThread");
                               handlerThread.start();
                               handler = new MyHandler(handlerThread.getLooper());
                               handler.post(runnable);
                           } catch(Exception e){
                               stopSelf();
                           }
                   }
           }).start();
           } catch(Exception e)
           {
           stopSelf();
           }
    }
	  Runnable runnable = new Runnable() { 
          public void run() { 
        	  // The whole check is skipped while CodeUtils.isServiceRunning reports that named
        	  // service, but stopSelf below still runs.
        	  if(!CodeUtils.isServiceRunning(getApplicationContext(), "com.elrivia.checks.service.NotesService")){
	            	 int result = isUpdate();
	            	 if(result == 0){
	            		 handler.obtainMessage(0).sendToTarget();
	            	 }else if(result == 1){
	            		 if(nServiceType == 0){
	            			 handler.obtainMessage(1).sendToTarget();
	            		 }
	            	 }else if(result == 2){
	            		 if(nServiceType == 0){
	            			 handler.obtainMessage(2).sendToTarget();
	            		 }
	            	 }
              }
        	  // Called after any message is queued, so the quit runnable posted by onDestroy lands
        	  // behind that message on the same queue.
        	  stopSelf();
          }
      };
	  @Override
	  public void onDestroy() {
		  // handler is still null if onDestroy comes before the background thread has created it.
		  if(handler != null){
			  // Drops runnable if it has not started yet, so no check begins after destruction.
			  handler.removeCallbacks(runnable);
			  // 待处理的提示消息处理完后再退出检测线程
			  handler.post(new Runnable() {
				  public void run() {
					  // Runs on the handler thread, so myLooper is the HandlerThread's looper.
					  Looper.myLooper().quit();
				  }
			  });
		  }
		  super.onDestroy();
	  }

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	//根据检测结果打开升级提示界面
	class MyHandler extends Handler {
	    	
	    public MyHandler(Looper looper) {
	        super(looper);
	    }

	    public void handleMessage(Message msg) {	        
	        // Each case opens UpdateActivity from the service context, which requires
	        // FLAG_ACTIVITY_NEW_TASK, and then stops the service.
	        switch (msg.what) {
	        case 0:
	        {        	 
	        	Intent intent = new Intent(mContext, UpdateActivity.class);
	        	// loadUrl and description come from the map parsed in isUpdate on this same
	        	// thread.
	        	intent.putExtra("appurl", versionInfo.get("loadUrl"));					
				intent.putExtra("AppDescription", versionInfo.get("description"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf(); 
	        }
	        break;
	        case 1:
	        {        	 
	           	Intent intent = new Intent(mContext, UpdateActivity.class);
	           	// Cases 1 and 2 pass an empty appurl and only a fixed message text.
	           	intent.putExtra("appurl", "");					
				intent.putExtra("AppDescription", "您已经是最新版本，无须升级！");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf(); 
	        }
	        break;
	        case 2:
	        {        	 
	           	Intent intent = new Intent(mContext, UpdateActivity.class);
	           	intent.putExtra("appurl", "");					
				intent.putExtra("AppDescription", "网络访问失败！，请重试！");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf(); 
	        }
	        break;
	        }
	    }	        
	}

}
