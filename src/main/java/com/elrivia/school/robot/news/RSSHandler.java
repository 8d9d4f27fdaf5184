/*
 * SAX handler that builds one Common per item element from the text of its title, link,
 * description and pubDate children. At endDocument it appends the list to the MainActivity static
 * list chosen by type, then sends type as an empty message to mMsgHandler. Text is buffered
 * because characters can arrive in several pieces for one element.
 */
package com.elrivia.school.robot.news;

import com.elrivia.school.robot.MainActivity;
import com.elrivia.school.robot.bean.Common;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析RSS：每个item的title、link、description、pubDate成为一条Common，
 * 文档结束时加入MainActivity中该类型的新闻列表，并通知MainActivity.mMsgHandler
 */
public class RSSHandler extends DefaultHandler {
	private int type;
	private List<Common> newsList = new ArrayList<Common>();
	private Common common;
	private StringBuffer text = new StringBuffer();

	// 0滚动新闻，1国内新闻，2国际新闻，3专题新闻，4财经新闻
	public RSSHandler(int type) {
		this.type = type;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("item".equals(qName)) {
			common = new Common();
		}
		// The buffer is cleared at every start tag, so only the text of leaf elements is kept.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside any item, such as the channel's own title and link, are ignored because
		// common is null there.
		if (common == null) {
			return;
		}
		String value = text.toString().trim();
		if ("title".equals(qName)) {
			common.setArticle(new StringBuffer(value));
		} else if ("link".equals(qName)) {
			common.setNewsUrl(value);
		} else if ("description".equals(qName)) {
			common.setDescription(new StringBuffer(value));
		} else if ("pubDate".equals(qName)) {
			common.setNewsDate(value);
		} else if ("item".equals(qName)) {
			newsList.add(common);
			// Clearing common stops channel-level elements after the last item from overwriting
			// it.
			common = null;
		}
	}

	@Override
	public void endDocument() {
		// An unknown type adds nothing but still sends its message.
		switch (type) {
		case 0:
			MainActivity.tempRollNewsList.addAll(newsList);
			break;
		case 1:
			MainActivity.tempChinaNewsList.addAll(newsList);
			break;
		case 2:
			MainActivity.tempNetionalNewsList.addAll(newsList);
			break;
		case 3:
			MainActivity.tempTopicNewsList.addAll(newsList);
			break;
		case 4:
			MainActivity.tempFinanceNewsList.addAll(newsList);
			break;
		}
		MainActivity.mMsgHandler.sendEmptyMessage(type);
	}
}
