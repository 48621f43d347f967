/*
 * Serializable permission entry with an availability number, a permission string, a name and a
 * number limit.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class PermissionModel implements Serializable{
	protected int available;
	protected String permission;
	protected String name;
	protected int number_limit;
}
