/*
 * Serializable like record tying a user to a note or community, with a time and a status. The
 * name, URL and id getters read through user, which must be non-null.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class BaseLike  implements Serializable {

	protected int id;

	protected UserModel user;

	protected BaseNote article;

	protected long create_time;

	protected String status;

	protected UserModel be_user;

	protected BaseCommunity community;

	public BaseLike() {
		super();
	}

	public int getId() {
		return id;
	}

	public BaseNote getNote() {
		return article;
	}

	public String getName(){
		return user.getNick();
	}

	public String getUrl(){
		return user.getUrl();
	}
	
	public int getUserId(){
		return user.getUrlId();
	}
	
	public long getDate(){
		return create_time;
	}

	public UserModel getUser() {
		return user;
	}
	
	public BaseCommunity getCommunity() {
		return community;
	}

	public LikeState getStatus() {
		// Only "actd" reads as Liked; any other non-null status reads as Cancel.
		return status.equals("actd") ? LikeState.Liked : LikeState.Cancel;
	}
}
