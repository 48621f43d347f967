/*
 * A page of liked notes. getArticleIds collects each like's article id in list order and returns
 * null when list is null.
 */
package com.belvarel.xnote.model;

import java.util.ArrayList;
import java.util.List;

public class UserLikedNotes {
	protected int total;
	protected int start;
	protected int count;
	protected List<BaseLike> list;
	
	protected List<Integer> getArticleIds(){
		if(list == null)
			return null;
	
		List<Integer> ids = new ArrayList<Integer>();
		
		for(BaseLike item : list){
			// Duplicate ids are kept, and a like whose article is null throws here.
			ids.add(item.article.id);			
		}
		
		return ids;
	}

}
