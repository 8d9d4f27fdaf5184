/*
 * Lets the user collect friend "boost" help through invite codes: it copies and shares the user's
 * own invite code, submits a friend's code, and asks the server for the current boost status.
 * Submitting and querying open a progress dialog on the UI thread, then do the HTTP GET on a new
 * background thread. Each worker reports back by sending the handler a message, and its code picks
 * the toast to show. The handler closes the dialog before showing it, so every path through a
 * worker must send exactly one message.
 */
package com.elrivia.school.robot;

import android.app.Activity;
import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.checks.connect.CodeUtils;
import com.elrivia.school.robot.db.DBUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

public class FriendActivity extends Activity{
	
	/**
	 * These are compared with the result of CodeUtils.getAPNType; of them, only CMWAP changes how
	 * getHtml connects.
	 */
	public static int CMWAP = 1;
	public static int CMNET = 2;
	public static int WIFI = 3;
	public static int NONET = -1; 
	/**
	 * Set by doConnectByGet on the worker thread just before it calls getHtml.
	 */
	private int netType ;
	
	private Button backbutton;
	private Button Sendcodebutton;
	private Button Insertcodebutton;
	private Button Displaybutton;
	private EditText codeText;
	private TextView OneText;
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Each action overwrites this with a freshly read machine code, and the server replies last
	 * received are kept in ResponseTxt.
	 */
	public String MchineCode = "";
	public String ResponseTxt = "";
	
