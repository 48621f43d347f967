/*
 * Response exposing the seq number from its upload data, which must be present.
 */
package com.belvarel.xnote.model;

public class ResponseNoteUpload extends BaseResponse {
    protected NoteUploadDetail data;
    
    public int getSeq() {
        return data.seq;
    }

}
