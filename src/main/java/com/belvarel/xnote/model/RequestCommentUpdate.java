/*
 * Builds form-parameter maps for comment requests: requestPublish sends the note id and text, and
 * requestDelete sends only the comment id. An int that was never set is sent as "0".
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestCommentUpdate {
    protected int article_id;
    protected String content;
    protected int id;
    
    public void setNoteId(int value) {
        article_id = value;
    }
    
    public void setComment(String value) {
        content = value;
    }
    
    public String getComment() {
        return content;
    }

	public void setCommentId(int value) {
		id = value;
	}

	public Map<String, String> requestPublish() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("article_id", String.valueOf(article_id));
		// A null comment is put as a null value, which HashMap allows.
		params.put("content", content);
		
		return params;
	}
	
	public Map<String, String> requestDelete() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		
		return params;
	}
}
