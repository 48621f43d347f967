/*
 * Holds paging values (start, count, lastId), a user id and a list of note ids, and renders them
 * as query strings for the different summary listings. The cmd value selects the listing: all,
 * ids, hot, self, user or beacon. Each request method reads only the fields its query needs, so
 * callers set those first; unset ints are sent as 0.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class RequestSummaryDetails {
    protected List<Integer> noteIds;
    private int start;
    private int count;
    private int userId;
    private int lastId;
    
    public void setNoteList(List<Integer> _noteIds) {
        noteIds = _noteIds;
    }
    
    public void setStartIndex(int _start) {
        start = _start;
    }
    
    public void setCount(int _count) {
        count = _count;
    }
    
    public void setUserId(int _userId) {
    	userId = _userId;
    }
    
    public void setLastId(int _lastId) {
    	lastId = _lastId;
    }
    
    
    /**
     * Joins note ids with vertical bars, so [10, 11] gives "10|11". A null list throws.
     */
    private String getIds() {
        String strIds = "";
        for (int i = 0; i < noteIds.size(); ++i) {
            if (i < noteIds.size() - 1) {
                strIds += noteIds.get(i) + "|";
            } else {
                strIds += noteIds.get(i);
            }
        }
        
        return strIds;
    }
    
    public String requestAllSummarys() {
        String strRequest = "?cmd=all&company_code=guang&start=" + String.valueOf(start)
                            + "&count=" + String.valueOf(count) + "&last_id=" + String.valueOf(lastId);
        return strRequest;
    }
    
    public String requestListSummarys() {
        String strRequest = "?cmd=ids&company_code=guang&ids=" + getIds();
        return strRequest;
    }
    
    public String requestChoosenSummarys() {
    	String strRequest = "?cmd=hot&company_code=guang&start=" + String.valueOf(start) + "&count=" 
    			+ String.valueOf(count) + "&last_id=" + String.valueOf(lastId);
        return strRequest;
    }

    /**
     * Produces exactly the same query as requestAllSummarys.
     */
    public String requestLastedSummarys() {
        String strRequest = "?cmd=all&company_code=guang&start=" + String.valueOf(start) + "&count=" 
                + String.valueOf(count) + "&last_id=" + String.valueOf(lastId);
        return strRequest;
    }
  
    /**
     * Unlike most listings here, the self and beacon queries carry no company_code.
     */
    public String requestSelfSummarys() {
        String strRequest = "?cmd=self&start=" + String.valueOf(start) + "&count=" + String.valueOf(count) + "&last_id=" + String.valueOf(lastId);
        return strRequest;
    }
    
    /**
     * For example, userId 7, start 0, count 10 and lastId 0 give
     * "...&user_id=7&start=0&count=10&last_id=0".
     */
    public String requestOtherSummarys() {
        String strRequest = "?cmd=user&company_code=guang&user_type=mbs&user_id=" + String.valueOf(userId) + "&start=" + String.valueOf(start) + "&count=" + String.valueOf(count) + "&last_id=" + String.valueOf(lastId);
        return strRequest;
    }
    
    public String requestBeaconSummarys() {
        String strRequest = "?cmd=beacon&start=" + String.valueOf(start) + "&count=" + String.valueOf(count) + "&last_id=" + String.valueOf(lastId);
        return strRequest;
    }
}
