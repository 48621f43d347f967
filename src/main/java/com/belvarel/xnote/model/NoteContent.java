/*
 * Serializable note body made of ordered blocks, with a sort string, a count kept as a string and
 * an optional magazine block. Its image helpers number the images of all blocks in one flat
 * sequence.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteContent implements Serializable{
	protected String BLOCKSORT;  //string <br/> img
    protected String BLOCKCOUNT;
    protected List<BaseBlock> BLOCKLIST;
    protected MagazineBlock magazineblock;
    public void setSort(String sort){
    	this.BLOCKSORT = sort;
    }
    public void setCount(int count){
    	// Stores the count as a decimal string; for example, 3 becomes "3".
    	this.BLOCKCOUNT = String.valueOf(count);
    }
    
    public void setBlocks(List<BaseBlock> blocks){
    	this.BLOCKLIST = blocks;
    }
    public void setMagazine(MagazineBlock mbock){
    	this.magazineblock = mbock;
    }
    public MagazineBlock getMagazine(){
    	return magazineblock;
    }
    
    
    /**
     * BLOCKLIST must be non-null. Images are collected block by block in order, so an image's
     * index here matches the one getImagePosition computes.
     */
    public List<BaseImage> getNoteImges(){
    	List<BaseImage> imgs = new ArrayList<BaseImage>();
    	for(BaseBlock block: BLOCKLIST){
    		imgs.addAll(block.getImages());
    	}
    	return imgs;
    }
    
    /**
     * Adds up the image counts of the blocks before baseBlockPosition, then adds imgPosition. For
     * example, with blocks holding 2, 0 and 3 images, block 2 image 1 gives 2+0+1 = 3.
     * baseBlockPosition must not be larger than the block count.
     */
    public int getImagePosition(int baseBlockPosition , int imgPosition){
    	int position = 0;
    	for(int i=0;i<baseBlockPosition;i++){
    		position += BLOCKLIST.get(i).getImages().size();
    	}
    	return position + imgPosition;
    }
}
