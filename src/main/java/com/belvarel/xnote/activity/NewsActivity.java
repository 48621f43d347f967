/*
 * Shows a paged feed of messages in a pull-to-refresh list. Each page is fetched on a background
 * thread, and the result is posted back to a Handler that merges it into the adapter. Refresh (opt
 * 1) and load-more (opt 2) both go through requestNews. It asks AppHandler when the network is up,
 * and falls back to a locally saved copy when it is not and the list is empty. setData then
 * filters the result, fills the list and advances currentPage. The header shows a seller icon or a
 * point counter for the logged-in user. isReload, set by the AppHandler or MessageHandler
 * listeners, makes the next onResume reload.
 */
package com.belvarel.xnote.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.NewsAdapter;
import com.belvarel.xnote.adapter.QuickMenuAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.MessageHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseMessage;
import com.belvarel.xnote.model.CommunityState;
import com.belvarel.xnote.model.MessageDetails;
import com.belvarel.xnote.model.MessageType;
import com.belvarel.xnote.model.QuickAction;
import com.belvarel.xnote.model.RequestMessage;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.BlackListFilter;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.QuickActionMenu;
import com.belvarel.xnote.view.QuickActionWidget;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener{
	
	/**
	 * Codes for mHandler. For the list results, arg1 carries the opt value, so the matching
	 * refresh or load-more indicator can be stopped.
	 */
	private final int WHAT_MESSAGE_LIST = 1;
	private final int WHAT_MESSAGE_LIST_FAILED = 2;
	private final int WHAT_MESSAGE_LIST_ERROR = 3;
	private final int WHAT_UPDATE_HEADER = 4;
	
	private WaterfallListView newsListView;
	
	private NewsAdapter newsAdapter;
	
	private List<BaseMessage> messages;
	
	/**
	 * Count of non-empty pages loaded since the last refresh, and the page number the next
	 * load-more asks for. After two pages it is 2, so load-more requests offset 20, count 10.
	 */
	private int currentPage = 0;
	
	private int pageSize = 10;
	
	/**
	 * Set by the listeners while the screen may be in the background; consumed and cleared in
	 * onResume.
	 */
	private Boolean isReload = false;
	
	private QuickActionMenu mQamMenu;
	
	/**
	 * Position of the last long-pressed row, read later by the copy action.
	 */
	private int curIndex;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the base class handling for the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
	     }
	     return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so one signal causes one reload.
		if (isReload){
			isReload = false;
			
			firstLoad();
		}
		
		updateHeaderView();
	}
	
	@Override
	public void onRefresh() {
		// Refresh always asks for page 0; opt 1 makes setData replace the list rather than append.
		requestNews(0,pageSize,1);
	}

	@Override
	public void onLoadMore() {
		// currentPage has already been advanced past the last non-empty page, so this asks for the
		// next one.
		requestNews(currentPage,pageSize,2);
	}

	@Override
	public void onScroll(int y) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same listener objects added in init, so the singletons stop calling into
		// this activity.
		AppHandler.getInstance().removeListener(mUpdateListener);
		MessageHandler.getInstance().removeListener(mOnMessageListener);
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_news_layout);
		super.init();
		setHeader();
		setNewsView();
		setQuickMenu();
		AppHandler.getInstance().addListener(mUpdateListener);
		MessageHandler.getInstance().addListener(mOnMessageListener);
		// Runs last, after the list view, adapter and listeners exist.
		firstLoad();
	}
	
	private void setNewsView(){
		messages = new ArrayList<BaseMessage>();
		newsListView = (WaterfallListView)findViewById(R.id.news_listview);
		newsListView.setPullLoadEnable(true);
		newsListView.setWaterfallListViewListener(this,0);
		
		
		// The adapter is handed the same list object held in messages, which setData clears on
		// refresh and the copy action reads by position.
		newsAdapter = new NewsAdapter(this,messages);
		newsAdapter.setOnNewsClickListener(mOnNewsClickListener);
		newsListView.setAdapter(newsAdapter);
	}
	
	private void setHeader(){
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.news_title_str);
	}
	
	private void updateHeaderView(){
		if (AppHandler.getInstance().isLogin()){
			UserModel user = AppHandler.getInstance().getUserInfo();
			if (user != null){
				// Sellers get a shortcut icon and no point counter; other users get the counter
				// instead.
				if (user.checkSeller() > 0){
					mFirstIvDo.setVisibility(View.VISIBLE);
					mFirstIvDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_seller_ico));
					mFirstLlytGuangdian.setVisibility(View.GONE);
					mFirstIvDo.setOnClickListener(mOnClickListener);
				}else{
					mFirstIvDo.setVisibility(View.GONE);
					mFirstLlytGuangdian.setVisibility(View.VISIBLE);
					// Below 1000 the point value is shown as text; at 1000 or more an icon
					// replaces it. 999 shows "999", while 1000 shows the sign icon.
					if (user.getPiont().getPoint() < 1000){
						mFirstTvGuangdian.setVisibility(View.VISIBLE);
						mFirstIvGuangdian.setVisibility(View.GONE);
						
						mFirstTvGuangdian.setText(String.valueOf(user.getPiont().getPoint()));
						
						// The auto-sign status picks the text color and the trailing icon in both
						// branches.
						if (AppHandler.getInstance().getAutoSignStatus()){
							mFirstTvGuangdian.setTextColor(getResources().getColor(R.color.auto_sign_foreground_color));
							mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_open_do_ico));
						}else{
							mFirstTvGuangdian.setTextColor(getResources().getColor(R.color.white));
							mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_close_do_ico));
						}
					}else{
						mFirstTvGuangdian.setVisibility(View.GONE);
						mFirstIvGuangdian.setVisibility(View.VISIBLE);
						if (AppHandler.getInstance().getAutoSignStatus()){
							mFirstIvGuangdian.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_open_sign_ico));
							mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_open_do_ico));
						}else{
							mFirstIvGuangdian.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_close_sign_ico));
							mFirstIvGuangdianDo.setImageDrawable(getResources().getDrawable(R.drawable.common_header_guangdian_close_do_ico));
						}
						
					}
					mFirstLlytGuangdian.setOnClickListener(mOnClickListener);
				}
			}else{
				// A logged-in state with no user info hides both header elements, the same as
				// logged out.
				mFirstIvDo.setVisibility(View.GONE);
				mFirstLlytGuangdian.setVisibility(View.GONE);
			}
		}else{
			mFirstIvDo.setVisibility(View.GONE);
			mFirstLlytGuangdian.setVisibility(View.GONE);
		}
	}
	
	private void setQuickMenu(){
		mQamMenu = new QuickActionMenu(this);
		// The menu has a single copy action, so the click listener ignores the clicked position.
		mQamMenu.addQuickAction(new QuickAction(null, getResources().getString(R.string.news_quick_menu_copy_str)));
		QuickMenuAdapter menuAdapter = new QuickMenuAdapter(this, mQamMenu.getActions(), R.layout.quick_menu_item_layout);
		menuAdapter.setIcoVisible(false);
		mQamMenu.setAdapter(menuAdapter);
		mQamMenu.setOnQuickActionClickListener(mActionListener);
	}
	
	private void copyMessage(String content){
		// Uses ">" against HONEYCOMB, so Honeycomb itself takes the older android.text clipboard
		// path.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
	        ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	        cbm.setPrimaryClip(ClipData.newPlainText("message", content));
	    } else {
	        android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	        cbm.setText(content);
	    }
	}
	
	private void firstLoad(){
		// With items already shown it reloads through the refresh indicator. With an empty list it
		// uses the load-more indicator, whose request starts at currentPage.
		if (messages.size() > 0){
			newsListView.startRefresh();
		}else{
			newsListView.startLoadMore();
		}
	}
	
	// opt: 1 = refresh, 2 = load more
	private void requestNews(final int index,final int size,final int opt){
		// Network state is checked on the calling thread, before the worker starts.
		final Boolean isCon = checkNetwork();
		new Thread(){
			public void run() {
				Message msg = new Message();
				MessageDetails details = null;
				
				try {
					if (isCon){
						RequestMessage request = new RequestMessage();
						// The page number becomes an item offset: page 3 with size 10 gives index
						// 30.
						request.setIndex(index * size);
						request.setCount(size);
						request.setSaveUpdateTime(true);
						
						details = AppHandler.getInstance().getMessages(request);
					
						// The local copy is overwritten only on refresh or when nothing is shown
						// yet, so load-more pages never replace it.
						if (details != null && (messages.size() <= 0 || opt == 1)){
							AppHandler.getInstance().saveNativeMessage(details);
						}
					}else{
						// The offline fallback applies only to an empty list; offline refresh or
						// load-more on a filled list ends as a failure.
						if (messages.size() <= 0){
							details = AppHandler.getInstance().getNativeMessage(false);
						}
					}
					
					if (details != null){
						msg.what = WHAT_MESSAGE_LIST;
						msg.obj = details;
						msg.arg1 = opt;
					}else{
						msg.what = WHAT_MESSAGE_LIST_FAILED;
						msg.arg1 = opt;
					}
					
				} catch (AppException e) {
					msg.what = WHAT_MESSAGE_LIST_FAILED;
					msg.arg1 = opt;
				}catch(Exception e){
					msg.what = WHAT_MESSAGE_LIST_ERROR;
					msg.arg1 = opt;
				}
				// A message is sent on every path, so the indicator named by arg1 is always
				// stopped.
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Type 1 stops the refresh indicator; any other value stops load-more.
	 */
	private void stopLoad(int type){
		if (type == 1){
			newsListView.stopRefresh();
		}else{
			newsListView.stopLoadMore();
		}
	}
	
	private void stopLoading(){
		newsListView.stopRefresh();
		newsListView.stopLoadMore();
	}
	
	/**
	 * Created when the activity object is constructed, so it is bound to that thread's looper and
	 * setData runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case WHAT_MESSAGE_LIST:
					setData((MessageDetails)msg.obj,msg.arg1);
					MessageHandler.getInstance().closeMessageStatus();
					break;
				case WHAT_MESSAGE_LIST_FAILED:
				case WHAT_MESSAGE_LIST_ERROR:
					stopLoad(msg.arg1);
					showToast(getResources().getString(R.string.news_load_failed));
					break;
				case WHAT_UPDATE_HEADER:
					updateHeaderView();
					break;
			}
		};
	};
	
	private void setData(MessageDetails msgs,int opt){
		// The filter runs before counting, so a page whose items are all filtered out counts as
		// empty.
		List<BaseMessage> msgList = BlackListFilter.MessageFilter(msgs,true,true);
		if (msgList.size() > 0){
			// On refresh the list is cleared and currentPage reset, so after the increment it is
			// 1. A refresh with 8 items leaves 8 rows and currentPage 1.
			if (opt == 1){
				messages.clear();
				currentPage = 0;
				newsAdapter.addMessages(msgList);
			}else{
				newsAdapter.addMessages(msgList);
			}
			// Only non-empty pages advance the counter; an empty load-more asks for the same
			// offset next time.
			currentPage++;
		}else if (messages.size() <= 0){
			showToast(getResources().getString(R.string.news_load_empty));
		}
		// The indicator is stopped whether or not any rows were added.
		stopLoad(opt);
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Rapid repeated taps are ignored.
			if (!Utils.isFastDoubleClick()){
				switch (v.getId()) {
					case R.id.common_first_header_iv_do:
							Intent intentBusiness = new Intent();
							intentBusiness.setClass(NewsActivity.this, WeixinPubSettingActivity.class);
							startActivity(intentBusiness);
						break;
					case R.id.common_first_header_llyt_guangdian:
						Intent intentPoints = new Intent();
						intentPoints.setClass(NewsActivity.this, GuangDianActivity.class);
						startActivity(intentPoints);
						break;
					default:
						break;		
				}
			}
		}
	};
	
	NewsAdapter.OnNewsClickListener mOnNewsClickListener = new NewsAdapter.OnNewsClickListener() {
		
		@Override
		public void onLongClick(Object owner, int position, Object arg) {
			// The position is stored before the menu opens, because the menu callback does not
			// receive it.
			curIndex = position;
			mQamMenu.show((View)owner);
		}

		@Override
		public void onHeaderClick(Object owner, int index, Object arg) {
			if (AppHandler.getInstance().isLogin()){
				BaseMessage message = (BaseMessage)arg;
				UserModel user = message.getSender();
				// For the user's own message, an update is posted through AppHandler instead of
				// opening another user's notes.
				if (user.getUrlId() == AppHandler.getInstance().getUserInfo().getUrlId()){
					Message msgNotes = new Message();
					msgNotes.arg1 = 3;
					msgNotes.arg2 = 0;
					AppHandler.getInstance().enableUpdate(msgNotes, 13);
				}else{
					Intent intentOther = new Intent();
					intentOther.setClass(NewsActivity.this, OtherNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intentOther.putExtras(bundle);
					startActivity(intentOther);
				}
			}else{
				Intent intent = new Intent();
				// Without a login, the header tap opens the login screen with loginTo set to 3.
				intent.putExtra("loginTo", 3);
		        intent.setClass(NewsActivity.this, LoginActivity.class);
		        startActivity(intent);
			}
		}

		@Override
		public void onClick(Object owner, int position, Object arg) {
			if(arg != null){
				BaseMessage message = (BaseMessage)arg;
				if(message.getArticle() != null){
					Intent intentNote = new Intent();
					// Article type 1 opens the magazine viewer; 0 and every other type open the
					// normal viewer.
					if (message.getArticle().getType() == 0)
						intentNote.setClass(NewsActivity.this, NormalBrowseActivity.class);
					else if (message.getArticle().getType() == 1)
						intentNote.setClass(NewsActivity.this, MagazineBrowseActivity.class);
					else
						intentNote.setClass(NewsActivity.this, NormalBrowseActivity.class);
					
					// Comments and replies scroll to the given comment (scrollType 2), likes use
					// scrollType 1, and all other message types use 0.
					if (message.getType() == MessageType.ArtComment || message.getType() == MessageType.ArtReply){
						intentNote.putExtra("commentId", message.getComment().getId());
						intentNote.putExtra("scrollType", 2);
					}else if (message.getType() == MessageType.ArtLike){
						intentNote.putExtra("scrollType", 1);
					}else{
						intentNote.putExtra("scrollType", 0);
					}
					intentNote.putExtra("note", message.getArticle());
					startActivity(intentNote);
				}else if (message.getCommunity() != null && message.getCommunity().getState() == CommunityState.Online){
					Intent intentSetup = new Intent(NewsActivity.this, BrowseCommunityActivity.class);
					intentSetup.putExtra("community", message.getCommunity()); 
	            	startActivity(intentSetup);
				}
			}
			
		}
	};
	
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		@Override
		public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
			int index = curIndex;
			// A refresh may have shrunk the list since the long press, so the stored position is
			// range-checked.
			if (index >= 0 && index < messages.size()){
				String content = messages.get(index).getContent();
				copyMessage(content);
			}
		}
	};
	
	private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener(){
		@Override
		public void onUpdate(Object arg, int id) {
			// The header redraw goes through mHandler rather than calling updateHeaderView
			// directly from the callback.
			if (id == 8){
				Message message = new Message();
				message.what = WHAT_UPDATE_HEADER;
				mHandler.sendMessage(message);
			}
		}

		@Override
		public void onReLoad(Object arg, int id) {
			// The reload is deferred until onResume instead of running immediately.
			if (id == 8){
				isReload = true;
			}
		}
	};
	
	private MessageHandler.OnMessageListener mOnMessageListener = new MessageHandler.OnMessageListener() {
		
		@Override
		public void onNewMessages(Object owner, Object arg, Boolean hasMessages) {
			// New messages only flag a reload; the list is refetched the next time the screen
			// resumes.
			if (hasMessages){
				isReload = true;
			}
		}
	};
}
