/*
 * Builds maps for pinning or hiding a note inside a community, both keyed by the community and
 * note ids set beforehand.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestCommunityNote{
	private int community_id;
	private int article_id;
	private int rank;
	
	public void setCommunityId(int val){
		community_id = val;
	}
	
	public void setNoteId(int val){
		article_id = val;
	}
	
	public void setRank(int val){
		rank = val;
	}
	
	/**
	 * The rank is sent as decimal text and is 0 when never set.
	 */
	public Map<String, String> requestSetTop(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("community_id", String.valueOf(community_id));
		dataMap.put("article_id", String.valueOf(article_id));
		dataMap.put("rank", String.valueOf(rank));
		return dataMap;
	}
	
	/**
	 * Sends the same ids as requestSetTop, without a rank.
	 */
	public Map<String, String> requestSetHide(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("community_id", String.valueOf(community_id));
		dataMap.put("article_id", String.valueOf(article_id));
		return dataMap;
	}

}
