package com.belvarel.xnote.model;

/**
 * A magazine's cover: a page with a title. texts.get(0) is the top title.
 */
public class MagazineCover extends MagazinePage {
	protected String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
