/*
 * Carries a user id and a block flag. requestShield puts only the id in the map, so the flag is
 * not part of the parameters and a caller that needs it must read it through getShield.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Blocks (shield true) or unblocks a user, by the user's id.
 */
public class RequestShield {
    private int id;
    private boolean shield;

    public void setId(int _id) {
        id = _id;
    }

    public void setShield(boolean _shield) {
        shield = _shield;
    }

    public boolean getShield() {
        return shield;
    }

    public Map<String, String> requestShield() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", String.valueOf(id));

        return mapParams;
    }
}
