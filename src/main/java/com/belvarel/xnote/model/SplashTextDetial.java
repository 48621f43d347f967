/*
 * Plain data holder; SplashText.getTime reads update_time directly within the package.
 */
package com.belvarel.xnote.model;

public class SplashTextDetial {

	protected String tag;

	protected long update_time;

	protected String name;

}
