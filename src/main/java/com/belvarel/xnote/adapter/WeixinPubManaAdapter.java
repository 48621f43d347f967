/*
 * Shows PublicNumberModel accounts as rows of a SwipeListView, each with an avatar loaded through
 * ImageProvider, the nickname and a select mark that is visible only when the account's status is
 * true. refresh swaps in a new list and asks the list view to rebind. The delete button only
 * closes the swiped-open row, and the trans button passes the row position to the listener set
 * with setTransBtnClickListener.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.PublicNumberModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.view.CircleImageViewN;
import com.belvarel.xnote.view.swipelistview.SwipeListView;

import java.util.List;

public class WeixinPubManaAdapter extends BaseAdapter {

	private Context mContext;

	private List<PublicNumberModel> mDatas;

	private LayoutInflater mInflater;

	private onTransBtnClickListener transBtnListenter = null;

	private SwipeListView mListView;

	public interface onTransBtnClickListener {
		void onTransBtnClicked(final int position);
	}

	public WeixinPubManaAdapter(final Context context, final List<PublicNumberModel> list, final SwipeListView listView) {
		mContext = context;
		mDatas = list;
		mListView = listView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list reference and rebinds; a null list is allowed and shows zero rows.
	 */
	public void refresh(final List<PublicNumberModel> list) {
		mDatas = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mDatas == null) ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(final int position) {
		// Returns null for a null list or an out-of-range position instead of throwing; with three
		// items, positions 3 and -1 both give null.
		return (mDatas == null || position >= mDatas.size() || position < 0) ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params to the row without
			// attaching it, since the list view adds the row itself.
			convertView = mInflater.inflate(R.layout.weixinpub_mana_item_layout, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.accountImg = (CircleImageViewN) convertView.findViewById(R.id.weixinpub_mana_account_img);

			viewHolder.accountName = (TextView) convertView.findViewById(R.id.weixinpub_mana_name_tv);

			viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.weixinpub_mana_delete_button);

			viewHolder.selectButton = (ImageButton) convertView.findViewById(R.id.weixinpub_mana_select_button);

			viewHolder.transButton = (Button) convertView.findViewById(R.id.weixinpub_mana_trans_btn);

			convertView.setTag(viewHolder);
		} else {
			// Assumes every recycled row was inflated here, so its tag is always a ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PublicNumberModel account = mDatas.get(position);

		// The avatar request is made on every bind, with no check of what the view already shows.
		ImageProvider.Loader.displayImage(account.getHeadUrl(), viewHolder.accountImg, ImageProvider.HeaderOptions);
		viewHolder.accountName.setText(account.getNick());

		if (account.getStatus()) {
			viewHolder.selectButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space in the layout, so rows keep the same arrangement
			// whether or not the mark is shown.
			viewHolder.selectButton.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Only animates this row's swipe closed; mDatas is not touched here.
				mListView.closeAnimate(position, true);
			}
		});

		viewHolder.transButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Clicks are ignored until a listener has been set.
				if (transBtnListenter != null) {
					transBtnListenter.onTransBtnClicked(position);
				}
			}
		});

		return convertView;
	}

	public void setTransBtnClickListener(final onTransBtnClickListener l) {
		transBtnListenter = l;
	}

	private class ViewHolder {
		public CircleImageViewN accountImg;
		public TextView accountName;
		public ImageButton deleteButton;
		public ImageButton selectButton;
		public Button transButton;
	}

}
