/*
 * Mutable, serializable record for one block: id, timestamp, location, text, images, an edit flag,
 * a location type, a chosen beacon and an opaque tag. Accessors read and write the fields
 * directly. clone copies the image list, so a copy can gain or lose images without touching the
 * original.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础区块信息模型类
 *
 */
public class BaseBlock implements Serializable, Cloneable  {

	private Object TAG;					//保存该对应数据项的TAG值
	protected String BLOCKID;           //blockId
	protected long DATE;		        //时间戳
	protected String LOCATION;          //区块地理位置
	protected String DETAILS;           //区块详情
	protected List<BaseImage> IMAGELIST;//区块图片列表
	/**
	 * Boxed flag starting false; setState accepts null, after which getState returns null.
	 */
	private Boolean State = false;		//区块编辑（删除）状态
	private int locType = 0; 
	protected BeaconModel beaconaddress;//选择的beacon地址
	
	public BaseBlock() {
		super();
	}

	public String getId() {
		return BLOCKID;
	}

	public void setId(String id) {
		this.BLOCKID = id;
	}
	
	public long getDate() {
		return DATE;
	}

	public void setDate(long date) {
		this.DATE = date;
	}

	public String getLocation() {
		return LOCATION;
	}

	public void setLocation(String location) {
		this.LOCATION = location;
	}

	public String getDetails() {
		return DETAILS;
	}

	public void setDetails(String details) {
		this.DETAILS = details;
	}

	public List<BaseImage> getImages() {
		return IMAGELIST;
	}

	public void setImages(List<BaseImage> images) {
		this.IMAGELIST = images;
	}

	public Object getTag() {
		return TAG;
	}

	public void setTag(Object TAG) {
		this.TAG = TAG;
	}
	
	public void setState(Boolean state){
		State = state;
	}
	
	public Boolean getState(){
		return State;
	}
	
	public void setLocType(int locType){
		this.locType = locType;
	}
	
	public int getLocType(){
		return  locType;
	}

	public void setBeaconAddress(BeaconModel beaconaddress) {
		this.beaconaddress = beaconaddress;
	}
	
	public BeaconModel getBeaconAddress(){
		return beaconaddress;
	}
	 

	//复制对象
	@Override
	public Object clone() {
		BaseBlock bb = null;
		try {
	        bb = (BaseBlock)super.clone();
	        // super.clone copies fields shallowly, so the list is copied as well; the ArrayList
	        // copy still shares its BaseImage objects with the original. IMAGELIST must be a
	        // non-null ArrayList at this point.
	        bb.IMAGELIST = (List)((ArrayList)IMAGELIST).clone();
	    }
		catch(CloneNotSupportedException e) {
			 
		}  
	    return bb;  
	}
}
