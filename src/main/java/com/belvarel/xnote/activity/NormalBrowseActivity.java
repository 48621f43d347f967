/*
 * Shows one note in one of two modes: a preview of an unpublished NoteModel, which can be
 * published, or a published note with its photo blocks, like list and paged comments. The intent
 * extras choose the mode, and a set of three string ids first fetches the note summary from the
 * server. Each network call runs on its own Thread and sends a Message with a WHAT_ code to
 * mHandler, which runs the matching result method on the main thread. Loaded content triggers the
 * read count, the like users and the list's load-more. Loaded likes or comments can trigger a
 * one-time scroll chosen by scrollType. The comments are the WaterfallListView's adapter rows, and
 * the cover, photo blocks and like list sit in one header view above them.
 */
package com.belvarel.xnote.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.CommentBoxAdapter;
import com.belvarel.xnote.adapter.PhotosTimelineAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.NoteUploader;
import com.belvarel.xnote.handler.ShareHelper;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.LikeState;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.RequestBrowse;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.model.RequestReport;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.belvarel.xnote.model.ResponseLike;
import com.belvarel.xnote.model.ResponseUpdateComment;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.BlackListFilter;
import com.belvarel.xnote.provider.ScrimUtil;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CoverInfoView;
import com.belvarel.xnote.view.NoteLikeListView;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.ResizeLayout;
import com.belvarel.xnote.view.WaterfallListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游记预览，查看
 * 
 */
