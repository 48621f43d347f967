/*
 * Payload of ResponseUserSummary, holding a count and a list of note summaries.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseSummary {
    protected int count;
    protected List<NoteSummary> list;
    
    public int getCount() {
        return count;
    }
    
    public List<NoteSummary> getList() {
        return list;
    }
}
