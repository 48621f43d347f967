/*
 * Serializable image record with id, size, stored URL, caption and a flag that chooses how getUrl
 * answers. clone gives an independent copy because every field is a primitive, a String or a
 * Boolean, and all of these are immutable.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class BaseImage implements Serializable,  Cloneable {
 
	private int id;		     //图片ID

	private int IMAGEWIDTH;      //图片宽度

	private int IMAGEHEIGHT;     //图片高度

	protected String IMAGEURL;   //图片URL

	protected String TEXT;		 //图片文字描述
	
	private Boolean loadWay = false;  //使用默认true ，还是生成url false

	public BaseImage() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setWidth(int width){
		this.IMAGEWIDTH = width;		
	}
	
	public int getWidth() {
		return IMAGEWIDTH;
	}

	public void setHeight(int height){
		this.IMAGEHEIGHT = height;
	}
	
	public int getHeight() {
		return IMAGEHEIGHT;
	}

	public String getUrl() {
		// With loadWay false, the default, the URL is built from the id: id % 10 picks the folder
		// and id names the file. For example, id 1234 gives folder 4 and file 1234.jpg. setUrl
		// only affects the result once loadWay is true.
		return loadWay ? IMAGEURL : String.format("http://dev.app.example/img/save/%1$d/%2$d.jpg", id % 10, id);
	}
	
	public void setUrl(String url)
	{
		this.IMAGEURL = url;
	}
	
	public String getText(){
		return TEXT;
	}
	
	public void setText(String text){
		this.TEXT = text;
	}

	public void setLoadWay(Boolean loadway){
		this.loadWay = loadway;
	}
	
	public Boolean getLoadWay(){
		return loadWay;
	}
	
	//复制对象
	@Override
	public Object clone() {
		Object obj = null;
		try {
	        obj = super.clone();
	    }
		catch(CloneNotSupportedException e) {
			 
		}  
	    return obj;  
	}
}
