/*
 * Response exposing the random value from its pre-login data, which must be present.
 */
package com.belvarel.xnote.model;

public class ResponsePreLogin extends BaseResponse {
    protected LoginPreModel data;
    
    public String getRandom() {
        return data.getRandom();
    }

}
