/*
 * Serializable holder of one string array, read directly by SplashTextContent.getNames.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class SplashTextName implements Serializable {

	protected String[] list;

}
