/*
 * Stand-in for the AMap search SDK: the details of one place. The stand-in offers no detail search,
 * so none is ever produced; the type exists for the listener's signature.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {

	private PoiItemDetail() {
	}
}
