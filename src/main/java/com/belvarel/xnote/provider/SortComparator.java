/*
 * Orders GroupModel items by the modification time of each one's top path, newest first.
 */
package com.belvarel.xnote.provider;

import com.belvarel.xnote.model.GroupModel;

import java.io.File;
import java.util.Comparator;

/**
 * This is a raw Comparator, so any argument that is not a GroupModel fails the cast with
 * ClassCastException.
 */
public class SortComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		GroupModel aModel = (GroupModel) lhs;
		GroupModel bModel = (GroupModel) rhs;
		// Newer top path first. Equal times compare as equal.
		long aTime = getDirTime(aModel.getTopPath());
		long bTime = getDirTime(bModel.getTopPath());
		if (bTime < aTime) {
			return -1;
		} else if (bTime == aTime) {
			return 0;
		} else
			return 1;
	}
	
	private long getDirTime(String filePath) {
		long tmpTime = 0;
		try {
			File tmpFile = new File(filePath);
			// lastModified gives 0 for a missing file, and caught exceptions also leave 0, so such
			// paths sort last.
			tmpTime = tmpFile.lastModified();
		} catch (Exception e) {
		}
		return tmpTime;
	}
	
}
