/*
 * Serializable magazine made of a cover and an ordered page list. getImages flattens them into one
 * image list, with the cover first and then each page image in page order.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MagazineContent implements  Serializable {
	protected MagazineCover cover;
	protected List<MagazinePage> pagelist;
	
	public void setCover(MagazineCover cover){
		this.cover = cover;
	}
	public MagazineCover getCover(){
		return cover;
	}
	public void setPages(List<MagazinePage> pagelist){
		this.pagelist = pagelist;
	}
	public List<MagazinePage> getPages(){
		return pagelist;
	}
	public List<BaseImage> getImages(){
		List<BaseImage> imgs = new ArrayList<BaseImage>();
		// The cover and its image must be non-null here. The cover's info is added even when it is
		// null.
		imgs.add(cover.getImage().getInfo());
		if(pagelist != null)
		{
			for(MagazinePage page:pagelist){
				// Pages without a MagazineImage are skipped, so a position in the returned list
				// can differ from the page's index.
				if(page.getImage() != null)
					imgs.add(page.getImage().getInfo());
			}
		}
		return imgs;
	}
}
