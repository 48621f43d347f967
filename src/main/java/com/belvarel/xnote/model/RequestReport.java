package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A report of something shown in the app, e.g. type "cmt" and the comment's id.
 */
public class RequestReport {
    private int id;
    private String type;

    public void setId(int _id) {
        id = _id;
    }

    public void setType(String _type) {
        type = _type;
    }

    public Map<String, String> requestReport() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("type", type);
        mapParams.put("id", String.valueOf(id));
        mapParams.put("company_code", "guang");

        return mapParams;
    }
}
