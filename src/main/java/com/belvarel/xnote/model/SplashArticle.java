/*
 * Holds a splash article's id, which SplashArticleDetail.getArticleId reads.
 */
package com.belvarel.xnote.model;

public class SplashArticle {
	protected int id;
	
	public int getId() {
		return id;
	}	
}
