package com.belvarel.xnote.model;

import java.io.Serializable;

/**
 * An iBeacon: uuid, major, minor and power from its advertisement, rssi and distance from the scan,
 * and the backend's record of it (id, name, owner, address, gps). A null user means unbound.
 */
public class BeaconModel implements Serializable {
	protected int id;
	protected String name;
	protected String uuid;
	protected int major;
	protected int minor;
	protected UserModel user;
	protected AddressModel address;
	protected GpsModel gps;

	private String mac;
	private int rssi;
	private int power;
	private double distance;
	private BeaconState status = BeaconState.UnKnown;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public BeaconState getStatus() {
		return status;
	}

	public void setStatus(BeaconState status) {
		this.status = status;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public AddressModel getAddress() {
		return address;
	}

	public void setAddress(AddressModel address) {
		this.address = address;
	}

	public GpsModel getGps() {
		return gps;
	}

	public void setGps(GpsModel gps) {
		this.gps = gps;
	}

	/**
	 * Signal level 0 (none) to 4 (strong) from the rssi: 4 from -60 dBm up, one less for each 10 dBm
	 * below that down to 1 at -90 dBm; 0 below -90 dBm or with no reading (0).
	 */
	public int getLevel() {
		if (rssi == 0 || rssi < -90) {
			return 0;
		}
		return rssi >= -60 ? 4 : rssi >= -70 ? 3 : rssi >= -80 ? 2 : 1;
	}
}
