/*
 * Response whose user model payload is returned unchanged by getProfile.
 */
package com.belvarel.xnote.model;

public class ResponseProfile extends BaseResponse {
    protected UserModel data;
    
    public UserModel getProfile() {
        return data;
    }
}
