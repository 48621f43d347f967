package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

/**
 * The count field is kept apart from the list and may differ from its size.
 */
public class SystemMessageDetails implements Serializable {
	protected int count;
	protected List<BaseMessage> list;

	public int getCount() {
		return count;
	}

	public List<BaseMessage> getMessages() {
		return list;
	}
}
