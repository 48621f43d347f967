/*
 * Response exposing the user list from its shield details, which must be present.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseShieldList extends BaseResponse {
    protected ShieldListDetails data;
    
    public List<UserModel> getShields() {
        return data.getList();
    }

}
