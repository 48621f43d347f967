/*
 * Binds one note to a set of beacons: requestBind sends the note id as article_id and the beacons'
 * ids joined by getIds.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestNoteBind {
    private int article_id;
    private List<BeaconModel> beacons;
    
    public void setNoteId(int _article_id) {
        article_id = _article_id;
    }
    
    public void setBeacons(List<BeaconModel> _beacons) {
        beacons = _beacons;
    }
    
    /**
     * Separates beacon ids with a vertical bar, so ids 4 and 8 give "4|8". An empty list gives an
     * empty string, and setBeacons must have been called, since a null list throws.
     */
    private String getIds() {
        String strId = "";
        for (int i = 0; i < beacons.size(); ++i) {
            if (i < beacons.size() - 1) {
                strId += beacons.get(i).getId() + "|";
            } else {
                strId += beacons.get(i).getId();
            }
        }
        return strId;
    }
    
    public Map<String, String> requestBind() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("article_id", String.valueOf(article_id));
        mapParams.put("beacon_ids", getIds());
        
        return mapParams;
    }
}
