package com.belvarel.xnote.model;

public enum BeaconState 
{
	/**
	 * Binding states of a beacon; UnKnown covers cases that cannot be determined.
	 */
	SelfBinded,//己方绑定
	OtherBinded,//它方绑定
	UnBind,//未绑定
	UnKnown //未知
}
