/*
 * Serializable count-plus-list wrapper for BaseCommunity; BusinessModel reads its list to pick the
 * first community.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class CommunityListDetail implements Serializable{
	protected int count;
	protected List<BaseCommunity> list;
}
