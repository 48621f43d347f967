/*
 * Shows cover title candidates in a list, all in one font loaded from assets. The font is created
 * once in the constructor and applied to every row on each bind, together with that row's text.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.xnote.R;

import java.util.List;

/**
 * 封面标题候选列表：文字以assets中的字体显示
 */
public class TextFontAdapter extends BaseAdapter {

	private List<String> mTexts;
	private LayoutInflater mInflater;
	/**
	 * One Typeface is shared by every row, so the asset is read only once.
	 */
	private Typeface mTypeface;

	/**
	 * @param fontName a font file in assets; the default font when it can't be read
	 */
	public TextFontAdapter(List<String> texts, String fontName, Context context) {
		mTexts = texts;
		mInflater = LayoutInflater.from(context);
		try {
			mTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
		} catch (RuntimeException e) {
			// Falling back keeps the list usable with the system font when the asset is missing or
			// invalid.
			mTypeface = Typeface.DEFAULT;
		}
	}

	@Override
	public int getCount() {
		return mTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return mTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cover_font_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.cover_font_item_tv);
		// The typeface is set on every bind because row views are reused and no holder caches the
		// text view.
		textView.setTypeface(mTypeface);
		textView.setText(mTexts.get(position));
		return convertView;
	}
}
