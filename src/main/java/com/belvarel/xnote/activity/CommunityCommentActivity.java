/*
 * Shows one community post's comments in a paged list, and lets the user add comments, reply to
 * one, or copy, delete and report one. The network calls for loading, adding and deleting run on
 * background threads. Each sends its result as a Message to mHandler, which applies it on the UI
 * thread to the adapter, the flipper and the load-more footer. mCommentToNote and mCommentId hold
 * the input box's target: the post itself, or one comment being replied to. A long press opens a
 * popup menu. Its buttons carry the chosen comment id as a view tag, which the shared click
 * listener reads back.
 */
package com.belvarel.xnote.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.CommentBoxAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.RequestReport;
import com.belvarel.xnote.model.ResponseUpdateComment;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.BlackListFilter;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.ResizeLayout;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityCommentActivity extends ActivityBase implements
		WaterfallListView.IWaterfallListViewListener {
	/**
	 * Message codes. Each *_FAILED code means the call returned no usable result, and each *_ERROR
	 * code means it threw. mHandler treats the two alike within each group.
	 */
	private final int WHAT_COMMENT_LIST = 1;
	private final int WHAT_COMMENT_LIST_FAILED = 2;
	private final int WHAT_COMMENT_LIST_ERROR = 3;

	private final int WHAT_ADD_COMMENT = 4;
	private final int WHAT_ADD_COMMENT_FAILED = 5;
	private final int WHAT_ADD_COMMENT_ERROR = 6;

	private final int WHAT_DELETE_COMMENT = 7;
	private final int WHAT_DELETE_COMMENT_FAILED = 8;
	private final int WHAT_DELETE_COMMENT_ERROR = 9;

	private final int WHAT_SCROLL = 10;
	/**
	 * True while the input box targets the post. When false, mCommentId is the id of the comment
	 * being replied to; it is -1 when no reply is active.
	 */
	private boolean mCommentToNote = true;
	private int mCommentId;

	private ViewFlipper mFlipper;
	private WaterfallListView mCommentView;
	private CommentBoxAdapter mCommensAdapter;
	private List<BaseComment> mComments;
	private ResizeLayout resizeLlyt;

	private ImageButton mCommit;
	private EditText mInputText;

	private Button mMenuDelete;
	private Button mMenuCopy;
	private Button mMenuReport;
	private View mTopLine, mBottomLine;
	private PopupWindow mPopupWindow;

	private BaseCommunity curCommunity;
	/**
	 * Stays true until the first page result or failure has been handled. It keeps an empty first
	 * page from showing the "no more comments" toast.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Caps typed comment text at 120 characters; it is installed on mInputText in init().
	 */
	InputFilter.LengthFilter messageFilter = new InputFilter.LengthFilter(120);

	/**
	 * Number of comments asked for per page; onLoadMore passes it as the request count.
	 */
	private int pageSize = 10;

	/**
	 * Id of the last held comment, taken on the UI thread before a page load starts; null when
	 * no comments are held.
	 */
	private volatile Integer mLoadLastId;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, which
	 * is the main thread. This is what lets the worker threads below hand their results back to
	 * the views through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_COMMENT_LIST:
				getCommentsResult((CommentContent) msg.obj);
				break;
			case WHAT_COMMENT_LIST_FAILED:
			// A failed or thrown list load still ends the footer's loading state and picks the
			// list or the empty view. Without this the footer would keep spinning.
			case WHAT_COMMENT_LIST_ERROR:
				if (isFirstLoad)
					isFirstLoad = false;
				updateFlipperView();
				stopLoading();
				break;

			case WHAT_ADD_COMMENT:
				addCommentResult((BaseComment) msg.obj);
				break;
			case WHAT_ADD_COMMENT_FAILED:
			case WHAT_ADD_COMMENT_ERROR:
				showToast(getResources().getString(
						R.string.browse_add_comment_error));
				break;

			case WHAT_DELETE_COMMENT:
				// The delete worker puts the deleted comment id in msg.obj, so it is unboxed here.
				deleteCommentResult((Integer) msg.obj);
				break;
			case WHAT_DELETE_COMMENT_FAILED:
			case WHAT_DELETE_COMMENT_ERROR:
				showToast(getResources().getString(
						R.string.browse_delete_comment_error));
				break;
			case WHAT_SCROLL:
				scrollCommentView((Integer) msg.obj);
				break;
			}
		};
	};

	CommentBoxAdapter.OnCommentClickListener mOnCommentClickListener = new CommentBoxAdapter.OnCommentClickListener() {
		@Override
		public void onLongClick(Object owner, int position, Object arg) {
			BaseComment comment = (BaseComment) arg;
			if (AppHandler.getInstance().isLogin()) {
				if (AppHandler.getInstance().getUserInfo().getUrlId() == curCommunity
						.getUser().getUrlId())
					openDialog(comment.getId(), 3);
				else if (AppHandler.getInstance().getUserInfo().getUrlId() == comment
						.getUserId()) {
					openDialog(comment.getId(), 1);
				} else
					openDialog(comment.getId(), 0);
			} else
				openDialog(comment.getId(), 2);
		}

		@Override
		public void onClick(Object owner, int position, Object arg) {
			BaseComment comment = (BaseComment) arg;
			if (mCommentToNote || comment.getId() != mCommentId) {
				mCommentId = comment.getId();
				mInputText.setHint(Utils.getEmojiStr(
						CommunityCommentActivity.this,
						getResources().getString(
								R.string.browse_reply_comment_hint_str)
								+ comment.getName() + ":"));

				setInputView(true, true);
			} else
				setInputView(true, false);
		}

		@Override
		public void OnCommentUser(Object arg) {
			goToUserInfo((UserModel) arg);
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_input_btn_commit:
				hideSoftKeyBoard();
				// The keyboard is hidden before the login check, so it goes away on both paths.
				if (!AppHandler.getInstance().isLogin()) {
					gotoLogin();
				} else {
					String content = mInputText.getText().toString();
					if (checkInput(content)) {
						// requestAddComment builds its request from mCommentToNote and mCommentId
						// before setInputView resets them. Swapping these two lines would send
						// every reply as a plain comment on the post.
						requestAddComment(content);
						setInputView(false, true);
					}
				}
				break;
			case R.id.comment_menu_dialog_btn_delete:
				// Tags are set by openDialog when the popup is shown. Only positive ids are acted
				// on, and the popup is closed either way.
				int deleteId = (Integer) v.getTag();
				if (deleteId > 0) {
					requestDeleteComment(deleteId);
				}
				closeDialog();
				break;
			case R.id.comment_menu_dialog_btn_copy:
				int copyId = (Integer) v.getTag();
				if (copyId > 0) {
					copyMessage(copyId);
					showToast(getResources().getString(
							R.string.browse_copy_comment_tip_str));
				}
				closeDialog();
				break;
			case R.id.comment_menu_dialog_btn_report:
				int reportId = (Integer) v.getTag();
				if (reportId > 0) {
					// The report is fire-and-forget. The toast confirms the tap, not the server's
					// answer.
					sendReport(reportId);
					showToast(getResources().getString(
							R.string.browse_report_comment_tip_str));
				}
				closeDialog();
				break;
			case R.id.cover_header_tv_back:
				CommunityCommentActivity.this.onBackPressed();
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		closeDialog();
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_OUTSIDE fires for touches outside the popup's content view; it closes the
			// menu and consumes the event.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				return true;
			}
			return false;
		}
	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// On key down, Menu and Back close the popup and are consumed, so Back does not
				// also leave the activity.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
					closeDialog();
					return true;
				}
			}
			return false;
		}
	};

	ResizeLayout.OnResizeListener mOnResizeListener = new ResizeLayout.OnResizeListener() {
		public void OnResize(int w, int h, int oldw, int oldh) {

		}
	};

	/**
	 * Any touch on the root layout leaves reply mode and hides the keyboard. Typed text is cleared
	 * only when a reply was in progress; a draft comment on the post is kept. Returning false lets
	 * the touch reach the child views.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!mCommentToNote) 
				setInputView(false, true);			
			else 
				setInputView(false, false);
			return false;
		}
	};

	@Override
	protected void init() {
		// The content view is set before super.init() and before any findViewById call here. If
		// the intent has no post, the activity finishes before any view is wired.
		setContentView(R.layout.activity_community_comment_layout);
		super.init();
		getIntentData();
		if (curCommunity == null) {
			this.finish();
			return;
		}

		mFlipper = (ViewFlipper) findViewById(R.id.community_comment_vf_flipper);
		mCommentView = (WaterfallListView) findViewById(R.id.community_comment_listview);
		mInputText = (EditText) findViewById(R.id.comment_input_edt_content);
		mCommit = (ImageButton) findViewById(R.id.comment_input_btn_commit);
		resizeLlyt = (ResizeLayout) findViewById(R.id.community_resize_llyt);
		mInputText.setFilters(new InputFilter[] { messageFilter });
		mCommit.setOnClickListener(mClickListener);
		resizeLlyt.setOnResizeListener(mOnResizeListener);
		resizeLlyt.setOnTouchListener(mOnTouchListener);

		setHeader();
		setCommentView();
		initInputView();
		initPopupDialog();

		// The first page is requested through the list's load-more path, so the adapter and
		// listener from setCommentView must already be in place.
		loadData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// The post arrives as a Serializable extra under the key "community". When it is missing,
		// curCommunity stays null and init() finishes the activity.
		curCommunity = (BaseCommunity) intent.getSerializableExtra("community");
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);

		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.community_comment_title_str);

		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}

	private void setCommentView() {
		// mComments is the list handed to the adapter. Its size is later used as the paging
		// offset, and copyMessage searches it.
		mComments = new ArrayList<BaseComment>();
		mCommentView.setPullLoadEnable(true);
		// Pull-to-refresh is turned off, so onRefresh below has no work to do; new pages come only
		// from load-more.
		mCommentView.setPullRefreshScroll(false);
		mCommentView.setPullRefreshEnable(false);
		mCommensAdapter = new CommentBoxAdapter(this, mComments);
		mCommensAdapter.setOnCommentClickListener(mOnCommentClickListener);
		mCommentView.setWaterfallListViewListener(this, 0);
		mCommentView.setAdapter(mCommensAdapter);
	}

	private void initInputView() {
		mCommentToNote = true;
		// -1 marks "no reply target"; it matches the reset in setInputView.
		mCommentId = -1;
		mInputText.getEditableText().clear();
		mInputText.setHint(R.string.browse_input_comment_hint_str);
	}

	private void loadData() {
		mCommentView.startLoadMore();
	}

	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.comment_menu_dialog_layout, null);
		mMenuDelete = (Button) view
				.findViewById(R.id.comment_menu_dialog_btn_delete);
		mMenuCopy = (Button) view
				.findViewById(R.id.comment_menu_dialog_btn_copy);
		mMenuReport = (Button) view
				.findViewById(R.id.comment_menu_dialog_btn_report);
		mTopLine = view.findViewById(R.id.comment_menu_dialog_top_line);
		mBottomLine = view
				.findViewById(R.id.comment_menu_dialog_bottom_line);
		View layoutView = view.findViewById(R.id.comment_menu_dialog_view);
		// The popup is built once and reused. setDialogView only toggles button visibility and
		// backgrounds on each open.
		mPopupWindow = PopupMenu.getFullMenu(view, null, keyListener);
		layoutView.setOnTouchListener(touchListener);
		mMenuDelete.setOnClickListener(mClickListener);
		mMenuCopy.setOnClickListener(mClickListener);
		mMenuReport.setOnClickListener(mClickListener);
	}

	/**
	 * Acts as a toggle. If the popup is already showing, it is dismissed and the new comment id is
	 * not applied. The menu layout is still updated first in both cases.
	 */
	private void openDialog(int commentId, int type) {
		setDialogView(type);
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(mCommentView,
					Gravity.CENTER, 0, 0);
			mMenuDelete.setTag(commentId);
			mMenuCopy.setTag(commentId);
			mMenuReport.setTag(commentId);
		}
	}

	private void setDialogView(int type) {// 0 仅复制、举报 / 1 仅复制、删除 / 2
											// 仅复制 / other 复制、删除、举报
		mMenuReport.setVisibility(View.GONE);
		mMenuDelete.setVisibility(View.GONE);
		mBottomLine.setVisibility(View.GONE);
		mTopLine.setVisibility(View.GONE);
		switch (type) {
		case 0:
			mMenuCopy.setVisibility(View.VISIBLE);
			mMenuReport.setVisibility(View.VISIBLE);
			mMenuDelete.setVisibility(View.GONE);
			mBottomLine.setVisibility(View.GONE);
			// The separator lines sit between buttons. With two buttons only the top line shows,
			// and with all three both show, so the top, middle and bottom backgrounds stay in line
			// with what is visible.
			mTopLine.setVisibility(View.VISIBLE);

			mMenuCopy
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
			mMenuReport
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
			break;
		case 1:
			mMenuCopy.setVisibility(View.VISIBLE);
			mMenuDelete.setVisibility(View.VISIBLE);
			mMenuReport.setVisibility(View.GONE);
			mBottomLine.setVisibility(View.GONE);
			mTopLine.setVisibility(View.VISIBLE);

			mMenuCopy
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
			mMenuDelete
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
			break;
		case 2:
			mMenuCopy.setVisibility(View.VISIBLE);
			mMenuReport.setVisibility(View.GONE);
			mMenuDelete.setVisibility(View.GONE);
			mBottomLine.setVisibility(View.GONE);
			mTopLine.setVisibility(View.GONE);

			mMenuCopy
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_full_selector);
			break;
		default:
			mMenuCopy.setVisibility(View.VISIBLE);
			mMenuDelete.setVisibility(View.VISIBLE);
			mMenuReport.setVisibility(View.VISIBLE);
			mBottomLine.setVisibility(View.VISIBLE);
			mTopLine.setVisibility(View.VISIBLE);

			mMenuCopy
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
			mMenuDelete
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_middle_selector);
			mMenuReport
					.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
			break;
		}
	}

	/**
	 * Looks the comment up by id in the held list and copies its text under the label "message".
	 * If the comment is no longer held, nothing is copied, but the caller still shows its toast.
	 */
	private void copyMessage(int commentId) {
		BaseComment tempComment = null;
		for (BaseComment comment : mComments) {
			if (comment.getId() == commentId) {
				tempComment = comment;
				break;
			}
		}
		if (tempComment != null) {
			// The content ClipboardManager with ClipData is used above API level 11. At level 11
			// and below, the older android.text ClipboardManager is used.
			if (Build.VERSION.SDK_INT > 11) {
				ClipboardManager cbm = null;
				cbm = (ClipboardManager) getSystemService(CommunityCommentActivity.CLIPBOARD_SERVICE);
				cbm.setPrimaryClip(ClipData.newPlainText("message",
						tempComment.getText()));
			} else {
				android.text.ClipboardManager cbm = null;
				cbm = (android.text.ClipboardManager) getSystemService(CommunityCommentActivity.CLIPBOARD_SERVICE);
				cbm.setText(tempComment.getText());
			}
		}
	}

	private void closeDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	// inputview
	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(CommunityCommentActivity.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
		imm.hideSoftInputFromWindow(mInputText
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(CommunityCommentActivity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputText, 0);
	}

	private void gotoLogin() {
		Intent intent = new Intent(CommunityCommentActivity.this,
				LoginActivity.class);
		// The same "loginTo" value 3 is sent by goToUserInfo when a logged-out user taps an
		// author.
		intent.putExtra("loginTo", 3);
		startActivity(intent);
	}

	private boolean checkInput(String content) {
		boolean check = true;
		// Blank text is rejected with a toast, so no request is sent for it.
		if (content == null || Utils.isBlank(content)) {
			check = false;
			showToast(getResources().getString(
					R.string.browse_comment_not_null_tip));
		}
		return check;
	}

	/**
	 * With isReply set, the caller has already set the hint and mCommentId, so only the focus and
	 * keyboard change here. The other branch fully resets the target to the post and restores the
	 * default hint.
	 */
	private void setInputView(Boolean isReply, Boolean isClear) {
		if (isReply) { // reply
			mCommentToNote = false;

			if (isClear)
				mInputText.getEditableText().clear();
			mInputText.requestFocus();
			showKeyBoard();
		} else { // to note
			mCommentToNote = true;
			mCommentId = -1;

			if (isClear)
				mInputText.getEditableText().clear();
			mInputText.setHint(R.string.browse_input_comment_hint_str);
			hideSoftKeyBoard();
		}
	}

	private void goToUserInfo(UserModel user) {
		if (AppHandler.getInstance().isLogin()) {
			// Tapping your own name posts an update message through AppHandler and opens the main
			// tab activity. Any other author opens that user's notes, with the user passed under
			// "user".
			if (user.getUrlId() == AppHandler.getInstance().getUserInfo()
					.getUrlId()) {
				Message msgNotes = new Message();
				msgNotes.arg1 = 3;
				msgNotes.arg2 = 0;
				AppHandler.getInstance()
						.enableUpdate(msgNotes, 13);
				Intent intentNotes = new Intent(this, MainTabActivity.class);
				startActivity(intentNotes);
			} else {
				Intent intentOther = new Intent();
				intentOther.setClass(this, OtherNotesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intentOther.putExtras(bundle);
				startActivity(intentOther);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("loginTo", 3);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void scrollCommentView(final int position) {
		// Posting queues the scroll behind pending UI work, so it runs after the list has taken in
		// the adapter change that triggered it.
		mCommentView.post(new Runnable() {
			public void run() {
				mCommentView.smoothScrollToPosition(position);
			}
		});
	}

	private void stopLoading() {
		mCommentView.stopLoadMore();
	}

	private void updateFlipperView() {
		// Child 0 shows the list and child 1 is shown when the adapter is empty, both on first
		// load and after the last comment is deleted.
		if (mCommensAdapter.getCount() > 0) {
			mFlipper.setDisplayedChild(0);
		} else {
			mFlipper.setDisplayedChild(1);
		}
	}

	private void getCommentsResult(CommentContent content) {
		// A null result or null list still falls through to end the loading state. An empty page
		// from a later load means the end was reached; on the first load it is silent.
		if (content != null && content.getComments() != null) {
			if (content.getComments().size() > 0) {
				List<BaseComment> comments = BlackListFilter
						.CommentFilter(content);
				if (comments != null && comments.size() > 0)
					mCommensAdapter.addComments(comments);
			} else if (isFirstLoad == false) {
				showToast(getResources().getString(
						R.string.comment_no_more_tip));
			}
		}

		stopLoading();
		updateFlipperView();
		// Cleared after the first result has been handled, so only later empty pages raise the "no
		// more" toast.
		if (isFirstLoad)
			isFirstLoad = false;
	}

	private void addCommentResult(BaseComment comment) {
		mCommensAdapter.addComment(comment);
		updateFlipperView();

		// Goes through mHandler rather than calling scrollCommentView directly, so the scroll to
		// position 0 is queued behind this message.
		Message msg = new Message();
		msg.what = WHAT_SCROLL;
		msg.obj = 0;
		mHandler.sendMessage(msg);
	}

	private void deleteCommentResult(int id) {
		mCommensAdapter.deleteComment(id);

		updateFlipperView();

		// If the comment being replied to is deleted, the input drops back to commenting on the
		// post and clears the reply text.
		if (!mCommentToNote && mCommentId == id) {
			setInputView(false, true);
		}

	}

	private void loadMoreComments(final int index, final int size) {
		if (checkNetwork()) {
			// Offset and last id are both read on the UI thread. For example, with 10 comments
			// held, index is 10 and the last id is that of the 10th; with none held, index is 0
			// and the last id is null.
			Integer lastId = null;
			if (mComments.size() > 0)
				lastId = mComments.get(mComments.size() - 1).getId();
			mLoadLastId = lastId;
			new Thread() {
				@Override
				public void run() {
					mHandler.sendMessage(loadComments(index, size));
				}
			}.start();
		}
	}

	private Message loadComments(int start, int count) {
		Message msg = new Message();
		try {
			RequestComment request = new RequestComment();
			request.setId(curCommunity.getId());
			request.setIndex(start);
			request.setCount(count);
			request.setCommand(true);
			// Paging sends both an offset (the number of comments already held) and the id of the
			// last one. This method runs on a worker thread, so the last id is taken from
			// mLoadLastId, set on the UI thread before the load started.
			Integer lastId = mLoadLastId;
			if (lastId != null)
				request.setLastId(lastId);

			CommentContent comments = AppHandler.getInstance().getComments(
					request);
			// A null response becomes FAILED; any exception becomes ERROR. The handler ends the
			// load the same way for both.
			if (comments != null) {
				msg.what = WHAT_COMMENT_LIST;
				msg.obj = comments;
			} else
				msg.what = WHAT_COMMENT_LIST_FAILED;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_COMMENT_LIST_ERROR;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_COMMENT_LIST_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	public void requestAddComment(final String commentContent) {
		if (checkNetwork()) {
			final RequestComment request = new RequestComment();
			request.setId(curCommunity.getId());
			request.setComment(commentContent);
			request.setCommand(true);
			// Reply fields are added only in reply mode. They are read now, on the UI thread,
			// before the click handler resets the input.
			if (!mCommentToNote) {
				request.setReply(true);
				request.setCommentId(mCommentId);
			}

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						ResponseUpdateComment response = AppHandler
								.getInstance().publishComment(request);
						// Success needs a response marked done that also carries the new comment.
						// That comment is what addCommentResult inserts, so the list shows the
						// server's copy.
						if (response != null && response.isDone()
								&& response.getComment() != null) {
							msg.what = WHAT_ADD_COMMENT;
							msg.obj = response.getComment();
						} else
							msg.what = WHAT_ADD_COMMENT_FAILED;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_ADD_COMMENT_ERROR;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_ADD_COMMENT_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	public void requestDeleteComment(final int commId) {
		if (checkNetwork()) {
			final RequestComment request = new RequestComment();
			// Only the comment id and command flag are set; no post id is sent for a delete.
			request.setCommentId(commId);
			request.setCommand(true);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						Boolean success = AppHandler.getInstance()
								.deleteComment(request);
						if (success) {
							msg.what = WHAT_DELETE_COMMENT;
							// The id is taken back from the request, so the handler deletes the
							// same row that was asked for.
							msg.obj = request.getCommentId();
						} else
							msg.what = WHAT_DELETE_COMMENT_FAILED;

					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_DELETE_COMMENT_ERROR;
						msg.obj = e;
					} catch (Exception e) {
						msg.what = WHAT_DELETE_COMMENT_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Sends a report of type "cmt" for the given id. No message is posted back, so failures are
	 * only printed.
	 */
	private void sendReport(final int reportId) {
		if (checkNetwork()) {
			final RequestReport request = new RequestReport();
			request.setType("cmt");
			request.setId(reportId);
			new Thread() {
				public void run() {
					try {
						AppHandler.getInstance().sendReport(request);
					} catch (Error e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Without a network the footer is stopped at once. Otherwise the next page starts at the
		// number of comments already held.
		if (!checkNetwork()) {
			stopLoading();
		} else {
			loadMoreComments(mComments.size(), pageSize);
		}
	}

	@Override
	public void onScroll(int scrollY) {

	}

}
