/*
 * Wraps a single BaseCommunity in a protected field that has no accessor.
 */
package com.belvarel.xnote.model;

public class CommunityDetail {
	protected BaseCommunity community;
}
