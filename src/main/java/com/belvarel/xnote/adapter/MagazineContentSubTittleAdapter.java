/*
 * Reuses the title candidate list with the subtitle row layout and its text id.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;

import com.belvarel.xnote.R;

import java.util.List;

/**
 * 杂志内容页副标题候选列表
 */
public class MagazineContentSubTittleAdapter extends MagazineContentTittleAdapter {

	public MagazineContentSubTittleAdapter(List<String> tittles, Context context) {
		super(tittles, context, R.layout.magazine_content_subtittle_item, R.id.magazine_content_subtittle_tv);
	}
}
