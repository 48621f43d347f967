/*
 * Serializable points record holding a point value, an increment and an update time. Only the
 * point value has a setter.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class PointModel implements Serializable{
	protected long update_time;
	protected int point;
	protected int increment;
	
	public void setPoint(int point){
		this.point = point;
	}
	public int getPoint(){
		return point;
	}
	public long getTime(){
		return update_time;
	}
	public int getIncrement(){
		return increment;
	}
}
