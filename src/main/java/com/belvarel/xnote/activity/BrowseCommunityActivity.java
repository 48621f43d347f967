/*
 * Shows one community: a header with its cover, title, summary and likers, a waterfall list of its
 * notes loaded ten per page, a like button, and an optional danmu layer of comments with an input
 * bar. init reads the community from the intent and finishes if it is absent. It then wires the
 * views and starts the like-state, likers and notes requests, plus a browse report. Each network
 * call runs on a new Thread and, except the browse report, posts a Message whose what code
 * mHandler dispatches on the UI thread to update views. currentPage is shared by onRefresh,
 * onLoadMore and addNoteToView, and isReload links a login detour to onResume.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallMainAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.LikeState;
import com.belvarel.xnote.model.RequestBrowse;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.RequestCommunity;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.model.ResponseLike;
import com.belvarel.xnote.model.ResponseSummaryDetails;
import com.belvarel.xnote.model.ResponseUpdateComment;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.BlackListFilter;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.ScrimUtil;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.DanmuLayerView;
import com.belvarel.xnote.view.NoteLikeListView;
import com.belvarel.xnote.view.WaterfallListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the waterfall list callbacks, so pull-to-refresh and load-more gestures on the notes
 * list drive loadNotes.
 */
public class BrowseCommunityActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener{
	private WaterfallListView mNotesView;
	private NoteLikeListView mLikeListView;
	private TextView mPublishBtn,mTvSummary,mBackBtn,mTvTitle;
	private ImageButton mCommentBtn,mLikeBtn,mShareBtn, mDanmuBtn;
	private RelativeLayout mHeaderBorder;
	private LinearLayout mNotesTip,mTitleBorder;
	private ImageButton mCommitBtn;
	private EditText mInputText;
	private View mInputFooter;
	private ImageView mAddNode,mIvCover;
	private WaterfallMainAdapter mAdapter;
	/**
	 * The community being shown, read from the "community" intent extra. Every request uses its
	 * id, and init finishes the activity before any view work when it is null.
	 */
	private BaseCommunity curCommunity;
	/**
	 * Same list instance handed to the adapter; updateNoteTip reads its size to decide whether the
	 * empty tip shows.
	 */
	private List<BaseNote> notesList;
	private DanmuLayerView danmuLayer;
	private View headerView;
	
	/**
	 * Message codes posted by worker threads to mHandler. They chain from 1, so with WHAT_LOAD at
	 * 4 the values run 1 through 17 with no repeats; keep them distinct because the handler
	 * switches on them. The failure codes for the likers list, like state and comment list have no
	 * case there and end in the default branch with no effect.
	 */
	private final int WHAT_LIKE_LIST            = 1;
	private final int WHAT_LIKE_LIST_FAILED     = WHAT_LIKE_LIST+1;
	private final int WHAT_LIKE_LIST_ERROR      = WHAT_LIKE_LIST_FAILED+1;
	
	private final int WHAT_LOAD                  = WHAT_LIKE_LIST_ERROR+1;
	private final int WHAT_LOAD_EMPTY            = WHAT_LOAD+1;
	private final int WHAT_LOAD_FAILED           = WHAT_LOAD+2;
	private final int WHAT_LOAD_ERROR            = WHAT_LOAD+3;
	
	private final int WHAT_LIKE                 = WHAT_LOAD+4;
	private final int WHAT_LIKE_ERROR           = WHAT_LOAD+5;
	private final int WHAT_LIKE_STATE           = WHAT_LOAD+6;
	private final int WHAT_LIKE_STATE_ERROR     = WHAT_LOAD+7;
	
	private final int WHAT_COMMENT_LIST         = WHAT_LOAD+8;
	private final int WHAT_COMMENT_LIST_FAILED  = WHAT_LOAD+9;
	private final int WHAT_COMMENT_LIST_ERROR   = WHAT_LOAD+10;
	
