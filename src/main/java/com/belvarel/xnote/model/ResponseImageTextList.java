/*
 * Response exposing the image-text list inside data, which must be present.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseImageTextList extends BaseResponse {
    protected ImageTextListDetail data;
    
    public List<ImageTextModel> getList() {
        return data.list;
    }

}
