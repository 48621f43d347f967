/*
 * Plain serializable holder of five strings (name, district, detail, category and contact), each
 * with a getter and setter that do no checks. BeaconModel keeps one as its address.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

/**
 * Postal and contact data of a place or a beacon.
 */
public class AddressModel implements Serializable {
	/**
	 * Protected, so subclasses in other packages can read the fields directly.
	 */
	protected String name;
	protected String district;
	protected String detail;
	protected String category;
	protected String contact;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
