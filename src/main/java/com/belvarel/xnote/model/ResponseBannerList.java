/*
 * Response wrapping banner details; getBanners returns their list, or null when data is absent.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseBannerList extends BaseResponse {
    private BannerDetail data;
    
    public BannerDetail getDetail() {
        return data;
    }
    
    public List<BannerModel> getBanners() {
        return null != data ? data.list : null;
    }
}