public class NormalBrowseActivity extends ActivityBase implements
		WaterfallListView.IWaterfallListViewListener {

	/**
	 * Message codes shared by the worker threads and mHandler. Most requests have a success code
	 * plus FAILED and ERROR codes, and the handler treats each pair alike. Codes without a case in
	 * the switch, such as the like-list and like-state failures, are dropped with no toast.
	 */
	private final int WHAT_NOTE_CONTENT = 1;// 更新游记内容
	private final int WHAT_NOTE_CONTENT_FAILED = 2;
	private final int WHAT_NOTE_CONTENT_ERROR = 3;
	private final int WHAT_LIKE_LIST = 4;// 赞列表
	private final int WHAT_LIKE_LIST_FAILED = 5;
	private final int WHAT_LIKE_LIST_ERROR = 6;
	private final int WHAT_LIKE = 7;// 赞
	private final int WHAT_LIKE_ERROR = 8;
	private final int WHAT_LIKE_STATE = 9;// 赞状态
	private final int WHAT_LIKE_STATE_ERROR = 10;
	private final int WHAT_COMMENT_LIST = 12;// 评论列表
	private final int WHAT_COMMENT_LIST_FAILED = 13;
	private final int WHAT_COMMENT_LIST_ERROR = 14;
	private final int WHAT_ADD_COMMENT = 15;// 添加评论
	private final int WHAT_ADD_COMMENT_FAILED = 16;
	private final int WHAT_ADD_COMMENT_ERROR = 17;
	private final int WHAT_DELETE_COMMENT = 18;// 删除评论
	private final int WHAT_DELETE_COMMENT_FAILED = 19;
	private final int WHAT_DELETE_COMMENT_ERROR = 20;
	private final int WHAT_SCROLL = 21;
	private final int WHAT_NOTE_SUMMARY = 22;// 更新游记摘要
	private final int WHAT_NOTE_SUMMARY_FAILED = 23;
	private final int WHAT_NOTE_SUMMARY_ERROR = 24;

	/**
	 * Summary of a published note. In preview mode it stays null, so the comment, like-user and
	 * delete requests that check or read it do nothing there.
	 */
	private BaseNote noteInfo = null;//游记正文
	private boolean isPreview = false;//是否为游记预览，true为预览
	/**
	 * In preview mode this comes from the intent with its content filled in. In browse mode
	 * setBrowseDataView creates it around noteInfo, and getContentResult adds the content later.
	 */
	private NoteModel mNote;//游记原始数据

	private PopupWindow mPopupWindow;//弹出框
	private ImageButton mCommentBtn;
	private ImageButton mLikeBtn;
	private ImageButton mShareBtn;
	private ImageButton mCommitBtn;
	private TextView mPublishBtn;
	private TextView mBackBtn;
	private WaterfallListView mContentView;	
	private View mInputFooter;	
	private EditText mInputText;
	private Button mMenuDelete;
	private Button mMenuCopy;
	private Button mMenuReport;
	private View mTopLine;
	private View mBottomLine;
	private RelativeLayout mHeaderBorder;	
	private ResizeLayout resizeLlyt;
	private int mScreenHeight;
	private int mStatusBarHeight;

	/**
	 * Caps the comment input at 120 characters; init installs it as the EditText's only filter.
	 */
	InputFilter.LengthFilter messageFilter = new InputFilter.LengthFilter(120);

	/**
	 * Together with mCommentId, this picks the target of the next comment. setInputView(true,
	 * false, ...) resets the target to the note and mCommentId to -1, and tapping a comment sets
	 * the target to that comment's id.
	 */
	private boolean mCommentToNote = true;//默认为评论游记
	private int mCommentId;//待评论的那条评论的ID

	/**
	 * Read from the intent. A value of 1 scrolls once after the like list loads and 2 scrolls once
	 * after the first comment page loads; any other value never scrolls.
	 */
	private int scrollType = 0;//打开关键回复的类型
	private int scrollId = -1;//评论ID
	/**
	 * Set the first time either scroll case is reached, so later pages or like reloads never
	 * scroll again.
	 */
	private boolean mScrolled = false;//游记是否已经定位过了

	/**
	 * The field is created while the activity is built on the main thread, so every result method
	 * below runs there and may touch views. Each cast of msg.obj relies on the worker pairing a
	 * code with the matching object type.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_NOTE_CONTENT:
				getContentResult((NoteContent) msg.obj);
				break;
			case WHAT_NOTE_CONTENT_FAILED:
			case WHAT_NOTE_CONTENT_ERROR:
				showToast(getResources().getString(
						R.string.browse_load_failed));
				break;
			case WHAT_LIKE_LIST:
				getLikesResult((List<BaseLike>) msg.obj);
				break;
			case WHAT_LIKE:
				likeResult((BaseLike) msg.obj);
				break;
			case WHAT_LIKE_ERROR:
				showToast(getResources().getString(
						R.string.browse_ike_error_tip));
				break;
			case WHAT_LIKE_STATE:
				likeStateResult((List<Integer>) msg.obj);
				break;
			case WHAT_COMMENT_LIST:
				getCommentsResult((CommentContent) msg.obj);
				break;
			case WHAT_COMMENT_LIST_FAILED:
			case WHAT_COMMENT_LIST_ERROR:
				// Clearing the flag even on failure means a later empty page shows the
				// no-more-comments toast.
				if (isFirstLoad) {
					isFirstLoad = false;
				}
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
			case WHAT_NOTE_SUMMARY:
				setSummaryNote((BaseNote) msg.obj);
				break;
			case WHAT_NOTE_SUMMARY_FAILED:
			case WHAT_NOTE_SUMMARY_ERROR:
				showToast(getResources().getString(R.string.browse_load_failed));
				break;
			}
		}
	};

	/**
	 * 顶部按钮、提交及评论菜单的点击事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Repeated taps within Utils' double-click window are ignored for every button handled
			// here.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				// 打开评论输入框
				case R.id.cover_header_comment_btn:
					// A draft is kept only when the last target was the note itself (mCommentId ==
					// -1) and the text is not blank. For example, with a half-typed reply to
					// comment 42, mCommentId is 42, so opening a note comment clears it. Before
					// any input is opened, mCommentId is still 0, so the field is cleared.
					Boolean isClear;
					if (mCommentId == -1
							&& mInputText.getText().toString().trim().length() > 0) {
						isClear = false;
					} else {
						isClear = true;
					}
					setInputView(true, false, isClear);
					break;
				case R.id.cover_header_like_btn:
					// The login state picks the logged-in or anonymous like call inside
					// requestLike.
					requestLike(AppHandler.getInstance().isLogin());
					break;
				case R.id.cover_header_share_btn:
					ShareHelper.getInstance().openCustomShare();
					break;
				case R.id.cover_header_tv_publish:
					// startPublish returns true as written, so with network and a logged-in user
					// the activity returns RESULT_OK and closes while the upload runs. Without
					// login it opens LoginActivity with loginTo 3 and stays open.
					if (checkNetwork()) {
						if (AppHandler.getInstance().isLogin()) {
							if (startPublish()) {
								setResult(RESULT_OK);
								finish();
							}
						} else {
							Intent intent = new Intent();
							intent.putExtra("loginTo", 3);
							intent.setClass(NormalBrowseActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
					break;
				case R.id.cover_header_tv_back:
					onBackPressed();
					break;
				case R.id.comment_input_btn_commit:
					// isLogin tells mOnResizeListener to skip the next keyboard-hide resize, so
					// the input footer stays visible for after login. gotoLogin sets isReload, so
					// onResume refreshes the like state.
					if (!AppHandler.getInstance().isLogin()) {
						isLogin = true;
						hideSoftKeyBoard();
						gotoLogin();
						return;
					}
					hideSoftKeyBoard();
					String content = mInputText.getText().toString();
					// The footer is hidden and cleared as soon as the request is sent, not when
					// the server confirms it. A failure only shows the error toast.
					if (checkInput(content)) {
						requestAddComment(content);
						// 清空数据
						setInputView(false, false, true);
					}
					break;
				case R.id.comment_menu_dialog_btn_delete:
					// The tag is the comment id that openDialog put on the menu buttons. Ids of 0
					// or less are ignored, and the menu closes in every case.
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
						sendReport(reportId);
						showToast(getResources().getString(
								R.string.browse_report_comment_tip_str));
					}
					closeDialog();
					break;
				}
			}
		}
	};

	/**
	 * The same list instance is given to CommentBoxAdapter. onLoadMore uses its size as the next
	 * page index, and copyMessage and loadMoreComments read it, so they depend on the adapter
	 * keeping its comments in this list.
	 */
	private CommentBoxAdapter mCommensAdapter;
	private List<BaseComment> mComments;
	/**
	 * Written on the main thread in loadMoreComments and read by the worker in loadComments;
	 * volatile makes the worker see the latest write.
	 */
	private volatile BaseComment mLastComment;
	CommentBoxAdapter.OnCommentClickListener mOnCommentClickListener = new CommentBoxAdapter.OnCommentClickListener() {

		@Override
		public void onLongClick(Object owner, int position, Object arg) {
			// The order of checks sets the menu type: the note's author gets 3 (copy, delete,
			// report) even on their own comment, a comment's author gets 1 (copy, delete), other
			// logged-in users get 0 (copy, report), and guests get 2 (copy only).
			BaseComment comment = (BaseComment) arg;
			if (AppHandler.getInstance().isLogin()) {
				if (AppHandler.getInstance().getUserInfo().getUrlId() == noteInfo
						.getUserId()) {
					openDialog(comment.getId(), 3);
				} else if (AppHandler.getInstance().getUserInfo().getUrlId() == comment
						.getUserId()) {
					openDialog(comment.getId(), 1);
				} else {
					openDialog(comment.getId(), 0);
				}
			} else {
				openDialog(comment.getId(), 2);
			}
		}

		@Override
		public void onClick(Object owner, int position, Object arg) {
			BaseComment comment = (BaseComment) arg;
			mCommentToNote = false;
			Boolean isClear;
			if (mCommentId == comment.getId()
					&& mInputText.getText().toString().trim().length() > 0) {
				isClear = false;
			} else {
				isClear = true;
			}
			mCommentId = comment.getId();
			mInputText
					.setHint(Utils.getEmojiStr(NormalBrowseActivity.this,
							getResources().getString(
									R.string.browse_reply_comment_hint_str)
									+ comment.getName() + ":"));
			setInputView(true, true, isClear);
		}

		@Override
		public void OnCommentUser(Object arg) {
			goToUserInfo((UserModel)arg);
		}

	};
	
	NoteLikeListView.UserImageClickedListenerer imageClickedListenerer = new NoteLikeListView.UserImageClickedListenerer(){

		@Override
		public void onUserImageClicked(int position, UserModel user) {
			goToUserInfo(user);
		}
		
	};
	
	CoverInfoView.OnAuthorClickListener moAuthorClickListener = new CoverInfoView.OnAuthorClickListener(){

		@Override
		public void onAuthor(UserModel author) {
			goToUserInfo(author);
		}
		
	};	
	
	NoteLikeListView.MoreBtnClickedListener moreClickedListener = new NoteLikeListView.MoreBtnClickedListener(){

		@Override
		public void onMoreClicked() {
			// The more button only opens LikesActivity when likes have been loaded. It passes the
			// loaded like list, the note id and isCommunity false.
			if (mLikeListView.getLikes() != null
					&& mLikeListView.getLikes().size() > 0) {
				Intent intentLike = new Intent();
				intentLike.setClass(NormalBrowseActivity.this,
						LikesActivity.class);
				intentLike.putExtra("likes", (Serializable) mLikeListView
						.getLikes());
				intentLike.putExtra("isCommunity", false);
				intentLike.putExtra("id", noteInfo.getId());
				startActivity(intentLike);
			}
		}
		
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page index is the count of comments already held. For example, 20 loaded comments
		// request index 20 with pageSize 10. Without network, the load-more footer is stopped at
		// once so it does not keep spinning.
		if (!checkNetwork()) {
			stopLoading();
		} else {
			loadMoreComments(mComments.size(), pageSize);
		}
	}

	@Override
	public void onScroll(int scrollY) {

	}

	/**
	 * Share logins started from ShareHelper come back here. The result is passed to the SSO
	 * handler registered for this requestCode, if there is one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = ShareHelper.getInstance().getController()
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the comment menu here keeps the popup from outliving the visible activity.
		closeDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isReload is set only by gotoLogin, so after the login screen returns, the like button is
		// refreshed with the new login state.
		if (isReload) {
			isReload = false;

			requestLikeState(AppHandler.getInstance().isLogin());
		}
	}
	
	@Override
	protected void init() {
		// setContentListView must run before getIntentData, because the data methods fill header
		// views that it inflates. initPopupDialog must also run first, so the menu exists before
		// any comment can be long-pressed.
		setContentView(R.layout.activity_normal_browse_layout);
		resizeLlyt = (ResizeLayout) findViewById(R.id.normal_browse_llyt);
		mHeaderBorder = (RelativeLayout) findViewById(R.id.cover_header_border);	
		mContentView = (WaterfallListView) findViewById(R.id.normal_browse_waterfall);
		mCommentBtn = (ImageButton) findViewById(R.id.cover_header_comment_btn);
		mLikeBtn = (ImageButton) findViewById(R.id.cover_header_like_btn);
		mShareBtn = (ImageButton) findViewById(R.id.cover_header_share_btn);
		mPublishBtn = (TextView) findViewById(R.id.cover_header_tv_publish);
		mBackBtn = (TextView) findViewById(R.id.cover_header_tv_back);
		mInputFooter = findViewById(R.id.comment_input_llyt);
		mInputText = (EditText) findViewById(R.id.comment_input_edt_content);
		mCommitBtn = (ImageButton) findViewById(R.id.comment_input_btn_commit);

		// The footer stays hidden until the comment button or a comment tap shows it through
		// setInputView.
		mInputFooter.setVisibility(View.INVISIBLE);
		mInputText.setFilters(new InputFilter[] { messageFilter });

		resizeLlyt.setOnResizeListener(mOnResizeListener);
		mCommentBtn.setOnClickListener(mClickListener);
		mLikeBtn.setOnClickListener(mClickListener);
		mShareBtn.setOnClickListener(mClickListener);
		mPublishBtn.setOnClickListener(mClickListener);
		mBackBtn.setOnClickListener(mClickListener);
		mCommitBtn.setOnClickListener(mClickListener);
		setContentListView();
		// View.setBackground exists from API 16. Older devices use the deprecated
		// setBackgroundDrawable with the same top-anchored black gradient.
		if (Build.VERSION.SDK_INT >= 16) {
			mHeaderBorder.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(
					getResources().getColor(R.color.black), 8,
					Gravity.TOP));
		} else {
			mHeaderBorder
					.setBackgroundDrawable(ScrimUtil
							.makeCubicGradientScrimDrawable(
									getResources().getColor(R.color.black),
									8,
									Gravity.TOP));
		}
		initPopupDialog();

		getIntentData();
		mScreenHeight = Utils.getScreenHeight(this);
		mStatusBarHeight = Utils.getStatusHeight(this);
	}

	/**
	 * 解析传入数据
	 */
	private void getIntentData() {
		// The three-string form (article_id, type, message_id) needs all three values; otherwise
		// the regular extras are used. Integer.parseInt throws on any non-numeric value. That path
		// only starts a summary request, and the view fills later through setSummaryNote, always
		// in browse mode.
		Intent intent = getIntent();
		Bundle bun = intent.getExtras();
		if (bun != null && bun.keySet() != null && bun.keySet().size() > 0) {
			String idStr = bun.getString("article_id");
			String typeStr = bun.getString("type");
			String msgIdStr = bun.getString("message_id");

			if (idStr != null && typeStr != null && msgIdStr != null) {
				int noteid = Integer.parseInt(idStr);
				scrollType = Integer.parseInt(typeStr);
				scrollId = Integer.parseInt(msgIdStr);
				requestNoteSummary(noteid);
			} else {
				// scrollId is read only for scrollType 2; for scrollType 1 it stays -1.
				scrollType = getIntent().getIntExtra("scrollType", 0);
				if (scrollType == 2) {
					scrollId = getIntent().getIntExtra("commentId", -1);
				}

				isPreview = getIntent().getBooleanExtra("preview", false);

				if (isPreview) {
					mNote = (NoteModel) getIntent().getSerializableExtra(
							"notemodel");
					setPriview();
					setPreviewDataView();
				} else {
					noteInfo = (BaseNote) getIntent().getSerializableExtra(
							"note");
					setBrowse();
					setBrowseDataView();
				}
			}
		} else {
			// Same fallback as above for an intent without extras. Here no note is passed, so
			// noteInfo stays null and setBrowseDataView does nothing.
			scrollType = getIntent().getIntExtra("scrollType", 0);
			if (scrollType == 2) {
				scrollId = getIntent().getIntExtra("commentId", -1);
			}

			isPreview = getIntent().getBooleanExtra("preview", false);

			if (isPreview) {
				mNote = (NoteModel) getIntent()
						.getSerializableExtra("notemodel");
				setPriview();
				setPreviewDataView();
			} else {
				noteInfo = (BaseNote) getIntent().getSerializableExtra("note");
				setBrowse();
				setBrowseDataView();
			}
		}
	}

	/**
	 * 设置预览模式
	 */
	private void setPriview() {
		// Preview hides comment, like and share, leaving only the publish button.
		mCommentBtn.setVisibility(View.GONE);
		mLikeBtn.setVisibility(View.GONE);
		mShareBtn.setVisibility(View.GONE);
		mPublishBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置查看模式
	 */
	private void setBrowse() {
		mCommentBtn.setVisibility(View.VISIBLE);
		mLikeBtn.setVisibility(View.VISIBLE);
		mShareBtn.setVisibility(View.VISIBLE);
		mPublishBtn.setVisibility(View.GONE);
	}

	/**
	 * Runs on the main thread after requestNoteSummary succeeds, then continues as if the note had
	 * come in the intent.
	 */
	private void setSummaryNote(BaseNote summary) {
		noteInfo = summary;
		setBrowse();
		setBrowseDataView();
	}

	private void setPreviewDataView() {
		// The preview model already holds its content, so preview makes no network request.
		setNoteContent(mNote);
		setNoteInfo(mNote.getNote());
	}

	private void setBrowseDataView() {
		// Browse needs a summary. mNote is wrapped around it before requestLikeState starts,
		// because that worker reads mNote.getId().
		if (noteInfo != null) {
			setNoteInfo(noteInfo);
			if (mNote == null) {
				mNote = new NoteModel();
			}
			mNote.setNote(noteInfo);
			requestNote();
			requestLikeState(AppHandler.getInstance().isLogin());
			setShare();
		}
	}

	private PhotosTimelineAdapter mPhotoListAdapter;
	private ExpandableListView mPhotoListView;
	private NoteLikeListView mLikeListView;
	private CoverInfoView mCoverInfoView;
	private View mDivider;
	private int mCoverInfoViewHeight;
	/**
	 * Suppresses the no-more-comments toast when the very first page comes back empty.
	 */
	private boolean isFirstLoad = true;
	/**
	 * A local flag that lets one keyboard-hide resize be skipped after a login redirect; it is
	 * separate from AppHandler's login state.
	 */
	private Boolean isLogin = false;
	private Boolean isReload = false;

	private void setPhotoView() {
		// The adapter starts with no note. setNoteContent fills it once content is available.
		mPhotoListAdapter = new PhotosTimelineAdapter(this, null, mPhotoListView);
		mPhotoListView.setAdapter(mPhotoListAdapter);
		mPhotoListAdapter.setOnLocationListener(mOnLocationListener);
	}
	
	private void setContentListView() {
		mComments = new ArrayList<BaseComment>();
		// Only load-more paging is enabled; pulling down never refreshes.
		mContentView.setPullLoadEnable(true);
		mContentView.setPullRefreshScroll(false);
		mContentView.setPullRefreshEnable(false);
		mCommensAdapter = new CommentBoxAdapter(this, mComments);
		mCommensAdapter.setOnCommentClickListener(mOnCommentClickListener);
		mContentView.setWaterfallListViewListener(this, 0);
		// 设置表头
		setContentHeaderView();
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		mContentView.setAdapter(mCommensAdapter);
	}

	/**
	 * 设置游记内容列表表头
	 */
	private void setContentHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.normal_browse_header_view_layout, null, false);
		mPhotoListView = (ExpandableListView) headerView
				.findViewById(R.id.normal_browse_noteblock_listview);
		mLikeListView = (NoteLikeListView) headerView
				.findViewById(R.id.normal_browse_note_likelist_view);
		mCoverInfoView = (CoverInfoView) headerView
				.findViewById(R.id.normal_browse_cover_info_view);
		mDivider = headerView.findViewById(R.id.normal_browse_comment_divider);
		// The like list and the comment divider stay hidden until likes or comments arrive.
		mLikeListView.setVisibility(View.GONE);
		mDivider.setVisibility(View.GONE);
		setPhotoView();
		setLikeListHeight();
		mLikeListView.setUserImageClickedListener(imageClickedListenerer);
		mLikeListView.setMoreBtnClickedListener(moreClickedListener);
		mCoverInfoView.setOnAuthorClickListener(moAuthorClickListener);
		mPhotoListView.setOnChildClickListener(mOnChildClickListener);
		mContentView.addHeaderView(headerView);
	}

	/**
	 * 记录赞用户列表的初始高度
	 */
	private void setLikeListHeight() {
		// Takes the starting height from the XML layout params plus margins. The cast assumes the
		// like list sits in a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLikeListView
				.getLayoutParams();
		mLikeListHeight = params.height + params.topMargin + params.bottomMargin;
	}

	private int mLikeListHeight;
	private int mPhotoListHeight;

	private void setLikeListView(List<BaseLike> likes) {
		// 依据赞数据重置赞用户列表高度
		mLikeListView.setData(likes, false);
		if (likes == null) {
			mLikeListHeight = 0;
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLikeListView
					.getLayoutParams();
			mLikeListView.measure(0, 0);
			mLikeListHeight = mLikeListView.getMeasuredHeight()
					+ params.topMargin + params.bottomMargin;
		}
		// For scrollType 1, the first like load scrolls the list once to position 2.
		if (!mScrolled && scrollType == 1) {
			mScrolled = true;
			Message msg = new Message();
			msg.what = WHAT_SCROLL;
			msg.obj = 2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 设置游记详情，摘要，图片描述
	 * 
	 * @param noteInfo
	 */
	private void setNoteInfo(BaseNote noteInfo) {
		// Cover height is 9/16 of the screen width with integer division. For example, a width of
		// 1080 gives 9720 / 16 = 607.
		int height = Utils.getScreenWidth(this) * 9 / 16;
		mCoverInfoViewHeight = height;
		ViewGroup.LayoutParams params = mCoverInfoView.getLayoutParams();
		params.height = height;
		mCoverInfoView.setLayoutParams(params);
		mCoverInfoView.setData(noteInfo, isPreview);
	}

	/**
	 * 设置游记内容数据
	 * 
	 * @param note
	 */
	private void setNoteContent(NoteModel note) {
		mPhotoListAdapter.refresh(note);
		// Every block group is expanded so all photos show. The photo list lives inside the
		// comment list's header, so resetHeight then sets its height to the full content instead
		// of letting it scroll on its own.
		for (int i = 0; i < note.getBlocks().size(); i ++) {
			mPhotoListView.expandGroup(i);
		}
		mPhotoListHeight = resetHeight(mPhotoListView);
	}

	/**
	 * 重置ExpandableListView的高度
	 * 
	 * @param expListView
	 * @return 重置后的高度
	 */
	private int resetHeight(ExpandableListView expListView) {
		// Builds each group and child row through the adapter, measures each with unspecified
		// bounds, and adds one divider between each pair of groups. For example, three groups with
		// a 2px divider add 4px. The total is written into the layout params and returned.
		int height = 0;

		BaseExpandableListAdapter expAdapter = (BaseExpandableListAdapter) expListView
				.getExpandableListAdapter();		
		for (int i = 0; i < expAdapter.getGroupCount(); i ++) {
			View groupItem = expAdapter.getGroupView(i, true, null, expListView);
			groupItem.measure(0, 0);
			height += groupItem.getMeasuredHeight();
			for (int j = 0; j < expAdapter.getChildrenCount(i); j ++) {
				View childItem = expAdapter.getChildView(i, j, false, null, expListView);
				childItem.measure(0, 0);
				height += childItem.getMeasuredHeight();
			}
		}
		height += expListView.getDividerHeight() * (expAdapter.getGroupCount() - 1);
		
		ViewGroup.LayoutParams params = expListView.getLayoutParams();
		params.height = height;
		expListView.setLayoutParams(params);
		return height;
	}

	/**
	 * Menu or back key-down closes the comment menu and consumes the key, so back does not also
	 * leave the activity while the menu is open.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
				closeDialog();
				return true;
			}
			return false;
		}
	};

	/**
	 * A touch on the popup's background view closes the menu and consumes the touch.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			closeDialog();
			return true;
		}
	};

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
		mBottomLine = view.findViewById(R.id.comment_menu_dialog_bottom_line);
		View layoutView = view.findViewById(R.id.comment_menu_dialog_view);
		// PopupMenu builds the window from this view and the key listener. All three buttons then
		// route into mClickListener by view id.
		mPopupWindow = PopupMenu.getFullMenu(view, null, keyListener);
		layoutView.setOnTouchListener(touchListener);
		mMenuDelete.setOnClickListener(mClickListener);
		mMenuCopy.setOnClickListener(mClickListener);
		mMenuReport.setOnClickListener(mClickListener);
	}

	/**
	 * 打开评论长按dialog
	 * 
	 * @param commentId
	 * @param type
	 */
	private void openDialog(int commentId, int type) {
		// Acts as a toggle: if the menu is already showing, it only closes it, without retagging.
		// Otherwise it shows the menu centred and tags each button with the comment id that
		// mClickListener reads back.
		setDialogView(type);
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
			mMenuDelete.setTag(commentId);
			mMenuCopy.setTag(commentId);
			mMenuReport.setTag(commentId);
		}
	}

	/**
	 * 根据弹出框的类型设置弹出框按钮的样式
	 * 
	 * @param type
	 *            0:举报或复制，1:删除或复制，2:复制，3:删除、复制和举报
	 */
	private void  setDialogView(int type) {
		// Every optional button and line is reset to GONE first. Each case then picks top, middle,
		// bottom or full selectors, so the corner shapes match whichever buttons are visible. The
		// default case covers type 3 and any other value.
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
			mTopLine.setVisibility(View.VISIBLE);
			mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
			mMenuReport.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
			break;
		case 1:
			mMenuCopy.setVisibility(View.VISIBLE);
			mMenuDelete.setVisibility(View.VISIBLE);
			mMenuReport.setVisibility(View.GONE);
			mBottomLine.setVisibility(View.GONE);
			mTopLine.setVisibility(View.VISIBLE);
			mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
			mMenuDelete.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
			break;
		case 2:
			mMenuCopy.setVisibility(View.VISIBLE);
			mMenuReport.setVisibility(View.GONE);
			mMenuDelete.setVisibility(View.GONE);
			mBottomLine.setVisibility(View.GONE);
			mTopLine.setVisibility(View.GONE);
			
			mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_full_selector);
			break;
		default:
			mMenuCopy.setVisibility(View.VISIBLE);
			mMenuDelete.setVisibility(View.VISIBLE);
			mMenuReport.setVisibility(View.VISIBLE);
			mBottomLine.setVisibility(View.VISIBLE);
			mTopLine.setVisibility(View.VISIBLE);
			
			mMenuCopy.setBackgroundResource(R.drawable.comment_menu_dialog_btn_top_selector);
			mMenuDelete.setBackgroundResource(R.drawable.comment_menu_dialog_btn_middle_selector);
			mMenuReport.setBackgroundResource(R.drawable.comment_menu_dialog_btn_bottom_selector);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void copyMessage(int commentId) {
		// Searches the loaded comments linearly. If no id matches, nothing is copied, although the
		// caller still shows the copied toast.
		BaseComment tempComment = null;
		for (BaseComment comment : mComments) {
			if (comment.getId() == commentId) {
				tempComment = comment;
				break;
			}
		}
		if (tempComment != null) {
			// Above HONEYCOMB (API 11) the ClipData clipboard is used; API 11 and below use the
			// older text ClipboardManager, which the same service name returns there.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cbm.setPrimaryClip(ClipData
						.newPlainText("message", tempComment.getText()));
			} else {
				android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cbm.setText(tempComment.getText());
			}
		}
	}

	/**
	 * 关闭评论长按菜单
	 */
	private void closeDialog() {
		// The null check covers calls before initPopupDialog has run.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}

	private void gotoLogin() {
		// Tells onResume to refresh the like state once the user returns from the login screen.
		isReload = true;
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("loginTo", 3);
		startActivity(intent);
	}

	/**
	 * 设置分享内容，初始化分享面板
	 */
	private void setShare() {
		// ShareHelper is a shared instance, so it is pointed at this activity and this note each
		// time a note is browsed. Preview never calls this and hides the share button.
		ShareHelper.getInstance().setContext(this);
		ShareHelper.getInstance().addPlatform();
		ShareHelper.getInstance().setShareContent(noteInfo);
	}

	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputText, 0);
	}

	private void hideSoftKeyBoard() {
		try {
			// getCurrentFocus() can return null; the resulting exception is caught and only
			// logged.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkInput(String content) {
		// Null or blank text gets a toast and no request.
		if (content == null || Utils.isBlank(content)) {
			showToast(getResources().getString(
					R.string.browse_comment_not_null_tip));
			return false;
		}
		return true;
	}

	/**
	 * Adds or removes fullscreen and no-limits layout flags on the window, and returns false if
	 * changing the window throws.
	 */
	private Boolean fullScreen(boolean enable) {
		Boolean b;
		try {
			if (enable) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
			b = true;
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	ResizeLayout.OnResizeListener mOnResizeListener = new ResizeLayout.OnResizeListener() {
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// Growing height is treated as the keyboard closing, which hides the footer but keeps
			// the draft. Because the footer is being hidden, the isReply value passed along has no
			// effect.
			if (h > oldh) {
				if (isLogin) {
					isLogin = false;
				} else {
					boolean isReply = mCommentId == -1 ? false : true;
					setInputView(false, isReply, false);
				}
			}
		}
	};

	private void setInputView(Boolean isVisiable, Boolean isReply,
			Boolean isClear) {
		// Showing with isReply false resets the target to the note and the default hint; a reply
		// keeps the hint set in the comment tap handler. isClear applies whether the footer is
		// shown or hidden.
		if (isVisiable) {
			mInputFooter.setVisibility(View.VISIBLE);
			if (!isReply) {
				mCommentToNote = true;
				mCommentId = -1;
				mInputText.setHint(R.string.browse_input_comment_hint_str);
			}
			mInputText.requestFocus();
			showKeyBoard();
		} else {
			mInputFooter.setVisibility(View.INVISIBLE);
		}
		if (isClear) {
			mInputText.getEditableText().clear();
		}
	}

	private void goToUserInfo(UserModel user) {
		// The user's own profile goes to MainTabActivity after enableUpdate is called with arg1 3,
		// arg2 0 and code 13. Another user goes to OtherNotesActivity, and guests are sent to
		// login.
		if (AppHandler.getInstance().isLogin()) {
			if (user.getUrlId() == AppHandler.getInstance().getUserInfo()
					.getUrlId()) {
				Message msgNotes = new Message();
				msgNotes.arg1 = 3;
				msgNotes.arg2 = 0;
				AppHandler.getInstance().enableUpdate(msgNotes, 13);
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
			intent.setClass(NormalBrowseActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Comments requested per load-more page.
	 */
	private int pageSize = 10;

	private void setComments(List<BaseComment> comments) {
		// The loading footer stops even for an empty or null list.
		if (comments != null && comments.size() > 0) {
			mCommensAdapter.addComments(comments);
		}
		stopLoading();
		// Only the first comment result with scrollType 2 can scroll, and only when scrollId is
		// positive. It scrolls to list position 2, the same target used for scrollType 1.
		if (!mScrolled && scrollType == 2) {
			mScrolled = true;
			if (scrollId > 0) {
				Message msg = new Message();
				msg.what = WHAT_SCROLL;
				msg.obj = 2;
				mHandler.sendMessage(msg);
			}
		}
	}

	private void scrollCommentView(final int position) {
		// Posting to the list runs the scroll after the pending layout, so newly added rows are
		// counted.
		mContentView.post(new Runnable() {
			@Override
			public void run() {
				mContentView.smoothScrollToPosition(position);
			}
		});
	}

	private void stopLoading() {
		mContentView.stopLoadMore();
	}

	private void getContentResult(NoteContent content) {
		// A null content leaves the view unchanged. Otherwise content fills the photo blocks, then
		// the read count, like users and the list's load-more are started, in that order.
		if (content != null) {
			if (mNote == null) {
				mNote = new NoteModel();
			}
			mNote.setContent(content);
			setNoteContent(mNote);
			requestRead();
			requestLikeUsers();
			mContentView.startLoadMore();
		}
	}

	private void getLikesResult(List<BaseLike> likes) {
		// Likes left after BlackListFilter are shown; an empty result is handled the same as none.
		List<BaseLike> tempLikes = BlackListFilter.LikeFilter(likes);
		if (tempLikes != null && tempLikes.size() != 0) {
			setLikeListView(tempLikes);
		} else {
			setLikeListView(null);
		}
	}

	private void likeResult(BaseLike like) {
		if (like != null) {
			// The button reflects the status returned by the server, and the like users are
			// fetched again so the list matches it.
			setLikeButton(like.getStatus() == LikeState.Liked);
			requestLikeUsers();
		}
	}

	private void setLikeButton(Boolean isLike) {
		mLikeBtn.setImageResource(isLike ? R.drawable.cover_header_like_press
				: R.drawable.cover_header_like_normal);
	}

	private void likeStateResult(List<Integer> likes) {
		// The button turns to liked only when this note's id is among the returned ids; nothing
		// here switches it back to unliked.
		for (Integer item : likes) {
			if (item == mNote.getId()) {
				setLikeButton(true);
				break;
			}
		}
	}

	private void getCommentsResult(CommentContent content) {
		if (content != null && content.getComments() != null) {
			// A non-empty page is filtered by BlackListFilter before it is added. An empty page
			// shows the no-more toast unless it is the first load.
			if (content.getComments().size() > 0) {
				List<BaseComment> comments = BlackListFilter
						.CommentFilter(content);
				setComments(comments);
			} else {
				if (!isFirstLoad) {
					showToast(getResources().getString(
							R.string.comment_no_more_tip));
				}
				stopLoading();
			}
		} else {
			stopLoading();
		}
		// The divider above the comments is shown only while at least one comment is held.
		if (mComments.size() > 0) {
			mDivider.setVisibility(View.VISIBLE);
		} else {
			mDivider.setVisibility(View.GONE);
		}
		if (isFirstLoad) {
			isFirstLoad = false;
		}
	}

	private void addCommentResult(BaseComment comment) {
		// The server's copy of the new comment is added, then the list scrolls to position 2.
		mCommensAdapter.addComment(comment);
		Message msg = new Message();
		msg.what = WHAT_SCROLL;
		msg.obj = 2;
		mHandler.sendMessage(msg);
	}

	private void deleteCommentResult(int id) {
		mCommensAdapter.deleteComment(id);
	}

	private Boolean startPublish() {
		// The uploader is initialised, filled by setUploader, then started in that order; this
		// method returns true as written.
		NoteUploader uploader = new NoteUploader();
		uploader.init();
		setUploader(uploader);
		uploader.start();
		return true;
	}

	private void setUploader(NoteUploader uploader) {
		// The cover goes first and sets hasCover only when its getLoadWay() is true. Note images
		// are added under the same check, and only blocks whose beacon id is positive add that id.
		if (mNote.getNote().getCover() != null && mNote.getNote().getCover().getLoadWay()) {
			uploader.addPhoto(mNote.getNote().getCover());
			uploader.setHasCover(true);
		} else {
			uploader.setHasCover(false);
		}
		List<BaseImage> images = mNote.getContent().getNoteImges();
		for (BaseImage img : images) {
			if (img.getLoadWay()) {
				uploader.addPhoto(img);
			}
		}

		List<BaseBlock> blocks = mNote.getBlocks();
		if (blocks != null) {
			for (BaseBlock block : blocks) {
				if (block.getBeaconAddress() != null && block.getBeaconAddress().getId() > 0) {
					uploader.addBeaconId(block.getBeaconAddress().getId());
				}
			}
		}
		// The note is saved locally before the user id and note are given to the uploader.
		saveNativeNote(mNote);
		uploader.setUserId(AppHandler.getInstance().getUserInfo().getUrlId());
		uploader.setUploadNote(mNote);
	}

	private void saveNativeNote(NoteModel note) {
		// Other screens are told to update only when the local save reports success.
		boolean state = AppHandler.getInstance().updateNativeNote(note);
		if (state) {
			AppHandler.getInstance().enableUpdate(null, 0);
		}
	}

	/**
	 * Wraps the single id in a list for the summary request and uses only the first note returned.
	 * No note gives FAILED; an AppException also gives FAILED, and other exceptions give ERROR.
	 */
	private void requestNoteSummary(final int id) {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// 获取单篇游记摘要
						List<Integer> ids = new ArrayList<Integer>();
						ids.add(id);
						RequestSummaryDetails reqNotes = new RequestSummaryDetails();
						reqNotes.setNoteList(ids);
						List<BaseNote> newNotes = AppHandler.getInstance()
								.getListSummary(reqNotes);
						if (newNotes != null && newNotes.size() > 0) {
							msg.what = WHAT_NOTE_SUMMARY;
							msg.obj = newNotes.get(0);
						} else {
							msg.what = WHAT_NOTE_SUMMARY_FAILED;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_NOTE_SUMMARY_FAILED;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_NOTE_SUMMARY_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private void requestNote() {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// noteInfo is read on the worker thread, so it must be set before this
						// runs; setBrowseDataView ensures that.
						NoteContent content = AppHandler.getInstance()
								.getNoteContent(noteInfo.getId());
						if (content != null) {
							msg.what = WHAT_NOTE_CONTENT;
							msg.obj = content;
						} else {
							msg.what = WHAT_NOTE_CONTENT_FAILED;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_NOTE_CONTENT_ERROR;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_NOTE_CONTENT_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private void requestLikeUsers() {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						RequestLike request = new RequestLike();
						// Asks for the like users of noteInfo's note; a null list becomes
						// WHAT_LIKE_LIST_FAILED, which the handler ignores.
						request.setCommand(false);
						request.setId(noteInfo.getId());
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
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * The parameter isLogin shadows the field of the same name and only picks the logged-in or
	 * anonymous lookup. A reply counts only when isDone() is true; its ids go to likeStateResult.
	 */
	private void requestLikeState(final boolean isLogin) {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						RequestLike request = new RequestLike();
						request.setCommand(false);
						List<Integer> list = new ArrayList<Integer>();
						list.add(mNote.getId());
						request.setSearchList(list);
						ResponseLike like;
						if (isLogin) {
							like = AppHandler.getInstance().searchLikeState(
									request);
						} else {
							like = AppHandler.getInstance()
									.searchAnonyLikeState(request);
						}
						if (like != null) {
							if (like.isDone()) {
								msg.what = WHAT_LIKE_STATE;
								msg.obj = like.getIds();
							} else {
								msg.what = WHAT_LIKE_STATE_ERROR;
							}
						} else {
							msg.what = WHAT_LIKE_STATE_ERROR;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_LIKE_STATE_ERROR;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_LIKE_STATE_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private void requestRead() {
		// Records one read of the note without reporting back. Error as well as exceptions are
		// caught, so a failure never reaches the UI.
		if (mNote != null && checkNetwork()) {
			final RequestBrowse request = new RequestBrowse();
			request.setId(mNote.getId());
			request.setCommand(0);
			new Thread() {
				@Override
				public void run() {
					try {
						AppHandler.getInstance().updateNoteBrowse(request);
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

	private void requestLike(final boolean isLogin) {
		// A null response and every exception both end as WHAT_LIKE_ERROR, which shows the like
		// error toast.
		if (checkNetwork() && mNote != null) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						RequestLike request = new RequestLike();
						request.setId(mNote.getId());
						request.setCommand(false);
						ResponseLike resonse;
						if (isLogin) {
							resonse = AppHandler.getInstance().excuteLike(
									request);
						} else {
							resonse = AppHandler.getInstance()
									.excuteAnonyLike(request);
						}
						if (resonse != null) {
							msg.what = WHAT_LIKE;
							msg.obj = resonse.getLike();
						} else {
							msg.what = WHAT_LIKE_ERROR;
						}
					} catch (AppException e) {
						msg.what = WHAT_LIKE_ERROR;
						msg.obj = e;
					} catch (Exception e) {
						msg.what = WHAT_LIKE_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private void loadMoreComments(final int index, final int size) {
		if (checkNetwork() && noteInfo != null) {
			// mLastComment is captured from mComments before the thread starts. Without network or
			// a note, the footer is stopped instead.
			mLastComment = mComments.size() > 0 ? mComments.get(mComments.size() - 1) : null;
			new Thread() {
				public void run() {
					mHandler.sendMessage(loadComments(index, size));
				}
			}.start();
		} else {
			stopLoading();
		}
	}

	/**
	 * Runs on the worker thread and always returns a message: COMMENT_LIST with the page, FAILED
	 * for a null reply, or ERROR for an exception.
	 */
	private Message loadComments(int start, int count) {
		Message msg = new Message();
		try {
			RequestComment request = new RequestComment();
			request.setId(noteInfo.getId());
			request.setIndex(start);
			request.setCount(count);
			request.setCommand(false);
			// The id of the last loaded comment, taken on the main thread in loadMoreComments, is
			// sent along with the index, so the next page continues after it.
			BaseComment lastComment = mLastComment;
			if (lastComment != null) {
				request.setLastId(lastComment.getId());
			}
			CommentContent comments = AppHandler.getInstance().getComments(
					request);
			if (comments != null) {
				msg.what = WHAT_COMMENT_LIST;
				msg.obj = comments;
			} else {
				msg.what = WHAT_COMMENT_LIST_FAILED;
			}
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

	public void requestAddComment(String commentContent) {
		// The reply flag and comment id are copied into the request on the main thread, so taps
		// made while the request runs do not change its target.
		if (checkNetwork() && noteInfo != null) {
			final RequestComment request = new RequestComment();
			request.setId(noteInfo.getId());
			request.setComment(commentContent);
			request.setCommand(false);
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
						// Success needs a reply that is done and carries the created comment,
						// which becomes the object that addCommentResult inserts.
						if (response != null && response.isDone()
								&& response.getComment() != null) {
							msg.what = WHAT_ADD_COMMENT;
							msg.obj = response.getComment();
						} else {
							msg.what = WHAT_ADD_COMMENT_FAILED;
						}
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

	public void requestDeleteComment(int commId) {
		if (checkNetwork() && noteInfo != null) {
			final RequestComment request = new RequestComment();
			request.setCommentId(commId);
			request.setCommand(false);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// A null Boolean here unboxes into a NullPointerException, which the
						// generic catch turns into WHAT_DELETE_COMMENT_ERROR.
						Boolean success = AppHandler.getInstance()
								.deleteComment(request);
						if (success) {
							msg.what = WHAT_DELETE_COMMENT;
							// The deleted id is sent back so deleteCommentResult can remove that
							// row from the adapter.
							msg.obj = request.getCommentId();
						} else {
							msg.what = WHAT_DELETE_COMMENT_FAILED;
						}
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
	 * Reports a comment with type "cmt" without waiting for a result. The caller shows its toast
	 * as soon as the thread starts.
	 */
	private void sendReport(final int reportId) {
		if (checkNetwork()) {
			final RequestReport request = new RequestReport();
			request.setType("cmt");
			request.setId(reportId);
			new Thread() {
				@Override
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

	/**
	 * 设置listview高度，并计算指定评论之前的高度
	 * 
	 * @param listView
	 * @param commentId
	 * @return [0]为总高度，[1]为指定评论之前的高度
	 */
	private int[] resetHeight(ListView listView, int commentId) {
		int[] heights = new int[2];
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		int totallHeight = 0;
		int selectedHeight = 0;
		int selectedPosition = 0;
		boolean found;
		if (commentId == -1) {
			found = true;
		} else {
			found = false;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totallHeight += item.getMeasuredHeight();

			if (!found) {
				BaseComment com1 = (BaseComment) adapter.getItem(i);
				if (com1.getId() == commentId) {
					selectedPosition = i;
					found = true;
				}
				selectedHeight += item.getMeasuredHeight();
			}
		}

		totallHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		selectedHeight += listView.getDividerHeight() * selectedPosition;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totallHeight;
		listView.setLayoutParams(params);
		heights[0] = totallHeight;
		heights[1] = selectedHeight;
		return heights;
	}
	
	private void scrollToBottom() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}

		});
	}
	
	PhotosTimelineAdapter.OnLocationListener mOnLocationListener = new PhotosTimelineAdapter.OnLocationListener(){

		@Override
		public void onLocation(Object owner, Object item, int position) {
			// Only published notes open route planning, and only for blocks that carry a beacon
			// address.
			if (!isPreview) {
				BaseBlock block = (BaseBlock)item;
				if (block != null && block.getBeaconAddress() != null) {
					Intent intentNavi = new Intent(NormalBrowseActivity.this, RoutePlanningActivity.class);
					intentNavi.putExtra("beacon", block.getBeaconAddress());
					startActivity(intentNavi);
				}
			}
		}
		
	};
	
	ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {		
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			// Passes every note image plus the flat index that getImagePosition computes from the
			// group and child, so the zoom view opens on the tapped photo.
			Intent intent = new Intent(NormalBrowseActivity.this, ZoomImageActivity.class);
			intent.putExtra("images", (Serializable) mNote.getContent().getNoteImges());
			intent.putExtra("imgPosition", mNote.getContent().getImagePosition(groupPosition, childPosition));
			startActivity(intent);
			// 返回true表示已处理该点击事件
			return true;
		}
	};
}
