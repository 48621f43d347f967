/*
 * Response exposing the actd_open_account entry inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

public class ResponsePublicNumber extends BaseResponse{
    protected PublicNumberDetail data;
    
    public PublicNumberModel getPubNumber() {
        return data == null ? null : data.actd_open_account;
    }
}
