/*
 * Builds the form parameters for creating or changing a community from values given through the
 * setters. requestCreate puts name, description, cover image and the joined beacon ids into a new
 * map. requestChange reuses that map and adds the id, so a change always carries every create
 * field as well.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A community to create, or to change when its id is set. The beacon ids are joined with "|".
 */
public class RequestCreateCommunity {
    private int id;
    private String name;
    private String description;
    private int cover_image;
    private List<BeaconModel> beacons;

    public void setId(int _id) {
        id = _id;
    }

    public void setName(String _name) {
        name = _name;
    }

    public void setSummary(String _summary) {
        description = _summary;
    }

    public void setCover(int _cover) {
        cover_image = _cover;
    }

    public void setBeacons(List<BeaconModel> _beacons) {
        beacons = _beacons;
    }

    /**
     * Joins the ids in list order and puts the separator only before the second and later ids:
     * beacons with ids 3, 7 and 9 give "3|7|9". A null or empty list gives an empty string.
     */
    private String getBeaconIds() {
        String strIds = "";
        for (int i = 0; beacons != null && i < beacons.size(); ++i) {
            strIds += (i > 0 ? "|" : "") + beacons.get(i).getId();
        }
        return strIds;
    }

    public Map<String, String> requestCreate() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("name", name);
        mapParams.put("description", description);
        mapParams.put("cover_image", String.valueOf(cover_image));
        mapParams.put("beacon_ids", getBeaconIds());

        return mapParams;
    }

    public Map<String, String> requestChange() {
        Map<String, String> mapParams = requestCreate();
        mapParams.put("id", String.valueOf(id));

        return mapParams;
    }
}
