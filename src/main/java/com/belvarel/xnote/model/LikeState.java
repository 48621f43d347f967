/*
 * Two-valued like state: Liked or Cancel.
 */
package com.belvarel.xnote.model;

public enum LikeState {
	Liked,
	Cancel;
}
