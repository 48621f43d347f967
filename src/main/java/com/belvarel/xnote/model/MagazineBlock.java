/*
 * Serializable wrapper holding one MagazineContent, read and replaced through its getter and
 * setter.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

/**
 * The content of a magazine-style note.
 */
public class MagazineBlock implements Serializable {
	protected MagazineContent content;

	public MagazineContent getContent() {
		return content;
	}

	public void setContent(MagazineContent content) {
		this.content = content;
	}
}
