/*
 * Read-only holder of a title, a cover image and an article, with no setters. getArticleId
 * dereferences article, so it throws when no article is set.
 */
package com.belvarel.xnote.model;

public class SubImageTextModel {

	private String title;
	private BaseImage cover;//概览图
	private BaseNote article;//需要展示的文章

	public String getTitle(){
		return this.title;
	}
	
	public BaseImage getCover(){
		return this.cover;
	}
	
	public int getArticleId(){
		return this.article.getId();
	}
	
	public BaseNote getArticle(){
		return this.article;
	}
	
}
