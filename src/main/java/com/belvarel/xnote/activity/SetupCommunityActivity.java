package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.QuickMenuAdapter;
import com.belvarel.xnote.adapter.WaterfallMainAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.QuickAction;
import com.belvarel.xnote.model.RequestCommunity;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.model.ResponseSummaryDetails;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.NoteLikeListView;
import com.belvarel.xnote.view.QuickActionMenu;
import com.belvarel.xnote.view.QuickActionWidget;
import com.belvarel.xnote.view.WaterfallListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @classname SetupCommunityActivity.java
 * @function My community activity
 * @Description
 *    This is the activity of user's community,user can modify community,and 
 *    view the notes in community
 */
public class SetupCommunityActivity extends ActivityBase implements
		WaterfallListView.IWaterfallListViewListener {

	private final int WHAT_LIKE_LIST = 1;// The handler's what of get like list
											// success
	private final int WHAT_LIKE_LIST_FAILED = 2;// The handler's what of get
												// like list failed
	private final int WHAT_LIKE_LIST_ERROR = 3;// The handler's what of get
												// like list error
	private final int WHAT_LOAD = 4;// The handler's what of get notes success
	private final int WHAT_LOAD_EMPTY = 5;// The handler's what of get notes
											// empty
	private final int WHAT_LOAD_FAILED = 6;// The handler's what of get notes
											// failed
	private final int WHAT_LOAD_ERROR = 7;// The handler's what of get notes
											// error
	private final int WHAT_REFRESH_COMMUNITY = 8;// The handler's what of set
													// community change

	/**
	 * NoteLikeListView,show the user who likes the community
	 */
	private NoteLikeListView mLikeListView;
	/**
	 * The Community's cover
	 */
	private ImageView mIvCover;
	/**
	 * The Community's summary
	 */
	private TextView mTvSummary;

	/**
	 * The community's header view
	 */
	private View headerView;

	/**
	 * The views of community's notes
	 */
	private WaterfallListView mNotesView;

	/**
	 * The adapter of notes
	 */
	private WaterfallMainAdapter mAdapter;

	/**
	 * The choose of modify or manage community
	 */
	private QuickActionMenu mQamMenu;

	/**
	 * The notes in community
	 */
	private List<BaseNote> notesList;

	/**
	 * The current page of notes
	 */
	private int currentPage = 0;
	/**
	 * The page size of notes
	 */
	private int pageSize = 10;

	/**
	 * The border of notes' title
	 */
	private LinearLayout mTitleBorder;
	/**
	 * The tip's view of notes,if have no notes to show,there will be show tip
	 */
	private LinearLayout mNotesTip;
	/**
	 * The current communtiy to show in view
	 */
	private BaseCommunity curCommunity;

	/**
	 * Unregisters the update listener that init() adds only when a community arrived in the
	 * intent; when init() finished early, nothing was added, so this removal has nothing to match.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppHandler.getInstance().removeListener(mUpdateListener);
	}

	@Override
	protected void init() {
		// The layout has to be set before super.init(), which reads the shared header views
		// (mFirstHeader and the others) used later by setHeader().
		setContentView(R.layout.activity_setup_community_layout);
		super.init();

		getIntentData();
		// Without a "community" extra there is nothing to show, so the activity finishes and no
		// listener or request is started.
		if (curCommunity == null) {
			finish();
		} else {
			// Registered here and removed in onDestroy, so community changes made in other screens
			// reach this page through message id 12.
			AppHandler.getInstance().addListener(mUpdateListener);
			setHeader();
			setQuickMenu();
			setNotesView();
			// Views must exist before the first load, because the load results are delivered into
			// mLikeListView, mAdapter and mNotesTip.
			firstLoad();
		}
	}

	/**
	 * Get the data from intent
	 */
	private void getIntentData() {
		curCommunity = (BaseCommunity) getIntent().getSerializableExtra(
				"community");
	}

	/**
	 * Init quick action menu
	 */
	private void setQuickMenu() {
		mQamMenu = new QuickActionMenu(this);
		mQamMenu.addQuickAction(new QuickAction(null, getResources()
				.getString(R.string.setup_community_menu_modify_str)));
		mQamMenu.addQuickAction(new QuickAction(null, getResources()
				.getString(R.string.setup_community_menu_manage_str)));
		QuickMenuAdapter menuAdapter = new QuickMenuAdapter(this,
				mQamMenu.getActions(), R.layout.quick_menu_item_layout);
		menuAdapter.setIcoVisible(false);
		mQamMenu.setAdapter(menuAdapter);
		mQamMenu.setOnQuickActionClickListener(mActionListener);
	}

	/**
	 * Init first header
	 */
	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(curCommunity.getTitle());
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstIvDo.setVisibility(View.VISIBLE);
		mFirstIvDo.setImageResource(R.drawable.setup_community_menu);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFirstIvDo
				.getLayoutParams();
		// The menu icon is a 20dp square with 20dp left and 19dp right margins, each converted to
		// pixels for the current screen density.
		params.height = Utils.dip2px(this, 20);
		params.width = params.height;
		params.setMargins(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 19), 0);
		mFirstIvDo.setLayoutParams(params);
		mFirstIvDo.setOnClickListener(mOnClickListener);
	}

	/**
	 * On show community's actions
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mQamMenu.show(v);
		}
	};

	/**
	 * Quick action of community
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		@Override
		public void onQuickActionClicked(QuickActionWidget widget,
				View anchorView, int position) {
			// Both menu entries pass the current community; position 0 opens the editor with
			// "isEdit" set, and position 1 opens the notes manager.
			Intent mIntent = new Intent();
			mIntent.putExtra("community", curCommunity);
			if (position == 0) {
				mIntent.putExtra("isEdit", true);
				mIntent.setClass(SetupCommunityActivity.this,
						CreateCommunityActivity.class);
				startActivity(mIntent);
			} else if (position == 1) {
				mIntent.setClass(SetupCommunityActivity.this,
						CommunityNotesActivity.class);
				startActivity(mIntent);
			}
		}
	};
	/**
	 * On like user is clicked,go to him's information
	 */
	NoteLikeListView.UserImageClickedListenerer imageClickedListenerer = new NoteLikeListView.UserImageClickedListenerer() {
		@Override
		public void onUserImageClicked(int position, UserModel user) {
			goToUserInfo(user);
		}

	};

	/**
	 * Show all likes users
	 */
	NoteLikeListView.MoreBtnClickedListener moreClickedListener = new NoteLikeListView.MoreBtnClickedListener() {
		@Override
		public void onMoreClicked() {
			// Opens the full likes list only when at least one like has loaded, so an empty or
			// failed like request never starts LikesActivity.
			if (mLikeListView.getLikes() != null
					&& mLikeListView.getLikes().size() > 0) {
				Intent intentLike = new Intent();
				intentLike.setClass(SetupCommunityActivity.this,
						LikesActivity.class);
				intentLike.putExtra("likes", (Serializable) mLikeListView
						.getLikes());
				intentLike.putExtra("isCommunity", true);
				intentLike.putExtra("id", curCommunity.getId());
				startActivity(intentLike);
			}
		}
	};

	WaterfallMainAdapter.OnItemClickListener mOnItemClickListener = new WaterfallMainAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(Object item, int position, Object arg) {
			// The note arrives in arg, not item. Type 1 opens the magazine viewer, and every other
			// type falls back to the normal viewer.
			BaseNote note = (BaseNote) arg;
			Intent intentBrowse = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			// type 0: normal note, type 1: magazine note
			if (note.getType() == 0) {
				intentBrowse.setClass(SetupCommunityActivity.this,
						NormalBrowseActivity.class);
				startActivity(intentBrowse);
			} else if (note.getType() == 1) {
				intentBrowse.setClass(SetupCommunityActivity.this,
						MagazineBrowseActivity.class);
				startActivity(intentBrowse);
			} else {
				intentBrowse.setClass(SetupCommunityActivity.this,
						NormalBrowseActivity.class);
				startActivity(intentBrowse);
			}
		}

	};
	/**
	 * OnHeaderViewListener,when user clicked the note's avatar,this will go to
	 * show the user's information
	 */
	WaterfallMainAdapter.OnHeaderViewListener mOnHeaderViewListener = new WaterfallMainAdapter.OnHeaderViewListener() {
		@Override
		public void OnHeaderView(Object item, int position, Object arg) {
			UserModel userInfo = (UserModel) arg;
			goToUserInfo(userInfo);
		}
	};

	/**
	 * Init notes view
	 */
	private void setNotesView() {
		mNotesView = (WaterfallListView) findViewById(R.id.setup_community_waterfall);
		notesList = new ArrayList<BaseNote>();
		mNotesView.setPullLoadEnable(true);
		// Pull-to-load-more is enabled because notes are fetched one page at a time, using
		// currentPage and pageSize.
		mNotesView.setWaterfallListViewListener(this, 0);
		mAdapter = new WaterfallMainAdapter(SetupCommunityActivity.this,
				notesList, R.layout.waterfall_item_main_layout, 3);
		headerView = LayoutInflater.from(SetupCommunityActivity.this).inflate(
				R.layout.community_detail_layout, null, false);

		mIvCover = (ImageView) headerView
				.findViewById(R.id.community_detail_cover_view);
		mLikeListView = (NoteLikeListView) headerView
				.findViewById(R.id.community_detail_likelist_view);
		mTvSummary = (TextView) headerView
				.findViewById(R.id.community_detail_tv_summary);
		mTitleBorder = (LinearLayout) headerView
				.findViewById(R.id.community_detail_title_border);
		mNotesTip = (LinearLayout) headerView
				.findViewById(R.id.community_detail_llyt_tip);

		setHeaderView();
		mAdapter.setOnHeaderViewListener(mOnHeaderViewListener);
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		// The community header is added before setAdapter so that it scrolls with the notes;
		// passing false makes it not selectable.
		mNotesView.addHeaderView(headerView, null, false);
		mNotesView.setAdapter(mAdapter);
	}

	/**
	 * Init header view
	 */
	private void setHeaderView() {
		mTitleBorder.setVisibility(View.GONE);
		mNotesTip.setVisibility(View.GONE);
		ImageProvider.Loader.displayImage(curCommunity.getCover().getUrl(),
				mIvCover, ImageProvider.NormalOptionsWithFadeAndExif);

		mTvSummary.setText(String.format(getResources().getString(
				R.string.setup_community_summary_str), curCommunity
				.getSummary()));
		mLikeListView.setVisibility(View.GONE);
		mLikeListView.setUserImageClickedListener(imageClickedListenerer);
		mLikeListView.setMoreBtnClickedListener(moreClickedListener);
	}

	/**
	 * Get the view's height
	 * 
	 * @param view
	 * @return height(px)
	 */
	private int getViewHeight(View view) {
		// Both specs are UNSPECIFIED, so the result is the header's natural height, not a height
		// limited by its parent.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		return view.getMeasuredHeight();
	}

	/**
	 * Set empty notes tip height
	 */
	private void setNoteTipView() {
		// The tip is first collapsed to zero height so that its old size does not count when the
		// header is measured below.
		mNotesTip.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The tip fills the rest of the screen below the header. For example, a screen of 1920px
		// with a 75px status bar and a 600px header gives a tip of 1245px.
		mNotesTip.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils
						.getScreenHeight(this)
						- Utils.getStatusHeight(this)
						- getViewHeight(headerView)));
	}

	/**
	 * Go to user's information
	 */
	private void goToUserInfo(UserModel user) {
		if (AppHandler.getInstance().isLogin() == true) {
			// Tapping your own avatar goes to the main tab screen, after queuing an update with id
			// 13 and arg1 3, instead of opening the other-user notes screen.
			if (user.getUrlId() == AppHandler.getInstance().getUserInfo()
					.getUrlId()) {
				Message msgNotes = new Message();
				msgNotes.arg1 = 3;
				msgNotes.arg2 = 0;
				AppHandler.getInstance().enableUpdate(msgNotes, 13);
				Intent intentNotes = new Intent(SetupCommunityActivity.this,
						MainTabActivity.class);
				startActivity(intentNotes);
			} else {
				Intent intentOther = new Intent();
				intentOther.setClass(SetupCommunityActivity.this,
						OtherNotesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intentOther.putExtras(bundle);
				startActivity(intentOther);
			}
		} else {
			Intent intent = new Intent();
			// Users who are not logged in are sent to login first, with "loginTo" set to 3.
			intent.putExtra("loginTo", 3);
			intent.setClass(SetupCommunityActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Waterfall view's listener refresh
	 */
	@Override
	public void onRefresh() {
		if (checkNetwork() == false) {
			stopLoading();
		} else {
			// A refresh restarts from page 0; the page counter moves forward only in
			// addNoteToView, after a successful load.
			currentPage = 0;
			// opt 1: refresh
			loadNotes(currentPage, pageSize, 1);
		}
	}

	/**
	 * Waterfall view's listener load
	 */
	@Override
	public void onLoadMore() {
		if (checkNetwork() == false) {
			stopLoading();
		} else {
			// opt 2: load more
			loadNotes(currentPage, pageSize, 2);
		}
	}

	/**
	 * Waterfall view's listener scroll
	 */
	@Override
	public void onScroll(int firstVisibleItem) {

	}

	/**
	 * First load view,when go into the community,at first time show the likes users 
	 * and notes in community
	 */
	private void firstLoad() {
		requestLikeUsers();
		// The adapter is still empty on the first call, so the first load normally goes through
		// load-more at page 0.
		if (mAdapter.getCount() > 0) {
			mNotesView.startRefresh();
		} else {
			mNotesView.startLoadMore();
		}
	}

	/**
	 * Request the users who like the community
	 */
	private void requestLikeUsers() {
		// With no network the like list is simply not requested, and the like view stays hidden,
		// as setHeaderView left it.
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						RequestLike request = new RequestLike();
						request.setId(curCommunity.getId());
						request.setCommand(true);
						List<BaseLike> likes = AppHandler.getInstance()
								.getLikeList(request);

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
					// Every outcome, including exceptions, is posted to mHandler, so view changes
					// happen on the UI thread and never on this worker thread.
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Load community's notes
	 * 
	 * @param index
	 * @param size
	 * @param opt
	 */
	private void loadNotes(final int index, final int size, final int opt) {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					// searchNotes blocks on the server call, so it runs on this thread; only its
					// result message goes back to the UI thread.
					mHandler.sendMessage(searchNotes(index, size, opt));
				}
			}.start();
		}
	}

	/**
	 * Search the community's notes from server
	 * 
	 * @param index
	 * @param size
	 * @param opt
	 * @return
	 */
	private Message searchNotes(int index, int size, int opt) {
		Message msg = new Message();
		RequestCommunity request = new RequestCommunity();
		request.setCommand(3);
		request.setId(curCommunity.getId());
		// The start index counts notes, not pages. For example, page 2 with size 10 asks for items
		// from index 20.
		request.setStartIndex(index * size);
		request.setCount(size);
		try {
			ResponseSummaryDetails response = AppHandler.getInstance()
					.getCommunityNotes(request);
			// A null response and a thrown exception both become WHAT_LOAD_ERROR. A response that
			// is not done becomes WHAT_LOAD_FAILED and carries its code in arg2.
			if (response != null) {
				if (response.isDone()) {
					if (response.getDetails() != null
							&& response.getDetails().size() > 0) {
						msg.what = WHAT_LOAD;
						msg.arg1 = opt;
						msg.obj = response;
					} else {
						msg.what = WHAT_LOAD_EMPTY;
						// arg1 always carries opt (1 for refresh, 2 for load more), so the handler
						// can stop the matching loading indicator whatever the outcome.
						msg.arg1 = opt;
					}
				} else {
					msg.what = WHAT_LOAD_FAILED;
					msg.arg1 = opt;
					msg.arg2 = response.getCode();
				}
			} else {
				msg.what = WHAT_LOAD_ERROR;
				msg.arg1 = opt;
			}
		} catch (Exception e) {
			msg.what = WHAT_LOAD_ERROR;
			msg.arg1 = opt;
		}
		return msg;

	}

	/**
	 * Waterfall view's handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LIKE_LIST:
				addLikeList((List<BaseLike>) msg.obj);
				break;
			case WHAT_LIKE_LIST_FAILED:
			case WHAT_LIKE_LIST_ERROR:
				break;
			case WHAT_LOAD:
				updateNoteList((ResponseSummaryDetails) msg.obj, msg.arg1);
				break;
			case WHAT_LOAD_EMPTY:
			case WHAT_LOAD_FAILED:
			case WHAT_LOAD_ERROR:
				// Empty, failed and error loads do not advance currentPage, so the next load-more
				// asks for the same page again.
				stopLoad(msg.arg1);
				updateNoteTip();
				break;
			case WHAT_REFRESH_COMMUNITY:
				refreshCommunity(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Add like list
	 * 
	 * @param likes
	 */
	private void addLikeList(List<BaseLike> likes) {
		if (likes == null || likes.size() == 0) {
			mLikeListView.setData(null, true);
		} else {
			mLikeListView.setData(likes, true);
		}
		// The like list changes the header's height, so the tip is resized again to fill the
		// remaining space.
		setNoteTipView();
	}

	/**
	 * Mark the hidden notes and add the notes to view
	 * 
	 * @param response
	 * @param type
	 */
	private void updateNoteList(ResponseSummaryDetails response, int type) {
		for (BaseNote bNote : response.getDetails()) {
			// A note is marked hidden when its id appears in the response's hidden list;
			// updateNoteTip then leaves hidden notes out of its count.
			for (Integer id : response.getHiddenList()) {
				if (bNote.getId() == id) {
					bNote.setHidden(true);
					break;
				}
			}
		}
		addNoteToView(response.getDetails(), type);
	}

	/**
	 * Add notes to view
	 * 
	 * @param notes
	 * @param type
	 */
	private void addNoteToView(List<BaseNote> notes, int type) {
		// A refresh replaces the adapter's items, while load-more appends and skips an empty list.
		// Either way currentPage advances once.
		if (type == 1) {
			mAdapter.refreshItems(notes);
		} else {
			if (notes != null && notes.size() > 0) {
				mAdapter.addItemLast(notes);
			}
		}
		currentPage++;
		stopLoad(type);
		updateNoteTip();
	}

	/**
	 * Stop loading views
	 * 
	 * @param type
	 */
	private void stopLoad(int type) {
		if (type == 1) {
			mNotesView.stopRefresh();
		} else {
			mNotesView.stopLoadMore();
		}
	}

	/**
	 * Stop loading views
	 */
	private void stopLoading() {
		mNotesView.stopRefresh();
		mNotesView.stopLoadMore();
	}

	/**
	 * Update notes views,when refresh or loading,check the notes if have or
	 * not.if not,show tips
	 */
	private void updateNoteTip() {
		// Only notes that are not hidden count, so a page made entirely of hidden notes still
		// shows the empty tip.
		int count = 0;
		for (int i = 0; i < notesList.size(); i++) {
			if (notesList.get(i).getHidden() == false) {
				count++;
			}
		}
		if (count > 0) {
			mNotesTip.setVisibility(View.GONE);
		} else {
			setNoteTipView();
			mNotesTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refresh community's action,after modify community,notes changed,value of
	 * notes visibility changed
	 * 
	 * @param msg
	 */
	private void refreshCommunity(Message msg) {
		// arg1 selects the change: 0 moves the note with id arg2 to the top, 1 sets its hidden
		// flag from obj, and 2 replaces the community shown.
		if (msg.arg1 == 0) {
			setNoteTop(msg.arg2);
		} else if (msg.arg1 == 1) {
			setNoteVisible(msg.arg2, (Boolean) msg.obj);
		} else if (msg.arg1 == 2) {
			changeNote((BaseCommunity) msg.obj);
		}
	}

	/**
	 * Change the community's cover, summary and title
	 * 
	 * @param community
	 */
	private void changeNote(BaseCommunity community) {
		if (community != null) {
			curCommunity = community;
			ImageProvider.Loader.displayImage(curCommunity.getCover().getUrl(),
					mIvCover, ImageProvider.NormalOptionsWithFadeAndExif);
			mTvSummary.setText(String.format(getResources().getString(
					R.string.setup_community_summary_str), curCommunity
					.getSummary()));
			mFirstTvTitle.setText(curCommunity.getTitle());
			setNoteTipView();
		}
	}

	/**
	 * Set the note top when the note has been set show top,change the note
	 * position to the head
	 * 
	 * @param noteId
	 */
	private void setNoteTop(int noteId) {
		// When no note matches, index ends equal to size and nothing changes. When one matches, it
		// swaps places with the first note, so the old first note moves to that note's position.
		int index = 0;
		for (BaseNote bNote : notesList) {
			if (bNote.getId() == noteId) {
				break;
			}
			index++;
		}

		if (index < notesList.size()) {
			BaseNote tempNote = notesList.get(0);
			notesList.set(0, notesList.get(index));
			notesList.set(index, tempNote);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set the note visibility
	 * 
	 * @param noteId
	 * @param isVisible
	 */
	private void setNoteVisible(int noteId, Boolean isVisible) {
		for (BaseNote bNote : notesList) {
			if (bNote.getId() == noteId) {
				// The Boolean in obj is stored directly as the hidden flag.
				bNote.setHidden(isVisible);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		updateNoteTip();
	}

	AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {
		@Override
		public void onUpdate(Object arg, int id) {
			// 12: community changed
			if (id == 12) {
				// The fields are copied into a new Message before posting, because the sender's
				// Message object is not reused for this handler.
				Message msg = (Message) arg;
				Message temp = new Message();
				temp.arg1 = msg.arg1;
				temp.arg2 = msg.arg2;
				temp.obj = msg.obj;
				temp.what = WHAT_REFRESH_COMMUNITY;
				mHandler.sendMessage(temp);
			}
		}

		@Override
		public void onReLoad(Object arg, int id) {
		}
	};
}
