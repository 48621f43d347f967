package com.belvarel.xnote.model;

import java.io.Serializable;

/**
 * A banner of the businesses tab. type is the backend's code: "invite", "article", "coupon",
 * "community" or "link"; anything else reads as Other. url is the page a link opens.
 */
public class BannerModel implements Serializable {
	protected int id;
	protected String type;
	protected String url;
	protected BaseImage image;

	public BannerType getType() {
		if (type == null) {
			return BannerType.Other;
		}
		switch (type) {
		case "invite":
			return BannerType.Invite;
		case "article":
			return BannerType.Acticle;
		case "coupon":
			return BannerType.Coupon;
		case "community":
			return BannerType.Community;
		case "link":
			return BannerType.Link;
		default:
			return BannerType.Other;
		}
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return image != null ? image.getUrl() : null;
	}
}
