/*
 * Holds only a seq number, protected and without an accessor.
 */
package com.belvarel.xnote.model;

public class NoteUploadDetail {
	protected int seq;
}
