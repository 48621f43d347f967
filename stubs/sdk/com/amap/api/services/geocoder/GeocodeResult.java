/*
 * Stand-in for the AMap geocode SDK: the result of a forward geocode (address to point). The
 * stand-in offers only the reverse geocode, so none is ever produced; the type exists for the
 * listener's signature.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

	private GeocodeResult() {
	}
}
