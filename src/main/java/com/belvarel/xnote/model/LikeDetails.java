/*
 * Read-only holder for a like count and its list of likes.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class LikeDetails {
	protected int count;
	protected List<BaseLike> list;
	
	public int getCount() {
		return count;
	}
	
	public List<BaseLike> getLikes() {
		return list;
	}
}
