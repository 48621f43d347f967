/*
 * Launch-image entry with an article, a name and a tag; getArticleId requires article to be set.
 */
package com.belvarel.xnote.model;

public class SplashArticleDetail {
	protected SplashArticle article;
	protected String name;
	protected String tag;
	
	public int getArticleId() {
		return article.getId();
	}
}
