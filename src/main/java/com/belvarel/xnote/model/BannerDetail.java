/*
 * Serializable list of banners plus an update timestamp; getBanners returns the stored list
 * itself, so a caller's changes to it show in this object.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class BannerDetail  implements Serializable {

	protected int count;

	protected long update_time;

	protected List<BannerModel> list;

	public BannerDetail() {
		super();
	}

	public List<BannerModel> getBanners() {
		return list;
	}

	public long getTime() {
		return update_time;
	}
}
