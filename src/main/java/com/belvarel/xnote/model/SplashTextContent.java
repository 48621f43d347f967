/*
 * Groups four string-array holders and exposes each holder's array through its own getter. None of
 * the getters checks for null, so all four holders must be present.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class SplashTextContent implements Serializable{

	protected SplashTextName magazine_name;
	
	protected SplashTextTitle magazine_title;
	
	protected SplashTextSubTitle content_title;
	
	protected SplashTextSubContent content_text;
	
	/**
	 * Returns the holder's own array, not a copy, so changes a caller makes to it show through
	 * here.
	 */
	public String[] getNames(){
		return this.magazine_name.list;
	}
	
	public String[] getTitles(){
		return this.magazine_title.list;
	}
	
	public String[] getSubTitles(){
		return this.content_title.list;
	}
	
	public String[] getSubContents(){
		return this.content_text.list;
	}
	
}
