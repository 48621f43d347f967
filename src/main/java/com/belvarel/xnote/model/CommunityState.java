package com.belvarel.xnote.model;

/**
 * Constants map to one-letter server codes noted beside each.
 */
public enum CommunityState {
	Exam, // N-已审核待发布
	Frozen, //C-已审待审核
	Online //O-已发布
}
