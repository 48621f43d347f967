package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's own profile to save (nick, sex code, signature), or another user to look up.
 */
public class RequestProfile {
    private UserModel user;

    public void setUser(UserModel _user) {
        user = _user;
    }

    public Map<String, String> requestSet() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("nick", user.getNick());
        mapParams.put("sex", user.getSex() == null ? "" : user.getSex());
        mapParams.put("signature", user.getSignature());

        return mapParams;
    }

    public Map<String, String> requestOtherProfile() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", String.valueOf(user.getUrlId()));

        return mapParams;
    }
}
