package com.belvarel.xnote.model;

import java.util.List;

/**
 * A queued request to locate a block, page or cover (id: its hashCode as text): from the GPS data
 * of its photos, or, when direct, from the current location.
 */
public class LocationModel {
	private String id;
	private boolean direct;
	private List<String> photos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}
}
