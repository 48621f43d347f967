/*
 * Serializable beacon list with a count; BaseCommunity reads its list field directly.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class BeaconListDetail implements Serializable {

	protected int count;

	protected List<BeaconModel> list;

	public BeaconListDetail() {
		super();
	}

}
