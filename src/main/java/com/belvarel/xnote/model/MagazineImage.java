/*
 * Serializable placement of a BaseImage on a view. It stores offsets, scale, rotation angle, view
 * size, bitmap width and an initial scale as floats, each through a plain setter and getter.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class MagazineImage implements Serializable {
	protected BaseImage imageinfo;
	
	protected float xoffset;
    protected float yoffset;		
    protected float scale;
    protected float angle;
    protected float viewwidth;
    protected float viewheight;
    protected float bitmapwidth;
    /**
     * Kept apart from scale and not cleared by resetParas.
     */
    protected float initScale;
    public void setInfo(BaseImage info){
    	this.imageinfo = info;
	}
	public BaseImage getInfo(){
		return this.imageinfo;
	}
	public void setXoffset(float x){
    	this.xoffset = x;
    }
    public float getXoffset(){
    	return xoffset;
    }
    public void setYoffset(float y){
    	this.yoffset = y;
    }
    public float getYoffset(){
    	return yoffset;
    }    
    public void setScale(float scale){
    	this.scale = scale;
    }
    public float getScale(){
    	return scale;
    }  
    public void setAngle(float angle){
    	this.angle = angle;
    }
    public float getAngle(){
    	return angle;
    }
    /**
     * Takes an int and widens it to float; setViewHeight does the same.
     */
    public void setViewWidth(int width){
    	viewwidth = width;
    }
    public float getViewWidth(){
    	return viewwidth;
    }
    public void setViewHeight(int height){
    	viewheight = height;
    }
    public float getViewHeight(){
    	return viewheight;
    }
    public void setBitmapWidth(float width){
    	bitmapwidth =  width;
    }
    public float getBitmapWidth(){
    	return bitmapwidth;
    }
    public void setInitScale(float scale){
    	initScale = scale;
    }
    public float getInitScale(){
    	return initScale;
    }
    /**
     * Zeroes only the offsets, scale and angle; the view size, bitmap width, initScale and image
     * info keep their values. Scale becomes 0.0, not 1.0.
     */
    public void resetParas(){
    	xoffset = 0.0f;
    	yoffset = 0.0f;
    	scale = 0.0f;
    	angle = 0.0f;
    }
}
