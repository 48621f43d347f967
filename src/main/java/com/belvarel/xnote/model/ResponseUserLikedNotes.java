/*
 * Response exposing the liked article ids from its data, which must be present.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseUserLikedNotes extends BaseResponse {
    protected UserLikedNotes data;
    
    public List<Integer> getLikedNotes() {
        return data.getArticleIds();
    }

}
