package com.amap.api.services.geocoder;

/*
 * Stand-in for the AMap geocode SDK: the result of a forward geocode (address to point). The
 * stand-in offers only the reverse geocode, so none is ever produced; the type exists for the
 * listener's signature.
 */
public class GeocodeResult {

	private GeocodeResult() {
	}
}
