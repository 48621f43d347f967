/*
 * Serializable message entry whose getters return its fields. The backend type code is mapped onto
 * MessageType, from_user is returned by getSender and create_time by getDate. The linked article,
 * community and comment are returned as stored, so any of them may be null when the backend
 * omitted it.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

/**
 * One entry of the user's messages. type is the backend's code: "sys", "art_like", "art_cmt",
 * "art_rpl", "art_hot", "com_like", "com_cmt" or "com_rpl"; anything else reads as System.
 */
public class BaseMessage implements Serializable {
	protected int id;
	protected String type;
	protected UserModel from_user;
	protected long create_time;
	protected String title;
	protected String content;
	protected BaseNote article;
	protected BaseCommunity community;
	protected BaseComment comment;

	public int getId() {
		return id;
	}

	public MessageType getType() {
		if (type == null) {
			// A null type reads as System, the same as an unknown code. "sys" also lands in
			// default, since it has no case of its own.
			return MessageType.System;
		}
		switch (type) {
		case "art_like":
			return MessageType.ArtLike;
		case "art_cmt":
			return MessageType.ArtComment;
		case "art_rpl":
			return MessageType.ArtReply;
		case "art_hot":
			return MessageType.ArtHot;
		case "com_like":
			return MessageType.ComLike;
		case "com_cmt":
			return MessageType.ComComment;
		case "com_rpl":
			return MessageType.ComReply;
		default:
			return MessageType.System;
		}
	}

	public UserModel getSender() {
		return from_user;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * create_time is returned as stored; no unit conversion is done here.
	 */
	public long getDate() {
		return create_time;
	}

	public BaseNote getArticle() {
		return article;
	}

	public BaseComment getComment() {
		return comment;
	}

	public BaseCommunity getCommunity() {
		return community;
	}
}
