/*
 * Response exposing the point record inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

public class ResponsePoint extends BaseResponse {
    protected PointDetail data;
    
    public PointModel getPoint() {
        return data == null ? null : data.getPoint();
    }

}
