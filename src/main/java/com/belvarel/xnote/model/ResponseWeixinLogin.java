/*
 * Response exposing the user inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

public class ResponseWeixinLogin extends BaseResponse {
    protected UserDetail data;
    
    public UserModel getUser() {
        return null != data ? data.getUser() : null;
    }
}
