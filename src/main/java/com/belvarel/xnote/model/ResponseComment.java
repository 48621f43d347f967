/*
 * Response whose comment content payload is returned unchanged by getComment.
 */
package com.belvarel.xnote.model;

public class ResponseComment extends BaseResponse {
    protected CommentContent data;
    
    public CommentContent getComment() {
        return data;
    }

}
