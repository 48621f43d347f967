/*
 * Holds the main image wrapper of a splash article, which SplashContent reads.
 */
package com.belvarel.xnote.model;

public class SplashArticleContent {
	protected SplashArticleImage main_img;
	
	public SplashArticleImage getArticleImage() {
		return main_img;
	}
}
