/*
 * Serializable comment holding text, author, time, a note and a community reference, plus a
 * replied-to user. Which user field holds the replied-to user depends on whether community is set.
 * The constructor sets only the author and the text.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class BaseComment  implements Serializable  {

	protected int id;

	protected String content;

	protected long create_time;

	protected UserModel user;

	protected UserModel relate_user;

	protected BaseNote article;
	
	protected UserModel be_user;
	
	protected BaseCommunity community;
	
	protected UserModel related_user;

	public BaseComment(UserModel user, String content) {
		super();
		this.user = user;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return user.getNick();
	}
	
	public String getReplyName(){
		// When community is set the replied-to user is read from related_user, otherwise from
		// relate_user; the chosen field must be non-null.
		return community != null ? related_user.getNick() : relate_user.getNick();
	}

	public String getUrl() {
		return user.getUrl();
	}

	public UserModel getUser(){
		return user;
	}
	
	public int getUserId(){
		return user.getUrlId();
	}
	
	public long getDate() {
		return create_time;
	}

	public String getText() {
		return content;
	}
	
	public String getUrlWithUpdateTime()
	{
		return user.getUrl();
	}
	
	public Boolean isReply(){
		// Applies the same community test as getReplyName, so getReplyName needs this to return
		// true first.
		if(community != null){
			return related_user != null ? true : false;
		}else{
			return relate_user != null ? true : false;
		}
	}
	
}
