/*
 * Response whose payload is a ResponseSummary, returned unchanged by getSummary.
 */
package com.belvarel.xnote.model;

public class ResponseUserSummary extends BaseResponse {
    protected ResponseSummary data;
    
    public ResponseSummary getSummary() {
        return data;
    }

}
