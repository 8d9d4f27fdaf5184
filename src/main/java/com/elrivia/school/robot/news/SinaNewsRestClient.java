/*
 * Fetches a feed with getBytes on a new thread, then posts the parsing to the main thread, so the
 * RSSHandler callbacks and the MainActivity list updates run there. A failed fetch posts nothing,
 * and a parse error is only printed, so in either case no message reaches the handler.
 */
package com.elrivia.school.robot.news;

import android.os.Handler;
import android.os.Looper;

import com.elrivia.checks.connect.CodeUtils;

import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;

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
				final byte[] feed = CodeUtils.getBytes(url, CodeUtils.CMNET);
				if (feed != null) {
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
				}
			}
		}).start();
	}
}