    /**
     * Created on the main thread as the activity is built, so handleMessage runs on the UI thread.
     * Message codes: 1 shows the server text in msg.obj, 0 means network failure, 2 means the user
     * entered their own code, 3 means the code has a bad length.
     */
    Handler handler = new Handler(){
		
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		
    			case 1: 
    				
    				stopProgressDialog();
    				
    				String strRtnTxt = (String) msg.obj;
    				
    				Toast.makeText(FriendActivity.this, strRtnTxt, Toast.LENGTH_LONG).show();
    				
    				break;
    				
    			case 0:
    				
    				stopProgressDialog();
    				
    				String strdata = "对不起，网络连接失败，请确认您的移动设备是否连接网络！请打开网络后重试！";
    				
    				Toast.makeText(FriendActivity.this, strdata, Toast.LENGTH_LONG).show();
    				
    				break;
    				
    			case 2:
    				
    				stopProgressDialog();
    				 
    				Toast.makeText(FriendActivity.this, "对不起，自己不能给自己助力！", Toast.LENGTH_SHORT).show();
    				
    				 break;
    				
    			case 3:
    				
    				stopProgressDialog();
    				 
    				Toast.makeText(FriendActivity.this, "对不起，您的邀请码格式错误！请确认后从新输入！", Toast.LENGTH_SHORT).show();
    				 
    				 break;
    		}
    		
    	}
 	};
 	
 	
	/**
	 * The message is set only when a new dialog is built; stopProgressDialog nulls the field, so
	 * normally each call builds a dialog carrying its own message.
	 */
	private void startProgressDialog(String strMessage){
		
		if (progressDialog == null){
			
			progressDialog = CustomProgressDialog.createDialog(this, true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(strMessage);
		}
				
		progressDialog.show();
	}
	
	/**
	 * Nulling the field makes the next startProgressDialog build a new dialog with its new
	 * message.
	 */
	private void stopProgressDialog(){
				
		if (progressDialog != null){
			
			progressDialog.dismiss();		
			progressDialog = null;
		}
	}
	
	
	/**
	 * Adds the map to the URL as a query string, then fetches it and returns the body, or "" on an
	 * IOException or URISyntaxException. For example, a map holding action=Friends and
	 * ownercode=AB gives "url?action=Friends&ownercode=AB", with the pairs in HashMap iteration
	 * order.
	 */
	private String doConnectByGet(String strUrl, Map<String, Object> map){
		
		String strCode = "";
		
		netType = CodeUtils.getAPNType(getApplicationContext());
				
		if (map != null) {
			
			StringBuffer buffer = new StringBuffer();
			
			Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();

			while (entries.hasNext()) {

				Map.Entry<String, Object> entry = entries.next();

				try {
					
					// Only the values are URL-encoded as UTF-8; keys are appended as they are, so
					// they must already be URL-safe.
					buffer.append(entry.getKey()).append("=")
									.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");	
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
			}

			// Removes the '&' left after the last pair.
			buffer.deleteCharAt(buffer.length() - 1);
			strUrl = strUrl + "?" + buffer.toString();
		}
		
		try {
			
			strCode = FriendActivity.this.getHtml(strUrl, netType);
						
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return strCode;
	}
	
	public String getHtml(String strUrl, int netType) throws IOException,
			URISyntaxException {
		
		// A connection gets 12 seconds to open and a read may wait 16 seconds for data.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
		HttpConnectionParams.setSoTimeout(httpParameters, 16000);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		// On CMWAP, requests go through the system default proxy host and port.
		if (netType == CMWAP) {

			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();

			HttpHost proxy = new HttpHost(host, port);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);

		}

		HttpGet httpRequest = new HttpGet(strUrl);

		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// Any status other than 200 skips this block and ends in the empty-string return.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				// The server answers in gb2312; re-decode the Latin-1 default result
				return new String(strResult.getBytes("ISO-8859-1"),"gb2312");
				
			}
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {

		} finally {

			// Runs whether the method returns or throws, closing the client that was built for
			// this single call.
			httpclient.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or a swallowed non-IO exception, and callers treat "" as a
		// network failure.
		return "";
	}
	
	
	public void InsertFriendCode(){
		
		startProgressDialog("开始为好友助力中，请稍等......");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String code = codeText.getText().toString();
				
				// Only codes of 13 to 18 characters pass. A 12-character code sends message 3 and
				// no request is made.
				if ((code.length() < 13) || (code.length() > 18)){
					
					handler.obtainMessage(3).sendToTarget();
					   
					return;
					
				}
				
				Context appcontext = FriendActivity.this.getApplicationContext();
				
				// An invite code is the friend's machine code reversed
				StringBuffer nextcode = new StringBuffer(code);
				
				String friendcode = nextcode.reverse().toString();
					  
				MchineCode = CodeUtils.GetMachineCode(appcontext);
				
				// A match, ignoring case, means the user entered their own invite code, so message
				// 2 is sent and nothing goes to the server.
				if (MchineCode.equalsIgnoreCase(friendcode)){
					
					handler.obtainMessage(2).sendToTarget();
				
				}
				else{
					
					// The server receives the user's own machine code and the friend's machine
					// code recovered by reversing the invite code.
					Map<String, Object> map = new HashMap<String, Object>();
					
					map.put("action", "Friends");
					map.put("ownercode", MchineCode);
					map.put("friendcode", friendcode);
					
					if (CodeUtils.isNetworkAvailable(appcontext)){
						
						String strRtnTxt = doConnectByGet("http://www.robot-server.example/robot/friendChecks.asp", map);
		
						// 没有应答时提示网络连接失败
						Message msg = handler.obtainMessage(strRtnTxt.equals("") ? 0 : 1);	
						
						// Stored so the last reply stays readable after the toast has gone.
						ResponseTxt = strRtnTxt;
						
						msg.obj = strRtnTxt;
				
						handler.sendMessage(msg);
					}
					else
					{
						// With no network the request is skipped and the user gets the same
						// failure toast as for an empty reply.
						handler.obtainMessage(0).sendToTarget();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Asks the server how much boost help the user has, identified by the machine code after
	 * CodeUtils.encode rather than the reversed invite form, together with the channel value.
	 */
	public void DisplayFriendCode(){
		
		startProgressDialog("正在查询好友助力情况，请稍等......");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				Context appcontext = FriendActivity.this.getApplicationContext();
				
				MchineCode = CodeUtils.GetMachineCode(appcontext);
				
				String ChecksCode = CodeUtils.encode(MchineCode.getBytes());
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("action", "Display");
				map.put("friendcode", ChecksCode);
				map.put("channel", CodeUtils.mChannel);
				
				if (CodeUtils.isNetworkAvailable(appcontext)){
					
					String strRtnTxt = doConnectByGet("http://www.robot-server.example/robot/frienddisplayNew.asp", map);
	
					// 没有应答时提示网络连接失败
					Message msg = handler.obtainMessage(strRtnTxt.equals("") ? 0 : 1);	
					
					ResponseTxt = strRtnTxt;
					
					msg.obj = strRtnTxt;
			
					handler.sendMessage(msg);
				}
				else
				{
					handler.obtainMessage(0).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Connects the four buttons to their actions and fills in the text describing how many friends
	 * are needed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_code);
		
		backbutton = (Button) findViewById(R.id.backbutton);
		Sendcodebutton = (Button) findViewById(R.id.sendcode);
		Insertcodebutton = (Button) findViewById(R.id.gavecode);
		Displaybutton = (Button) findViewById(R.id.viewcode);
		
		codeText = (EditText) findViewById(R.id.friendcode);
	
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Sendcodebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The invite code is the reversed machine code, the same rule InsertFriendCode
				// undoes on the friend's side.
				Context appcontext = FriendActivity.this.getApplicationContext();
				
				MchineCode = CodeUtils.GetMachineCode(appcontext);
				
				StringBuffer nextcode = new StringBuffer(MchineCode);
				
				String friendcode = nextcode.reverse().toString();
				  
				// Uses the text-only clipboard API, so the plain invite code is what the friend
				// pastes.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				
				cmb.setText(friendcode); 
				
				Toast.makeText(FriendActivity.this, "邀请码已复制到剪贴板，"
						+"请邀请好友后可直接粘贴邀请码给好友，方便好友复制输入为您加油助力！", Toast.LENGTH_LONG).show();
				
				
				String strTitle = "  小博士语音机器人最萌最搞笑，上知天文，小晓地理，还能方言与您对话哦，快来把我下载回家帮好友助力加油吧！下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.elrivia.school.robot";
				String strText  = "关系铁不铁，就看今天了，我要免费使用萌萌哒智能语音机器人，请为我加油助力吧，请将我的邀请码：" + friendcode + " 输入小博士语音机器人好友助力页面，稍后将直接复制邀请码发给你。";		
				String strTite = "小博士语音机器人";
				String strTitleUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.elrivia.school.robot";
				
				// After copying, it opens the share dialog with the invite code built into the
				// message text.
				AndroidShare ShareDlg = new AndroidShare(FriendActivity.this, strTitle, strText, strTitleUrl, strTite, 5);			
			    ShareDlg.show();
				
			}
		});	
	
		Insertcodebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				
				InsertFriendCode();
				
			}
		});	
		
		Displaybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				
				DisplayFriendCode();
				
			}
		});	
		
		// If no friend count was loaded, "2" is written into the shared DBUtils field, so later
		// readers also see it. With "2", the text gets "2人" in both places.
		if(DBUtils.mFriendNum.equalsIgnoreCase("")){
			
			DBUtils.mFriendNum = "2";
		}
		
		OneText = (TextView) findViewById(R.id.textView1);	
		
		String FriendTextNum = DBUtils.mFriendNum + "人";
		
		String MsgText = getString(R.string.friendtext1) + FriendTextNum +"或" + 
		             FriendTextNum + getString(R.string.friendnext);
		
		OneText.setText(MsgText);
	}
	
	/**
	 * Only calls the default behaviour; the back button's listener goes through here too.
	 */
	@Override  
	public void onBackPressed() 
	{    	
	   super.onBackPressed();
	}   
}
