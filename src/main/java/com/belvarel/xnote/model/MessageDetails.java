package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's messages: total is how many there are, count the size of this page.
 */
public class MessageDetails implements Serializable {
	protected int total;
	protected int count;
	protected List<BaseMessage> list;

	public int getCount() {
		return count;
	}

	public List<BaseMessage> getMessages() {
		return list;
	}
}
