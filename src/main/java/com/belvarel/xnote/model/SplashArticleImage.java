/*
 * Wraps a SplashImage, which SplashContent reaches through SplashArticleContent.
 */
package com.belvarel.xnote.model;

public class SplashArticleImage {
	protected SplashImage image;
	
	public SplashImage getImage() {
		return image;
	}
}
