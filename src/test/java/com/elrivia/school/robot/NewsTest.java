/*
 * Tests the news answer. Asking for news adds a reply row whose item list fills from the stub RSS
 * feeds. With voice on, each item's URL is spoken in list order, and tapping an item opens
 * BrowserActivity. The second test turns voice off, moves one feed file away and strips one item's
 * link in another. It shows that the list shrinks instead of failing and that nothing is spoken.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.school.robot.bean.Common;
import com.elrivia.school.robot.db.DBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class NewsTest extends RobotTestBase {

	/**
	 * The news items belong to row 2, the reply to the first message.
	 */
	private List<Common> news() {
		return row(2).getList();
	}

	@Test
	public void newsFillsTheRowAndIsReadAloudToTheEnd() throws Exception {
		start();
		waitFor(() -> rows() == 1);
		((EditText) activity.findViewById(R.id.id_chat_msg)).setText("看看新闻");
		activity.findViewById(R.id.id_chat_send).performClick();
		Thread.sleep(3000); // the four feeds arrive; their parsing waits for the main looper
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> read = new ArrayList<String>();
		// The looper runs one task at a time and each new DBUtils.CURRENT_SPEAK value is recorded.
		// Idling in one go would leave only the last value. The recorded order must match the item
		// URLs in list order.
		while (!looper.isIdle()) {
			looper.runOneTask();
			if (!DBUtils.CURRENT_SPEAK.isEmpty() && !read.contains(DBUtils.CURRENT_SPEAK)) {
				read.add(DBUtils.CURRENT_SPEAK);
			}
		}
		assertEquals("亲，正在为您搜集最新新闻！，请等待......", row(2).getMsg());
		assertEquals(9, news().size());
		List<String> urls = new ArrayList<String>();
		for (Common common : news()) {
			urls.add(common.getNewsUrl());
		}
		assertEquals(urls, read);

		ViewGroup items = (ViewGroup) rowView(2).findViewById(R.id.list_item_layout);
		assertEquals(9, items.getChildCount());
		TextView lastTitle = (TextView) items.getChildAt(8).findViewById(R.id.item_title);
		assertEquals(0xffff0000, lastTitle.getCurrentTextColor());
		assertEquals(news().get(8).getNewsDate(), ((TextView) items.getChildAt(8).findViewById(R.id.item_info)).getText().toString());

		items.getChildAt(0).findViewById(R.id.item_layout).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
		assertEquals(news().get(0).getArticle().toString(), ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
		WebView webView = (WebView) browser.findViewById(R.id.webview);
		assertEquals(news().get(0).getNewsUrl(), shadowOf(webView).getLastLoadedUrl());
		// The two pushed history entries give back and forward known URLs to move between.
		// getOriginalUrl reports the current entry.
		shadowOf(webView).pushEntryToHistory(news().get(0).getNewsUrl());
		shadowOf(webView).pushEntryToHistory(news().get(1).getNewsUrl()); // a link followed in the page
		browser.findViewById(R.id.back).performClick();
		assertEquals(news().get(0).getNewsUrl(), webView.getOriginalUrl());
		browser.findViewById(R.id.forward).performClick();
		assertEquals(news().get(1).getNewsUrl(), webView.getOriginalUrl());
		browser.findViewById(R.id.reload).performClick();
		browser.findViewById(R.id.stop).performClick();
		// Reload is counted once; pressing stop does not add to that count.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void withVoiceOffNothingIsReadAndAMissingFeedLeavesTheOthers() throws Exception {
		// Turns speech off through the preference key the app reads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VocieSet", false).commit();
		// Renaming the tech feed away makes its request fail. The finally block restores both
		// files even when an assertion fails.
		File feed = new File("stubs/data/rss.sina.com.cn/tech/rollnews.xml");
		File away = new File("target/rollnews.xml");
		File world = new File("stubs/data/rss.sina.com.cn/news/world/focus15.xml");
		byte[] given = Files.readAllBytes(world.toPath());
		assertTrue(feed.renameTo(away));
		try {
			// an item without a link
			Files.write(world.toPath(), new String(given, "UTF-8").replaceFirst("\t\t<link>[^<]*</link>", "").getBytes("UTF-8"));
			start();
			waitFor(() -> rows() == 1);
			send("新闻", 3);
			// After the list reaches seven, a pause and another idle show that no late feed adds
			// more items.
			waitFor(() -> news().size() == 7);
			Thread.sleep(500);
			idle();
			assertEquals(7, news().size());
			// With voice off, nothing is ever spoken.
			assertEquals("", DBUtils.CURRENT_SPEAK);
			assertEquals(7, ((ViewGroup) rowView(2).findViewById(R.id.list_item_layout)).getChildCount());
		} finally {
			Files.write(world.toPath(), given);
			assertTrue(away.renameTo(feed));
		}
	}
}
