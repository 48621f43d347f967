/*
 * Holds the launch_image entry of a splash listing, returned by getDetail.
 */
package com.belvarel.xnote.model;

public class SplashListArticle {
	protected SplashArticleDetail launch_image;
	
	public SplashArticleDetail getDetail() {
		return launch_image;
	}
}
