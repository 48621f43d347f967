/*
 * Shows the user's notes in a waterfall list, filling it from the locally saved notes first and
 * then from pages fetched on worker threads. Each background task (summary page, remote delete,
 * note detail) builds a Message that mHandler handles on the UI thread, where noteList and its
 * adapter are changed. Refresh (opt 1) and load more (opt 2) pass the same opt value through the
 * request, the result message and stopLoad. Deleting goes through the item's more button, a
 * one-entry quick menu and a confirm popup, which pass the note and position along in view tags.
 * An AppHandler listener registered in init and removed in onDestroy triggers a deferred refresh
 * or a full reload on the next resume.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.QuickMenuAdapter;
import com.belvarel.xnote.adapter.WaterfallOtherAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.QuickAction;
import com.belvarel.xnote.model.RequestNoteUpdate;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.QuickActionMenu;
import com.belvarel.xnote.view.QuickActionWidget;
import com.belvarel.xnote.view.WaterfallListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {

	/**
	 * Message codes that the worker threads send to mHandler.
	 */
	private final int WHAT_LOAD = 1;
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;
	private final int WHAT_DELETE = 5;
	private final int WHAT_DELETE_FAILED = 6;
	private final int WHAT_DELETE_ERROR = 7;
	private final int WHAT_SEARCH = 8;
	private final int WHAT_SEARCH_FAILED = 9;
	private final int WHAT_SEARCH_ERROR = 10;
	private final int WHAT_GUANGDIAN_SUCCESS = 11;
	private final int WHAT_GUANGDIAN_ERROR = 12;
	private final int WHAT_COUPON_SUCCESS = 13;
	private final int WHAT_COUPON_ERROR = 14;
	private final int WHAT_UPDATE = 15;

	/**
	 * Number of summaries asked for per page. deleteResult compares the adapter's effect count
	 * against it.
	 */
	private int pageSize = 10;
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 定义时间的格式
	Date curDate = new Date(System.currentTimeMillis());

	/**
	 * Backing list of the adapter. It is only changed on the UI thread: by the handler, by click
	 * callbacks and by loadNativeNotes.
	 */
	private List<BaseNote> noteList;
	/**
	 * Local notes shown by the last refresh. While it is non-empty, a refresh result is appended
	 * to them instead of replacing the list. stopLoad and addNoteToView set it back to null.
	 */
	private List<BaseNote> nativeNotes;
	private WaterfallListView mNotesView;
	private WaterfallOtherAdapter mNotesAdapter;	
	
	/**
	 * Set by onReLoad so that the next onResume clears the list and loads again.
	 */
	private Boolean isReload = false;
	private ViewFlipper mFlipper;

	private View headerView;
	private int headerHeight;

	private Boolean isFirstLoad = true;
	/**
	 * Keeps onUpdate from queueing a second WHAT_UPDATE while one is still waiting. updateLoad
	 * clears it.
	 */
	private boolean isWaitUpdate = false;
	/**
	 * Written on the UI thread in getNoteSummarys and read on the worker thread in
	 * searchNoteSummarys, so it is volatile.
	 */
	private volatile BaseNote mLastShownNote;

	private Button btnSure;
	private Button btnCancel;
	private PopupWindow pop;

	private QuickActionMenu mQamMenu;

	/**
	 * Runs on the thread that created the activity, so every list and view change from a
	 * background result happens here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_UPDATE:
				updateLoad();
				break;
			case WHAT_LOAD:
				addNoteToView((List<BaseNote>) msg.obj, msg.arg1);
				break;
			case WHAT_LOAD_EMPTY:
				// An empty refresh clears the list only when no local notes were put into it
				// first, so local notes stay visible.
				if (msg.arg1 == 1 && (nativeNotes == null || nativeNotes.size() <= 0)) {
					noteList.clear();
					mNotesAdapter.notifyDataSetChanged();
				}
				stopLoad(msg.arg1);
				updateView();
				break;
			case WHAT_LOAD_FAILED:
				stopLoad(msg.arg1);
				showToast(getResources().getString(R.string.notes_load_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1);
				showToast(getResources().getString(R.string.notes_load_error_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_DELETE:
				// The position is found again from the note object, because the list may have
				// changed while the request ran. A null object (request not done) reaches
				// deleteResult as a failure.
				deleteResult(msg.obj != null, noteList.indexOf(msg.obj));
				break;
			case WHAT_DELETE_FAILED:
				showToast(getResources().getString(R.string.notes_delete_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_DELETE_ERROR:
				showToast(getResources().getString(R.string.notes_delete_error_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_SEARCH:
				detailResult((NoteModel) msg.obj);
				break;
			case WHAT_SEARCH_FAILED:
				showToast(getResources().getString(R.string.notes_search_failed_tip), Toast.LENGTH_SHORT);
				break;
			case WHAT_SEARCH_ERROR:
				showToast(getResources().getString(R.string.notes_search_error_tip), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// isReload is cleared before loading so that a later resume does not load twice.
		if (isReload) {
			isReload = false;
			noteList.clear();
			mNotesAdapter.notifyDataSetChanged();
			handleLoad(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the delete popup so it does not stay open while the activity is paused.
		closeDialog();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener that init added, so AppHandler stops calling into this activity
		// once it is destroyed.
		AppHandler.getInstance().removeListener(mUpdateListener);
		super.onDestroy();
	}

	// opt 1: refresh, opt 2: load more
	@Override
	public void onRefresh() {
		// A refresh always starts again at index 0.
		getNoteSummarys(0, pageSize, 1);
	}

	@Override
	public void onLoadMore() {
		// Load more starts after the rows already counted by the adapter. For example, 20 counted
		// rows and pageSize 10 ask for rows 20 to 29.
		getNoteSummarys(mNotesAdapter.getEffectCount(), pageSize, 2);
	}
	
	@Override
	public void onScroll(int currentY) {

	}

	@Override
	protected void init() {
		// The layout is set before super.init and before the views are looked up. The update
		// listener is added before firstLoad starts the first load.
		setContentView(R.layout.activity_notes_layout);
		super.init();
		initViews();
		setHeader();
		setListView();
		initPopupDialog();
		setQuickMenu();
		AppHandler.getInstance().addListener(mUpdateListener);
		firstLoad();
	}

	@Override
	protected void refreshView() {
		AppHandler.getInstance().enableUpdate(null, 0);
	}

	private void initViews() {
		mFlipper = (ViewFlipper) findViewById(R.id.notes_vf_flipper);
		mNotesView = (WaterfallListView) findViewById(R.id.notes_waterfall);
		
	}

	private void setHeader() {
		// set header
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setText(R.string.notes_title_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
		mSecondTvDo.setVisibility(View.VISIBLE);
		mSecondTvDo.setText(R.string.notes_create_note_str);
		mSecondTvDo.setOnClickListener(mOnClickListener);
	}

	
	private void setListView() {
		noteList = new ArrayList<BaseNote>();
		mNotesView = (WaterfallListView) findViewById(R.id.notes_waterfall);
		mNotesView.setPullLoadEnable(true);
		mNotesView.setWaterfallListViewListener(this,0);
		// The adapter is given noteList itself, so changes to noteList show up after
		// notifyDataSetChanged.
		mNotesAdapter = new WaterfallOtherAdapter(this, noteList, R.layout.waterfall_item_other_layout, 0);
		mNotesAdapter.setOnItemClickListener(mOnItemClickListener);
		mNotesAdapter.setOnMoreListener(mOnMoreListener);
		mNotesView.setAdapter(mNotesAdapter);
	}

	
	
	public int getViewHeight(View view) {
		// Measures with UNSPECIFIED in both directions, so the result is the view's own wanted
		// height, without any parent limit.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		return view.getMeasuredHeight();
	}

	private void updateView() {
		// Child 0 of the flipper holds the list and child 1 is shown when there are no notes.
		if (noteList.size() > 0) {
			mFlipper.setDisplayedChild(0);
		} else {
			mFlipper.setDisplayedChild(1);
		}
	}

	private void setQuickMenu() {
				mQamMenu = new QuickActionMenu(this);
				// Only one action is added, so the quick menu position 0 is always delete.
				mQamMenu.addQuickAction(new QuickAction(getResources().getDrawable(R.drawable.quick_action_menu_item_delete), getResources().getString(R.string.quick_menu_delete_str)));
				mQamMenu.setAdapter(new QuickMenuAdapter(this, mQamMenu.getActions(), R.layout.quick_menu_item_layout));
				mQamMenu.setOnQuickActionClickListener(mActionListener);
				
	}

	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
		btnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
		btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
		// The popup's touch and key listeners close it on an outside touch, or on the back or menu
		// key.
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
		btnSure.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
	}

	private void openDialog(int position) {
		// Toggles the popup. On opening it stores the note on the confirm button and the position
		// on the cancel button, and mPopupClickListener reads both back.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation((View) findViewById(R.id.notes_rlyt_popup), Gravity.CENTER, 0, 0);
			btnSure.setTag(noteList.get(position));
			btnCancel.setTag(position);
		}
	}

	private void closeDialog() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private void addNoteToView(List<BaseNote> list, int opt) {
		// On refresh, fetched notes replace the list unless local notes were just shown, in which
		// case they are appended after them. On load more, an empty page changes nothing.
		if (opt == 1) {
			if (nativeNotes == null || nativeNotes.size() <= 0) {
				noteList.clear();
				Log.e("Notes", "4");
			}
			mNotesAdapter.addItemLast(list);
			mNotesAdapter.notifyDataSetChanged();
			// The local notes are used up once the first remote page is merged.
			nativeNotes = null;
			Log.e("Notes", "3");
		} else {
			if (list != null && list.size() > 0) {
				mNotesAdapter.addItemLast(list);
				mNotesAdapter.notifyDataSetChanged();
				Log.e("Notes", "2");
			}
			Log.e("Notes", "1");
		}
		stopLoad(opt);
		updateView();
	}

	/**
	 * position is looked up when the result arrives and is range-checked; if the note is no
	 * longer shown the success toast is skipped.
	 */
	private void deleteResult(Boolean result, int position) {

		if (result) {
			if (position >= 0 && position < noteList.size()) {
				// When the adapter counts exactly one full page, the list is fetched again rather
				// than losing a row locally. For example, with 10 rows it refreshes, and with 7 it
				// just removes the row.
				if (mNotesAdapter.getEffectCount() != pageSize) {
					noteList.remove(position);
					mNotesAdapter.notifyDataSetChanged();
					updateView();
				} else {
					handleLoad(false);
				}
				showToast(getResources().getString(R.string.notes_delete_success_tip), Toast.LENGTH_SHORT);
			}
		} else {
			showToast(getResources().getString(R.string.notes_delete_error_tip), Toast.LENGTH_SHORT);
		}

	}

	private void detailResult(NoteModel note) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("editNote", note);
		mBundle.putBoolean("isEdit", true);
		intent.putExtras(mBundle);
		intent.setClass(this, EditNoteActivity.class);
		startActivity(intent);
	}

	private void stopLoad(int opt) {
		// Ends the pull gesture that matches opt: refresh for 1, otherwise load more with a 50 dp
		// offset.
		if (opt == 1) {
			mNotesView.stopRefresh();
		} else {
			mNotesView.stopLoadMore(Utils.dip2px(this, 50));
		}
		nativeNotes = null;
	}

	private void stopLoading() {
		mNotesView.stopRefresh();
		mNotesView.stopLoadMore(Utils.dip2px(this, 50));
	}

	private boolean isToday(long date) {
		// Zero or negative dates never count as today.
		if (date <= 0) {
			return false;
		}
		String dataStr = FormatProvider.getDayInfo(date);
		// The current time is divided by 1000, so date is compared as a value in seconds at day
		// level.
		String todayStr = FormatProvider.getDayInfo(System.currentTimeMillis() / 1000);
		return dataStr.equals(todayStr);
	}

	private void firstLoad() {
		handleLoad(true);
	}

	public void handleLoad(Boolean isFirst) {
		// A first load puts the local notes on screen before load more is started on the list
		// view. Otherwise only a refresh is started.
		if (isFirst) {
			Log.e("Notes", "7");
			loadNativeNotes();
			mNotesView.startLoadMore();
		} else {
			Log.e("Notes", "8");
			mNotesView.startRefresh();
		}
	}

	private void getNoteSummarys(final int index, final int size, final int opt) {

		// A refresh shows local notes first. Load more records the last shown note so the worker
		// thread can send its id.
		if (opt == 1) {
			loadNativeNotes();
		} else {
			mLastShownNote = noteList.size() > 0 ? noteList.get(noteList.size() - 1) : null;
		}
		// Network state is read on the UI thread before the thread starts.
		final Boolean isCon = checkNetwork();
		new Thread() {

			@Override
			public void run() {
				mHandler.sendMessage(searchNoteSummarys(index, size, opt, isCon));
			}
		}.start();
	}

	private Message searchNoteSummarys(int index, int size, int opt, boolean isCon) {
		Message msg = new Message();
		try {
			List<BaseNote> notesList = null;
			if (isCon) {
				RequestSummaryDetails request = new RequestSummaryDetails();
				request.setCount(size);
				request.setStartIndex(index);
				// On load more the id of the last shown note is sent as well as the start index;
				// on refresh or an empty list no last id is set. The last note is taken on the UI thread.
				BaseNote lastNote = mLastShownNote;
				if (lastNote != null && opt == 2) {
					request.setLastId(lastNote.getId());
				}
				notesList = AppHandler.getInstance().getSelfSummary(request);
				// A fetched page is saved as the local summary cache only on refresh or while the
				// adapter is empty, so the cache holds the first page.
				if (notesList != null && (mNotesAdapter.getEffectCount() <= 0 || opt == 1)) {
					AppHandler.getInstance().saveNativeSummaryDetails(notesList, 2);
				}
			} else if (mNotesAdapter.getEffectCount() <= 0) {
				notesList = AppHandler.getInstance().getNativeSummaryDetails(2, false);
			}

			// Null means failure and an empty list means no more data, and these lead to different
			// handler cases.
			if (notesList != null) {
				if (notesList.size() > 0) {
					Log.e("Notes", "12");
					msg.what = WHAT_LOAD;
					msg.obj = notesList;
					msg.arg1 = opt;
				} else {
					Log.e("Notes", "11");
					msg.what = WHAT_LOAD_EMPTY;
					msg.arg1 = opt;
				}
			} else {
				msg.what = WHAT_LOAD_FAILED;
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

	private void deleteNote(final BaseNote note, final int position) {
		// Notes in state 0 or 3 that also exist locally are deleted locally and their cached image
		// files removed, with no network call. Every other case needs the network, and offline
		// nothing happens.
		int state = noteList.get(position).getNoteState();
		// 处理私有文件
		if (state == 0 || state == 3) {
			NoteModel noteDelete = AppHandler.getInstance().getNativeNote(noteList.get(position).getCreateDate());
			if (noteDelete != null) {
				AppHandler.getInstance().deleteNativeNote(noteList.get(position).getCreateDate());
				noteList.remove(position);
				mNotesAdapter.notifyDataSetChanged();
				// Once the last row is removed, a refresh is started so the list can fill again.
				if (noteList.size() <= 0) {
					handleLoad(false);
				}
				clearNoteFiles(noteDelete);
				return;
			}
		}
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					mHandler.sendMessage(deleteData(note, position));
				}
			}.start();
		}
	}

	private Message deleteData(BaseNote note, int position) {
		Message msg = new Message();
		try {
			RequestNoteUpdate reqNote = new RequestNoteUpdate();
			reqNote.setNoteId(note.getId());
			BaseResponse response = AppHandler.getInstance().deleteNote(reqNote);
			msg.what = WHAT_DELETE;
			// Only a response marked done carries the note. arg1 keeps the old position, but the
			// handler finds it again itself.
			msg.obj = response.isDone() ? note : null;
			msg.arg1 = position;
		} catch (AppException e1) {
			e1.printStackTrace();
			msg.what = WHAT_DELETE_FAILED;
			msg.obj = e1;
		} catch (Exception e2) {
			e2.printStackTrace();
			msg.what = WHAT_DELETE_ERROR;
			msg.obj = e2;
		}
		return msg;
	}

	private void getNoteDetail(final BaseNote note) {
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					mHandler.sendMessage(searchNoteDetail(note));
				}
			}.start();
		}
	}

	private Message searchNoteDetail(BaseNote note) {
		Message msg = new Message();
		try {
			NoteModel detailNote = new NoteModel();
			// Builds an edit model from the fetched content plus the summary's id and title, which
			// detailResult then opens in the editor.
			NoteContent content = AppHandler.getInstance().getNoteContent(note.getId());

			detailNote.setContent(content);
			detailNote.setId(note.getId());
			detailNote.setTitle(note.getTitle());

			msg.what = WHAT_SEARCH;
			msg.obj = detailNote;
		} catch (AppException e1) {
			e1.printStackTrace();
			msg.what = WHAT_SEARCH_FAILED;
			msg.obj = e1;
		} catch (Exception e2) {
			e2.printStackTrace();
			msg.what = WHAT_SEARCH_ERROR;
			msg.obj = e2;
		}
		return msg;
	}

	private void loadNativeNotes() {
		// The field is cleared first so that a failing lookup does not leave old local notes in
		// place.
		nativeNotes = null;
		nativeNotes = AppHandler.getInstance().getSortedNativeNotes();
		// When there are no local notes the list is left as it is, so a refresh result decides
		// what is shown.
		if (nativeNotes != null && nativeNotes.size() > 0) {
			noteList.clear();
			noteList.addAll(nativeNotes);
			mNotesAdapter.notifyDataSetChanged();
			updateView();
		}
	}

	private void updateLoad() {
		// wait until the list view finishes its current load
		if (mNotesView.getLoadStatus()) {
			Log.e("Notes", "5");
			mHandler.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
		} else {
			Log.e("Notes", "6");
			isWaitUpdate = false;
			handleLoad(false);
		}
	}

	private void updateMedias(List<String> files) {
		// Hands the paths over as an array to AppHandler.updateMedias.
		String[] temps = new String[files.size()];
		files.toArray(temps);
		AppHandler.getInstance().updateMedias(temps);
	}

	/**
	 * Returns false when the file is missing, cannot be deleted, or the name is null.
	 */
	private boolean deleteFileNoThrow(String fname) {
		boolean f = false;
		try {
			File fl = new File(fname);
			if (fl.exists()) {
				f = fl.delete();
			}
		} catch (NullPointerException e) {
		}
		return f;
	}

	private Boolean checkDeleteFile(String fname) {
		boolean f = false;
		File fl;
		try {
			fl = new File(fname);
		} catch (NullPointerException e) {
			return f;
		}
		// A file may be deleted only if it exists, lies directly in the app cache folder and has
		// the cache_aviary_ prefix. Any other path returns false.
		if (fl.exists()) {
			String name = fl.getName();
			String floder = fl.getParent();
			// only cached edited images may be removed
			if (AppConfig.getInstance().isCacheFolder(floder)) {
				if (name.startsWith("cache_aviary_")) {
					f = true;
				} else {
					f = false;
				}
			} else {
				f = false;
			}
		} else {
			f = false;
		}
		return f;
	}

	private void clearNoteFiles(NoteModel note) {

		List<String> mediaList = new ArrayList<String>();

		// Type 1 notes delete their magazine images. Other notes delete the cover plus content
		// images, and the images only when the note has blocks.
		if (note.getNote().getType() == 1) {
			if (note.getContent() != null && note.getContent().getMagazine() != null) {
				for (BaseImage item : note.getContent().getMagazine().getContent().getImages()) {
					if (checkDeleteFile(item.getUrl())) {
						deleteFileNoThrow(item.getUrl());
						mediaList.add(item.getUrl());
					}
				}
			}
		} else {
			if (note.getNote().getCover() != null && checkDeleteFile(note.getNote().getCover().getUrl())) {
				deleteFileNoThrow(note.getNote().getCover().getUrl());
				mediaList.add(note.getNote().getCover().getUrl());
			}
			if (note.getContent() != null && note.getBlocks() != null && note.getBlocks().size() > 0) {
				for (BaseImage item : note.getContent().getNoteImges()) {
					if (item != null && checkDeleteFile(item.getUrl())) {
						deleteFileNoThrow(item.getUrl());
						mediaList.add(item.getUrl());
					}
				}
			}
		}
		// updateMedias is told about deleted paths only when at least one file was removed.
		if (mediaList.size() > 0) {
			updateMedias(mediaList);
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the header's do button gets this listener in this class, and it opens
			// ChooseActivity with type 1. The other cases need their views wired to this same
			// listener.
			switch (v.getId()) {
			case R.id.common_second_header_tv_do:
				Intent intentPhotes = new Intent();
				intentPhotes.putExtra("type", 1);
				intentPhotes.setClass(NotesActivity.this, ChooseActivity.class);
				startActivity(intentPhotes);
				break;
			case R.id.notes_header_setting_btn:
				Intent intentSetting = new Intent();
				intentSetting.setClass(NotesActivity.this, SettingActivity.class);
				startActivity(intentSetting);
				break;
			case R.id.notes_header_view_user_photo_img:
				Intent intentProfile = new Intent();
				intentProfile.setClass(NotesActivity.this, UserDetailActivity.class);
				startActivity(intentProfile);
				break;
			case R.id.notes_header_view_user_llyt_coupon:
				Intent intentCoupon = new Intent(NotesActivity.this, UserCouponActivity.class);
				startActivity(intentCoupon);
				break;
			case R.id.notes_header_view_user_guangdian_layout:
				Intent intentGuangdian = new Intent(NotesActivity.this, GuangDianActivity.class);
				startActivity(intentGuangdian);
				break;
			default:
				break;
			}
		}

	};

	WaterfallOtherAdapter.OnItemClickListener mOnItemClickListener = new WaterfallOtherAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(Object view,int position, Object arg) {
			BaseNote note = (BaseNote)arg;
			// States 1, 4 and 5 open a read-only browser, with the magazine browser for type 1.
			// State 2 does nothing, and every other state opens the local copy for editing.
			if (note.getNoteState() == 1
					|| note.getNoteState() == 4
					|| note.getNoteState() == 5) {
				

				Intent intentBrowse = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("note", note);
				intentBrowse.putExtras(bundle);
				if (note.getType() == 0) {
					intentBrowse.setClass(NotesActivity.this, NormalBrowseActivity.class);
					startActivity(intentBrowse);
				} else if (note.getType() == 1) {
					intentBrowse.setClass(NotesActivity.this, MagazineBrowseActivity.class);
					startActivity(intentBrowse);
				} else {
					intentBrowse.setClass(NotesActivity.this, NormalBrowseActivity.class);
					startActivity(intentBrowse);
				}
			} else if (note.getNoteState() != 2) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// The local note is looked up by creation date. If it is not there, the click does
				// nothing.
				NoteModel noteModel = AppHandler.getInstance().getNativeNote(noteList.get(position).getCreateDate());

				if (noteModel != null) {
					mBundle.putSerializable("editNote", noteModel);
					mBundle.putBoolean("isEdit", true);
					intent.putExtras(mBundle);
					if (noteModel.getNote().getType() == 0) {
						intent.setClass(NotesActivity.this, EditNoteActivity.class);
					} else if (noteModel.getNote().getType() == 1) {

						intent.setClass(NotesActivity.this, MagazineEditActivity.class);
					} else {
						intent.setClass(NotesActivity.this, EditNoteActivity.class);
					}
					startActivity(intent);
				}
			}				
		}

	};
	
	WaterfallOtherAdapter.OnMoreListener mOnMoreListener = new WaterfallOtherAdapter.OnMoreListener() {

		@Override
		public void onMore(View view, int position, Object arg) {
			
			// The position is kept on the anchor view, and the quick action listener reads it back
			// to open the delete popup.
			view.setTag(position);

			mQamMenu.show(view);
		}

	};

	View.OnClickListener mPopupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_note_dialog_btn_sure:
				// Only the confirm button deletes. Both buttons close the popup afterwards.
				deleteNote((BaseNote) btnSure.getTag(), (Integer) btnCancel.getTag());
				break;
			}
			closeDialog();
		}
	};

	private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

		@Override
		public void onUpdate(Object obj, int type) {
			// Only type 0 updates with no object are handled. They are queued at most once until
			// updateLoad runs.
			if (type == 0) {
				if (obj == null && !isWaitUpdate) {
					isWaitUpdate = true;
					mHandler.sendEmptyMessage(WHAT_UPDATE);
				}
			}
		}

		@Override
		public void onReLoad(Object obj, int type) {
			if (type == 0) {
				// Only marks the reload; the list is rebuilt in onResume.
				isReload = true;
				isFirstLoad = true;
			}
		}

	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			// Acts on key down only, so the matching key up is not handled a second time.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
					closeDialog();
					result = true;
				}
			}
			return result;
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			// Only touches outside the popup close it. Other touches are not consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				result = true;
			}
			return result;
		}
	};
	
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {

		@Override
		public void onQuickActionClicked(QuickActionWidget widget,
				View anchorView, int position) {
			// Index 0 is the delete action added in setQuickMenu.
			if (position == 0) {
				openDialog((Integer) anchorView.getTag());
			}
		}
	};

}
