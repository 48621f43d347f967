/*
 * Builds the splash query string; the constructor fixes version at 1.
 */
package com.belvarel.xnote.model;

public class RequestSplash {
	protected int version;
	
	public RequestSplash() {
		version = 1;
	}
	
	public String requestSummary() {
		String strRequest = "?company_code=guang&version=" + String.valueOf(version);
		return strRequest;
	}
}
