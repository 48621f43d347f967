/*
 * Serializable wrapper that pairs a count with a list of BaseComment entries; getComments hands
 * out the stored list itself.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class CommentContent implements Serializable{
	protected int count;
	protected List<BaseComment> list;
	
	public int getCount(){
		return count;
	}
	public List<BaseComment> getComments(){
		return list;
	}
}
