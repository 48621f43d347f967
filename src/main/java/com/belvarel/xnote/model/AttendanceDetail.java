/*
 * Attendance totals, continuous count, update time and linked beacon and point objects, exposed
 * through getters only; with no setters shown, subclasses or same-package code fill the fields.
 */
package com.belvarel.xnote.model;

public class AttendanceDetail {

	protected int total;

	protected int continuous;

	protected long update_time;

	protected BeaconModel attendance;

	protected PointModel point;

	public int getTotal() {
		return total;
	}

	public int getContinuous() {
		return continuous;
	}

	public long getUpdateTime() {
		return update_time;
	}

	public BeaconModel getAttendance() {
		return attendance;
	}

	public PointModel getPoint() {
		return point;
	}

}
