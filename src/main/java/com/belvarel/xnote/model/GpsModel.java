/*
 * Serializable GPS point with a distance. Longitude and latitude have setters, but distance can
 * only be read, so it keeps whatever value the object was filled with, or 0.0.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class GpsModel implements Serializable{
	private double longitude;
	private double latitude;
	private double distance;
	public void setLong(double longit){
		longitude = longit;
	}
	public double getLong(){
		return longitude;
	}
	public void setLat(double lat){
		latitude = lat;
	}
	public double getLat(){
		return latitude;
	}
	public double getDistance(){
		return distance;
	}
}
