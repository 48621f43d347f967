/*
 * Wraps one SplashTextDetial; getTime reads its update_time, so magazine_text must be non-null.
 */
package com.belvarel.xnote.model;

public class SplashText {

	protected SplashTextDetial magazine_text;
	
	public long  getTime(){
		return magazine_text.update_time;
	}
	
}
