/*
 * Closed set of gender values; the declaration fixes the ordinal order as Male, Female, Unknow.
 */
package com.belvarel.xnote.model;

public enum GenderType {
	Male,
	Female,
	Unknow;
}
