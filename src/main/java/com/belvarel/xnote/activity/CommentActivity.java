/*
 * Shows the comments on one note, lets the user post and delete comments, and opens the profile of
 * whoever wrote a comment. init builds the views, reads the note from the launching Intent and
 * requests the first list. Each network call runs on its own Thread and reports back by sending a
 * Message to mHandler, which updates the UI. A successful post or delete does not edit the list in
 * place; it triggers a fresh list request. CommentListAdapter renders each row and calls back into
 * the activity for delete permission and delete requests.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.ResponseUpdateComment;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.BlackListFilter;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.MyClickableSpan;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageView;

import java.util.List;

public class CommentActivity extends ActivityBase{

	/**
	 * Message codes the worker threads put in Message.what; mHandler switches on them to choose a
	 * toast or a reload.
	 */
	private final int WHAT_COMMENT_LIST = 1;
	private final int WHAT_GET_DATA_FAILED = 2;
	private final int WHAT_GET_DATA_ERROR = 3;
	private final int WHAT_ADD_COMMENT = 4;
	private final int WHAT_ADD_COMMENT_ERROR = 5;
	private final int WHAT_DELETE_COMMENT = 6;
	private final int WHAT_DELETE_COMMENT_ERROR = 7;

	private BaseNote noteInfo;
	private ListView commentListView;
	private CommentListAdapter commentsAdapter;
	private CommentContent mComments;
	private Button commitButton;
	private EditText replyEditText;
	private View inputFooter;
	/**
	 * Start index passed on every list request, both the first load and each reload after a post
	 * or delete.
	 */
	private int startIndex = 0;
	private int commentCount = 30;
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_comment_layout);
		super.init(); // 必须放在setContentView之后

		setHeader();

		inputFooter = findViewById(R.id.comment_input_footer);
		replyEditText = (EditText) inputFooter.findViewById(R.id.input_edt_content);
		// Input is limited to 120 characters, and Utils.emojiFilter is applied before the length
		// limit.
		replyEditText.setFilters(new InputFilter[]{Utils.emojiFilter, new InputFilter.LengthFilter(120) });
		commitButton = (Button) inputFooter.findViewById(R.id.input_btn_commit);
		
		commentListView = (ListView) findViewById(R.id.comment_listview);
		commentsAdapter = new CommentListAdapter(this, null);
		commentListView.setAdapter(commentsAdapter);
		
		commitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String inputString = replyEditText.getText().toString().trim();
				if (inputString.length() == 0) { // 回帖内容不为空验证
					showToast(getResources().getString(R.string.browse_comment_not_null_tip));
				} else { // 提交回帖
					requestAddComment(inputString);
				}

				// The field is cleared and the keyboard hidden on every click, including the
				// empty-input case that only shows a toast.
				replyEditText.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		// A null note is allowed here; every request method then returns without doing anything.
		noteInfo = (BaseNote) getIntent().getSerializableExtra("noteInfo");
		// A count of -1 means no count is set on the request, so the RequestComment default is
		// sent.
		requestCommentList(startIndex,-1);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 设置头部
	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.comment_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}


	private void setFetcher() {

	}

	/**
	 * 加载Data
	 */
	private void requestCommentList(int start,int count) {
		if (!checkNetwork()) {
			return;
		}
		
		if (noteInfo==null) {
			return;
		}
		
		final RequestComment request = new RequestComment();
		request.setId(noteInfo.getId());
		request.setCommand(false);
		request.setIndex(start);
		// Only a positive count is sent, which is how callers passing -1 opt out.
		if(count>0){
			request.setCount(count);
		}

		// 启动新Thread发请求
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the UI thread, and the result is passed back only
				// through mHandler.
				CommentContent comments = null;
				Message msg = new Message();
				try {
					comments = AppHandler.getInstance().getComments(request);
					if (comments != null) {
						msg.what = WHAT_COMMENT_LIST;
						msg.obj = comments;
					}else{
						msg.what = WHAT_GET_DATA_FAILED;
						msg.obj = new java.lang.Exception("response code not 0");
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


	public void requestAddComment(String commentContent) {
		if (!checkNetwork()) {
			return;
		}
		
		if (noteInfo==null) {
			return;
		}
		
		final RequestComment request = new RequestComment();
		request.setId(noteInfo.getId());
		request.setComment(commentContent);
		request.setCommand(false);
		

		// 启动新Thread发请求
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					ResponseUpdateComment response = AppHandler.getInstance().publishComment(request);
					// On success the posted text goes back as msg.obj. The handler ignores it and
					// reloads the whole list instead.
					if (response.isDone()) {
						msg.what = WHAT_ADD_COMMENT;
						msg.obj = request.getComment();
					} else {
						msg.what = WHAT_ADD_COMMENT_ERROR;
						msg.obj = new java.lang.Exception("response code not 0");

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

	public void requestDeleteComment(int commId) {
		if (!checkNetwork()) {
			return;
		}

		if (noteInfo==null) {
			return;
		}
		
		final RequestComment request = new RequestComment();
		request.setCommentId(commId);
		request.setCommand(false);
		

		// 启动新Thread发请求
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Success here is only the Boolean returned by deleteComment; there is no
					// response object to inspect.
					Boolean success = AppHandler.getInstance().deleteComment(request);
					if (success) {
						msg.what = WHAT_DELETE_COMMENT;
						msg.obj = request.getComment();
					} else {
						msg.what = WHAT_DELETE_COMMENT_ERROR;
						msg.obj = new java.lang.Exception("response code not 0");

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
	
	/**
	 * Created when the activity is built on the main thread, so handleMessage runs there. This
	 * makes it the single place where worker results touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case WHAT_GET_DATA_ERROR:
				showToast(getResources().getString(R.string.comment_load_error)); 
				break;

			case WHAT_COMMENT_LIST:
				CommentContent commentsGet = (CommentContent) msg.obj;
				if (commentsGet != null) {
					// Blacklisted comments are removed before display, so the adapter only ever
					// receives the filtered list.
					List<BaseComment> filted = BlackListFilter.CommentFilter(commentsGet); // 黑名单帖子过滤
					setData(filted);
				}
				break;

			case WHAT_GET_DATA_FAILED:
				showToast(getResources().getString(R.string.comment_load_failed)); 
				break;

			case WHAT_ADD_COMMENT:
				// The list is reloaded from startIndex rather than appended to locally, so the
				// server's ordering and the blacklist filter are applied again.
				requestCommentList(startIndex,-1);
				break;

			case WHAT_ADD_COMMENT_ERROR:
				showToast(getResources().getString(R.string.comment_add_comment_error)); 
				break;

			case WHAT_DELETE_COMMENT:
				requestCommentList(startIndex,-1);
				break;

			case WHAT_DELETE_COMMENT_ERROR:
				showToast(getResources().getString(R.string.comment_delete_comment_error));
				break;
				
			default:
				break;
			}
		}

	};

	private void setData(List<BaseComment> comments) {
		// An empty list still replaces the adapter data, so rows from an earlier load are cleared
		// as well as the toast being shown.
		if(comments.size() == 0 ){
			showToast(getResources().getString(R.string.comment_load_empty));
		}
		commentsAdapter.setData(comments);
		commentsAdapter.notifyDataSetChanged();
	}
	
	// 删除，未登录的一律不允许删除；已登录的用户只允许删除本人或自己帖子下的回复
		private Boolean canBeDeleted(BaseComment comment) {
			Boolean b;
		  
			if (!AppHandler.getInstance().isLogin()) { // 未登录
			   b=false;
			} else {
				// getUrlId is the id compared against both the note's user id and the comment's
				// user id.
				int userId = AppHandler.getInstance().getUserInfo().getUrlId();
				if (noteInfo.getUserId() == userId) {
					b=true;
				} else if (comment.getUserId() == userId) {
					b=true;
				} else {
					b=false;
				}
			}

			return b;
		}

	// 判断是否为空
		private Boolean isBlank(String str) {
			if (str != null && str.length() > 0) {
				if (str.trim().length() == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
		
	private class ViewHolder {
		CircleImageView portraitsImage;
		TextView commentText;
		TextView commentTimeText;
		Button deleteButton;
	}

	/**
	 * Rows come from the list handed over in setData. The list starts as null so the ListView
	 * shows nothing until the first load succeeds.
	 */
	private class CommentListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context context;
		private List<BaseComment> comments;


		public CommentListAdapter(Context context, List<BaseComment> comments) {
			super();
			this.context = context;
			this.comments = comments;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setData(List<BaseComment> comments) {
			this.comments = comments;
		}

		public int getCount() {
			// A null list, before the first successful load, counts as zero rows, so getItem and
			// getView are not called.
			return comments == null ? 0 : comments.size();
		}

		public Object getItem(int position) {
			return comments.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			// A recycled row keeps its ViewHolder in the view tag, so the lookups run only when a
			// row is first inflated.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.comment_item_layout, null);
				viewHolder.portraitsImage = (CircleImageView) convertView.findViewById(R.id.comment_portraits_img);
				viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment_info_tv);
				viewHolder.commentTimeText = (TextView) convertView.findViewById(R.id.comment_time_tv);
				viewHolder.deleteButton = (Button) convertView.findViewById(R.id.comment_delete_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final BaseComment commentItem = comments.get(position);

			ImageProvider.Loader.displayImage(commentItem.getUrlWithUpdateTime(), viewHolder.portraitsImage, ImageProvider.HeaderOptions);

			// Listeners are set again on every bind because a recycled row may now show a
			// different comment.
			viewHolder.portraitsImage.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					// Logged-out users go to LoginActivity with loginTo 3. A click on your own
					// avatar sends an update message (arg1 3, arg2 0, code 13) through AppHandler
					// and opens MainTabActivity. A click on another user's avatar opens
					// OtherNotesActivity with that UserModel.
					if(AppHandler.getInstance().isLogin()) {
						final UserModel user = commentItem.getUser();
						
						if (user.getUrlId() == AppHandler.getInstance().getUserInfo().getUrlId()) {
							Message msgNotes = new Message();
							msgNotes.arg1=3;
							msgNotes.arg2=0;
							AppHandler.getInstance().enableUpdate(msgNotes,13);

							Intent intentNotes = new Intent(CommentActivity.this, MainTabActivity.class);
							startActivity(intentNotes);
						} else {
							Intent intentOther = new Intent();
							intentOther.setClass(CommentActivity.this, OtherNotesActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", user);
							intentOther.putExtras(bundle);
							startActivity(intentOther);
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra("loginTo", 3);
						intent.setClass(CommentActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			
			viewHolder.commentText.setText(appendString(commentItem.getName(), commentItem.getText()));
			viewHolder.commentTimeText.setText(FormatProvider.getFullTime(commentItem.getDate()));

			// Visibility is set in both branches because a recycled row may carry a previous
			// comment's state.
			if (canBeDeleted(commentItem)) {
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteButton.setVisibility(View.GONE);
			}
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					// Delete uses the comment id captured for this row; the list refreshes only
					// when mHandler gets WHAT_DELETE_COMMENT.
					requestDeleteComment(commentItem.getId());
				}
			});
			return convertView;
		}

		/**
		 * Builds one styled line. For name "Ann" and comment "hi" the result is "Ann: hi". The
		 * first five characters "Ann: " are 18dip, clickable and in maincolour, and the remaining
		 * "hi" is 17dip black. Both spans cover each whole part, and appending keeps them
		 * separate.
		 */
		private SpannableStringBuilder appendString(String name, String comment) {
		    SpannableString string1 = new SpannableString(name + ": ");
		    string1.setSpan(new AbsoluteSizeSpan(18, true), 0, string1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    int colorRes = context.getResources().getColor(R.color.maincolour);
		    string1.setSpan(new MyClickableSpan(CommentActivity.this, colorRes, null), 0, string1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		    SpannableString string2 = new SpannableString(comment);
		    string2.setSpan(new AbsoluteSizeSpan(17, true), 0, string2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    string2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, string2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		    SpannableStringBuilder ssb = new SpannableStringBuilder();
		    ssb.append(string1).append(string2);

		    return ssb;
		}

	}



}
