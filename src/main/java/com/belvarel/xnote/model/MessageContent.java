/*
 * Serializable page of messages holding a start offset, a count and the message list; getIndex
 * returns start.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class MessageContent implements Serializable{
	protected int start;
	protected int count;
	protected List<MessageDetails> list;
	
	public int getCount(){
		return count;
	}
	public int getIndex(){
		return start;
	}
	public List<MessageDetails> getMessages(){
		return list;
	}
}
