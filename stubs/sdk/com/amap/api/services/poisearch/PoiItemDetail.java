package com.amap.api.services.poisearch;

/*
 * Stand-in for the AMap search SDK: the details of one place. The stand-in offers no detail search,
 * so none is ever produced; the type exists for the listener's signature.
 */
public class PoiItemDetail {

	private PoiItemDetail() {
	}
}
