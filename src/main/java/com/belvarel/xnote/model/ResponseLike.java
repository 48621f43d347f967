/*
 * Response with a like, a count and an id list, all read from data without null checks.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseLike extends BaseResponse {
	protected LikeDetail data;
	
	public BaseLike getLike() {
		return data.like;
	}
	
	public int getCount() {
		return data.count;
	}
	
	public List<Integer> getIds() {
		return data.list;
	}
}
