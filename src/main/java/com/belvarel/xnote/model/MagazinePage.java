/*
 * Serializable magazine page with an id, a layout type, a date, an address string, text lines, an
 * optional image and a beacon address. Every field is set and read through plain accessors.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class MagazinePage implements Serializable{
	protected int pageid;
	/**
	 * The default of 0 is text only; 1 adds an image, and 2 is an image only.
	 */
	protected int typeid = 0;    // 0-正文; 1-正文+图片; 2-图片
	protected long date;
	protected String address;
	private int locType = 0; // 0-非beacon; 1-上一位置为beacon, 且非beacon且显示
	protected List<String> textlist;
	protected MagazineImage image;
	/**
	 * Beacon location, held separately from the plain address string.
	 */
	protected BeaconModel beaconaddress;
	
	public void setId(int id){
		pageid = id;
	}
	public int getId(){
		return pageid;
	}
	public void setType(int type){
		typeid = type;
	}
	public int getType(){
		return typeid;
	}
	public void setAddress(String address){
		this.address = address;
	}
	public String getAddress(){
		return address;
	}
	
	public void setImage(MagazineImage image){
		this.image = image;
	}
	public MagazineImage getImage(){
		return image;
	}
	public void setDate(long date){
		this.date = date;
	}
	public long getDate(){
		return date;
	}
	public void setTexts(List<String> texts){
		this.textlist = texts;
	}
	public List<String> getTexts(){
		return textlist;
	}
	public void setLocType(int type){
		locType = type;
	}
	public int getLocType(){
		return locType;
	}
	public void setBeaconAddress(BeaconModel model){
		this.beaconaddress = model;
	}
	public BeaconModel getBeaconAddress(){
		return beaconaddress;
	}
}
