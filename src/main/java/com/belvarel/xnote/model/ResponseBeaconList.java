/*
 * Response exposing the beacon list inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseBeaconList extends BaseResponse {
    protected BeaconListDetail data;
    
    public List<BeaconModel> getList() {
        return null == data ? null : data.list;
    }
}
