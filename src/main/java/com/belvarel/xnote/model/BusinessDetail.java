/*
 * Holds business records with start, count and total integers, and no accessors.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class BusinessDetail {

	protected int start;

	protected int count;

	protected int total;

	protected List<BusinessModel> list;	

	public BusinessDetail() {
		super();
	};
}
