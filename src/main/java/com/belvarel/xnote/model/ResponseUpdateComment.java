/*
 * Response exposing the comment inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

public class ResponseUpdateComment extends BaseResponse {
    protected CommentUpdateDetail data;
    
    public BaseComment getComment() {
        return data == null ? null : data.comment;
    }
}
