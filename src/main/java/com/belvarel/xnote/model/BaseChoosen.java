/*
 * Serializable record linking an id, a user and a note with a creation time; getNote returns the
 * article field and getDate returns create_time.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class BaseChoosen implements Serializable {

	protected int id;

	protected UserModel user;

	protected BaseNote article;

	protected long create_time;

	public BaseChoosen() {
		super();
	}

	public int getId() {
		return id;
	}

	public BaseNote getNote() {
		return article;
	}

	public long getDate() {
		return create_time;
	}
	
}
