/*
 * Carries a single random string, read through getRandom.
 */
package com.belvarel.xnote.model;

public class LoginPreModel {
	protected String random;
	
	public String getRandom(){
		return random;
	}
}
