package com.umeng.socialize.bean;

/*
 * Stand-in for the Umeng social share SDK: the share entity of one controller (whether initEntity
 * has run).
 */
public class SocializeEntity {

	public boolean mInitialized;
}
