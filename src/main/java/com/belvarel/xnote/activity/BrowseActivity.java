/*
 * Shows one note: the note comes from the launch intent, its full content is fetched on a worker
 * thread, and the result builds two linked expandable lists (an event timeline and a photo list)
 * plus a danmu overlay of comments. Every server call (content, liked notes, comments, like, new
 * comment, read count) runs on its own thread and posts exactly one Message to mHandler, which
 * updates views on the thread that created it. Scrolling the photo list selects the matching
 * timeline entry, and tapping the timeline scrolls the photo list. The footer buttons drive like,
 * comment and danmu actions, sending logged-out users to LoginActivity first.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.PhotosTimelineAdapter;
import com.belvarel.xnote.adapter.TimelineAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.ShareHelper;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.LikeState;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.RequestBrowse;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.model.ResponseLike;
import com.belvarel.xnote.model.ResponseUpdateComment;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.BlackListFilter;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageViewN;
import com.belvarel.xnote.view.DanmuLayerView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class BrowseActivity extends ActivityBase {
	/**
	 * Codes for msg.what, set by the worker threads and switched on in mHandler; this group runs 1
	 * to 5.
	 */
	private final int WHAT_NOTE_CONTENT = 1;
	private final int WHAT_COMMENT_LIST = WHAT_NOTE_CONTENT + 1;

	private final int WHAT_LIKE_LIST = WHAT_COMMENT_LIST + 1;
	private final int WHAT_GET_DATA_FAILED = WHAT_LIKE_LIST + 1;
	private final int WHAT_GET_DATA_ERROR = WHAT_GET_DATA_FAILED + 1;

	/**
	 * The second group restarts at 7, so WHAT_LIKE to WHAT_READ_ERROR are 7 to 12 and never clash
	 * with the first group.
	 */
	private final int WHAT_LIKE = 7;
	private final int WHAT_LIKE_ERROR = WHAT_LIKE + 1;
	private final int WHAT_ADD_COMMENT = WHAT_LIKE_ERROR + 1;
	private final int WHAT_ADD_COMMENT_ERROR = WHAT_ADD_COMMENT + 1;

	private final int WHAT_READ = WHAT_ADD_COMMENT_ERROR + 1;
	private final int WHAT_READ_ERROR = WHAT_READ + 1;

	private ExpandableListView timelineView;
	private ExpandableListView photoListView;
	private DanmuLayerView danmuLayer;
	private ImageButton commentButton;
	private ImageButton danmuButton;
	private ImageButton zanButton;
	private EditText inputDanmuEditText;
	private Button intputCommitButton;
	private View inputFooter;
	private TimelineAdapter timelineAdapter;
	private PhotosTimelineAdapter photoListAdapter;
	/**
	 * Index of the photo-list event last scrolled to the top; the scroll listener writes it and
	 * setData reads it for the first timeline selection.
	 */
	private int selectedEvent = 0;
	private UserModel mUser;
	private View listAuthorFooter;
	private View blankView;
	private View timelineAxle;
	/**
	 * Whether the current user has liked this note; set from the liked-notes list and from each
	 * like response, and shown by setLikeButton.
	 */
	private Boolean haveLike = false;
	/**
	 * True after a timeline tap and false once the photo list changes scroll state; while true,
	 * scroll-driven timeline selection does not move the timeline view.
	 */
	private Boolean timeLineClick = true;

	/**
	 * noteInfo is read from the intent; mNote copies its id and title here and only gets its
	 * content when WHAT_NOTE_CONTENT arrives.
	 */
	private BaseNote noteInfo = null;
	private NoteModel mNote = null;

	@Override
	protected void init() {
		setContentView(R.layout.activity_browse_layout);
		super.init();

		timelineView = (ExpandableListView) findViewById(R.id.timeline);
		photoListView = (ExpandableListView) findViewById(R.id.photol_list);
		danmuLayer = (DanmuLayerView) findViewById(R.id.danmu_layer);
		danmuLayer.init(this);
		View footer = findViewById(R.id.browse_buttons_layout);
		danmuButton = (ImageButton) footer.findViewById(R.id.tm_button);
		commentButton = (ImageButton) footer.findViewById(R.id.pl_button);
		zanButton = (ImageButton) footer.findViewById(R.id.browse_zan_button);

		danmuButton.setOnClickListener(myListener);
		commentButton.setOnClickListener(myListener);
		zanButton.setOnClickListener(myListener);

		inputFooter = findViewById(R.id.browse_dnamu_input);
		inputDanmuEditText = (EditText) inputFooter
				.findViewById(R.id.browse_input_edt_content);
		// Input is passed through the emoji filter and capped at 120 characters.
		inputDanmuEditText
				.setFilters(new InputFilter[] { Utils.emojiFilter,
						new LengthFilter(120) });
		intputCommitButton = (Button) inputFooter
				.findViewById(R.id.browse_input_btn_commit);
		intputCommitButton.setOnClickListener(myListener);
		timelineAxle = findViewById(R.id.browse_timeline_axle);

		// If no note can be read from the intent, nothing below runs and the screen stays empty.
		noteInfo = loadBaseNote();

		if (noteInfo != null) {
			setShare();
			if (mNote == null) {
				mNote = new NoteModel();
			}
			mNote.setId(noteInfo.getId());
			mNote.setTitle(noteInfo.getTitle());

			setHeader();
			requestNote();
			initAuthorInfo();
			// The liked-notes list is per user, so it is only fetched when logged in; otherwise
			// haveLike stays false.
			if (AppHandler.getInstance().isLogin()) {
				requestLikeList();
			}
		}
	}

	/**
	 * mUser is re-read on every resume, so a login made in LoginActivity (opened by gotoLogin) is
	 * picked up by danmuAddComment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (danmuLayer.getVisibility() == View.VISIBLE) {
			danmuLayer.startAnimation();
		}
		mUser = AppHandler.getInstance().getUserInfo();
	}

	/**
	 * sGroup of -1 means sChild is a flat event index, which the adapter turns into a [group,
	 * child] pair; otherwise the two positions are used as given. move also scrolls the timeline
	 * to the item.
	 */
	private void setSelectedTimelineItem(int sGroup, int sChild, Boolean move) {
		if (sGroup == -1) {
			int[] positionInfo = timelineAdapter.getChildPosition(sChild);

			timelineAdapter.setSelectedChild(positionInfo[0], positionInfo[1]);
			if (move)
				timelineView.setSelectedChild(positionInfo[0], positionInfo[1],
						true);
		} else {
			timelineAdapter.setSelectedChild(sGroup, sChild);
			if (move)
				timelineView.setSelectedChild(sGroup, sChild, true);
		}
	}

	/**
	 * itemId is taken as a group position in the photo list; with move false nothing happens.
	 */
	private void setSelectedPhotoItem(int itemId, Boolean move) {
		if (move) {
			photoListView.setSelectedGroup(itemId);
		}
	}

	/**
	 * Passes loginTo 3 and the current note so the login screen has what it needs to come back to
	 * this note.
	 */
	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("loginTo", 3);
		intent.putExtra("noteInfo", noteInfo);

		startActivity(intent);
	}

	private void setHeader() {

		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(noteInfo.getTitle());

		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);

		mFirstIvDo.setVisibility(View.VISIBLE);

		mFirstIvDo
				.setBackgroundResource(R.drawable.cover_header_share_selector);
		// The share button only opens the share panel when a note was loaded; its content was set
		// earlier by setShare.
		mFirstIvDo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noteInfo != null) {
					ShareHelper.getInstance().openCustomShare();
				}
			}
		});

	}

	private void setFetcher() {

	}

	/**
	 * One listener for the send, danmu, comment and like buttons, told apart by view id.
	 */
	private OnClickListener myListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.browse_input_btn_commit:
				// The break leaves the typed text and the input footer as they are, so nothing is
				// lost on the way to login.
				if (!AppHandler.getInstance().isLogin()) {
					gotoLogin();
					break;
				}
				String content = inputDanmuEditText.getText().toString().trim();

				if (content.length() == 0) {
					showToast(getResources().getString(
							R.string.browse_comment_not_null_tip));
				} else {
					requestCommentUpdate(content);
				}

				// Text is cleared, the keyboard hidden and the input footer closed whether or not
				// a comment was sent, including the empty-text case.
				inputDanmuEditText.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				inputFooter.setVisibility(View.GONE);
				break;
			case R.id.tm_button:
				if (mNote == null) {
					break;
				}
				// The overlay's visibility is the toggle state: when hidden, comments are fetched
				// from index 0 and the input opens, and displayDanmu shows the overlay once the
				// list arrives; when shown, it is stopped and hidden.
				if (danmuLayer.getVisibility() == View.INVISIBLE) {
					RequestComment request = new RequestComment();
					request.setId(mNote.getId());
					request.setIndex(0);
					request.setCommand(false);

					requestCommentList(request);

					danmuButton
							.setImageResource(R.drawable.browse_footer_have_danmu);

					inputFooter.setVisibility(View.VISIBLE);
				} else {
					danmuLayer.stopAnimation();
					danmuLayer.setVisibility(View.INVISIBLE);
					inputFooter.setVisibility(View.GONE);
					danmuButton
							.setImageResource(R.drawable.browse_footer_danmu_normal);
				}
				break;
			case R.id.pl_button:
				if (AppHandler.getInstance().isLogin()) {
					Intent intent = new Intent(BrowseActivity.this,
							CommentActivity.class);
					intent.putExtra("noteInfo", noteInfo);
					BrowseActivity.this.startActivity(intent);
				} else {
					gotoLogin();
				}
				break;
			case R.id.browse_zan_button:
				if (AppHandler.getInstance().isLogin()) {
					// Requests the opposite of the current like state.
					requestAddLike(haveLike ? false : true);
				} else {
					gotoLogin();
				}
				break;
			}
		}
	};

	/**
	 * Created on the UI thread as an activity field, so handleMessage runs there and may touch
	 * views; worker threads only send messages. Codes with no case, such as WHAT_READ,
	 * WHAT_READ_ERROR and WHAT_LIKE_ERROR, reach default and do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_NOTE_CONTENT:
				NoteContent noteGet = (NoteContent) msg.obj;
				if (noteGet != null) {
					// Content is stored before setData builds both lists from it, and the read is
					// reported only after content has loaded.
					mNote.setContent(noteGet);
					setData(mNote);
					requestRead();
				}
				break;
			case WHAT_COMMENT_LIST:
				CommentContent commentsGet = (CommentContent) msg.obj;
				if (commentsGet != null) {
					displayDanmu(commentsGet);
				}
				break;
			case WHAT_LIKE_LIST:
				@SuppressWarnings("unchecked")
				List<Integer> likeList = (List<Integer>) msg.obj;
				if (likeList != null) {

					// Recomputed from scratch on each list; for example ids [3, 8] with note id 8
					// give true, and an empty list gives false.
					haveLike = false;
					for (Integer item : likeList) {
						if (item == mNote.getId()) {
							haveLike = true;
							break;
						}
					}
					setLikeButton();
				}
				break;
			case WHAT_GET_DATA_FAILED:
				showToast(getResources().getString(R.string.browse_load_failed));
				break;
			case WHAT_GET_DATA_ERROR:
				showToast(getResources().getString(R.string.browse_load_error));
				break;
			case WHAT_LIKE:
				BaseLike likeResult = (BaseLike) msg.obj;
				// The server's returned status decides the button state, not the state that was
				// requested.
				if (likeResult.getStatus() == LikeState.Liked) {
					haveLike = true;
				} else {
					haveLike = false;
				}
				setLikeButton();
				break;
			case WHAT_ADD_COMMENT:
				String commentAdd = (String) msg.obj;
				// obj holds the text that was sent, so the new comment can be shown without
				// fetching the list again.
				danmuAddComment(commentAdd);
				break;
			case WHAT_ADD_COMMENT_ERROR:
				showToast(getResources().getString(
						R.string.browse_add_comment_error));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared pattern for each request below: it does nothing when checkNetwork fails; otherwise a
	 * null result or AppException posts WHAT_GET_DATA_FAILED, and any other exception posts
	 * WHAT_GET_DATA_ERROR. Exactly one message is sent per call.
	 */
	private void requestNote() {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						NoteContent content = AppHandler.getInstance()
								.getNoteContent(noteInfo.getId());
						if (content != null) {
							msg.what = WHAT_NOTE_CONTENT;
							msg.obj = content;
						} else {
							msg.what = WHAT_GET_DATA_FAILED;
							msg.obj = new Exception("response code not 0");
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Fetches the ids of notes the user liked; the handler checks the list for this note's id.
	 */
	private void requestLikeList() {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						List<Integer> notes = AppHandler.getInstance()
								.getUserLikedNotes();
						if (notes != null) {
							msg.what = WHAT_LIKE_LIST;
							msg.obj = notes;
						} else {
							msg.what = WHAT_GET_DATA_FAILED;
							msg.obj = new Exception("response code not 0");
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Fetches the comment page described by request; the result goes to displayDanmu through
	 * WHAT_COMMENT_LIST.
	 */
	private void requestCommentList(final RequestComment request) {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						CommentContent comments = AppHandler.getInstance()
								.getComments(request);
						if (comments != null) {
							msg.what = WHAT_COMMENT_LIST;
							msg.obj = comments;
						} else {
							msg.what = WHAT_GET_DATA_FAILED;
							msg.obj = new Exception("response code not 0");
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Does nothing without a loaded note or network. A null response, a response not done, or any
	 * exception all post WHAT_LIKE_ERROR; only a done response posts its like object.
	 */
	private void requestAddLike(Boolean like) {
		if (mNote != null && checkNetwork()) {
			final RequestLike request = new RequestLike();
			request.setId(mNote.getId());
			request.setCommand(false);

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						ResponseLike resonse = AppHandler.getInstance()
								.excuteLike(request);
						if (resonse != null) {
							if (resonse.isDone()) {
								msg.what = WHAT_LIKE;
								msg.obj = resonse.getLike();
							} else {
								msg.what = WHAT_LIKE_ERROR;
							}
						} else {
							msg.what = WHAT_LIKE_ERROR;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_LIKE_ERROR;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_LIKE_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Returns quietly for null or empty text or when no note is loaded. If publishComment returns
	 * null, isDone throws, and the Exception branch posts WHAT_ADD_COMMENT_ERROR.
	 */
	public void requestCommentUpdate(String commentContent) {
		if (commentContent == null || commentContent.length() == 0
				|| mNote == null) {
		} else {
			final RequestComment request = new RequestComment();
			request.setId(mNote.getId());
			request.setComment(commentContent);
			request.setCommand(false);

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						ResponseUpdateComment response = AppHandler
								.getInstance().publishComment(request);
						if (response.isDone()) {
							msg.what = WHAT_ADD_COMMENT;
							msg.obj = request.getComment();
						} else {
							msg.what = WHAT_ADD_COMMENT_ERROR;
							msg.obj = new Exception("response code not 0");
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

	/**
	 * Reports one view of the note with command 0; it is started from the handler once content has
	 * loaded.
	 */
	private void requestRead() {
		if (mNote != null && checkNetwork()) {
			final RequestBrowse request = new RequestBrowse();
			request.setId(mNote.getId());
			request.setCommand(0);

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						BaseResponse result = AppHandler.getInstance()
								.updateNoteBrowse(request);
						if (result.isDone()) {
							msg.what = WHAT_READ;
							msg.obj = result;
						} else {
							msg.what = WHAT_READ_ERROR;
							msg.obj = new Exception("response code not 0");
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_READ_ERROR;
						msg.obj = e;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_READ_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Must run before setData, which sizes blankView; init calls it right after requestNote, and
	 * setData only runs later from a handler message.
	 */
	private void initAuthorInfo() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listAuthorFooter = inflater.inflate(R.layout.browse_photo_list_footer,
				null);
		TextView authorName = (TextView) listAuthorFooter
				.findViewById(R.id.footer_author_tv);
		CircleImageViewN authorImg = (CircleImageViewN) listAuthorFooter
				.findViewById(R.id.footer_author_img);
		authorImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userImageClicked();
			}
		});
		UserModel userLocal = AppHandler.getInstance().getUserInfo();
		// If the viewer is the author, their current local nick and avatar are shown; otherwise
		// the copy stored in the note is used.
		if (userLocal == null || userLocal.getUrlId() != noteInfo.getUserId()) {
			String nick = noteInfo.getUserNick();
			authorName.setText(nick);
			ImageProvider.Loader.displayImage(noteInfo.getUrlWithUpdateTime(),
					authorImg, ImageProvider.HeaderOptions);
		} else {
			authorName.setText(userLocal.getNick());
			ImageProvider.Loader.displayImage(userLocal.getUrl(), authorImg,
					ImageProvider.HeaderOptions);
		}
		// The author footer goes first and the blank spacer last, so the spacer is always the
		// final row of the photo list.
		photoListView.addFooterView(listAuthorFooter);
		View listFooterBlank = inflater.inflate(
				R.layout.browse_photo_list_footer_blank, null);
		blankView = listFooterBlank.findViewById(R.id.browse_blank_footer_view);
		photoListView.addFooterView(listFooterBlank);
	}

	/**
	 * Builds both adapters from the loaded note, expands every group, and links taps and scrolling
	 * between the two lists.
	 */
	private void setData(final NoteModel data) {
		timelineAxle.setVisibility(View.VISIBLE);
		timelineAdapter = new TimelineAdapter(BrowseActivity.this, data);
		timelineView.setAdapter(timelineAdapter);

		int timeLineGroupSize = timelineAdapter.getGroupCount();

		for (int i = 0; i < timeLineGroupSize; i++) {
			timelineView.expandGroup(i);
		}
		// Selects child selectedEvent of group 0 without scrolling.
		setSelectedTimelineItem(0, selectedEvent, false);
		timelineView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Flagging the tap keeps the scroll that follows from moving the timeline
						// away from the item just tapped.
						timeLineClick = true;
						setSelectedTimelineItem(groupPosition, childPosition,
								false);
						// The timeline child id is used as the photo-list group position to scroll
						// to.
						setSelectedPhotoItem(
								(int) (timelineAdapter.getChildId(groupPosition,
										childPosition)), true);

						return true;
					}
				});

		timelineView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id)

					{
						setSelectedTimelineItem(groupPosition, 0, false);
						setSelectedPhotoItem((int) (timelineAdapter.getChildId(groupPosition, 0) ), true);

						return true;
					}
				});

		photoListAdapter = new PhotosTimelineAdapter(BrowseActivity.this, data,
				photoListView);

		photoListView.setAdapter(photoListAdapter);

		setSelectedPhotoItem(selectedEvent, false);

		photoListView.setOnScrollListener(new MyOnScrollListener());

		for (int i = 0; i < data.getBlocks().size(); i++) {
			photoListView.expandGroup(i);
		}

		photoListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Intent intent = new Intent(BrowseActivity.this,
								ZoomImageActivity.class);
						// Sends the whole image list and the flat index of the tapped photo to the
						// zoom screen.
						intent.putExtra("images", (Serializable) data
								.getContent().getNoteImges());
						intent.putExtra("imgPosition", data.getContent()
								.getImagePosition(groupPosition, childPosition));
						startActivity(intent);

						return true;
					}
				});

		// Pad the list end so the last group can scroll to the top
		ViewGroup.LayoutParams params = blankView.getLayoutParams();

		// Before layout the height is 0, so the screen height minus 100dp is used instead.
		int listViewHeight = photoListView.getHeight();

		if (listViewHeight == 0) {
			listViewHeight = getScreenHeight() - dip2px(100);
		}
		int listGroupCount = photoListAdapter.getGroupCount();
		// Assumes at least one photo group; the last group's header and children are measured
		// through the adapter.
		int childCount = photoListAdapter.getChildrenCount(listGroupCount - 1);

		int lastGroupHeight = 0;

		lastGroupHeight += photoListAdapter.getGroupViewHeight(
				listGroupCount - 1, true, null, photoListView);

		for (int j = 0; j < childCount; j++) {
			lastGroupHeight += photoListAdapter.getChildViewHeight(
					listGroupCount - 1, j, false, null, photoListView);

		}

		// Worked example at density 3 with a 1920px screen: fallback height is 1920-300=1620; a
		// 150px header, two 600px children and 80dp (240px) total 1590, so the spacer gets 30px.
		// If the total reaches 1620 or more, the spacer is 0.
		lastGroupHeight += dip2px(80f);
		if (lastGroupHeight < listViewHeight) {

			params.height = listViewHeight - lastGroupHeight;
		} else {
			params.height = 0;
		}

		blankView.setLayoutParams(params);
	}

	/**
	 * Shows a just-posted comment at once; nothing happens if no user was read at resume.
	 */
	private void danmuAddComment(String commentContent) {
		if (mUser != null) {
			BaseComment commentNew = new BaseComment(mUser, commentContent);
			danmuLayer.addComment(commentNew);
			danmuLayer.setVisibility(View.VISIBLE);
			danmuLayer.startAnimation();
		}
	}

	/**
	 * Comments pass through BlackListFilter first; an empty result shows a toast, but the overlay
	 * is still filled and started.
	 */
	private void displayDanmu(final CommentContent comments) {
		if (danmuLayer.getVisibility() == View.VISIBLE) {
			danmuLayer.setVisibility(View.INVISIBLE);
		}

		List<BaseComment> commList = BlackListFilter.CommentFilter(comments);

		if (commList == null || commList.size() == 0) {
			showToast(getResources().getString(R.string.browse_comment_empty));
		}

		danmuLayer.addComments(commList);
		danmuLayer.setVisibility(View.VISIBLE);
		danmuLayer.startAnimation();
	}

	/**
	 * Swaps the like icon to match haveLike.
	 */
	public void setLikeButton() {
		zanButton
				.setImageResource(haveLike ? R.drawable.browse_footer_haveliked_state
						: R.drawable.browse_footer_like_normal);
	}

	/**
	 * Stops the danmu animation when leaving; onResume restarts it if the overlay is still
	 * visible.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (danmuLayer.getVisibility() == View.VISIBLE) {
			danmuLayer.stopAnimation();
		}

	}

	/**
	 * When the author is the logged-in user, a Message with arg1 3 and arg2 0 is passed to
	 * enableUpdate with 13 before opening the main tabs; other authors open their notes page with
	 * the user attached.
	 */
	public void userImageClicked() {
		if (AppHandler.getInstance().isLogin()) {
			UserModel user = noteInfo.getUser();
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
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * True for null, empty or whitespace-only strings.
	 */
	private Boolean isBlank(String str) {
		if (str == null || str.length() <= 0) {
			return true;
		}
		if (str.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a two-line header: the title at 22dp, then the time at 12dp, with sizes in dip
	 * because of the true flag.
	 */
	private SpannableStringBuilder appendHeader(String noteName, String time) {
		SpannableString titleString = new SpannableString(noteName + "\n");
		titleString.setSpan(new AbsoluteSizeSpan(22, true), 0,
				titleString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableString timeString = new SpannableString(time);
		timeString.setSpan(new AbsoluteSizeSpan(12, true), 0,
				timeString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(titleString).append(timeString);

		return ssb;
	}

	/**
	 * Pixel height of the default display, used by setData as a fallback list height.
	 */
	public int getScreenHeight() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int heigh = dm.heightPixels;
		return heigh;
	}

	/**
	 * eventPs is read when the listener is created in setData, after the photo adapter exists; it
	 * holds the list position where each event starts.
	 */
	private class MyOnScrollListener implements ExpandableListView.OnScrollListener {
		private int[] eventPs = photoListAdapter.getGroupPositon();

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view == photoListView) {
					// When scrolling stops past the last event's start, the last event is selected
					// and scrolled to; for example eventPs {0, 5, 9} with first visible 11 selects
					// index 2.
					if (photoListView.getFirstVisiblePosition() > eventPs[eventPs.length - 1]) {
						setSelectedTimelineItem(-1, eventPs.length - 1, true);
					}
				}
			}
		
			// Any scroll state change ends the tap grace, so later scrolls move the timeline
			// again.
			timeLineClick = false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view == photoListView) {
				Log.d("XXX", "photoListView  onScroll");
				// Only an exact match of the first visible row with an event start changes the
				// selection; for example firstVisibleItem 5 with eventPs {0, 5, 9} selects event
				// 1.
				for (int i = 0; i < eventPs.length; i++) {
					if (firstVisibleItem == eventPs[i]) {

						selectedEvent = i;
						if (timeLineClick) {
							setSelectedTimelineItem(-1, i, false);
						} else {
							Log.d("XXX", "setSelectedTimelineItem(-1,i,true)");
							setSelectedTimelineItem(-1, i, true);

						}

						// Recolors the visible title rows: the top row (j of 0) gets complement,
						// the others lesscolour, and rows without a title layout are skipped.
						int childCount = photoListView.getChildCount();

						for (int j = 0; j < childCount; j++) {
							LinearLayout layout = (LinearLayout) photoListView
									.getChildAt(j).findViewById(
											R.id.tittle_layout);
							if (layout == null)
								continue;

							if (j == 0) {
								layout.setBackgroundResource(R.color.complement);
							} else {
								Log.d("XXX", "BIAN  GREEN");
								layout.setBackgroundResource(R.color.lesscolour);
							}
							
						}
						return;
					}
				}
			}

		}

	}

	/**
	 * Rounds to the nearest pixel; for example 80dp at density 2.0 gives 160.5, which becomes 160.
	 */
	public int dip2px(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Gives the share helper this activity and the note; runs in init before the header's share
	 * button exists.
	 */
	private void setShare() {
		ShareHelper.getInstance().setContext(this);
		ShareHelper.getInstance().addPlatform();
		ShareHelper.getInstance().setShareContent(noteInfo);
	}

	/**
	 * Passes the activity result to the Umeng SSO handler registered for this request code, so a
	 * share login can finish.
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

	/**
	 * bunStr ends as the string under whichever extras key is visited last; Bundle.getString gives
	 * null for non-string values. A null or empty result falls back to the serializable "note"
	 * extra, and any other string is parsed by parseNote.
	 */
	private BaseNote loadBaseNote() {
		Intent intent = getIntent();
		Bundle bun = intent.getExtras();

		String bunStr = "";
		if (bun != null) {
			Set<String> keySet = bun.keySet();
			for (String key : keySet) {
				bunStr = bun.getString(key);

			}

		}

		BaseNote noteInfo = null;
		if (bunStr == null || bunStr.equals("")) {
			noteInfo = (BaseNote) intent.getSerializableExtra("note");
		} else {
			noteInfo = AppHandler.getInstance().parseNote(bunStr);
		}
		return noteInfo;
	}

}
