/*
 * Response exposing the public-number list inside data, which must be present.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponsePublicNumberList extends BaseResponse {
    protected PublicNumberListDetail data;
    
    public List<PublicNumberModel> getList() {
        return data.list;
    }
}
