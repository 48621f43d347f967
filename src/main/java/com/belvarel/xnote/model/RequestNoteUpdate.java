/*
 * Turns a note's fields into the form parameters for deleting, uploading or updating it.
 * requestDelete yields only the id. requestUpload yields every other field, with the state, type
 * and content turned into their wire forms. requestUpdate merges the two, so an update sends the
 * full note plus its id.
 */
package com.belvarel.xnote.model;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A note to create, update or delete. The state publishes ("actd") or keeps a draft ("edit"); the
 * type is 0 normal ("nm") or 1 magazine ("cv"); the content goes as its JSON; beacon ids are
 * joined with "|".
 */
public class RequestNoteUpdate {
    private int id;
    private String title;
    /**
     * Boxed, so setState may pass null; a null state counts as false and is sent as "edit".
     */
    private Boolean state = false;
    private int cover_id;
    private String address;
    private int type;
    private NoteContent content;
    private List<Integer> beaconIds;
    private int community_id;

    public void setNoteId(int _id) {
        id = _id;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public void setState(Boolean _state) {
        state = _state;
    }

    public void setUrl(int _coverId) {
        cover_id = _coverId;
    }

    public void setAddress(String _address) {
        address = _address;
    }

    public void setType(int _type) {
        type = _type;
    }

    public void setContent(NoteContent _content) {
        content = _content;
    }

    public void setBeaconIds(List<Integer> _beaconIds) {
        beaconIds = _beaconIds;
    }

    public void setCommunityId(int _communityId) {
        community_id = _communityId;
    }

    public Map<String, String> requestDelete() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", String.valueOf(id));

        return mapParams;
    }

    public Map<String, String> requestUpload() {
        String strIds = "";
        for (int i = 0; beaconIds != null && i < beaconIds.size(); ++i) {
            strIds += (i > 0 ? "|" : "") + beaconIds.get(i);
        }
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("title", title);
        mapParams.put("status", state != null && state ? "actd" : "edit");
        mapParams.put("cover_id", String.valueOf(cover_id));
        mapParams.put("address", address);
        // Any type other than 1, including 0 and unexpected values, is sent as "nm".
        mapParams.put("type", type == 1 ? "cv" : "nm");
        // Gson writes a null content as the text "null".
        mapParams.put("content", new Gson().toJson(content));
        mapParams.put("beacon_ids", strIds);
        mapParams.put("community_id", String.valueOf(community_id));

        return mapParams;
    }

    public Map<String, String> requestUpdate() {
        Map<String, String> mapParams = requestUpload();
        // putAll runs after the upload fields are in place, and the delete map holds only "id", so
        // it adds that one key and overwrites nothing.
        mapParams.putAll(requestDelete());

        return mapParams;
    }
}
