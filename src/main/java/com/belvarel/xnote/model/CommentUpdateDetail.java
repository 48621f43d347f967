/*
 * Holds an id and a BaseComment in protected fields with no accessors.
 */
package com.belvarel.xnote.model;

public class CommentUpdateDetail {
	protected int id;
	protected BaseComment comment;
}
