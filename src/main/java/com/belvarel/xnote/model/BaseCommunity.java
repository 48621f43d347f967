/*
 * Serializable community with owner, status code, name, description, cover, beacon list and view
 * and like counters. getState turns the status string into a CommunityState. getAddress derives a
 * display address from the first beacon.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class BaseCommunity implements Serializable {

	protected int id;

	protected UserModel user;

	protected String status;

	protected String name;

	protected String description;

	protected BaseImage cover_image;

	protected BeaconListDetail beacons;

	protected int view_count;

	protected int like_count;

	protected long create_time;

	protected long update_time;

	public BaseCommunity() {
		super();
	}

	public int getId() {
		return id;
	}

	public CommunityState getState() {
		// Any status other than "exam" or "froz" reads as Online; status must be non-null.
		return status.equals("exam") ? CommunityState.Exam : status
				.equals("froz") ? CommunityState.Frozen : CommunityState.Online;
	}

	public UserModel getUser() {
		return user;
	}

	public String getTitle() {
		return name;
	}

	public String getSummary() {
		return description;
	}

	public BaseImage getCover() {
		return cover_image;
	}
	
	public List<BeaconModel> getBeacons(){
		return beacons.list;
	}
	
	public String getAddress(){
		// Joins the first beacon's district and detail with no separator, so a district "A" and a
		// detail "B" give "AB". With beacons null or its list empty, no address is built.
		return (beacons != null && beacons.list.size() > 0) ? beacons.list.get(0).getAddress().getDistrict() + beacons.list.get(0).getAddress().getDetail() : "";
	}
	
	public void setBrowse(int browse)
	{
		this.view_count = browse;
	}
	
	public int getBrowse(){
		return view_count;
	}
	
	public void setLike(int like)
	{
		this.like_count = like;
	}
	
	public int getLike(){
		return like_count;
	}
}
