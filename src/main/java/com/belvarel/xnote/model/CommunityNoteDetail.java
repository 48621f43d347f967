/*
 * Groups a note, its community, a rank number and a status string in protected fields with no
 * accessors.
 */
package com.belvarel.xnote.model;

public class CommunityNoteDetail {
	protected BaseNote article;
	protected BaseCommunity community;
	protected int rank;
	protected String status;
}
