/*
 * Builds comment requests for either a community or an article: publishing, deleting and paged
 * listing. isCommunity, set through setCommand, chooses the target for publishing and listing.
 * isReply adds the id of the comment being answered.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestComment{
	protected int id;
	protected int comment_id;
	protected int count;
	protected int start;
	private int lastId;
	
	protected String content;
	/**
	 * Boxed and null until setCommand is called. requestPublish and requestComments unbox it and
	 * throw on null.
	 */
	private Boolean isCommunity;
	/**
	 * Also boxed, so setReply(null) makes requestPublish throw.
	 */
	protected Boolean isReply = false;

	public void setId(int _id){
		this.id = _id;
	}
	
	public void setCommentId(int _id){
		this.comment_id = _id;
	}
	
	public int getCommentId(){
		return comment_id;
	}
	
	public void setIndex(int index){
		start = index;
	}
	
	public void setCount(int value){
		count = value;
	}
	
	public void setComment(String cmt){
		content = cmt;
	}	
	
	public String getComment(){
		return content;
	}	
	
	public void setReply(Boolean val){
		isReply = val;
	}
	
	public void setCommand(Boolean val){
		isCommunity = val;
	}
	
	public Boolean getCommand(){
		return isCommunity;
	}
	
	public void setLastId(int val){
		lastId = val;
	}
	
	/**
	 * id is the community or article id. When replying, comment_id names the comment being
	 * answered, sent as related_id for communities and relate_id for articles.
	 */
	public Map<String, String> requestPublish(){
		Map<String, String> dataMap = new HashMap<String, String>();
		if(isCommunity){
			dataMap.put("community_id", String.valueOf(id));
			if(isReply)
				dataMap.put("related_id", String.valueOf(comment_id));
		}
		else{
			dataMap.put("article_id", String.valueOf(id));
			if(isReply)
				dataMap.put("relate_id", String.valueOf(comment_id));
		}
		dataMap.put("content", content);
		return dataMap;
	}
	
	/**
	 * Uses only comment_id, so setCommentId must hold the comment to remove.
	 */
	public Map<String, String> requestDelete(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("id", String.valueOf(comment_id));
		return dataMap;
	}
	
	/**
	 * lastId is 0 when never set. Start and count page the list, so start 20 with count 10 asks
	 * for entries 20 to 29.
	 */
	public String requestComments(){
		String cmdStr;
		if(isCommunity){
			cmdStr = "?cmd=community&company_code=guang" + 
					"&community_info=true&related_user_info=true&community_id=" + 
					id + "&start=" + start + "&count=" + count + "&last_id=" + lastId;
		}
		else{
			cmdStr = "?cmd=article&company_code=guang" + 
						"&relate_user_info=true&article_id=" + id + "&start=" 
						+ start + "&count=" + count + "&last_id=" + lastId;
		}
				
		return cmdStr;
	}
}
