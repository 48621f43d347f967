/*
 * Response whose data payload is a single string, returned unchanged by getData.
 */
package com.belvarel.xnote.model;

public class ResponseActivityUrl extends BaseResponse {
    protected String data;
    
    public String getData() {
        return data;
    }

}
