/*
 * Wraps one PointModel and exposes it through getPoint.
 */
package com.belvarel.xnote.model;

public class PointDetail {
	protected PointModel point;
	public PointModel getPoint(){
		return point;
	}
}
