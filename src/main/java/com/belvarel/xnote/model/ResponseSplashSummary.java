/*
 * Response whose splash summary payload is returned unchanged by getSummary.
 */
package com.belvarel.xnote.model;

public class ResponseSplashSummary extends BaseResponse {
	protected SplashSummary data;
	
	public SplashSummary getSummary() {
		return data;
	}
}
