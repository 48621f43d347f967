/*
 * Binds a list of notification messages to list rows, each showing an avatar, a styled info line,
 * optional body text and a timestamp. getView reuses rows through a ViewHolder kept in the row's
 * tag. It then rebinds the click listeners, which forward the row's position and message to an
 * OnNewsClickListener. appendString builds the info line from size- and colour-styled spans, some
 * of them clickable. addMessages appends only messages whose ids are not already present to the
 * same list that getView reads, then refreshes the list.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseMessage;
import com.belvarel.xnote.model.MessageType;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.MyClickableSpan;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageViewN;

import java.util.List;

/**
 * Adapter for a ListView-style container; the message list passed to the constructor is the one
 * displayed and extended.
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so addMessages changes the caller's list; getCount treats null as empty,
	 * but getItem, getView and addMessages need it non-null.
	 */
	private List<BaseMessage> messages;
	/**
	 * May stay null; every click handler checks it before forwarding.
	 */
	private OnNewsClickListener mOnNewsClickListener;
	/**
	 * onHeaderClick is always called with a null view, while onClick and onLongClick receive the
	 * row's layout view.
	 */
	public interface OnNewsClickListener {
		void onClick(Object v, int position, Object data);
		void onLongClick(Object v, int position, Object data);
		void onHeaderClick(Object v, int position, Object data);
	}

	public NewsAdapter(Context context, List<BaseMessage> msgs) {
		this.context = context;
		this.messages = msgs;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (messages == null) ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not message ids, so they shift when items are inserted before a
		// row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		// A row is inflated and its children looked up only when no recycled view is offered; the
		// holder is kept in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.news_item_layout, null);
			viewHolder.portraitsImage = (CircleImageViewN) convertView
					.findViewById(R.id.news_item_iv_header);
			viewHolder.commentInfoText = (TextView) convertView
					.findViewById(R.id.news_item_tv_info);
			viewHolder.commentContentText = (TextView) convertView
					.findViewById(R.id.news_item_tv_content);
			viewHolder.commentTimeText = (TextView) convertView
					.findViewById(R.id.news_item_tv_time);
			viewHolder.layoutView = (LinearLayout) convertView
					.findViewById(R.id.news_item_llyt_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The message and position are captured per bind, and all three listeners are replaced on
		// every call, so a recycled row reports its current item rather than the one it showed
		// before.
		final BaseMessage msg = messages.get(position);
		viewHolder.portraitsImage.setOnClickListener(new View.OnClickListener() {
			int mPosition = position;
			@Override
			public void onClick(View v) {
				if (mOnNewsClickListener != null) {
					mOnNewsClickListener.onHeaderClick(null, mPosition, msg);
				}
			}
		});
		viewHolder.layoutView.setOnClickListener(new View.OnClickListener() {
			
			int mPosition = position;
			@Override
			public void onClick(View v) {
				if (mOnNewsClickListener != null) {
					mOnNewsClickListener.onClick(v, mPosition, msg);
				}
			}
		});
		viewHolder.layoutView.setOnLongClickListener(new View.OnLongClickListener() {
			
			int mPosition = position;
			@Override
			public boolean onLongClick(View v) {
				if (mOnNewsClickListener != null) {
					mOnNewsClickListener.onLongClick(v, mPosition, msg);
				}
				// Returning true consumes the long press, so the row's normal click is not also
				// delivered.
				return true;
			}
		});
		// Only these types carry body text; the other types hide the view explicitly because a
		// recycled row may still show text from an earlier type.
		switch (msg.getType()) {
		case System:
		case ArtComment:
		case ArtReply:
		case ComComment:
		case ComReply:
			viewHolder.commentContentText.setVisibility(View.VISIBLE);
			viewHolder.commentContentText.setText(Utils.getEmojiStr(context,
					msg.getContent()));
			break;

		default:	
			viewHolder.commentContentText.setVisibility(View.GONE);
			break;
		}
		// The loader is called even without a sender, using a null URL, so the avatar view is
		// rebound on every pass.
		if (msg.getSender() != null) {
			ImageProvider.Loader.displayImage(msg.getSender().getUrl(),
					viewHolder.portraitsImage, ImageProvider.HeaderOptions);
		} else {
			ImageProvider.Loader.displayImage(null,
					viewHolder.portraitsImage, ImageProvider.HeaderOptions);

		}
		
		viewHolder.commentInfoText.setText(appendString(msg));
		// LinkMovementMethod is what lets taps reach the MyClickableSpan segments inside the info
		// text.
		viewHolder.commentInfoText.setMovementMethod(LinkMovementMethod
				.getInstance());
		viewHolder.commentTimeText.setText(FormatProvider.getFullTime(msg
				.getDate()));
		return convertView;
	}

	/**
	 * Matches by getId() with ==. A message that is added joins the searched list, so repeats
	 * inside msgs are skipped too: with existing ids {1,2} and incoming {2,3,3}, only one 3 is
	 * added and the list is refreshed once. No refresh happens when nothing is new.
	 */
	public void addMessages(List<BaseMessage> msgs){
		boolean isExist, isUpdate = false;
		for(int i=0;i<msgs.size();i++){
			isExist = false;
			for(BaseMessage message : messages){
				if(message.getId() == msgs.get(i).getId()){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				messages.add(msgs.get(i));
				isUpdate = true;
			}
		}
		if(isUpdate){
			notifyDataSetChanged();
		}
	}
	/**
	 * Builds the info line for each type from 14sp clickable segments, which carry the sender,
	 * article or community as the click argument, and 12sp black connecting text. System messages
	 * show only their title, and unlisted types give an empty builder. Each branch requires the
	 * sender, article or community it dereferences to be non-null.
	 */
	private SpannableStringBuilder appendString(BaseMessage msg) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString headStr, middleStr, endStr, otherStr;
		switch (msg.getType()) {
		// 官方
		case System: {
			headStr = getSpannableStr(msg.getTitle(), 12, false,
					null, Color.BLACK);
			ssb.append(headStr);
		}
			break;
		// 用户
		case ArtLike: {
			headStr = getSpannableStr(Utils.getEmojiStr(context, msg.getSender()
					.getNick()), 14, true, msg.getSender(),
					R.color.maincolour);
			middleStr = getSpannableStr(" 赞了你的 ", 12, false, null,
					Color.BLACK);
			endStr = getSpannableStr(Utils.getEmojiStr(context, msg.getArticle()
					.getTitle()), 14, true, msg.getArticle(), R.color.maincolour);
			ssb.append(headStr).append(middleStr).append(endStr);
		}
			break;

		case ArtComment: {
			headStr = getSpannableStr(Utils.getEmojiStr(context, msg.getSender()
					.getNick()), 14, true, msg.getSender(),
					R.color.maincolour);
			middleStr = getSpannableStr(" 评论了你的 ", 12, false, null,
					Color.BLACK);
			endStr = getSpannableStr(Utils.getEmojiStr(context, msg.getArticle()
					.getTitle()), 14, true, msg.getArticle(), R.color.maincolour);
			ssb.append(headStr).append(middleStr).append(endStr);
		}
			break;
		case ArtReply: {
			headStr = getSpannableStr(Utils.getEmojiStr(context, msg.getSender()
					.getNick()), 14, true, msg.getSender(),
					R.color.maincolour);
			middleStr = getSpannableStr(" 在 ", 12, false, null,
					Color.BLACK);
			otherStr= getSpannableStr(Utils.getEmojiStr(context, msg.getArticle()
					.getTitle()), 14, true, msg.getArticle(), R.color.maincolour);
			endStr = getSpannableStr(" 回复了你 ", 12, false, null,
					Color.BLACK);
			ssb.append(headStr).append(middleStr).append(otherStr).append(endStr);
		}
			break;
		case ArtHot: {
			headStr = getSpannableStr("你的 ", 12, false, null,
					Color.BLACK);
			middleStr = getSpannableStr(Utils.getEmojiStr(context, msg.getArticle()
					.getTitle()), 14, true, msg.getArticle(), R.color.maincolour);
			endStr = getSpannableStr(" 被选为精选笔记 ", 12, false, null,
					Color.BLACK);
			ssb.append(headStr).append(middleStr).append(endStr);
		}
			break;
		// 小区
		case ComLike: {
			headStr = getSpannableStr(Utils.getEmojiStr(context, msg.getSender()
					.getNick()), 14, true, msg.getSender(),
					R.color.maincolour);
			middleStr = getSpannableStr(" 赞了你的 ", 12, false, null,
					Color.BLACK);
			// The community title is styled as is, without the emoji conversion used for nicks and
			// article titles.
			otherStr = getSpannableStr(msg.getCommunity().getTitle(), 14,
					true, msg.getCommunity(), R.color.maincolour);
			endStr = getSpannableStr(" 街友圈", 12, false, null, Color.BLACK);
			ssb.append(headStr).append(middleStr).append(otherStr)
					.append(endStr);
		}
			break;
		case ComComment: {
			headStr = getSpannableStr(Utils.getEmojiStr(context, msg.getSender()
					.getNick()), 14, true, msg.getSender(),
					R.color.maincolour);
			middleStr = getSpannableStr(" 评论了你的 ", 12, false, null,
					Color.BLACK);
			otherStr= getSpannableStr(msg.getCommunity().getTitle(), 14,
					true, msg.getCommunity(), R.color.maincolour);
			endStr = getSpannableStr(" 街友圈 ", 12, false, null, Color.BLACK);
			ssb.append(headStr).append(middleStr).append(otherStr)
					.append(endStr);
		}
			break;
		case ComReply: {
			headStr = getSpannableStr(Utils.getEmojiStr(context, msg.getSender()
					.getNick()), 14, true, msg.getSender(),
					R.color.maincolour);
			middleStr = getSpannableStr(" 在 ", 12, false, null,
					Color.BLACK);
			otherStr= getSpannableStr(msg.getCommunity().getTitle(), 14,
					true, msg.getCommunity(), R.color.maincolour);
			endStr = getSpannableStr(" 街友圈中回复了你 ", 12, false, null,
					Color.BLACK);
			ssb.append(headStr).append(middleStr).append(otherStr)
					.append(endStr);
		}
			break;
		default:
			break;
		}
		return ssb;
	}

	/**
	 * Caches one row's child views so a recycled row is rebound without repeated lookups.
	 */
	private class ViewHolder {
		CircleImageViewN portraitsImage;
		TextView commentInfoText;
		TextView commentContentText;
		TextView commentTimeText;
		LinearLayout layoutView;
	}

	/**
	 * Styles the whole string with a size in dp. The meaning of color depends on isClick: when it
	 * is true, color is a colour resource id resolved through getResources(); when it is false, it
	 * is used as a raw ARGB value. That is why callers pair R.color values with true and
	 * Color.BLACK with false. isClick is unboxed, so it must not be null.
	 */
	private SpannableString getSpannableStr(String str, int size,
			Boolean isClick, Object arg, int color) {
		SpannableString spanStr = new SpannableString(str);
		spanStr.setSpan(new AbsoluteSizeSpan(size, true), 0, spanStr.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		if (isClick) {
			spanStr.setSpan(new MyClickableSpan(context, context.getResources()
					.getColor(color), arg), 0, spanStr.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			spanStr.setSpan(new ForegroundColorSpan(color), 0, spanStr.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return spanStr;
	}

	/**
	 * Same styling for text that already has spans; copying into a new SpannableString keeps those
	 * spans and adds the size and colour spans on top.
	 */
	private SpannableString getSpannableStr(SpannableString str, int size,
			Boolean isClick, Object arg, int color) {
		SpannableString spanStr = new SpannableString(str);
		spanStr.setSpan(new AbsoluteSizeSpan(size, true), 0, spanStr.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		if (isClick) {
			spanStr.setSpan(new MyClickableSpan(context, context.getResources()
					.getColor(color), arg), 0, spanStr.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			spanStr.setSpan(new ForegroundColorSpan(color), 0, spanStr.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return spanStr;
	}
	
    /**
     * Takes effect at the next bind, since the handlers read the field when clicked.
     */
    public void setOnNewsClickListener(OnNewsClickListener onNewsClickListener) {
        mOnNewsClickListener = onNewsClickListener;
    }
}
