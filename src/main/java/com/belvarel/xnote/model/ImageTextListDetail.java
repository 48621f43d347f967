/*
 * Count-plus-list wrapper for ImageTextModel items, with no accessors and not Serializable.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ImageTextListDetail {
	protected int count;
	protected List<ImageTextModel> list;
}
