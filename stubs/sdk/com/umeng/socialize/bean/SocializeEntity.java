/*
 * Stand-in for the Umeng social share SDK: the share entity of one controller (whether initEntity
 * has run).
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	public boolean mInitialized;
}
