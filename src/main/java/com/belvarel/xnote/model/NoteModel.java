/*
 * Serializable note that combines BaseNote metadata, a NoteContent body and an optional image
 * cache keyed by string. The id, title and create-time setters and getNote create an empty
 * BaseNote when there is none. The other metadata accessors forward straight to noteInfo and need
 * it to exist first. The content accessors need content to be set.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class NoteModel implements Serializable {
	protected BaseNote noteInfo;
	protected NoteContent content;
	
	private HashMap<String, BaseImage> cache;
	
	public int getId(){
		// An id of 0 means there is no note yet; reading it does not create noteInfo.
		return noteInfo == null ? 0 : noteInfo.id;
	}
	public void setId(int id){
		// Creates noteInfo when needed so an id can be set on a new model; this also makes the
		// accessors that forward to noteInfo usable afterwards.
		if(noteInfo == null)
			noteInfo = new BaseNote();
		noteInfo.setId(id);
	}
	public String getTitle(){
		return noteInfo == null ? "" : noteInfo.getTitle();
	}
	public void setTitle(String title){
		if(noteInfo == null)
			noteInfo = new BaseNote();
		noteInfo.setTitle(title);
	}
	
	public void setNote(BaseNote info){
		noteInfo = info;
	}
	public BaseNote getNote(){
		// Unlike getId, this creates and keeps an empty BaseNote, so the result is never null.
		if(noteInfo == null)
			noteInfo = new BaseNote();
		return noteInfo;
	}
	
	public void setContent(NoteContent content){
		this.content = content;
	}
	public NoteContent getContent(){
		return content;
	}
	/**
	 * Reads the string that NoteContent.setCount stored, so 3 comes back as "3"; content must be
	 * non-null.
	 */
	public String getCount(){
		return content.BLOCKCOUNT;
	}
	public List<BaseBlock> getBlocks(){
		return content.BLOCKLIST;
	}
	public MagazineBlock getMagazine(){
		return content.magazineblock;
	}
	
	
	public void setNoteState(int state){
		// Does not create noteInfo. It must already be set, for example by setNote, setId or
		// getNote; the same holds for the type, address and community accessors.
		noteInfo.setNoteState(state);
	}
	public int getNoteState(){
		return noteInfo.getNoteState();
	}
	public long getNoteCreateTime(){
		// Returns 0L when there is no noteInfo yet, without creating one.
		return noteInfo == null ? 0L : noteInfo.getCreateDate();
	}
	public void setNoteCreateTime(long time){
		if(noteInfo == null)
			noteInfo = new BaseNote();
		noteInfo.setCreateDate(time);
	}
	public void setType(int type){
		noteInfo.setType(type);
	}
	public int getType(){
		return noteInfo.getType();
	}
	public void setAddress(String address){
		noteInfo.setAddress(address);
	}
	public String getAddress(){
		return noteInfo.getAddress();
	}
	public void setCommunityId(int id){
		noteInfo.setCommunityId(id);
	}
	public int getCommunityId(){
		return noteInfo.getCommunityid();
	}
	/**
	 * Stores the caller's map itself, so later changes to that map show up here.
	 */
	public void setCache(HashMap<String, BaseImage> cache){
		this.cache = cache;
	}
	public HashMap<String, BaseImage> getCache(){
		return cache;
	}

}
