/*
 * Splash summary whose getters reach through nested objects: getArticleId goes through
 * list_article's detail, and getTime goes through list_update_time. Neither getter checks for
 * null, so both parts must be set.
 */
package com.belvarel.xnote.model;

public class SplashSummary {

	protected String format_version;
	protected String static_host;
	
	protected SplashListArticle list_article;
	
	protected SplashText list_update_time;
		
	public int getArticleId(){
		return this.list_article.getDetail().getArticleId();
	}
	
	public SplashText getSplashText(){
		return this.list_update_time;		
	}
	
	public long getTime(){
		return this.list_update_time.getTime(); 		
	}
	
}
