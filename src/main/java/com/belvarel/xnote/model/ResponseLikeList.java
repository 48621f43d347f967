/*
 * Response that delegates to its like-list details, which must be present.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseLikeList extends BaseResponse {
    protected LikeListDetail data;
    
    public List<BaseLike> getLikes() {
        return data.getLikes();
    }

}
