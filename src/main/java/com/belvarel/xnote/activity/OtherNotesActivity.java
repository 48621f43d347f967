/*
 * Shows another user's profile above a paged waterfall of their notes, and offers a confirm popup
 * that shields that user. The user arrives as the serializable "user" extra. With it, the header
 * is filled and a first load is started; without it, the header text is hidden. Refresh and
 * load-more both go through getNoteSummarys, which runs the request on a new thread and posts a
 * Message to mHandler. The Message's arg1 tells the UI thread whether to replace or extend the
 * adapter's items and which indicator to stop. Shielding follows the same thread-then-handler path
 * and, on success, leaves the screen.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallMainAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.GenderType;
import com.belvarel.xnote.model.RequestShield;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageView;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.WaterfallListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OtherNotesActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {
	/**
	 * Message codes for mHandler. WHAT_LOAD and WHAT_LOAD_EMPTY also serve as the operation tag in
	 * arg1: WHAT_LOAD means a refresh from index 0, and WHAT_LOAD_EMPTY means an append after the
	 * current items.
	 */
	private final int WHAT_LOAD = 1;
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;
	private final int WHAT_LOAD_NULL = 5;
	
	/**
	 * Outcome codes for a shield request; only WHAT_SHIELD carries a usable result in obj.
	 */
	private final int WHAT_SHIELD = 6;
	private final int WHAT_SHIELD_FAILED = 7;
	private final int WHAT_SHIELD_ERROR = 8;
	/**
	 * Notes asked for per request, on both refresh and append.
	 */
	private int pageSize = 10;
	private UserModel user = null;
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Date curDate = new Date(System.currentTimeMillis());
	/**
	 * Set on the first back press so later presses, including the one shieldUserResult makes,
	 * don't call super again.
	 */
	private boolean backAlready = false;
	/**
	 * Backing list handed to the adapter in setView; its size is the start index for the next
	 * append and picks the tip in loadTip.
	 */
	private List<BaseNote> noteList;
	
	private CircleImageView mUserPhoto;
	private TextView mUserName;
	private TextView mUserRank;
	private ImageView mUserGender;
	private TextView mSignature;
	
	private PopupWindow pop;
	private Button btnShield;
	private Button btnCancel;
	
	private WaterfallListView mNotesView;
	private WaterfallMainAdapter mNotesAdapter;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the shield popup so it is not left showing while the activity is paused.
		closeMenu();
	}
	
	@Override
	public void onBackPressed() {
		if (!backAlready) {
			backAlready = true;
			super.onBackPressed();
		}
	}
	
	@Override
	public void onRefresh() {
		// Without a user there is nothing to ask for, so the indicators are stopped instead of
		// left spinning.
		if (user == null) {
			stopLoading();
		} else {
			getNoteSummarys(0, pageSize, WHAT_LOAD);
		}
	}
	
	@Override
	public void onLoadMore() {
		if (user == null) {
			stopLoading();
		} else {
			// Appends from the current count: with 20 notes shown it asks for 10 notes from index
			// 20, and because opt is WHAT_LOAD_EMPTY the last note's id is sent too.
			getNoteSummarys(noteList.size(), pageSize, WHAT_LOAD_EMPTY);
		}
	}

	@Override
	public void onScroll(int scrollY) {
	}

	@Override
	protected void init() {
		// The layout is set first so the findViewById calls in setView and openMenu find their
		// views.
		setContentView(R.layout.activity_other_notes_layout);
		super.init();
		setHeader();
		initPopupMenu();
		// setView must run before setUserView, which fills the header views made in setHeaderView
		// and may start the first load on mNotesView.
		setView();
		user = (UserModel)getIntent().getSerializableExtra("user");
		if (user != null) {
			setUserView(true);
		} else {
			setUserView(false);
		}
	}
	
	/**
	 * Reuses the delete-note dialog layout, relabelling its buttons and tip for shielding; the
	 * touch and key listeners below let the popup close itself.
	 */
	private void initPopupMenu() {
		View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
		btnShield = (Button)view.findViewById(R.id.delete_note_dialog_btn_sure);
		btnCancel = (Button)view.findViewById(R.id.delete_note_dialog_btn_cancel);
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
		btnShield.setText(R.string.shield_menu_shield_str);
		btnCancel.setText(R.string.shield_menu_cancel_str);
		TextView message = (TextView)view.findViewById(R.id.delete_note_dialog_tip_tv);
		message.setText(R.string.shield_menu_shield_tip_str);
		btnShield.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
	}
	
	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstIvDo.setVisibility(View.VISIBLE);
		mFirstIvDo.setBackgroundResource(R.drawable.common_header_btn_setting_selector);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFirstIvDo.getLayoutParams();
		// The action icon is forced to a 20dp square, converted to pixels for this screen.
		params.height = Utils.dip2px(this, 20);
		params.width = params.height;
		mFirstIvDo.setLayoutParams(params);
		mFirstIvDo.setOnClickListener(mOnClickListener);
	}
	
	OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.common_first_header_iv_do:
				// The menu only opens once a user is known, since shielding needs the user's id.
				if (user != null) {
					openMenu();
				}
				break;
			case R.id.common_first_header_llyt_back:
			default:
				break;
			}
		}
	};
	
	private void openMenu() {
		// Acts as a toggle: tapping the icon while the popup shows dismisses it.
		if(pop.isShowing()){
			pop.dismiss();
        }else{
        	pop.showAtLocation((View) findViewById(R.id.shield_rlyt_popup), Gravity.CENTER, 0, 0);
        }
	}
	
	private void closeMenu() {
		// Checks pop for null as well, so it can be called before initPopupMenu has set it.
		if(pop != null && pop.isShowing()){
			pop.dismiss();
        }
	}
	
	private void setView() {
		noteList = new ArrayList<BaseNote>();
		mNotesView = (WaterfallListView)findViewById(R.id.other_notes_waterfall);
		mNotesView.setPullLoadEnable(true);
		mNotesView.setWaterfallListViewListener(this, 0);
		mNotesAdapter = new WaterfallMainAdapter(this, noteList, R.layout.waterfall_item_main_layout, 1);
		mNotesAdapter.setOnItemClickListener(mOnItemClickListener);
		setHeaderView();
		mNotesView.setAdapter(mNotesAdapter);
	}
	
	/**
	 * Inflates the profile block as a non-selectable list header that scrolls with the notes; its
	 * views are kept in fields for setUserView.
	 */
	private void setHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(OtherNotesActivity.this);
		View headerView = inflater.inflate(R.layout.user_middle_layout, null, false);
		mUserName = (TextView)headerView.findViewById(R.id.user_tv_name);
		mUserGender = (ImageView)headerView.findViewById(R.id.user_iv_gender);
		mUserRank = (TextView)headerView.findViewById(R.id.user_tv_rank);
		mUserPhoto = (CircleImageView)headerView.findViewById(R.id.user_header_photo);
		mSignature = (TextView)headerView.findViewById(R.id.user_tv_signature);
		mNotesView.addHeaderView(headerView, null, false);
	}
	
	WaterfallMainAdapter.OnItemClickListener mOnItemClickListener = new WaterfallMainAdapter.OnItemClickListener() {
		
		@Override
		public void onItemClick(Object sender, int type, Object tag) {
			BaseNote note = (BaseNote)tag;
			Intent intentBrowse = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			// Type 0 opens the normal viewer and type 1 the magazine viewer; any other type falls
			// back to the normal viewer. The note travels as the "note" extra.
			if (note.getType() == 0) {
				intentBrowse.setClass(OtherNotesActivity.this, NormalBrowseActivity.class);
				startActivity(intentBrowse);
			} else if (note.getType() == 1){
				intentBrowse.setClass(OtherNotesActivity.this, MagazineBrowseActivity.class);
				startActivity(intentBrowse);
			} else {
				intentBrowse.setClass(OtherNotesActivity.this, NormalBrowseActivity.class);
				startActivity(intentBrowse);
			}
		}
	};
	
	OnClickListener mPopupClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.delete_note_dialog_btn_sure:
				shieldUser();
				break;
			case R.id.delete_note_dialog_btn_cancel:
			default:
				break;
			}
			// The popup closes after either button, including after a shield request has started.
			closeMenu();
		}
	};
	
	private OnTouchListener touchListener = new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			// Touches outside the popup close it and are consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeMenu();
				result = true;
			}
			return result;
		}
	};
	
	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			// Acts on key-down only; menu and back close the popup and are consumed, while other
			// keys pass on.
			if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MENU 
					|| keyCode == KeyEvent.KEYCODE_BACK)) {
				closeMenu();
				result = true;
			}
			return result;
		}
	};
	
	private void setUserView(Boolean isVisiable) {
		// The rank is hidden in both cases.
		mUserRank.setVisibility(View.GONE);
		if (isVisiable) {
			// A missing or empty nick shows the default nick string.
			if (user.getNick() == null || user.getNick().equals("")) {
				mUserName.setText(getResources().getString(R.string.other_notes_default_nick_str));
			} else {
				mUserName.setText(user.getNick());
			}
			// Unknow hides the gender icon; any gender other than Male gets the female flag.
			if (user.getGender() == GenderType.Unknow) {
				mUserGender.setVisibility(View.GONE);
			} else {
				mUserGender.setVisibility(View.VISIBLE);
				if (user.getGender() == GenderType.Male) {
					mUserGender.setImageResource(R.drawable.male_iv_flag);
				} else {
					mUserGender.setImageResource(R.drawable.female_iv_flag);
				}
			}
			mSignature.setText(user.getSignature());
			ImageProvider.Loader.displayImage(user.getUrl(), mUserPhoto, ImageProvider.HeaderOptions);
			// The first page is only requested once a user is shown.
			firstLoad();
		} else {
			// INVISIBLE rather than GONE, so the header keeps its layout space.
			mUserName.setVisibility(View.INVISIBLE);
			mUserGender.setVisibility(View.INVISIBLE);
			mSignature.setVisibility(View.INVISIBLE);
			if (user != null) {
				ImageProvider.Loader.displayImage(user.getUrl(), mUserPhoto, ImageProvider.HeaderOptions);
			}
		}
	}
	
	/**
	 * Runs on the thread that created the activity and applies results posted by the worker
	 * threads. For load messages, arg1 is the operation tag from getNoteSummarys.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message what) {
			super.handleMessage(what);
			switch(what.what) {
			case WHAT_LOAD:
				addNoteToView((List<BaseNote>)what.obj, what.arg1);
				break;
			case WHAT_LOAD_EMPTY:
				// An empty refresh clears the list; an empty append leaves it unchanged. Either
				// way the indicator stops and a tip is shown.
				if (what.arg1 == WHAT_LOAD) {
					mNotesAdapter.refreshItems(new ArrayList<BaseNote>());
				}
				stopLoad(what.arg1);
				loadTip();
				break;
			case WHAT_LOAD_FAILED:
				stopLoad(what.arg1);
				showToast(getResources().getString(R.string.other_notes_load_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_LOAD_ERROR:
				stopLoad(what.arg1);
				showToast(getResources().getString(R.string.other_notes_load_error_tip), Toast.LENGTH_SHORT);
				break;
			// The request returned null instead of a list.
			case WHAT_LOAD_NULL:
				stopLoad(what.arg1);
				showToast(getResources().getString(R.string.other_notes_load_null_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_SHIELD:
				shieldUserResult((Boolean)what.obj);
				break;
			case WHAT_SHIELD_FAILED:
				showToast(getResources().getString(R.string.other_notes_shield_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_SHIELD_ERROR:
				showToast(getResources().getString(R.string.other_notes_shield_error_tip), Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
	private void addNoteToView(List<BaseNote> notes, int operate) {
		// A refresh replaces all items; an append adds the page at the end and skips an empty or
		// null list.
		if (operate == WHAT_LOAD) {
			mNotesAdapter.refreshItems(notes);
		} else {
			if (notes != null && notes.size() > 0) {
				mNotesAdapter.addItemLast(notes);
			}
		}
		stopLoad(operate);
	}
	
	/**
	 * Stops only the indicator of the finished operation: refresh for WHAT_LOAD, load-more for any
	 * other tag.
	 */
	private void stopLoad(int operate) {
		if (operate == WHAT_LOAD) {
			mNotesView.stopRefresh();
		} else {
			mNotesView.stopLoadMore();
		}
	}
	
	/**
	 * Stops both indicators, for when no request is made at all.
	 */
	private void stopLoading() {
		mNotesView.stopRefresh();
		mNotesView.stopLoadMore();
	}
	
	private void loadTip() {
		// If notes are already shown, an empty result means the end was reached; otherwise the
		// user has no notes.
		if (noteList != null && noteList.size() > 0) {
			showToast(getResources().getString(R.string.other_notes_load_no_more_tip), Toast.LENGTH_SHORT);
		} else {
			showToast(getResources().getString(R.string.other_notes_load_empty_tip), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Stores the user before setUserView(true), which reads it and starts the first load.
	 */
	private void getUserResult(UserModel otherUser) {
		user = otherUser;
		setUserView(true);
	}
	
	private void shieldUserResult(Boolean isShield) {
		if (isShield) {
			// On success a reload is flagged through AppHandler, and the screen closes only while
			// it is active and not already finishing.
			AppHandler.getInstance().enableReload(null, 2);
			if (getActiveState() && !isFinishing()) {
				onBackPressed();
			}
		} else {
			showToast(getResources().getString(R.string.other_notes_shield_operation_failed_tip), Toast.LENGTH_SHORT);
		}
	}
	
	private void firstLoad() {
		// The first page is requested through the list view's load-more rather than through a
		// refresh.
		mNotesView.startLoadMore();
	}
	
	private void getNoteSummarys(final int index, final int size, final int opt) {
		if (checkNetwork()) {
			// Each request starts a new thread with no limit on how many run at once. With no
			// network nothing starts, and the loading indicator is stopped here. The last note is
			// taken here, on the UI thread that alone changes noteList.
			final BaseNote lastNote = noteList.size() > 0 ? noteList.get(noteList.size() - 1) : null;
			// The worker only builds the Message; all view changes happen when mHandler handles it
			// on the UI thread.
			final Thread thread = new Thread() {
				public void run() {
					Message message = searchNoteSummarys(index, size, opt, lastNote);
					mHandler.sendMessage(message);
				}
			};
			thread.start();
		} else {
			stopLoad(opt);
		}
	}
	
	private Message searchNoteSummarys(int index, int size, int opt, BaseNote lastNote) {
		Message msg = new Message();
		try {
			// Runs on a worker thread and reads user, which the UI thread also changes; it relies
			// on user being non-null, which onRefresh and onLoadMore check
			// before starting the thread.
			RequestSummaryDetails request = new RequestSummaryDetails();
			request.setCount(size);
			request.setStartIndex(index);
			request.setUserId(user.getUrlId());
			// The last note's id is sent only when appending; a refresh from index 0 sends none.
			if (lastNote != null && opt == WHAT_LOAD_EMPTY) {
				request.setLastId(lastNote.getId());
			}
			List<BaseNote> notes = AppHandler.getInstance().getUserSummary(request);
			// A non-empty list gives WHAT_LOAD with the notes, an empty one gives WHAT_LOAD_EMPTY,
			// and null gives WHAT_LOAD_NULL. arg1 always carries opt so the handler stops the
			// right indicator.
			if (notes != null) {
				if (notes.size() > 0) {
					msg.what = WHAT_LOAD;
					msg.obj = notes;
					msg.arg1 = opt;
				} else {
					msg.what = WHAT_LOAD_EMPTY;
					msg.arg1 = opt;
				}
			} else {
				msg.what = WHAT_LOAD_NULL;
				msg.arg1 = opt;
			}
		} catch (AppException e) {
			msg.what = WHAT_LOAD_FAILED;
			msg.arg1 = opt;
		} catch (Exception e) {
			msg.what = WHAT_LOAD_ERROR;
			msg.arg1 = opt;
		}
		return msg;
	}
	
	private void shieldUser() {
		// With no network or no user, nothing is sent and the popup is closed.
		if (checkNetwork() && user != null) {
			// Admin users can't be shielded; a tip is shown and no request is made.
			if (user.isAdmin()) {
				showToast(getResources().getString(R.string.other_notes_shield_admin_failed_str), Toast.LENGTH_SHORT);
			} else {
				final Thread thread = new Thread() {
					public void run() {
						Message message = sendShieldUser();
						mHandler.sendMessage(message);
					}
				};
				thread.start();
			}
		} else {
			closeMenu();
		}
	}
	
	private Message sendShieldUser() {
		Message msg = new Message();
		try {
			RequestShield request = new RequestShield();
			request.setId(user.getUrlId());
			request.setShield(true);
			// If setShield returns null, unboxing it throws, which the generic catch turns into
			// WHAT_SHIELD_ERROR.
			Boolean isShield = AppHandler.getInstance().setShield(request);
			// After a successful shield, the full shield list is fetched and stored locally; a
			// null list skips the save, but the result still counts as success.
			if (isShield) {
				List<UserModel> shields = AppHandler.getInstance().getShieldList();
				if(shields != null) {
					AppHandler.getInstance().saveNativeShields(shields);
				}
			}
			// WHAT_SHIELD is sent for both true and false, and shieldUserResult tells them apart.
			msg.what = WHAT_SHIELD;
			msg.obj = isShield;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_SHIELD_FAILED;
			// On failure obj holds the exception; the handler only shows a tip for these codes.
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_SHIELD_ERROR;
			msg.obj = e;
		}
		
		return msg;
	}
}