	private final int WHAT_ADD_COMMENT          = WHAT_LOAD+11;
	private final int WHAT_ADD_COMMENT_FAILED   = WHAT_LOAD+12;
	private final int WHAT_ADD_COMMENT_ERROR    = WHAT_LOAD+13;
	
	/**
	 * Zero-based index of the next notes page. onRefresh resets it and only a load that returns
	 * notes advances it, so an empty or failed load-more asks for the same page again.
	 */
	private int currentPage = 0;
	private int pageSize    = 10;
	/**
	 * Set by gotoLogin so that returning from the login screen re-queries the like state once in
	 * onResume, now with the new login status.
	 */
	private Boolean isReload = false;
	
	
	@Override
	public void onRefresh() {
		// Without a network both indicators are stopped, so the list's loading animation does not
		// keep running.
		if(!checkNetwork()){
			stopLoading();
			return;
		}
		// Refresh restarts at page 0 with opt 1, which makes addNoteToView replace the adapter's
		// items rather than append them.
		currentPage=0;
		loadNotes(0,pageSize,1);
	}
	
	@Override
	public void onLoadMore() {
		if(!checkNetwork()){
			stopLoading();
			return;
		}
		// Opt 2 appends: after three successful loads currentPage is 3, so the request starts at
		// item 3*10 = 30.
		loadNotes(currentPage,pageSize,2);
	}
	
