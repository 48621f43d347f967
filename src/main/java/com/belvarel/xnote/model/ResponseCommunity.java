/*
 * Response exposing the community inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

public class ResponseCommunity extends BaseResponse {
	protected CommunityDetail data;

	public BaseCommunity getCommunity() {
		return data == null ? null : data.community;
	}
}
