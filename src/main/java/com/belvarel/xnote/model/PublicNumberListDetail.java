/*
 * Count-plus-list wrapper for PublicNumberModel entries.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class PublicNumberListDetail {
	protected int count;
	protected List<PublicNumberModel> list;
}
