/*
 * Serializable count-plus-list wrapper for PermissionModel entries.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class PermissionDetail implements Serializable{
	protected int count;
	protected List<PermissionModel> list;
}
