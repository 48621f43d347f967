/*
 * Collects a target id, paging values and a list of ids, then emits parameters for a like action,
 * an anonymous like, a batch lookup and a paged like query. Every builder branches on isCommunity
 * to choose between the community and article keys. setCommand must therefore be called first,
 * because a null flag throws NullPointerException when it is unboxed.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestLike {
    protected int id;
    protected int start;
    protected int count;
    protected List<Integer> list;
    private Boolean isCommunity;
    
    public void setId(int _id) {
        id = _id;
    }
    
    public void setIndex(int _start) {
        start = _start;
    }
    
    public void setCount(int _count) {
        count = _count;
    }
    
    public void setSearchList(List<Integer> _list) {
        list = _list;
    }
    
    public void setCommand(Boolean bcommand) {
    	isCommunity = bcommand;
    }

    public Boolean getCommand() {
    	return isCommunity;
    }
    
    /**
     * Joins the list with commas, so [3, 7, 9] gives "3,7,9". An empty list gives an empty string,
     * and a null list throws.
     */
    private String getSearchIds() {
        String strIds = "";
        for (int i = 0; i < list.size(); ++i) {
            if (i < list.size() - 1) {
                strIds += list.get(i) + ",";
            } else {
                strIds += list.get(i);
            }
        }
        return strIds;
    }
    
    
    public Map<String, String> requestLike() {
    	Map<String, String> params = new HashMap<String, String>();
    	if (isCommunity) {
    		params.put("community_id", String.valueOf(id));
    	} else {
    		params.put("article_id", String.valueOf(id));
    	}
    	return params;
    }

    /**
     * Sends the same id key as requestLike plus the fixed company code.
     */
    public Map<String, String> requestAnonyLike() {
    	Map<String, String> params = new HashMap<String, String>();
    	if (isCommunity) {
    		params.put("community_id", String.valueOf(id));
    	} else {
    		params.put("article_id", String.valueOf(id));
    	}
    	params.put("company_code", "guang");
    	
    	return params;
    }
    
    public Map<String, String> requestSearch() {
        Map<String, String> mapParam = new HashMap<String, String>();
        if (isCommunity) {
        	mapParam.put("cmd", "community");
        } else {
        	mapParam.put("cmd", "article");
        }
        mapParam.put("ids", getSearchIds());
        return mapParam;
    }
    
    /**
     * Builds a query string rather than a map by concatenating values directly. For example, id 5,
     * start 0 and count 20 in article mode end in "&article_id=5&start=0&count=20".
     */
    public String requestGetLikes() {
        String strRequest;
        if (isCommunity) {
        	strRequest = "?company_code=guang&community_id=" + String.valueOf(id) + "&start=" + String.valueOf(start) + "&count=" + String.valueOf(count);
        } else {
        	strRequest = "?company_code=guang&article_id=" + String.valueOf(id) + "&start=" + String.valueOf(start) + "&count=" + String.valueOf(count);
        }
        return strRequest;
    }
}
