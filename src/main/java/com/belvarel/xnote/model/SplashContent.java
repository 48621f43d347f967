/*
 * Walks from content to its image to get the URL and update time, so every link in that chain must
 * be non-null.
 */
package com.belvarel.xnote.model;

public class SplashContent {
	protected SplashArticleContent content;
	
	public String getImageUrl() {
		return content.getArticleImage().getImage().getUrl();
	}
	
	public long getImageTime() {
		return content.getArticleImage().getImage().getTime();
	}
}
