/*
 * Holds a list of notes and a separate hidden_list of integers, with no accessors.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class NoteSummaryDetails {
	protected List<BaseNote> list;
	protected List<Integer> hidden_list;
}
