/*
 * Orders BaseBlock objects by ascending getDate(). As a raw Comparator, it throws
 * ClassCastException for any other type.
 */
package com.belvarel.xnote.provider;

import com.belvarel.xnote.model.BaseBlock;

import java.util.Comparator;

public class BlockComparator implements Comparator {

	@Override
	public int compare(Object s1, Object s2) {
		BaseBlock first = (BaseBlock) s1;
		BaseBlock sec = (BaseBlock) s2;

		if(first.getDate() == sec.getDate())
			return 0;
		return first.getDate() < sec.getDate() ? -1: 1;
	}

}
