/*
 * Shows a list of likes passed in through the launching intent and pages in more from AppHandler
 * each time the user pulls to load more. init reads the intent extras, then setLikeView shows the
 * initial likes and records their count as the offset for later requests. onLoadMore starts a
 * background thread that builds a Message through sendCommand. mHandler receives that Message and
 * either appends the likes through the adapter or just ends the loading indicator. Tapping an
 * entry opens the user's own notes tab, another user's notes, or the login screen when nobody is
 * logged in.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.LikeAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.view.WaterfallListView;
import com.belvarel.xnote.view.viewhelper.PLA_AdapterView;

import java.util.List;

public class LikesActivity extends ActivityBase implements
		WaterfallListView.IWaterfallListViewListener {

	private WaterfallListView likeView;
	private List<BaseLike> mLikes;
	private LikeAdapter adapter;
	/**
	 * Id read from the intent's "id" extra and sent with every page request.
	 */
	private int searchId;

	/**
	 * Codes for the reply Message that sendCommand builds and mHandler switches on.
	 */
	private final int WHAT_LIKE_LIST = 1;
	private final int WHAT_LIKE_LIST_FAILED = 2;
	private final int WHAT_LIKE_LIST_ERROR = 3;

	/**
	 * Count of likes supplied by the intent. Every page request is offset by it so the server
	 * continues after them.
	 */
	private int startIndex = 0;
	private Boolean isCommunity = true;
	/**
	 * Pages fetched so far. It goes up after every successful reply, even an empty one, so the
	 * next request asks for the following window.
	 */
	private int currentPage = 0;
	private int pageSize = 10;

	@Override
	protected void init() {
		setContentView(R.layout.activity_likes_layout);
		super.init();
		getIntentData();
		// Without the "likes" extra there is nothing to show or page from, so the screen closes
		// before any view is touched.
		if (mLikes == null) {
			finish();
			return;
		}
		likeView = (WaterfallListView) findViewById(R.id.like_list_view);
		setHeader();
		setLikeView();
	}

	private void getIntentData() {
		mLikes = (List<BaseLike>) getIntent().getSerializableExtra("likes");
		isCommunity = getIntent().getBooleanExtra("isCommunity", false);
		searchId = getIntent().getIntExtra("id", 0);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// When offline, the load-more footer is stopped at once so it does not keep waiting for a
		// reply that will never come.
		if (!checkNetwork()) {
			stopLoading();
			return;
		}
		loadLikes(currentPage, pageSize);
	}

	@Override
	public void onScroll(int arg0) {
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.like_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}

	private void setLikeView() {
		// Likes already passed in are shown first; paging continues after them
		startIndex = mLikes.size();
		likeView.setPullLoadEnable(true);
		likeView.setPullRefreshScroll(false);
		likeView.setPullRefreshEnable(false);
		likeView.setWaterfallListViewListener(this, 0);
		adapter = new LikeAdapter(LikesActivity.this, mLikes);
		likeView.setAdapter(adapter);
		likeView.setOnItemClickListener(mOnItemClickListener);
	}

	PLA_AdapterView.OnItemClickListener mOnItemClickListener = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position is shifted down by one before indexing mLikes. Position 1 maps to the
			// first like; position 0 and positions past the list are ignored.
			if (arg2 - 1 >= 0 && arg2 - 1 < mLikes.size()) {
				if (AppHandler.getInstance().isLogin()) {
					// A like by the logged-in user queues an update message with AppHandler and
					// opens MainTabActivity. Likes by anyone else open OtherNotesActivity with
					// that user.
					if (mLikes.get(arg2 - 1).getUserId() == AppHandler
							.getInstance().getUserInfo().getUrlId()) {
						Message msgNotes = new Message();
						msgNotes.arg1 = 3;
						msgNotes.arg2 = 0;
						AppHandler.getInstance().enableUpdate(msgNotes, 13);

						Intent intentNotes = new Intent(LikesActivity.this,
								MainTabActivity.class);
						LikesActivity.this.startActivity(intentNotes);
					} else {
						Intent intentOther = new Intent();
						intentOther.setClass(LikesActivity.this,
								OtherNotesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", mLikes.get(arg2 - 1)
								.getUser());
						intentOther.putExtras(bundle);
						LikesActivity.this.startActivity(intentOther);
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("loginTo", 3);
					intent.setClass(LikesActivity.this, LoginActivity.class);
					LikesActivity.this.startActivity(intent);
				}
			}
		}
	};

	private void addLikesToView(List<BaseLike> likes) {
		if (likes != null && likes.size() > 0) {
			adapter.addLikes(likes);
		}
		// Advanced even when the reply held no likes, then the footer is stopped.
		currentPage++;
		stopLoading();
	}

	private void stopLoading() {
		likeView.stopLoadMore();
	}

	/**
	 * If the network is gone by now, no thread is started and no Message reaches mHandler.
	 */
	private void loadLikes(final int index, final int size) {
		if (checkNetwork()) {
			new Thread() {

				@Override
				public void run() {
					// The blocking request runs off the main thread. The reply goes through
					// mHandler, so addLikesToView and the adapter only run where mHandler runs.
					mHandler.sendMessage(sendCommand(index, size));
				}
			}.start();
		}
	}

	private Message sendCommand(int start, int count) {
		Message msg = new Message();
		try {
			RequestLike request = new RequestLike();
			request.setId(searchId);
			// Example: with 7 initial likes and a page size of 10, page 0 asks from index 7 and
			// page 1 from index 17.
			request.setIndex(startIndex + start * count);
			request.setCount(count);
			request.setCommand(isCommunity);
			List<BaseLike> likes = AppHandler.getInstance().getLikeList(
					request);
			// A null list means the request failed without an exception. Exceptions are passed
			// along in msg.obj but are only used to end loading.
			if (likes != null) {
				msg.what = WHAT_LIKE_LIST;
				msg.obj = likes;
			} else {
				msg.what = WHAT_LIKE_LIST_FAILED;
			}
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_LIKE_LIST_ERROR;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_LIKE_LIST_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	/**
	 * Runs on the thread that created the activity. Failures and errors are treated the same way:
	 * the footer stops and the list is left unchanged.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LIKE_LIST:
				List<BaseLike> likes = (List<BaseLike>) msg.obj;
				addLikesToView(likes);
				break;
			case WHAT_LIKE_LIST_FAILED:
			case WHAT_LIKE_LIST_ERROR:
				stopLoading();
				break;
			}
		};
	};

}
