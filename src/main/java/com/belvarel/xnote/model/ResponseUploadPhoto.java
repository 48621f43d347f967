/*
 * Response whose image payload is returned unchanged by getImage.
 */
package com.belvarel.xnote.model;

public class ResponseUploadPhoto extends BaseResponse {
    protected BaseImage data;
    
    public BaseImage getImage() {
        return data;
    }

}
