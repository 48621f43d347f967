package com.belvarel.xnote.model;

import java.io.Serializable;

/**
 * A photo album: its folder name, the path of its first photo, how many photos it holds, and
 * whether it is the one chosen.
 */
public class GroupModel implements Serializable {
	private String topPath;
	private String groupName;
	private int count;
	private Boolean selected = false;

	public String getTopPath() {
		return topPath;
	}

	public void setTopPath(String topPath) {
		this.topPath = topPath;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
}
