package com.belvarel.xnote.model;

/**
 * A page of the user's messages. The query ends with "update_time=", to which the caller appends
 * the time of the last poll. saveUpdateTime tells whether the answer's time is kept for the next.
 */
public class RequestMessage {
    private int start;
    private int count;
    private boolean saveUpdateTime;

    public void setIndex(int _start) {
        start = _start;
    }

    public void setCount(int _count) {
        count = _count;
    }

    public void setSaveUpdateTime(boolean save) {
        saveUpdateTime = save;
    }

    public boolean getSaveUpdateTime() {
        return saveUpdateTime;
    }

    public String requestMessages() {
        return "?start=" + start + "&count=" + count + "&update_time=";
    }
}
