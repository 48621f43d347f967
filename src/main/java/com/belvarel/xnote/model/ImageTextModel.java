/*
 * Read-only view of an image-text item with a cover, title, digest, linked note and sub-items.
 * Some getters rename fields; for example, create_time is read through getSendTime and digest
 * through getDetail.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ImageTextModel {
	private long create_time;
	private BaseImage cover;
	private String title;
	private String digest;
	private BaseNote article;
	private int id;
	private List<SubImageTextModel> subs;
	
	public long getSendTime(){
		return create_time;
	}
	public String getTitle(){
		return title;
	}
	public BaseImage getCover(){
		return cover;
	}
	public int getArticleId(){
		// Needs article to be non-null; call getArticle first to check.
		return article.getId();
	}
	public BaseNote getArticle(){
		return article;
	}
	public String getDetail(){
		return digest;
	}
	public List<SubImageTextModel> getSubs(){
		return subs;
	}
}
