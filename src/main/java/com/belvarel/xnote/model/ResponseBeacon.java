/*
 * Response exposing the beacon inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

public class ResponseBeacon extends BaseResponse {
    private BeaconDetial data;
    
    public BeaconModel getBeacon() {
        return null == data ? null : data.beacon;
    }
}
