/*
 * Serializable user settings with defaults: an update time of zero, and message reminders and auto
 * sign both switched on until a setter changes them.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class UserConfigData implements Serializable{
	
	private long update_time = 0;
	
	private boolean openMessageRemind = true;
	private boolean autoSign = true;

	public UserConfigData(){
	
	}
	
	/**
	 * Stores the value as given; nothing here compares it with the current update time.
	 */
	public void setUpdataTime(long tme){
		this.update_time = tme;
	}
	
	public long getUpdataTime(){
		return this.update_time;
	}
	
	public boolean getOpenMesgRemind(){
		return openMessageRemind;
	}
	
	public void setOpenMesgRemind(boolean val){
		openMessageRemind = val;
	}
	
	public boolean getAutoSign(){
		return autoSign;
	}
	
	public void setAutoSign(boolean val){
		autoSign = val;
	}
}
