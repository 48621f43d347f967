/*
 * Shows the notes of one community, passed in as the "community" extra, in a pull-to-refresh
 * waterfall list, and lets the user open a note, open a poster's notes, pin a note to the top or
 * toggle its hidden state. Each network call runs on a new background thread that turns the reply
 * into a Message with a WHAT_* code and posts it to mHandler, so the replies change the list,
 * adapter and paging state from handleMessage rather than from the worker thread. Refresh and
 * load-more share loadNotes and searchNotes; the mode travels in arg1, so each reply stops the
 * right indicator and either replaces or appends to the list.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallMainAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.RequestCommunity;
import com.belvarel.xnote.model.RequestCommunityNote;
import com.belvarel.xnote.model.ResponseCommunityNote;
import com.belvarel.xnote.model.ResponseSummaryDetails;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区笔记界面
 */
public class CommunityNotesActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener{
	/**
	 * 瀑布流笔记列表
	 */
	private WaterfallListView mNotesView;
	/**
	 * 笔记列表适配器
	 */
	private WaterfallMainAdapter mAdapter;
	/**
	 * 显示笔记提示切换器
	 */
	private ViewFlipper mViewFlipper;
	/**
	 * 笔记数据列表
	 */
	private List<BaseNote> notesList;
	/**
	 * 当前页码
	 */
	private int currentPage = 0;
	/**
	 * 每页大小
	 */
	private int pageSize = 10;
	/**
	 * 当前社区
	 */
	private BaseCommunity curCommunity;
	/**
	 * Reply codes posted to mHandler: 1 to 4 are load outcomes, 5 to 7 set-top outcomes and 8 to
	 * 10 visibility outcomes. WHAT_LOAD and WHAT_LOAD_EMPTY also serve as the request mode carried
	 * in arg1 of load replies: WHAT_LOAD for a refresh, WHAT_LOAD_EMPTY for a load-more.
	 */
	private final int WHAT_LOAD = 1;
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;
	private final int WHAT_SETTOP = 5;
	private final int WHAT_SETTOP_FAILED = 6;
	private final int WHAT_SETTOP_ERROR = 7;
	private final int WHAT_VISIBLE = 8;
	private final int WHAT_VISIBLE_FAILED = 9;
	private final int WHAT_VISIBLE_ERROR = 10;
	/**
	 * 消息处理器
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Load replies carry the request mode in arg1, set-top replies carry the confirmed
			// note in obj, and visibility replies carry the note id in arg1 and the returned
			// Boolean in obj.
			switch(msg.what){
			case WHAT_LOAD:
				updateNoteList((ResponseSummaryDetails)msg.obj, msg.arg1);
				break;
			case WHAT_LOAD_EMPTY:
				// An empty reply to a refresh clears the list and resets paging, while an empty
				// reply to a load-more keeps what is shown. There is no break, so both then fall
				// through to stop the indicator and update the tip as a failure does.
				if(msg.arg1 == WHAT_LOAD){
					mAdapter.refreshItems(new ArrayList<BaseNote>());
					currentPage = 0;
				}
			case WHAT_LOAD_FAILED:
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1);
				updateNoteTip();
				break;
			case WHAT_SETTOP:
				setTopResult((BaseNote)msg.obj);
				break;
			// Failed or errored set-top and visibility requests change nothing on screen and show
			// no message.
			case WHAT_SETTOP_FAILED:
			case WHAT_SETTOP_ERROR:
				break;
			case WHAT_VISIBLE:
				setVisibleResult(msg.arg1, (Boolean)msg.obj);
				break;
			case WHAT_VISIBLE_FAILED:
			case WHAT_VISIBLE_ERROR:
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onRefresh() {
		// Without a network both indicators are stopped so the pull animation does not hang.
		if(!checkNetwork()){
			stopLoading();
			return;
		}
		
		// A refresh always asks for page 0. currentPage is only reset when its reply replaces the
		// list, so a failed refresh leaves paging where it was.
		loadNotes(0, pageSize, WHAT_LOAD);
	}
	@Override
	public void onLoadMore() {
		if(!checkNetwork()){
			stopLoading();
			return;
		}
		// Asks for the page after the last one received. After a refresh currentPage is 1; one
		// load-more reply raises it to 2, so the next load-more requests items 20 to 29.
		loadNotes(currentPage, pageSize, WHAT_LOAD_EMPTY);
	}
	
	@Override
	public void onScroll(int scrollY) {
		
	}
	@Override	
	protected void init() {
		setContentView(R.layout.activity_community_notes_layout);
		super.init();
		mViewFlipper = (ViewFlipper)findViewById(R.id.community_notes_vf_flipper);
		getIntentData();
		// Without a community there is nothing to query, so the activity closes without building
		// the list or starting a load.
		if(curCommunity == null){
			finish();
		}else{
			setHeader();
			setNotesView();
			firstLoad();
		}
	}
	/**
	 * 获取传入的社区
	 */
	private void getIntentData(){
		// getSerializableExtra yields null when the extra is missing, which init treats as a
		// reason to finish.
		curCommunity = (BaseCommunity)CommunityNotesActivity.this.getIntent().getSerializableExtra("community");
	}
	/**
	 * 显示标题栏
	 */
	private void setHeader(){
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(curCommunity.getTitle());
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}
	/**
	 * 设置社区笔记显示
	 */
	private void setNotesView(){
		mNotesView = (WaterfallListView)findViewById(R.id.community_notes_waterfall);
		notesList = new ArrayList<BaseNote>();
		mNotesView.setPullLoadEnable(true);
		mNotesView.setWaterfallListViewListener(this, 0);
		// The adapter is built on notesList, the same list that updateNoteTip counts and that
		// setTopResult reorders in place before notifyDataSetChanged.
		mAdapter = new WaterfallMainAdapter(this, notesList,
				R.layout.waterfall_item_main_layout, 2);
		mAdapter.setOnHeaderViewListener(mOnHeaderViewListener);
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		mAdapter.setOnNoteManageListener(mOnNoteManageListener);
		mNotesView.setAdapter(mAdapter);
	}
	/**
	 * 首次加载
	 */
	private void firstLoad(){
		// Picks the refresh indicator when the adapter already has items and the load-more
		// indicator otherwise; setNotesView has just given it an empty notesList.
		if(mAdapter.getCount() > 0){
			mNotesView.startRefresh();
		}else{
			mNotesView.startLoadMore();
		}
	}
	/**
	 * 刷新笔记列表
	 * @param response
	 * @param type
	 */
	private void updateNoteList(ResponseSummaryDetails response, int type){
		// Flags each note whose id appears in the reply's hidden list before the notes reach the
		// adapter; the inner break stops at the first match.
		for(BaseNote bNote : response.getDetails()){
			for(Integer id : response.getHiddenList()){
				if(bNote.getId() == id){
					bNote.setHidden(true);
					break;
				}
			}
		}
		addNoteToView(response.getDetails(), type);
	}
	/**
	 * 添加笔记显示笔记列表
	 * @param notes
	 * @param type
	 */
	private void addNoteToView(List<BaseNote> notes, int type){
		// type is the request mode from arg1: a refresh replaces the adapter's items and restarts
		// paging at 0, and a load-more appends at the end.
		if(type == WHAT_LOAD){
			mAdapter.refreshItems(notes);
			currentPage = 0;
		}else{
			if(notes != null && notes.size() > 0){
				mAdapter.addItemLast(notes);
			}
		}
		// currentPage only advances on WHAT_LOAD, i.e. when the response held at least one note;
		// an empty load-more, failed and error replies leave it, so the same page is asked for again.
		currentPage++;
		stopLoad(type);
		updateNoteTip();
	}
	/**
	 * 停止加载
	 * @param type
	 */
	private void stopLoad(int type){
		// Refresh and load-more use separate indicators, and stopping the one that matches the
		// mode leaves the other untouched.
		if(type == WHAT_LOAD){
			mNotesView.stopRefresh();
		}else{
			mNotesView.stopLoadMore();
		}
	}
	/**
	 * 停止刷新和加载更多
	 */
	private void stopLoading(){
		mNotesView.stopRefresh();
		mNotesView.stopLoadMore();
	}
	/**
	 * 更新笔记显示提示
	 */
	private void updateNoteTip(){
		// Checks notesList rather than the reply, so an empty load-more still shows the list when
		// earlier pages are on screen.
		if(notesList.size() > 0){
			mViewFlipper.setDisplayedChild(0);
		}else{
			mViewFlipper.setDisplayedChild(1);
		}
	}
	/**
	 * 处理置顶结果
	 * @param note
	 */
	private void setTopResult(BaseNote note){
		// Finds the confirmed note by id; when it is absent, index ends equal to the size and
		// nothing moves. A found note is swapped with the first one, not shifted: pinning C in [A,
		// B, C, D] gives [C, B, A, D].
		int index  = 0;
		for(BaseNote bNote : notesList){
			if(bNote.getId() == note.getId()){
				break;
			}
			index++;
		}
		if(index < notesList.size()){
			BaseNote tempNote = notesList.get(0);
			notesList.set(0,notesList.get(index));
			notesList.set(index, tempNote);
			mAdapter.notifyDataSetChanged();
		}
		// Reports the change to AppHandler under update code 12, with arg1 0 here (1 in
		// setVisibleResult) and the note id in arg2.
		Message msg = new Message();
		msg.arg1 = 0;
		msg.arg2 = note.getId();
		AppHandler.getInstance().enableUpdate(msg, 12);
				
	}
	/**
	 * 处理隐藏设置的结果
	 * @param noteId
	 * @param isVisible
	 */
	private void setVisibleResult(int noteId, Boolean isVisible){
		// Starts at child 1 and stops before getChildCount(), so child 0 of the list view
		// is never inspected; a child without the hide icon, such as the footer, is skipped.
		for(int i = 1; i < mNotesView.getChildCount(); i++){
			ImageView hideView = (ImageView)mNotesView.getChildAt(i).findViewById(R.id.waterfall_item_main_iv_hide);
			if(hideView == null) continue;
			// Relies on the adapter tagging each hide icon with its BaseNote; only rows currently
			// attached to the list view are updated.
			BaseNote tempNote = (BaseNote)hideView.getTag();
			if(tempNote.getId() == noteId){
				// The Boolean from the reply is stored as the hidden flag, so true shows the hide
				// icon and false the show icon.
				tempNote.setHidden(isVisible);
				if(tempNote.getHidden()){
					hideView.setImageResource(R.drawable.community_note_hide);
				}else{
					hideView.setImageResource(R.drawable.community_note_show);
				}
				break;
			}
		}
		// Posted whether or not a visible row matched, with the same Boolean in obj.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = noteId;
		msg.obj = isVisible;
		AppHandler.getInstance().enableUpdate(msg, 12);
	
	}
	/**
	 * 请求加载社区笔记列表
	 * @param index
	 * @param size
	 * @param opt
	 */
	private void loadNotes(final int index, final int size, final int opt){
		// Without a network the request is dropped and no reply is posted, so no indicator is
		// stopped here; onRefresh and onLoadMore stop them before calling.
		if(!checkNetwork()){
			return;
		}
		// The blocking request runs on a new thread per call and its Message is delivered to
		// mHandler. Overlapping calls are not serialised, so replies are applied in the order they
		// arrive.
		new Thread(){
			@Override
			public void run(){
				mHandler.sendMessage(searchNotes(index, size, opt));
			}
		}.start();
	}
	/**
	 * 请求查找笔记
	 * @param index
	 * @param size
	 * @param opt
	 * @return
	 */
	private Message searchNotes(int index, int size, int opt){
		Message msg = new Message();
		RequestCommunity request = new RequestCommunity();
		request.setCommand(3);
		request.setId(curCommunity.getId());
		// Converts the page to an item offset: page 3 with size 10 starts at item 30.
		request.setStartIndex(index * size);
		request.setCount(size);
		
		try{
			ResponseSummaryDetails response = AppHandler.getInstance().getCommunityNotes(request);
			// Every outcome keeps opt in arg1 so the handler can stop the matching indicator.
			// Notes present gives WHAT_LOAD with the reply; done but no notes gives
			// WHAT_LOAD_EMPTY; not done gives WHAT_LOAD_FAILED with the reply code in arg2; a null
			// reply or any exception gives WHAT_LOAD_ERROR.
			if(response != null){
				if(response.isDone()){
					if(response.getDetails() != null && response.getDetails().size() > 0){
						msg.what = WHAT_LOAD;
						msg.arg1 = opt;
						msg.obj = response;
					}else{
						msg.what = WHAT_LOAD_EMPTY;
						msg.arg1 = opt;						
					}
				}else{
					msg.what = WHAT_LOAD_FAILED;
					msg.arg1 = opt;
					msg.arg2 = response.getCode();
				}
			}else{
				msg.what = WHAT_LOAD_ERROR;
				msg.arg1 = opt;
			}
		}catch(Exception e){
			msg.what = WHAT_LOAD_ERROR;
			msg.arg1 = opt;
		}
		return msg;
	}
	/**
	 * 请求置顶
	 * @param note
	 */
	private void requestSetTop(final BaseNote note){
		if(!checkNetwork()){
			return;
		}
		new Thread(){
			@Override
			public void run(){
				mHandler.sendMessage(setTopNote(note));
			}
		}.start();
	}
	/**
	 * 请求置顶
	 * @param note
	 * @return
	 */
	private Message setTopNote(BaseNote note){
		Message msg = new Message();
		RequestCommunityNote request = new RequestCommunityNote();
		request.setNoteId(note.getId());
		request.setCommunityId(curCommunity.getId());
		request.setRank(1);
		
		try{
			ResponseCommunityNote response = AppHandler
					.getInstance().setCommunityTop(request);
			if(response != null){
				if(response.isDone()){
					// Only a reply that is done and returns a node counts as success. That
					// returned node, not the clicked one, goes to setTopResult to be located by
					// id.
					if(response.getNode() != null){
						msg.what = WHAT_SETTOP;
						msg.obj = response.getNode();
					}else{
						msg.what = WHAT_SETTOP_FAILED;						
					}
				}else{
					msg.what = WHAT_SETTOP_FAILED;
				}
			}else{
				msg.what = WHAT_SETTOP_ERROR;
			}
		}catch(Exception e){
			msg.what = WHAT_SETTOP_ERROR;
		}
		return msg;
	}
	/**
	 * 请求切换笔记隐藏状态
	 * @param note
	 */
	private void requestVisibleNote(final BaseNote note){
		if(!checkNetwork()){
			return;
		}
		new Thread(){
			@Override
			public void run(){
				mHandler.sendMessage(setVisibleNote(note));
			}
		}.start();
	}
	/**
	 * 请求切换笔记隐藏状态
	 * @param note
	 * @return
	 */
	private Message setVisibleNote(BaseNote note){
		Message msg = new Message();
		RequestCommunityNote request = new RequestCommunityNote();
		request.setNoteId(note.getId());
		request.setCommunityId(curCommunity.getId());
		
		try{
			ResponseCommunityNote response = AppHandler
					.getInstance().setCommunityHide(request);
			if(response != null){
				if(response.isDone()){
					// On success arg1 carries the returned node's id, and obj carries the reply's
					// operation value, which setVisibleResult applies as the hidden flag.
					if(response.getNode() != null){
						msg.what = WHAT_VISIBLE;
						msg.obj = response.getOperation();
						msg.arg1 = response.getNode().getId();
					}else{
						msg.what = WHAT_VISIBLE_FAILED;
					}
				}else{
					msg.what = WHAT_VISIBLE_FAILED;
				}
			}else{
				msg.what = WHAT_VISIBLE_ERROR;
			}
		}catch(Exception e){
			msg.what = WHAT_VISIBLE_ERROR;
		}
		return msg;
	}
	/**
	 * 点击笔记
	 */
	WaterfallMainAdapter.OnItemClickListener mOnItemClickListener = new WaterfallMainAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(Object sender, int position, Object arg) {
			BaseNote note = (BaseNote)arg;
			Intent intentBrowse = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			// Type 1 opens the magazine viewer; type 0 and every other type open the normal
			// viewer, each receiving the note as the "note" extra.
			if(note.getType() == 0){
				intentBrowse.setClass(CommunityNotesActivity.this, NormalBrowseActivity.class);
				startActivity(intentBrowse);
			}else if(note.getType() == 1){
				intentBrowse.setClass(CommunityNotesActivity.this, MagazineBrowseActivity.class);
				startActivity(intentBrowse);
			}else{
				intentBrowse.setClass(CommunityNotesActivity.this, NormalBrowseActivity.class);
				startActivity(intentBrowse);
			}
		}
	};
	/**
	 * 点击用户头像
	 */
	WaterfallMainAdapter.OnHeaderViewListener mOnHeaderViewListener = new WaterfallMainAdapter.OnHeaderViewListener(){
		@Override
		public void OnHeaderView(Object sender, int position, Object arg) {
			// A logged-in user tapping their own avatar (matched by urlId) posts update code 13
			// with arg1 3 and opens MainTabActivity. Another user's avatar opens
			// OtherNotesActivity with that user as the "user" extra. When nobody is logged in,
			// LoginActivity opens with loginTo 3.
			if(AppHandler.getInstance().isLogin()){
				UserModel user = (UserModel)arg;
				if(user.getUrlId() == AppHandler.getInstance().getUserInfo().getUrlId()){
					Message msgNotes = new Message();
					msgNotes.arg1 = 3;
					msgNotes.arg2 = 0;
					AppHandler.getInstance().enableUpdate(msgNotes, 13);
					Intent intentNotes = new Intent(CommunityNotesActivity.this, MainTabActivity.class);
					startActivity(intentNotes);
				}else{
					Intent intentOther = new Intent();
					intentOther.setClass(CommunityNotesActivity.this, OtherNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intentOther.putExtras(bundle);
					startActivity(intentOther);
				}
			}else{
				Intent intent = new Intent();
				intent.putExtra("loginTo", 3);
				intent.setClass(CommunityNotesActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * 笔记管理（隐藏、置顶）
	 */
	WaterfallMainAdapter.OnNoteManageListener mOnNoteManageListener = new WaterfallMainAdapter.OnNoteManageListener(){
		@Override
		public void onVisible(Object sender, int position, Object arg) {
			// Both actions only send the request; the list changes when the reply reaches
			// mHandler.
			requestVisibleNote((BaseNote)arg);
		}
		@Override
		public void onSetTop(Object sender, int position, Object arg) {
			requestSetTop((BaseNote)arg);
		}

	};
}
