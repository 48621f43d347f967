/*
 * Wraps a single UserModel and returns it unchanged through getUser.
 */
package com.belvarel.xnote.model;

public class UserDetail {
	protected UserModel user;
	
	public UserModel getUser(){
		return this.user;
	}
}
