/*
 * Response with note details and a hidden-id list from data; both getters require data to be
 * present.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseSummaryDetails extends BaseResponse {
    protected NoteSummaryDetails data;
    
    public List<BaseNote> getDetails() {
        return data.list;
    }
    
    public List<Integer> getHiddenList() {
        return data.hidden_list;
    }

}
