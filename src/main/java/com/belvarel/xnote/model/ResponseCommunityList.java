/*
 * Response exposing the community list inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseCommunityList extends BaseResponse {
	protected CommunityListDetail data;
	
	public List<BaseCommunity> getCommunitys() {
		return data == null ? null : data.list;
	}
}
