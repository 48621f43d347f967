/*
 * Two list selection modes: Check and SingleCheck.
 */
package com.belvarel.xnote.model;

public enum ListMode {
	Check,
	SingleCheck;
}
