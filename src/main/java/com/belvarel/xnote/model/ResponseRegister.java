/*
 * Response exposing the random value from its register data, which must be present.
 */
package com.belvarel.xnote.model;

public class ResponseRegister extends BaseResponse {
    protected RegisterModel data;
    
    public String getRandom() {
        return data.getRandom();
    }

}
