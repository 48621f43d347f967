/*
 * Serializable note summary with an id, a last update time and its user; getTime returns
 * update_time.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class NoteSummary implements Serializable{
	protected int id;
	protected long update_time;
	private UserModel user;
	
	public int getId(){
		return id;
	}
	public long getTime(){
		return update_time;
	}
	public UserModel getUser(){
		return user;
	}
}
