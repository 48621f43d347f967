/*
 * Serializable wrapper that pairs a count with a list of BaseChoosen entries and exposes both
 * through getters.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class ChoosenDetails implements Serializable{
	protected int count;
	protected List<BaseChoosen> list;
	
	public int getCount(){
		return count;
	}
	public List<BaseChoosen> getChoosens(){
		return list;
	}

}
