/*
 * Serializable holder of one string array, read directly by SplashTextContent.getTitles.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class SplashTextTitle implements Serializable{

	protected String[] list;	

}
