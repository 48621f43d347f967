/*
 * Response with a message total, count and list. getData returns the whole payload, while the
 * other getters require it to be present.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseMessage extends BaseResponse {
    protected MessageDetails data;
    
    public int getTotal() {
        return data.total;
    }
    
    public int getCount() {
        return data.count;
    }
    
    public List<BaseMessage> getMessages() {
        return data.list;
    }
    
    public MessageDetails getData() {
        return data;
    }

}
