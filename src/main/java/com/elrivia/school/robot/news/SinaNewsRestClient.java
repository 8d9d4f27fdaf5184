package com.elrivia.school.robot.news;

import android.os.Handler;
import android.os.Looper;

import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * 在后台线程获取新浪新闻RSS，再回到主线程用RSSHandler解析
 */
public class SinaNewsRestClient {
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void topNewsListObtain(final String url, final RSSHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(12000);
					conn.setReadTimeout(16000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					final byte[] feed = out.toByteArray();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								SAXParserFactory.newInstance().newSAXParser()
										.parse(new InputSource(new ByteArrayInputStream(feed)), handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
