package com.belvarel.xnote.model;

/**
 * Browse, Search and City are the location modes.
 */
public enum LocationType {
	Browse, //充值模式
	Search, //搜索模式
	City; //城市模式
}
