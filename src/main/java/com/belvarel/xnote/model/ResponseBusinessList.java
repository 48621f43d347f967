/*
 * Response exposing the business list inside data, returning null when the payload is absent.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseBusinessList extends BaseResponse {
    private BusinessDetail data;
    
    public List<BusinessModel> getBusinesses() {
        return null != data ? data.list : null;
    }
}
