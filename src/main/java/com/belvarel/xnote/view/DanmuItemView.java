/*
 * One danmu row showing a commenter's round avatar beside the comment text. The constructor
 * inflates the row layout and finds both views, and setData fills them from a BaseComment.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.provider.ImageFetcher;
import com.belvarel.xnote.provider.ImageProvider;

public class DanmuItemView extends LinearLayout {
	private BaseComment comment;
	private ImageFetcher imageFetcher;
	private CircleImageViewN portraitesImg;
	private TextView commentTV;

	public DanmuItemView(Context context) {
		this(context, null);
	}

	public DanmuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.danmu_item_layout, this);

		portraitesImg = (CircleImageViewN) findViewById(R.id.danmu_portraits_img);

		commentTV = (TextView) findViewById(R.id.danmu_comment_tv);
	}

	public void setData(BaseComment comment) {
		// The avatar loads from getUrlWithUpdateTime through ImageProvider.Loader with
		// HeaderOptions, and its background is then cleared to transparent before the text is set.
		ImageProvider.Loader.displayImage(comment.getUrlWithUpdateTime(), portraitesImg,
				ImageProvider.HeaderOptions);
		portraitesImg.setBackgroundColor(Color.TRANSPARENT);
		commentTV.setText(comment.getText());
	}

	public void refreshImg() {

	}

}