	@Override
	public void onScroll(int l) {

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(isReload){
			isReload = false;
			requestLikeState(AppHandler.getInstance().isLogin());
		}
		
		// The danmu animation is paused in onPause only while visible, so it is resumed under the
		// same condition.
		if(danmuLayer.getVisibility() == View.VISIBLE){
			danmuLayer.continueAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(danmuLayer.getVisibility() == View.VISIBLE){
			danmuLayer.pauseAnimation();
		}
	}
	
	@Override
	protected void init() {
		// Order matters: the intent must be read before initView, which passes the community id to
		// the danmu layer, and the views and adapter must exist before firstLoad starts filling
		// them.
		setContentView(R.layout.activity_browse_community_layout);
		getIntentData();
		if(curCommunity == null){
			finish();
			return;
		}
		initView();
		setHeader();
		setNotesView();
		firstLoad();
		requestRead();
	}
	
	private void getIntentData() {
		curCommunity = (BaseCommunity) getIntent().getSerializableExtra("community");
	}
	
	private void initView(){
		mInputFooter    = findViewById(R.id.comment_input_llyt);
		mInputText      = (EditText) findViewById(R.id.comment_input_edt_content);
		mCommitBtn      = (ImageButton) findViewById(R.id.comment_input_btn_commit);
		mAddNode        = (ImageView) findViewById(R.id.browse_community_iv_add_note);
		danmuLayer      = (DanmuLayerView) findViewById(R.id.browse_community_danmu_layer);
		danmuLayer.setCommunityId(curCommunity.getId());
		
		mCommitBtn.setOnClickListener(mOnClickListener);
		mAddNode.setOnClickListener(mOnClickListener);
	}
	
	private void setHeader(){
		mHeaderBorder    = (RelativeLayout) findViewById(R.id.browse_community_border);
		mCommentBtn= (ImageButton) findViewById(R.id.cover_header_comment_btn);
		mLikeBtn= (ImageButton) findViewById(R.id.cover_header_like_btn);
		mShareBtn = (ImageButton) findViewById(R.id.cover_header_share_btn);
		mPublishBtn= (TextView) findViewById(R.id.cover_header_tv_publish);
		mBackBtn  = (TextView) findViewById(R.id.cover_header_tv_back);
		mDanmuBtn  = (ImageButton) findViewById(R.id.cover_header_danmu_btn);
		
		
		// On this screen the share button is hidden and the danmu toggle is shown in the header.
		mShareBtn.setVisibility(View.GONE);
		mDanmuBtn.setVisibility(View.VISIBLE);
		
		mBackBtn.setOnClickListener(mOnClickListener);
		mLikeBtn.setOnClickListener(mOnClickListener);
		mCommentBtn.setOnClickListener(mOnClickListener);
		mDanmuBtn.setOnClickListener(mOnClickListener);
	}
	
	private void setNotesView(){
		mNotesView = (WaterfallListView) findViewById(R.id.browse_community_waterfall);
		notesList = new ArrayList<BaseNote>();
		mNotesView.setPullLoadEnable(true);
		mNotesView.setWaterfallListViewListener(this, 0);
		mAdapter=new WaterfallMainAdapter(this, notesList, R.layout.waterfall_item_main_layout,0);
		
		// The community details are inflated as a list header with no parent, so they scroll with
		// the notes; their views are looked up on headerView, not on the activity.
		headerView          = LayoutInflater.from(this).inflate(R.layout.community_detail_layout, null,false);
		mIvCover    = (ImageView) headerView.findViewById(R.id.community_detail_cover_view);
		mTvTitle            = (TextView) headerView.findViewById(R.id.community_detail_tv_title);
		mLikeListView       = (NoteLikeListView) headerView.findViewById(R.id.community_detail_likelist_view);
		mTvSummary          = (TextView) headerView.findViewById(R.id.community_detail_tv_summary);
		mTitleBorder        = (LinearLayout) headerView.findViewById(R.id.community_detail_title_border);
		mNotesTip           = (LinearLayout) headerView.findViewById(R.id.community_detail_llyt_tip);
		
		setHeaderView();
		mAdapter.setOnHeaderViewListener(mOnHeaderViewListener);
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		mNotesView.addHeaderView(headerView, null, false);
		mNotesView.setAdapter(mAdapter);
	}
	
	private int getViewHeight(View v){
		// Both specs are UNSPECIFIED with size 0, so the view reports its natural height with no
		// width or height limit from a parent.
		int w = View.MeasureSpec.makeMeasureSpec(0,
                android.view.View.MeasureSpec.UNSPECIFIED);
        int h = android.view.View.MeasureSpec.makeMeasureSpec(0,
                android.view.View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        
       return v.getMeasuredHeight();
	}
	
	// Collapse the tip first, then let it fill the screen space left below the header
	private void setNoteTipView(){
		mNotesTip.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,0));
		// Example: with a 1920 px screen, a 72 px status bar and a measured header of 1300 px, the
		// tip gets 1920 - 72 - 1300 = 548 px.
		mNotesTip.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.getScreenHeight(BrowseCommunityActivity.this)-Utils.getStatusHeight(BrowseCommunityActivity.this)-getViewHeight(headerView)));
	}
	
	
	private void setHeaderView(){
		// setBackground exists from API 16 (JELLY_BEAN); older devices get the same black scrims
		// through setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mTitleBorder.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(getResources().getColor(R.color.black), 8,Gravity.BOTTOM));
			mHeaderBorder.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(getResources().getColor(R.color.black), 8,Gravity.TOP));
        } else {
			mTitleBorder.setBackgroundDrawable(ScrimUtil.makeCubicGradientScrimDrawable(getResources().getColor(R.color.black), 8,Gravity.BOTTOM));
			mHeaderBorder.setBackgroundDrawable(ScrimUtil.makeCubicGradientScrimDrawable(getResources().getColor(R.color.black), 8,Gravity.TOP));
		}
		
		// The tip starts hidden until updateNoteTip runs after the first load, and the likers row
		// also starts hidden.
		mNotesTip.setVisibility(View.GONE);
		ImageProvider.Loader.displayImage(curCommunity.getCover().getUrl(), mIvCover,ImageProvider.NormalOptionsWithFadeAndExif);
		mTvSummary.setText(String.format(getResources().getString(R.string.setup_community_summary_str),curCommunity.getSummary()));
		mTvTitle.setText(curCommunity.getTitle());
		mLikeListView.setVisibility(View.GONE);
		mLikeListView.setUserImageClickedListener(imageClickedListenerer);
		mLikeListView.setMoreBtnClickedListener(moreClickedListener);
	}
	
	private void handleDanmu(){
		// Only an INVISIBLE layer is switched on; any other state takes the else branch and hides
		// it. Turning it on shows the comment input, hides the add-note button and fetches the
		// first 20 comments (page 0, so offset 0).
		if(danmuLayer.getVisibility()==View.INVISIBLE){
			danmuLayer.init(this);
			mInputFooter.setVisibility(View.VISIBLE);
			danmuLayer.setVisibility(View.VISIBLE);
			mAddNode.setVisibility(View.GONE);
			mDanmuBtn.setImageResource(R.drawable.cover_header_danmu_stop);
			loadMoreComments(0, 20);
		}else{
			danmuLayer.stopAnimation();
			danmuLayer.setVisibility(View.INVISIBLE);
			mAddNode.setVisibility(View.VISIBLE);
			mInputFooter.setVisibility(View.GONE);
			mDanmuBtn.setImageResource(R.drawable.cover_header_danmu_start);
		}
	}
	
	private void getCommentsResult(CommentContent content){
		// A null payload, a null list, an empty list or a list the blacklist filter empties all
		// end in the same empty toast.
		if(content == null || content.getComments() == null){
			showToast(getResources().getString(R.string.browse_comment_empty));
			return;
		}
		if(content.getComments().size()>0){
			List<BaseComment> comments = BlackListFilter.CommentFilter(content);
			if(comments == null || comments.size() == 0){
				showToast(getResources().getString(R.string.browse_comment_empty));
			}else{
				displayDanmu(comments);
			}
		}else{
			showToast(getResources().getString(R.string.browse_comment_empty));
		}
	}
	
	private void displayDanmu(List<BaseComment> comments){
		// The comments request runs asynchronously, so the layer may have been closed in the
		// meantime, in which case the results are dropped.
		if(danmuLayer.getVisibility()==View.VISIBLE){
			danmuLayer.addComments(comments);
			danmuLayer.startAnimation();
		}
	}
	
	private void addDanmuComment(BaseComment comment){
		// A published comment is shown live only while the layer is visible; otherwise the server
		// result is not used.
		if(comment != null && danmuLayer.getVisibility()==View.VISIBLE){
			danmuLayer.addComment(comment);
		}
	}
	
	private boolean checkInput(String content){
		// Null or blank-only input is rejected with a toast before any request is built.
		if (content == null || Utils.isBlank(content)) {
			showToast(getResources().getString(R.string.browse_comment_not_null_tip));
			return false;
		}
		return true;
	}
	
	private void hideSoftKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void commitComment(){
		// The keyboard is hidden first on every path, including the login detour.
		hideSoftKeyBoard();
		if (!AppHandler.getInstance().isLogin()) {
			// gotoLogin marks isReload, so the like state is re-queried when the user comes back.
			gotoLogin();
		} else {
			String content=mInputText.getText().toString();
			if(this.checkInput(content))
			{
			    // The field is cleared and the hint reset right after starting the request,
			    // without waiting for its outcome. A failure only shows a toast, so the typed text
			    // is not restored.
			    requestAddComment(content);
			    mInputText.getEditableText().clear();
			    mInputText.setHint(R.string.browse_input_comment_hint_str);
			}
		}
	}
	
	private void goToUserInfo(UserModel user){
		if (AppHandler.getInstance().isLogin()) {
			// Tapping the logged-in user's own avatar sends a Message with arg1 3 and arg2 0
			// through enableUpdate with 13, then opens MainTabActivity. Any other user opens
			// OtherNotesActivity with the user in the "user" extra.
			if(user.getUrlId() == AppHandler.getInstance().getUserInfo().getUrlId()){
				Message msgNotes=new Message();
				msgNotes.arg1 = 3;
				msgNotes.arg2=0;
				AppHandler.getInstance().enableUpdate(msgNotes,13);
				Intent intentNotes=new Intent(BrowseCommunityActivity.this,MainTabActivity.class);
				startActivity(intentNotes);
			}else{
				Intent intentOther = new Intent();
				intentOther.setClass(BrowseCommunityActivity.this, OtherNotesActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("user", user);
				intentOther.putExtras(bundle);
				startActivity(intentOther);
			}
		} else {
			// Anonymous users are sent to LoginActivity with loginTo 3, the same extra gotoLogin
			// uses.
			Intent intent = new Intent();
			intent.putExtra("loginTo", 3);
			intent.setClass(BrowseCommunityActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	}
	
	private void gotoLogin(){
		isReload = true;
		Intent intent = new Intent(BrowseCommunityActivity.this,LoginActivity.class);
		intent.putExtra("loginTo", 3);
		startActivity(intent);
	}
	
	private void firstLoad(){
		// Like state and likers are requested alongside the first notes load. Each posts its own
		// message, so the results can arrive in any order.
		requestLikeState(AppHandler.getInstance().isLogin());
		requestLikeUsers();
		
		// Chooses a refresh when the adapter already holds items and a load-more otherwise.
		if(mAdapter.getCount()>0){
			mNotesView.startRefresh();
		}else{
			mNotesView.startLoadMore();
		}
	}
	
	private void addLikeList(List<BaseLike> likes){
		// Blacklisted likers are dropped first, and an empty result is passed as null. The likers
		// row changes the header height, so the tip is resized afterwards.
		List<BaseLike> tempLikes = BlackListFilter.LikeFilter(likes);
		if(tempLikes!=null&&tempLikes.size()!=0){
			mLikeListView.setData(tempLikes,true);
		}else{
			mLikeListView.setData(null,true);
		}
		setNoteTipView();
	}
	
	private void likeStateResult(List<Integer> likes){
		
		// Sets the button to liked only when the returned ids contain this community's id. It
		// never switches the button back to normal, so a missing id leaves the current icon.
		for(Integer item:likes){
			if(item.intValue() == curCommunity.getId()){
				setLikeButton(true);
				break;
			}
		}
	}
	
	private void likeResult(BaseLike like){
		if(like!=null){
			// The button follows the status returned by the server rather than toggling locally,
			// and the likers row is fetched again so it reflects the change.
			setLikeButton(like.getStatus()==LikeState.Liked);
			requestLikeUsers();
		}
	}        
	
	private void setLikeButton(Boolean isLike){
		mLikeBtn.setImageResource(isLike?R.drawable.cover_header_like_press:R.drawable.cover_header_like_normal);
	}
	
	private void addNoteToView(List<BaseNote> notes,int type){
		 // Type 1 (refresh) replaces all items; type 2 (load more) appends only non-empty results.
		 // Either way currentPage advances, the matching indicator stops and the tip is updated.
		 if(type==1){
			 mAdapter.refreshItems(notes);
		 }else{
			if(notes!=null&&notes.size()>0){
				mAdapter.addItemLast(notes);
			}
		 }
		 currentPage++;
		 stopLoad(type);
		 updateNoteTip();
	}
	
	private void stopLoad(int type){
		if(type==1){
			mNotesView.stopRefresh();
		}else{
			// The load-more footer is stopped with 50 dp converted to pixels for this screen
			// density.
			mNotesView.stopLoadMore(Utils.dip2px(this, 50));
		}
	}
	
	/**
	 * Stops both indicators because the early-exit callers do not track which gesture started the
	 * load.
	 */
	private void stopLoading(){
		mNotesView.stopRefresh();
		mNotesView.stopLoadMore(Utils.dip2px(this, 50));
	}
	
	private void updateNoteTip(){
		// notesList is the list the adapter was built with, so its size is taken as the item
		// count. The tip is resized before it is made visible.
		if(notesList.size()>0){
			mNotesTip.setVisibility(View.GONE);
		}else{	
			 setNoteTipView();
			mNotesTip.setVisibility(View.VISIBLE);
		}
	}
	
	private void requestRead(){
		if (!checkNetwork()) {
			return;
		}
		final RequestBrowse request = new RequestBrowse();
		request.setId(curCommunity.getId());
		// Fire-and-forget: the browse report posts no message, and any failure, including an
		// Error, is only printed.
		request.setCommand(1);
		new Thread() {
			public void run() {
				try {
					AppHandler.getInstance().updateCommunityBrowse(request);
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
	
	private void requestLikeUsers(){
		if (!checkNetwork()) {
			return;
		}

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RequestLike request = new RequestLike();
					request.setId(curCommunity.getId());
					request.setCommand(true);
					// A null list is reported as WHAT_LIKE_LIST_FAILED rather than as an empty
					// success.
					List<BaseLike> likes = AppHandler.getInstance().getLikeList(request);
					if (likes != null) {
						msg.what = WHAT_LIKE_LIST;
						msg.obj = likes;
					}else{
						msg.what = WHAT_LIKE_LIST_FAILED;
					}
				} catch (AppException e) {
				    e.printStackTrace();
				    msg.what = WHAT_LIKE_LIST_ERROR;
				    msg.obj = e;
				}catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_LIKE_LIST_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void requestLikeState(final boolean isLogin){
		if (!checkNetwork()) {
			return;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RequestLike request = new RequestLike();
					request.setCommand(true);
					// The like-state query takes a list of ids; here it holds only this
					// community's id, and the response's ids say which of them are liked.
					List<Integer> list = new ArrayList<Integer>();
					list.add(curCommunity.getId());
					request.setSearchList(list);
					
					//Anonymous Like
					ResponseLike like;
					// Logged-in and anonymous users go through different like-state calls. The
					// flag is captured when the thread starts, so onResume and firstLoad pass the
					// login status at that moment.
					if(isLogin){
						like=AppHandler.getInstance().searchLikeState(request);
					}else{
						like=AppHandler.getInstance().searchAnonyLikeState(request);
					}
					
					if (like != null) {
						// A response that is not done is treated like an error, and its ids are
						// not used.
						if(like.isDone()){
							msg.what = WHAT_LIKE_STATE;
							msg.obj = like.getIds();
						}else{
							msg.what = WHAT_LIKE_STATE_ERROR;
						}
					}else{
						 msg.what = WHAT_LIKE_STATE_ERROR;
					}
				} catch (AppException e) {
				    e.printStackTrace();
				    msg.what = WHAT_LIKE_STATE_ERROR;
					msg.obj = e;
				}catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_LIKE_STATE_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	
	private void requestLike(final boolean isLogin){
		if (!checkNetwork() || curCommunity == null) {
			return;
		}
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RequestLike request = new RequestLike();
					request.setId(curCommunity.getId());
					request.setCommand(true);
					
					//Anonymous Like
					ResponseLike resonse;
					// The like call is chosen by login status at tap time, the same way as the
					// state query. Unlike the other workers, failures here are not printed, only
					// reported as WHAT_LIKE_ERROR.
					if(isLogin){
						resonse=AppHandler.getInstance().excuteLike(request);
					}else{
						resonse=AppHandler.getInstance().excuteAnonyLike(request);
					}
					
					if (resonse != null) {
						msg.what = WHAT_LIKE;
						msg.obj = resonse.getLike();
					}else{
						msg.what = WHAT_LIKE_ERROR;
					}
				} catch (AppException e) {
					msg.what = WHAT_LIKE_ERROR;
					msg.obj = e;
				}catch (Exception e) {
					msg.what = WHAT_LIKE_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	
	private void loadNotes(final int index, final int size, final int opt){
		if (!checkNetwork()) {
			return;
		}
		new Thread() {
			public void run() {
				// searchNotes makes the blocking network call on this worker thread; only the
				// resulting Message reaches the UI, through mHandler.
				mHandler.sendMessage(searchNotes(index, size, opt));
			}
		}.start();
	}
	
	private Message searchNotes(int index, int size, int opt){
		Message msg = new Message();
	    RequestCommunity request = new RequestCommunity();
	    request.setCommand(2);
	    request.setId(curCommunity.getId());
	    // Page index to item offset: page 2 with size 10 starts at item 20.
	    request.setStartIndex(index*size);
		request.setCount(size);
		
		try {
			ResponseSummaryDetails response = AppHandler.getInstance().getCommunityNotes(request);
			if(response!=null){
				if(response.isDone()){
					if(response.getDetails()!=null&&response.getDetails().size()>0){
						msg.what = WHAT_LOAD;
						// Every outcome carries opt in arg1, so the handler can stop the refresh
						// or load-more indicator that started this load.
						msg.arg1 = opt;
						msg.obj  = response.getDetails();
					}else{
						msg.what = WHAT_LOAD_EMPTY;
						msg.arg1 = opt;
					}
				}else{
					msg.what = WHAT_LOAD_FAILED;
					msg.arg1 = opt;
					// The server's code travels in arg2, but mHandler does not read it.
					msg.arg2 = response.getCode();
				}
			}else{
				msg.what = WHAT_LOAD_ERROR;
				msg.arg1 = opt;
			}
		} catch (Exception e) {
			msg.what = WHAT_LOAD_ERROR;
			msg.arg1 = opt;
		}
		
		return msg;
	}
	
	private void loadMoreComments(final int index, final int size){
		if (!checkNetwork()) {
			return;
		}
		new Thread() {
			public void run() {
				mHandler.sendMessage(loadComments(index, size));
			}
		}.start();
	}
	
	private Message loadComments(int start,int count){
		Message msg = new Message();
		try {
			RequestComment request = new RequestComment();
			request.setId(curCommunity.getId());
			// Same page-to-offset mapping as searchNotes; handleDanmu only asks for page 0, so the
			// offset is 0.
			request.setIndex(start*count);
			request.setCount(count);
			request.setCommand(true);
			
			CommentContent comments = AppHandler.getInstance().getComments(request);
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
	
	/**
	 * The request is built on the caller's thread from the given text. The result arrives as
	 * WHAT_ADD_COMMENT with the created comment. It arrives as a failed or error code if the
	 * response is missing or not done, has no comment, or throws.
	 */
	public void requestAddComment(final String commentContent) {
		if (!checkNetwork()) {
			return;
		}
		
		final RequestComment request=new RequestComment();
		request.setId(curCommunity.getId());
		request.setComment(commentContent);
		request.setCommand(true);
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ResponseUpdateComment response= AppHandler.getInstance().publishComment(request);
					if (response!=null&&response.isDone()&&response.getComment()!=null) {
						msg.what = WHAT_ADD_COMMENT;
						msg.obj = response.getComment();
					}else{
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



	/**
	 * Created on the UI thread together with the activity, so handleMessage runs there; it is the
	 * only place where worker results touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case WHAT_LIKE_LIST:
				addLikeList((List<BaseLike>)msg.obj);
				break;

			case WHAT_LIKE:
				likeResult((BaseLike)msg.obj);
				break;
			case WHAT_LIKE_ERROR:
				showToast(getResources().getString(R.string.browse_ike_error_tip));
				break;
			case WHAT_LIKE_STATE:
				likeStateResult((List<Integer>)msg.obj);
				break;
			
			case WHAT_LOAD:
				addNoteToView((List<BaseNote>) msg.obj, msg.arg1);
				break;
				
			// Every unsuccessful load stops its indicator and, if the list is empty, shows the tip
			// sized to the remaining space. An empty refresh first clears the list.
			case WHAT_LOAD_EMPTY:
				if(msg.arg1==1){
					mAdapter.refreshItems(new ArrayList<BaseNote>());
				}
			case WHAT_LOAD_FAILED:
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1);
				updateNoteTip();
				break;
				
			case WHAT_COMMENT_LIST:
				getCommentsResult((CommentContent)msg.obj);
				break;
			// A new comment is added to the danmu layer, not to any list on this screen.
			case WHAT_ADD_COMMENT:
			    addDanmuComment((BaseComment)msg.obj);
			    break;
			case WHAT_ADD_COMMENT_FAILED:
			case WHAT_ADD_COMMENT_ERROR:
				showToast(getResources().getString(R.string.browse_add_comment_error));
				break;
			default:
				break;
			}
		}
	};
	
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id: the commit and add-note views are registered in initView, the
			// other buttons in setHeader.
			switch (v.getId()) {
			case R.id.cover_header_like_btn:
				requestLike(AppHandler.getInstance().isLogin());
				break;
				
			case R.id.cover_header_danmu_btn:
				handleDanmu();
				break;
				
			case R.id.cover_header_comment_btn:
				// Comments open in CommunityCommentActivity, which receives the whole community
				// object.
				Intent intentComment = new Intent(BrowseCommunityActivity.this,CommunityCommentActivity.class);
				intentComment.putExtra("community", curCommunity);
				startActivity(intentComment);
				break;
				
			case R.id.comment_input_btn_commit:
				commitComment();
				break;
				
			case R.id.cover_header_tv_back:
				onBackPressed();
				break;
				
			case R.id.browse_community_iv_add_note:
				Intent intentPhotes=new Intent();
				// The chooser receives type 1 and this community's id.
				intentPhotes.putExtra("type", 1);
				intentPhotes.putExtra("communityId", curCommunity.getId());
				intentPhotes.setClass(BrowseCommunityActivity.this,ChooseActivity.class);
				startActivity(intentPhotes);
				break;
				
			default:
				break;
			}
		}
	};
	
	NoteLikeListView.UserImageClickedListenerer imageClickedListenerer   = new NoteLikeListView.UserImageClickedListenerer() {
		@Override
		public void onUserImageClicked(int position, UserModel user){
			goToUserInfo(user);
		}
	};
	
	NoteLikeListView.MoreBtnClickedListener moreClickedListener = new NoteLikeListView.MoreBtnClickedListener() {
		@Override
		public void onMoreClicked() {
			// Nothing opens until the likers row holds at least one like.
			if (mLikeListView.getLikes() == null || mLikeListView.getLikes().size() <= 0)
				return;
			Intent intentLike = new Intent();
			intentLike.setClass(BrowseCommunityActivity.this, LikesActivity.class);
			// The likes list is cast to Serializable for the extra, so the row's list must be a
			// serializable List implementation or the cast throws.
			intentLike.putExtra("likes", (Serializable) mLikeListView.getLikes());
			intentLike.putExtra("isCommunity", true);
			intentLike.putExtra("id", curCommunity.getId());
			startActivity(intentLike);
		}
	};
	
	WaterfallMainAdapter.OnItemClickListener mOnItemClickListener = new WaterfallMainAdapter.OnItemClickListener(){
		@Override
		public void onItemClick(Object view, int position, Object item) {
			BaseNote note=(BaseNote) item;
			Intent intentBrowse=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			
			// Type 1 notes open in MagazineBrowseActivity; type 0 and every other value open in
			// NormalBrowseActivity.
			if(note.getType() == 0){
				 intentBrowse.setClass(BrowseCommunityActivity.this, NormalBrowseActivity.class);
				 startActivity(intentBrowse);
			}else if(note.getType() == 1){
				 intentBrowse.setClass(BrowseCommunityActivity.this, MagazineBrowseActivity.class);
				 startActivity(intentBrowse);
			}else{
				intentBrowse.setClass(BrowseCommunityActivity.this, NormalBrowseActivity.class);
				 startActivity(intentBrowse);
			}			
			
		}
	};
	
	WaterfallMainAdapter.OnHeaderViewListener mOnHeaderViewListener = new WaterfallMainAdapter.OnHeaderViewListener(){
		@Override
		public void OnHeaderView(Object view, int position, Object item) {
			// Header taps in the adapter deliver a UserModel, which goes through the same
			// login-dependent routing as taps in the likers row.
			goToUserInfo((UserModel)item);
		}
	};

}
