/*
 * Prepares parameters for sending image-text articles in two modes. requestSendMuti sends cmd mit
 * with a list of article ids. requestSendSingle sends cmd sit with one article's id, title, cover
 * image id and digest. The two modes read separate fields, so only the setters for the chosen mode
 * need to run.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSendImageText {
    private int article_id;
    private String title;
    private int image_id;
    private String digest;
    protected List<Integer> Ids;
    
    public void setArticleId(int _article_id) {
        article_id = _article_id;
    }
    
    
    public void setTitle(String _title) {
        title = _title;
    }
    
    public void setCoverId(int _coverId) {
        image_id = _coverId;
    }
    
    public void setDetail(String _digest) {
        digest = _digest;
    }
    
    
    public void setIds(List<Integer> _Ids) {
        Ids = _Ids;
    }
    
    /**
     * Joins Ids with vertical bars, so [1, 2, 3] gives "1|2|3". An empty list yields an empty
     * string, and a null list throws.
     */
    private String getIdsStr() {
        String strIds = "";
        for (int i = 0; i < Ids.size(); ++i) {
            if (i < Ids.size() - 1) {
                strIds += Ids.get(i) + "|";
            } else {
                strIds += Ids.get(i);
            }
        }
        return strIds;
    }
    
    
    public Map<String, String> requestSendMuti() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("cmd", "mit");
        mapParams.put("article_ids", getIdsStr());
        
        return mapParams;
    }
    
    
    public Map<String, String> requestSendSingle() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("cmd", "sit");
        mapParams.put("article_id", String.valueOf(article_id));
        mapParams.put("title", title);
        mapParams.put("cover_id", String.valueOf(image_id));
        mapParams.put("digest", digest);
        
        return mapParams;
    }
}
