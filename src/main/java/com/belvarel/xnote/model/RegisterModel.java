/*
 * Carries one random string, read through getRandom.
 */
package com.belvarel.xnote.model;

public class RegisterModel {
	protected String random;
	
	public String getRandom(){
		return random;
	}
}
