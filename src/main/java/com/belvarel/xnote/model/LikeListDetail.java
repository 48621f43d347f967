/*
 * Serializable count-plus-list of BaseLike entries that can also map each like to its user.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LikeListDetail implements Serializable{
	protected int count;
	protected List<BaseLike> list;
	
	public int getCount(){
		return count;
	}
	public List<BaseLike> getLikes(){
		return list;
	}
	public List<UserModel> getUsers(){
		// Stays null, not an empty list, when list is null. Otherwise there is one entry per like,
		// in order, and null users are added as well.
		List<UserModel> users = null;
		if(list != null){
			users = new ArrayList<UserModel>();
			for(BaseLike like : list)
				users.add(like.user);
		}
		return users;
	}
}
