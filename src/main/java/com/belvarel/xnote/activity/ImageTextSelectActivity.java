/*
 * Lets the user pick image-text notes from two paged tabs and send them for the public number
 * passed in the intent. Tab 0 shows all summaries for an admin user and the user's own summaries
 * otherwise; tab 1 shows beacon summaries. Each list loads on a worker thread that posts a Message
 * to mHandler, with arg1 holding the operation (1 refresh, 2 load more) and arg2 the tab index;
 * the handler merges the page and stops that list's spinner. Tapping a note toggles its selected
 * flag, and setSelectShow recounts both lists into totalCount. Send first asks the server whether
 * sending is allowed; if so, one selected note opens ImageTextConfigActivity, and several are
 * uploaded at once before the screen closes.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallOtherAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.ImageTextUploader;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestPublicNumber;
import com.belvarel.xnote.model.RequestSendImageText;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文选择界面
 * 用户可以选择单个或多个图文
 * 单个的进入图文配置界面，多个的直接发送
 */
public class ImageTextSelectActivity extends ActivityBase implements
		WaterfallListView.IWaterfallListViewListener {

	// 界面内图文描述/备忘单
	private ViewPager mTabPager;
	private LinearLayout mLlytBeacon;
	private LinearLayout mLlytNote;
	private ViewFlipper mBeaconFlipper;
	private ViewFlipper mNoteFlipper;
	/**
	 * Indexed by tab position, matching the tag set in setTabView; the one disabled header marks
	 * the current tab.
	 */
	private LinearLayout[] tabHeaders;

	// tab底边下方修饰文字
	private TextView mTvNote;
	private TextView mTvBeacon;

	// 各项图文概要列表
	private List<BaseNote> noteList;
	private List<BaseNote> beaconList;

	// 各项图文概要显示界面
	private WaterfallListView mNotesView;
	private WaterfallListView mBeaconsView;
	private WaterfallOtherAdapter mNotesAdapter;
	private WaterfallOtherAdapter mBeaconsAdapter;

	// 加载消息类型
	private final int WHAT_LOAD = 1;
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;
	// 允许/错误
	private final int WHAT_SEND_ENABLE = 5;
	private final int WHAT_SEND_ENABLE_FAILED = 6;
	private final int WHAT_SEND_ENABLE_ERROR = 7;

	// 单个图文配置的请求码
	private static final int SINGLE_IMAGE_TEXT = 0;

	// 公众号
	private int pubNumber;

	private int tabCount;
	/**
	 * Starts at 1 so the setCurPoint(0) call in init is not skipped by its "already current"
	 * guard, which is what applies the first tab's styling.
	 */
	private int curIndex = 1;
	private int pageSize = 10;

	/**
	 * Count of selected notes across both tabs; it is only current after setSelectShow, and
	 * sendImageText reads it to choose between single and multiple sending.
	 */
	private int totalCount = 0;

	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on the UI
	 * thread; the worker threads in loadData and checkStatus post here so that only this code
	 * touches views and lists.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOAD:
				@SuppressWarnings("unchecked")
				List<BaseNote> pageNotes = (List<BaseNote>) msg.obj;
				addNoteToView(pageNotes, msg.arg1, msg.arg2);
				break;
			// An empty page adds nothing, and an empty refresh clears the tab's list; the spinner
			// stops and the empty placeholder shows if the tab's list is empty.
			case WHAT_LOAD_EMPTY:
				if (msg.arg1 == 1) {
					if (msg.arg2 == 0) {
						noteList.clear();
						mNotesAdapter.notifyDataSetChanged();
					} else {
						beaconList.clear();
						mBeaconsAdapter.notifyDataSetChanged();
					}
				}
				stopLoad(msg.arg1, msg.arg2);
				updateView(msg.arg2);
				break;
			case WHAT_LOAD_FAILED:
				stopLoad(msg.arg1, msg.arg2);
				updateView(msg.arg2);
				showToast(
						getResources().getString(R.string.notes_load_failed_tip),
						Toast.LENGTH_SHORT);
				break;
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1, msg.arg2);
				updateView(msg.arg2);
				showToast(
						getResources().getString(R.string.notes_load_error_tip),
						Toast.LENGTH_SHORT);
				break;
			case WHAT_SEND_ENABLE:
				// 根据选择数量进入配置界面或直接发送
				sendImageText();
				break;
			case WHAT_SEND_ENABLE_FAILED:
				// 提示相关原因
				showSendStatusTip(msg.arg1);
				break;
			case WHAT_SEND_ENABLE_ERROR:
				// 提示请求失败
				showToast(
						getResources().getString(
								R.string.image_text_select_failed_tip),
						Toast.LENGTH_SHORT);
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the single-note config screen leads on; cancelling leaves this
		// screen and its selection as they were.
		switch (requestCode) {
		case SINGLE_IMAGE_TEXT:
			if (resultCode == RESULT_OK) {
				// 成功后进入图文界面并关闭本页
				Intent intent = new Intent();
				intent.setClass(this, ImageTextActivity.class);
				intent.putExtra("pubNumber", pubNumber);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Without a network the spinners still have to be stopped, and the count is redone so the
		// Send button matches the current selection. A refresh always asks for the current tab
		// from start index 0.
		if (!checkNetwork()) {
			stopLoading();
			setSelectShow();
		} else {
			loadData(curIndex, 0, pageSize, 1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!checkNetwork()) {
			stopLoading();
		} else {
			// A load-more starts at the number of items already loaded: with 20 notes, the request
			// asks for startIndex 20 and count 10, and searchData also sends the id of the 20th
			// note as the last id.
			if (curIndex == 0) {
				loadData(curIndex, noteList.size(), pageSize,
						2);
			} else {
				loadData(curIndex, beaconList.size(), pageSize,
						2);
			}

		}
	}

	@Override
	public void onScroll(int scrollY) {
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_image_text_select_layout);
		super.init();

		// Order matters: setTabView must fill tabHeaders and the tab texts before setCurPoint, and
		// setListView must create the lists and adapters before firstLoad uses them.
		mTabPager = (ViewPager) findViewById(R.id.image_text_select_view_pager);
		mLlytNote = (LinearLayout) findViewById(R.id.tab_header_llyt_chosen);
		mLlytBeacon = (LinearLayout) findViewById(R.id.tab_header_llyt_lasted);
		setTabView();
		getIntentData();
		setHeader();
		setListView();

		setCurPoint(0);

		firstLoad();
	}

	private void getIntentData() {
		// The public number is later sent as the request id in sendCheck.
		pubNumber = getIntent().getExtras().getInt("pubNumber");
	}

	private void setHeader() {
		// 设置标题栏
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.image_text_select_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_cancel_str);
		mFirstTvDo.setVisibility(View.VISIBLE);
		// The Send button goes through mOnClickListener to checkStatus; it stays disabled until
		// setSelectShow finds at least one selected note.
		mFirstTvDo.setOnClickListener(mOnClickListener);
	}

	private void setTabView() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.tab_header_llyt);
		// The number of tabs comes from the header layout's children, so setCurPoint's range check
		// follows the layout.
		tabCount = mLayout.getChildCount();// tab项目总数
		tabHeaders = new LinearLayout[tabCount];
		for (int i = 0; i < tabCount; i++) {
			tabHeaders[i] = (LinearLayout) mLayout.getChildAt(i);
			tabHeaders[i].setEnabled(true);
			tabHeaders[i].setOnClickListener(mTabClickListener);
			// The tag holds the tab index that mTabClickListener reads back to switch the header
			// and the pager together.
			tabHeaders[i].setTag(i);
		}
		mTvNote = (TextView) findViewById(R.id.tab_header_tv_chosen);
		mTvNote.setText(R.string.image_text_select_self_note_str);
		mTvBeacon = (TextView) findViewById(R.id.tab_header_tv_lasted);
		mTvBeacon.setText(R.string.image_text_select_beacon_note_str);
	}

	private void setCurPoint(int index) {
		// Ignores indexes outside the tabs and reselecting the current one, so a tab click
		// followed by the pager's own page-change callback styles the tab only once.
		if (index < 0 || index > tabCount - 1 || curIndex == index) {
			return;
		}
		tabHeaders[curIndex].setEnabled(true);
		tabHeaders[index].setEnabled(false);
		curIndex = index;
		if (index == 0) {
			setNoteTab();
		} else {
			setBeaconTab();
		}
	}

	private void setNoteTab() {
		mTvNote.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytNote.setBackgroundColor(getResources()
				.getColor(R.color.maincolour));
		mTvBeacon.setTextColor(getResources().getColor(R.color.fonthid));
		mLlytBeacon.setBackgroundColor(getResources().getColor(
				R.color.tabheaderbgcolor));
	}

	private void setBeaconTab() {
		mTvNote.setTextColor(getResources().getColor(R.color.fonthid));
		mLlytNote.setBackgroundColor(getResources().getColor(
				R.color.tabheaderbgcolor));
		mTvBeacon.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytBeacon
				.setBackgroundColor(getResources().getColor(R.color.maincolour));
	}

	private void setListView() {

		// These are the same list objects handed to the adapters below; selection counting and id
		// gathering walk them directly.
		noteList = new ArrayList<BaseNote>();
		beaconList = new ArrayList<BaseNote>();

		LayoutInflater mLi = LayoutInflater.from(this);
		View notesView = mLi.inflate(R.layout.waterfall_image_text_notes_layout,
				null);
		View beaconsView = mLi.inflate(
				R.layout.waterfall_image_text_beacons_layout, null);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(notesView);
		views.add(beaconsView);
		// The two pages are built once and kept; instantiateItem returns the page view itself as
		// its key, so isViewFromObject only has to compare identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {

				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setAdapter(mPagerAdapter);
		mTabPager.setOnPageChangeListener(mOnPageChangeListener);

		mNotesView = (WaterfallListView) notesView
				.findViewById(R.id.image_text_notes_waterfall);
		mNoteFlipper = (ViewFlipper) notesView
				.findViewById(R.id.image_text_notes_vf_flipper);
		mNotesView.setPullLoadEnable(true);
		mNotesView.setWaterfallListViewListener(this,
				0);
		mNotesAdapter = new WaterfallOtherAdapter(this, noteList,
				R.layout.waterfall_item_other_layout,
				0);
		mNotesAdapter.setOnItemClickListener(mOnItemClickListener);
		mNotesAdapter.setOnMoreListener(mOnMoreListener);
		mNotesView.setAdapter(mNotesAdapter);

		mBeaconsView = (WaterfallListView) beaconsView
				.findViewById(R.id.image_text_beacons_waterfall);
		mBeaconFlipper = (ViewFlipper) beaconsView
				.findViewById(R.id.image_text_beacons_vf_flipper);
		mBeaconsView.setPullLoadEnable(true);
		mBeaconsView.setWaterfallListViewListener(this,
				0);
		mBeaconsAdapter = new WaterfallOtherAdapter(this, beaconList,
				R.layout.waterfall_item_other_layout,
				0);
		mBeaconsAdapter.setOnItemClickListener(mOnItemClickListener);
		mBeaconsAdapter.setOnMoreListener(mOnMoreListener);
		mBeaconsView.setAdapter(mBeaconsAdapter);
	}

	/**
	 * 根据列表中的数量修改显示界面
	 * 
	 * @param type
	 *            tab序号
	 */
	private void updateView(int type) {
		// Each flipper's child 0 holds the list and child 1 the empty placeholder.
		if (type == 0) {
			if (noteList.size() > 0) {
				mNoteFlipper.setDisplayedChild(0);
			} else {
				mNoteFlipper.setDisplayedChild(1);
			}
		} else {
			if (beaconList.size() > 0) {
				mBeaconFlipper.setDisplayedChild(0);
			} else {
				mBeaconFlipper.setDisplayedChild(1);
			}
		}

	}

	private void setSelectShow() {
		// 更新选中数
		totalCount = 0;
		for (BaseNote note : noteList) {
			if (note.getSelected()) {
				totalCount++;
			}
		}
		for (BaseNote note : beaconList) {
			if (note.getSelected()) {
				totalCount++;
			}
		}
		if (totalCount > 0) {
			mFirstTvDo.setText(String.format(getResources().getString(
					R.string.choose_select_str), totalCount));
			mFirstTvDo.setEnabled(true);
		} else {
			mFirstTvDo.setText(R.string.choose_footer_btn_ensure_str);
			mFirstTvDo.setEnabled(false);
		}
	}

	private void sendImageText() {
		// 根据选择的数量，处理配置方法不一
		if (totalCount == 1) {
			goToSingleConfig();
		} else {
			sendMutiImageText();
		}
	}

	private void goToSingleConfig() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		BaseNote singleNote = null;
		// The labeled block lets the first match leave both loops, searching the notes tab before
		// the beacon tab; with totalCount at 1 there is exactly one match.
		selector: {
			for (BaseNote note : noteList) {
				if (note.getSelected()) {
					singleNote = note;
					break selector;
				}
			}
			for (BaseNote note : beaconList) {
				if (note.getSelected()) {
					singleNote = note;
					break selector;
				}
			}
		}

		bundle.putSerializable("note", singleNote);
		intent.putExtras(bundle);

		intent.setClass(this, ImageTextConfigActivity.class);
		startActivityForResult(intent, SINGLE_IMAGE_TEXT);
	}

	private void sendMutiImageText() {
		// Without a network it returns at once, and the selection and screen stay as they are.
		if (!checkNetwork()) {
			return;
		} else {
			// Ids are gathered notes first, then beacons, in list order.
			List<Integer> ids = new ArrayList<Integer>();
			for (BaseNote note : noteList) {
				if (note.getSelected()) {
					ids.add(note.getId());
				}
			}
			for (BaseNote note : beaconList) {
				if (note.getSelected()) {
					ids.add(note.getId());
				}
			}
			RequestSendImageText request = new RequestSendImageText();
			request.setIds(ids);
			ImageTextUploader uploader = new ImageTextUploader();
			uploader.init();
			uploader.setType(false);
			uploader.setRquest(request);
			// The upload is started without waiting for its result, and the screen closes right
			// after.
			uploader.start();

			// 发送后直接退出该界面
			onBackPressed();
		}

	}

	private void showSendStatusTip(int code) {
		// Only these three response codes get a toast; any other refusal code shows nothing.
		switch (code) {
		case 4101:// 无权限
			showToast(
					getResources().getString(
							R.string.image_text_select_no_author_tip),
					Toast.LENGTH_SHORT);
			break;
		case 4106:// 已发送过
			showToast(
					getResources().getString(
							R.string.image_text_select_has_send_tip),
					Toast.LENGTH_SHORT);
			break;
		case 4107:// 公众号未认证
			showToast(
					getResources().getString(
							R.string.image_text_select_no_verified_tip),
					Toast.LENGTH_SHORT);
			break;
		}
	}

	private void firstLoad() {
		setSelectShow();
		handleLoad();
	}

	private void handleLoad() {
		// Chooses refresh when the current tab already has items and load-more when it is empty; a
		// page switch calls this too, so each visit to a tab reloads it.
		if (curIndex == 0) {
			if (mNotesAdapter.getCount() > 0) {
				mNotesView.startRefresh();
			} else {
				mNotesView.startLoadMore();
			}
		} else {
			if (mBeaconsAdapter.getCount() > 0) {
				mBeaconsView.startRefresh();
			} else {
				mBeaconsView.startLoadMore();
			}
		}
	}

	/**
	 * 检查当前图文是否可发送
	 */
	private void checkStatus() {
		if (!checkNetwork()) {
			return;
		} else {
			new Thread() {
				@Override
				public void run() {
					// The status request runs off the UI thread, and its result always comes back
					// as one Message for mHandler.
					mHandler.sendMessage(sendCheck());
				}
			}.start();
		}
	}

	/**
	 * 检查当前的图文状态，判断是否可以发送
	 * 
	 * @return 结果消息
	 */
	private Message sendCheck() {
		Message msg = new Message();
		try {
			RequestPublicNumber request = new RequestPublicNumber();
			request.setId(pubNumber);
			BaseResponse response = AppHandler.getInstance().checkSendStatus(
					request);
			// Only a done response allows sending; otherwise the server code travels in arg1 so
			// showSendStatusTip can pick its message.
			if (response.isDone()) {
				msg.what = WHAT_SEND_ENABLE;
			} else {
				msg.what = WHAT_SEND_ENABLE_FAILED;
				msg.arg1 = response.getCode();
			}
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_SEND_ENABLE_ERROR;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_SEND_ENABLE_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	private void loadData(final int type, final int index, final int size,
			final int opt) {
		if (!checkNetwork()) {
			return;
		} else {
			// The last item is taken here, on the main thread that alone changes the lists.
			List<BaseNote> list = type == 0 ? noteList : beaconList;
			final BaseNote lastNote = list.size() > 0 ? list.get(list.size() - 1) : null;
			new Thread() {
				@Override
				public void run() {
					mHandler.sendMessage(searchData(type, index, size, opt, lastNote));
				}
			}.start();
		}

	}

	private Message searchData(int type, int index, int size, int opt, BaseNote lastNote) {
		Message msg = new Message();
		try {
			// A missing user takes the own-summary branch, the same as a user who is not an admin.
			if (type == 0) {
				if (AppHandler.getInstance().getUserInfo() != null
						&& AppHandler.getInstance().getUserInfo().isAdmin()) {
					RequestSummaryDetails request = new RequestSummaryDetails();
					request.setStartIndex(index);
					request.setCount(size);
					// The last item's id goes along only for load-more, since a refresh replaces
					// the list.
					if (lastNote != null && opt == 2) {
						request.setLastId(lastNote.getId());
					}
					List<BaseNote> pageNotes = AppHandler.getInstance()
							.getAllSummary(request);
					// In the admin branch a null page and an empty page are both treated as empty,
					// so a null never shows the failed toast here.
					if (pageNotes != null && pageNotes.size() > 0) {
						msg.what = WHAT_LOAD;
						msg.obj = pageNotes;
						msg.arg1 = opt;
						msg.arg2 = type;
					} else {
						msg.what = WHAT_LOAD_EMPTY;
						msg.arg1 = opt;
						msg.arg2 = type;
					}

				} else {
					RequestSummaryDetails request = new RequestSummaryDetails();
					request.setCount(size);
					request.setStartIndex(index);
					if (lastNote != null && opt == 2) {
						request.setLastId(lastNote.getId());
					}
					List<BaseNote> notes = AppHandler.getInstance()
							.getSelfSummary(request);
					// Outside the admin branch a null page means failure, while an empty one just
					// means there are no more items.
					if (notes != null) {
						if (notes.size() > 0) {
							msg.what = WHAT_LOAD;
							msg.obj = notes;
							msg.arg1 = opt;
							msg.arg2 = type;
						} else {
							msg.what = WHAT_LOAD_EMPTY;
							msg.arg1 = opt;
							msg.arg2 = type;
						}
					} else {
						msg.what = WHAT_LOAD_FAILED;
						msg.arg1 = opt;
						msg.arg2 = type;
					}
				}
			} else {
				RequestSummaryDetails request = new RequestSummaryDetails();
				request.setCount(size);
				request.setStartIndex(index);
				if (lastNote != null && opt == 2) {
					request.setLastId(lastNote.getId());
				}
				List<BaseNote> notes = AppHandler.getInstance()
						.getBeaconSummary(request);
				List<UserModel> shields = AppHandler.getInstance()
						.getNativeShields(false);
				// 去掉已屏蔽用户的图文
				if (shields != null && notes != null) {
					// Drops notes whose author matches a shielded user's url id, stepping i back
					// after each removal so the next note is not skipped. With authors [5, 7, 5]
					// and shields [5], the first note is removed, 7 is kept, then the last is
					// removed, leaving [7].
					int len = notes.size();
					for (int i = 0; i < len; i++) {
						int tempId = notes.get(i).getUser().getUrlId();
						for (int j = 0; j < shields.size(); j++) {
							if (tempId == shields.get(j).getUrlId()) {
								notes.remove(i);
								len--;
								i--;
							}
						}
					}
				}
				if (notes != null) {
					if (notes.size() > 0) {
						msg.what = WHAT_LOAD;
						msg.obj = notes;
						msg.arg1 = opt;
						msg.arg2 = type;
					} else {
						msg.what = WHAT_LOAD_EMPTY;
						msg.arg1 = opt;
						msg.arg2 = type;
					}
				} else {
					msg.what = WHAT_LOAD_FAILED;
					msg.arg1 = opt;
					msg.arg2 = type;
				}
			}

		} catch (AppException e) {
			// An AppException counts as a failed load and any other exception as an error; both
			// still carry opt and type so the right spinner stops.
			e.printStackTrace();
			msg.what = WHAT_LOAD_FAILED;
			msg.obj = e;
			msg.arg1 = opt;
			msg.arg2 = type;
		} catch (Exception e) {
			msg.what = WHAT_LOAD_ERROR;
			msg.obj = e;
			msg.arg1 = opt;
			msg.arg2 = type;
		}
		return msg;
	}

	private void addNoteToView(List<BaseNote> notes, int type, int tabIndex) {
		if (tabIndex == 0) {
			// A refresh empties the tab's list before adding the new page; a load-more only
			// appends a page that has items.
			if (type == 1) {
				noteList.clear();
				mNotesAdapter.addItemLast(notes);
				mNotesAdapter.notifyDataSetChanged();
			} else {
				if (notes != null && notes.size() > 0) {
					mNotesAdapter.addItemLast(notes);
					mNotesAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (type == 1) {
				beaconList.clear();
				mBeaconsAdapter.addItemLast(notes);
				mBeaconsAdapter.notifyDataSetChanged();
			} else {
				if (notes != null && notes.size() > 0) {
					mBeaconsAdapter.addItemLast(notes);
					mBeaconsAdapter.notifyDataSetChanged();
				}
			}
		}
		// Stopping the spinner and updating the empty view run after every page, including an
		// empty load-more page.
		stopLoad(type, tabIndex);
		updateView(tabIndex);
	}

	/**
	 * 显示是加载还是刷新的结束标志
	 * 
	 * @param type
	 *            1为刷新，其他为加载更多
	 * @param tabIndex
	 *            tab序号
	 */
	private void stopLoad(int type, int tabIndex) {
		// Only a refresh recounts the selection, since only a refresh replaces a list's contents.
		if (tabIndex == 0) {
			if (type == 1) {
				mNotesView.stopRefresh();
				setSelectShow();
			} else {
				mNotesView.stopLoadMore();
			}
		} else {
			if (type == 1) {
				mBeaconsView.stopRefresh();
				setSelectShow();
			} else {
				mBeaconsView.stopLoadMore();
			}
		}

	}

	/**
	 * 停止两个列表的刷新和加载，用于无网络时
	 */
	private void stopLoading() {
		// Stops both tabs because the no-network path does not know which list started loading.
		mNotesView.stopRefresh();
		mNotesView.stopLoadMore();
		mBeaconsView.stopRefresh();
		mBeaconsView.stopLoadMore();
	}

	/**
	 * view上的点击事件
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Sending begins with the server status check, not with the upload itself.
			case R.id.common_first_header_tv_do:// 发送
				checkStatus();
				break;
			}

		}
	};

	/**
	 * 瀑布流里的点击事件
	 */
	WaterfallOtherAdapter.OnItemClickListener mOnItemClickListener = new WaterfallOtherAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(Object item, int position, Object data) {
			// The item view passed in is the selection marker, shown or hidden to match the
			// toggled flag before the Send button is recounted.
			BaseNote note = (BaseNote) data;
			note.setSelected(!note.getSelected());
			View selectView = (View) item;
			if (note.getSelected()) {
				selectView.setVisibility(View.VISIBLE);
			} else {
				selectView.setVisibility(View.GONE);
			}
			setSelectShow();
		}

	};

	View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sets the header first and then the pager; the pager's page-change callback then
			// loads the tab's data.
			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			mTabPager.setCurrentItem(pos);
		}
	};

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Styles the header and then loads the page that is now shown.
			setCurPoint(position);
			handleLoad();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	WaterfallOtherAdapter.OnMoreListener mOnMoreListener = new WaterfallOtherAdapter.OnMoreListener() {

		@Override
		public void onMore(View view, int position, Object data) {
			BaseNote note = (BaseNote) data;
			Intent intentBrowse = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", note);
			intentBrowse.putExtras(bundle);
			// Type 1 opens the magazine viewer; type 0 and every other type open the normal
			// viewer.
			if (note.getType() == 0) {
				intentBrowse.setClass(ImageTextSelectActivity.this,
						NormalBrowseActivity.class);
				startActivity(intentBrowse);
			} else if (note.getType() == 1) {
				intentBrowse.setClass(ImageTextSelectActivity.this,
						MagazineBrowseActivity.class);
				startActivity(intentBrowse);
			} else {
				intentBrowse.setClass(ImageTextSelectActivity.this,
						NormalBrowseActivity.class);
				startActivity(intentBrowse);
			}
		}
	};

}
