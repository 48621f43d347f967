/*
 * Payload for ResponseShieldList, holding a count and a list of user models.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ShieldListDetails {
    protected int count;
    protected List<UserModel> list;
    
    public int getCount() {
        return count;
    }
    
    public List<UserModel> getList() {
        return list;
    }

}
