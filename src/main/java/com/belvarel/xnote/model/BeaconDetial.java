/*
 * Wrapper for one beacon that only subclasses or same-package code can read.
 */
package com.belvarel.xnote.model;

public class BeaconDetial {

	protected BeaconModel beacon;

	public BeaconDetial() {
		super();
	}
	
}
