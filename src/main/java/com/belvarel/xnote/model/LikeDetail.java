/*
 * Holds one BaseLike, a count and a list of integers, all protected.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class LikeDetail {
	protected BaseLike like;
	protected int count;
	protected List<Integer> list;
}
