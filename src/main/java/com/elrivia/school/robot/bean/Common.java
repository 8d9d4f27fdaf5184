/*
 * Serializable holder for one article entry: a title and description kept as StringBuffer, plus
 * source, news URL and date strings, reached through getters and setters that do no checks.
 */
package com.elrivia.school.robot.bean;

import java.io.Serializable;

public class Common implements Serializable {
	private StringBuffer article;  
	private StringBuffer description;  
	private String source;
	private String newsurl;
	private String NewsDate;
	public void setSource(String source) {  
	    this.source = source;  
	} 
	public String getNewsUrl() {
		return newsurl;
	}
	public void setNewsUrl(String url) {
		this.newsurl=url;
	}
	public String getNewsDate() {
		return NewsDate;
	}
	public void setNewsDate(String nDate) {
		this.NewsDate=nDate;
	}
	
	/**
	 * Returns the stored buffer itself rather than a copy, so edits to it change this entry.
	 */
	public StringBuffer getArticle() {
		return article;
	}
	public void setArticle(StringBuffer article) {
		this.article = article;
	}
	public StringBuffer getDescription() {
		return description;
	}
	public void setDescription(StringBuffer dessource) {
		this.description = dessource;
	}
}
