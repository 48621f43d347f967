/*
 * Response holding an article, its community, a rank and a status. getOperation is true only for
 * status "actd", and both getRank and getOperation need data to be present.
 */
package com.belvarel.xnote.model;

public class ResponseCommunityNote extends BaseResponse {
	private CommunityNoteDetail data;

	public BaseNote getNode() {
		return null != data ? data.article : null;
	}

	public BaseCommunity getCommunity() {
		return null != data ? data.community : null;
	}

	public int getRank() {
		return data.rank;
	}

	public Boolean getOperation() {
		return data.status.equals("actd") ? true : false;
	}
}
