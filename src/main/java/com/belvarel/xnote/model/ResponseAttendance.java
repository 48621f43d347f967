/*
 * Response carrying attendance details in data, returned unchanged by getAttendance.
 */
package com.belvarel.xnote.model;

public class ResponseAttendance extends BaseResponse {
    protected AttendanceDetail data;
    
    public AttendanceDetail getAttendance() {
        return data;
    }
}
