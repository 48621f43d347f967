/*
 * Runs the note editor: a header with cover image, title and address, a draggable list of blocks
 * (each a group of photos with a time and a location), and a footer that adds a blank block. A new
 * note builds its blocks from the picked image paths, grouped by photo time; an edited note loads
 * them from the NoteModel passed in. Pickers, cropping, time and address choice, and preview are
 * child activities started with request codes, and onActivityResult routes each result back into
 * blocks or the cover. Location lookups run one at a time: requests wait in locationQueue,
 * mOnLocationListener writes each result, and mHandler then starts the next. Back saves a draft
 * when logged in; otherwise a popup offers login or discard.
 */
package com.belvarel.xnote.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.NoteContentAdapter;
import com.belvarel.xnote.adapter.PhotoAddAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LocationHelper;
import com.belvarel.xnote.handler.NoteUploader;
import com.belvarel.xnote.model.AddressModel;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.LocationModel;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.SplashTextContent;
import com.belvarel.xnote.provider.BlockComparator;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.ScrimUtil;
import com.belvarel.xnote.view.DragListView;
import com.belvarel.xnote.view.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNoteActivity extends ActivityBase {

	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult, so each
	 * must stay distinct.
	 */
	private static final int ADD_SELECT = 1;
	private static final int ITEM_SELECT = 2;
	private static final int COVER_SELECT = 3;
	private static final int TIME_PICK = 4;
	private static final int ADDRESS_PICK = 5;
	private static final int NOTE_PUBLISH = 6;
	private static final int COVER_EDIT = 7;

	/**
	 * The what value mOnLocationListener posts to mHandler after each location result.
	 */
	private static final int WHAT_LOCATION = 1;

	// ITEM
	DragListView mNoteView;
	RelativeLayout mHeaderBorder;
	RelativeLayout mLayoutAdd;

	/**
	 * Shared with adapter, so every change here is followed by notifyDataSetChanged. A block's
	 * image list may end in a null placeholder: addBlankBlock adds one, and searchBlock and
	 * addImagesToSingleBlock insert new images before the last entry so that entry stays last.
	 */
	List<BaseBlock> blocks;
	NoteContentAdapter adapter;

	// HEAD
	RelativeLayout mCoverTextRlyt;
	Button mCoverChange;
	Button mCoverEdit;
	ImageView mCoverView;
	EditText mCoverTitle;
	ImageView mTitleChange;

	TextView mCoverAddress;
	RelativeLayout mAddressChange;

	private LocationHelper mLocationHelper;

	private Queue<LocationModel> locationQueue;

	// END
	ImageView mMagazineView;

	// TIP
	String[] titleStrs;
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Parses the colon-separated EXIF DateTime layout in getPhotoTime, using the device's default
	 * time zone.
	 */
	SimpleDateFormat mConverter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	/**
	 * Fixed when the activity is built and never advanced. It gives the create time of new notes
	 * and the time of the first blank block.
	 */
	Date curDate = new Date(System.currentTimeMillis());
	/**
	 * Ten minutes in milliseconds (600000). createBlocks groups photos within this span of a
	 * block's first photo, addBlankBlock spaces blank blocks by it, and searchBlock matches within
	 * half of it (300000).
	 */
	long detaTime = 10 * 60 * 1000;

	/**
	 * Set with curOwner and curItem by mOnSelectListener before the ITEM_SELECT picker opens, and
	 * read back in addImagesToSingleBlock when it returns.
	 */
	private int curBlockIndex;
	private Object curOwner;
	private Object curItem;

	/**
	 * Read from the intent in init; curNote is set only when this is true.
	 */
	private Boolean isEdit = false;
	private NoteModel curNote;

	/**
	 * Stays -1 when neither the edited note nor the intent supplies a community.
	 */
	private int communityId = -1;

	// Popup
	private PopupWindow pop;
	private TextView dialogText;
	private Button btnSure;
	private Button btnCancel;
	private ImageView btnClose;

	/**
	 * Rejects a whole insertion when any character in it falls in the matched surrogate-pair
	 * ranges or the U+2600–U+27FF symbol range. Returning "" drops the insertion; returning null
	 * keeps it unchanged.
	 */
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Matches over the whole source, not only the start..end slice.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	/**
	 * Created on the thread that builds the activity, so handleMessage, and handleLocation through
	 * it, run on that thread's looper rather than in the location callback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {// 此方法在ui线程运行
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOCATION:
				handleLocation();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * One listener for the header buttons, cover controls, footer and magazine button. It
	 * dispatches on view id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.editnote_iv_magazine:
				goToMagazineView();
				break;
			case R.id.add_footer_llyt:
				addBlankBlock();
				break;
			case R.id.common_first_header_llyt_back:
				// Same rule as onKeyDown: save the draft and leave when logged in, otherwise show
				// the login popup and stay.
				if (AppHandler.getInstance().isLogin()) {
					saveNativeNote(createNote(false, null));
					if (isEdit) {
						showToast("本篇草稿笔记已经更新保存");
					} else {
						showToast("本篇草稿笔记已经暂存");
					}
					onBackPressed();
				} else {
					openDialog(false);
				}
				break;
			case R.id.common_first_header_llyt_do:
				// Preview builds a publish-state note from cleaned block copies and opens the
				// browser in preview mode. A RESULT_OK under NOTE_PUBLISH then ends this editor.
				if (checkPublish()) {
					Intent intentBrowse = new Intent(EditNoteActivity.this,
							NormalBrowseActivity.class);
					intentBrowse.putExtra("preview", true);
					intentBrowse.putExtra("notemodel",
							createNote(true, getPublishBlockList()));
					startActivityForResult(intentBrowse, NOTE_PUBLISH);
				}
				break;
			case R.id.edit_cover_btn_choose:
				chooseCover();
				break;
			case R.id.edit_cover_btn_edit:
				editCoverNew();
				break;
			case R.id.edit_cover_title_edit:
				showSoftKeyBoard();
				mCoverTitle.selectAll();
				mCoverTitle.requestFocus();
				break;
			case R.id.edit_cover_address_rlyt:
				chooseCoverLocation();
			default:
				break;
			}
		}
	};

	/**
	 * Remembers which block position, image list (item) and inner adapter (owner) the pick is for,
	 * then opens ChooseActivity with type 2.
	 */
	PhotoAddAdapter.OnSelectListener mOnSelectListener = new PhotoAddAdapter.OnSelectListener() {

		@Override
		public void onSelect(Object owner, Object item, int position) {
			curBlockIndex = position;
			curOwner = owner;
			curItem = item;
			Intent intentPhotes = new Intent();
			intentPhotes.putExtra("type", 2);

			intentPhotes.setClass(EditNoteActivity.this, ChooseActivity.class);
			startActivityForResult(intentPhotes, ITEM_SELECT);
		}
	};

	PhotoAddAdapter.OnUpdateListener mOnUpdateListener = new PhotoAddAdapter.OnUpdateListener() {

		@Override
		public void onUpdate(Object owner, Object arg, int position) {
		}

	};

	NoteContentAdapter.OnChangeListener mChangeListener = new NoteContentAdapter.OnChangeListener() {

		@Override
		public void onChange(Object owner, Object arg, int position, int type) {
			// Type 0 means the block's time was tapped, and arg carries that time as a Long. Any
			// other type opens the address search for that position.
			if (type == 0) {
				// time
				Intent mIntent = new Intent(EditNoteActivity.this,
						TimePickerActivity.class);
				mIntent.putExtra("fullTime", (Long) arg);
				mIntent.putExtra("position", position);
				startActivityForResult(mIntent, TIME_PICK);
			} else {
				// address
				chooseLocation(position);
			}
		}

	};

	/**
	 * owner is cast to GpsModel and loc to LocationModel. A message that moves the queue on is
	 * sent only when loc is non-null.
	 */
	LocationHelper.OnLocationListener mOnLocationListener = new LocationHelper.OnLocationListener() {

		@Override
		public void onLocation(Object owner, Object loc, Object address,
				int type, int id) {
			Log.e("Location", "mOnLocationListener这是定位信息1");
			if (loc != null) {
				Log.e("Location", "mOnLocationListener这是定位信息2");
				updateBlockAddress((LocationModel) loc, type,
						(String) address, (GpsModel) owner);
				// 向handler发消息
				Message msg = new Message();
				msg.what = WHAT_LOCATION;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		// Every case ignores results other than RESULT_OK.
		switch (requestCode) {
		case ADD_SELECT:
			if (resultCode == RESULT_OK) {
				List<String> pathStrs = resultIntent.getExtras()
						.getStringArrayList("imagesPath");
				addImagesToBlocks(pathStrs);
			}
			break;
		case ITEM_SELECT:
			if (resultCode == RESULT_OK) {
				List<String> pathStrs = resultIntent.getExtras()
						.getStringArrayList("imagesPath");
				addImagesToSingleBlock(pathStrs);
			}
			break;
		case COVER_SELECT:
			if (resultCode == RESULT_OK) {
				// A cover pick uses only the first returned path.
				String coverStr = resultIntent.getExtras()
						.getStringArrayList("imagesPath").get(0);
				setCover(coverStr);
			}
			break;
		case COVER_EDIT:
			if (resultCode == RESULT_OK) {
				String coverStr = resultIntent.getExtras().getString("cover");
				setCover(coverStr);
			}
			break;
		case TIME_PICK:
			if (resultCode == RESULT_OK) {
				int position = resultIntent.getExtras().getInt("position");
				long time = resultIntent.getExtras().getLong("fullTime");
				changeBlockTime(position, time);
			}
			break;
		case ADDRESS_PICK:
			if (resultCode == RESULT_OK) {
				// position is either a block index or mCoverView.hashCode() (set by
				// chooseCoverLocation); updateChooseLocation tells the two apart.
				int position = resultIntent.getExtras().getInt("position");
				String address = resultIntent.getExtras().getString("location");
				BeaconModel beacon = (BeaconModel) resultIntent
						.getSerializableExtra("beacon");
				updateChooseLocation(position, address, beacon);
			}
			break;
		case NOTE_PUBLISH:
			if (resultCode == RESULT_OK) {
				// Flags the app for an update with the fixed arg values and code used here, then
				// returns to the main tabs and closes the editor.
				Message msgNotes = new Message();
				msgNotes.arg1 = 3;
				msgNotes.arg2 = 0;
				AppHandler.getInstance().enableUpdate(msgNotes, 13);
				Intent intentNotes = new Intent(EditNoteActivity.this,
						MainTabActivity.class);
				startActivity(intentNotes);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When logged in, the draft is saved and the back key is passed to super. Otherwise the login
	 * dialog is opened and the key is consumed, so the activity stays open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppHandler.getInstance().isLogin()) {
				saveNativeNote(createNote(false, null));
				if (isEdit) {
					showToast("本篇草稿笔记已经更新保存");
				} else {
					showToast("本篇草稿笔记已经暂存");
				}
			} else {
				openDialog(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		// Dismisses the popup so it does not stay attached to a paused window.
		closeDialog();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper created in setLocation.
		mLocationHelper.dispose();
	}

	/**
	 * Order matters: loadTitles must run before setView, because setHeaderView calls getNoteTitle.
	 * isEdit and curNote must be set before the view and block setup that read them. setLocation
	 * must precede setBlocksView, whose addBlocksLocation uses the helper and queue. setView
	 * creates blocks and adapter before setBlocksView fills them, and loadCover runs after so a
	 * new note's first photo can become the cover.
	 */
	protected void init() {
		setContentView(R.layout.activity_editnote_layout);
		super.init();
		loadTitles();
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			this.curNote = (NoteModel) getIntent().getSerializableExtra(
					"editNote");
			// An edited note keeps its own community rather than the intent's.
			communityId = curNote.getCommunityId();
		} else {
			communityId = getIntent().getIntExtra("communityId", -1);
		}

		setLocation();
		setHeader();
		setView();
		setBlocksView();
		loadCover();
		initPopupDialog();
	}

	private void setHeader() {
		mHeaderBorder = (RelativeLayout) findViewById(R.id.editnote_header_border);
		mHeaderLayout.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.edit_note_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);

		mFirstLlytDo.setVisibility(View.VISIBLE);
		mFirstTvDoTip.setText(R.string.common_header_btn_preview_str);

		mFirstLlytBack.setOnClickListener(mClickListener);
		mFirstLlytDo.setOnClickListener(mClickListener);

		// setBackground exists only from API 16; older devices use setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mHeaderBorder
					.setBackground(ScrimUtil
							.makeCubicGradientScrimDrawable(
									getResources().getColor(R.color.black),
									8,
									Gravity.TOP));
		} else {
			mHeaderBorder
					.setBackgroundDrawable(ScrimUtil
							.makeCubicGradientScrimDrawable(
									getResources().getColor(R.color.black),
									8,
									Gravity.TOP));
		}
	}

	/**
	 * The queue is created only once, so requests already queued survive a repeat call. The helper
	 * falls back to the default address string.
	 */
	private void setLocation() {
		if (locationQueue == null) {
			locationQueue = new LinkedList<LocationModel>();
		}

		mLocationHelper = new LocationHelper();
		mLocationHelper.initLocation(this);
		mLocationHelper.setDefault(getResources().getString(
				R.string.edit_note_default_address_str));
		mLocationHelper.setOnLocationListener(mOnLocationListener);
	}

	private void setView() {

		blocks = new ArrayList<BaseBlock>();

		mNoteView = (DragListView) findViewById(R.id.editnote_lv_lists);
		// The adapter holds the same blocks list, so later edits to blocks show after a notify.
		adapter = new NoteContentAdapter(this, blocks,
				R.layout.note_item_view_layout, mOnSelectListener, mNoteView);
		adapter.setOnUpdateListener(mOnUpdateListener);
		adapter.setOnChangeListener(mChangeListener);
		setHeaderView();
		setFooterView();
		mNoteView.setAdapter(adapter);

		mMagazineView = (ImageView) findViewById(R.id.editnote_iv_magazine);
		mMagazineView.setOnClickListener(mClickListener);
	}

	private void setHeaderView() {
		View headerView = LayoutInflater.from(EditNoteActivity.this).inflate(
				R.layout.edit_cover_layout, null, false);
		mCoverTextRlyt = (RelativeLayout) headerView
				.findViewById(R.id.edit_cover_text_rlyt);
		mCoverEdit = (Button) headerView.findViewById(R.id.edit_cover_btn_edit);
		mCoverChange = (Button) headerView
				.findViewById(R.id.edit_cover_btn_choose);
		mCoverTitle = (EditText) headerView.findViewById(R.id.edit_cover_title);
		mCoverView = (ImageView) headerView.findViewById(R.id.edit_cover_view);
		mTitleChange = (ImageView) headerView
				.findViewById(R.id.edit_cover_title_edit);
		mCoverAddress = (TextView) headerView
				.findViewById(R.id.edit_cover_address);
		mAddressChange = (RelativeLayout) headerView
				.findViewById(R.id.edit_cover_address_rlyt);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mCoverTextRlyt
					.setBackground(ScrimUtil
							.makeCubicGradientScrimDrawable(
									getResources().getColor(R.color.black),
									8,
									Gravity.BOTTOM));
		} else {
			mCoverTextRlyt
					.setBackgroundDrawable(ScrimUtil
							.makeCubicGradientScrimDrawable(
									getResources().getColor(R.color.black),
									8,
									Gravity.BOTTOM));
		}
		// Caps the title at 16 characters. This replaces any filters the EditText had.
		mCoverTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		if (isEdit) {
			mCoverTitle.setText(curNote.getTitle());
			mCoverAddress.setText(curNote.getAddress());
		} else {
			mCoverTitle.setText(getNoteTitle());
			mCoverAddress
					.setText(R.string.edit_note_default_address_str);
		}
		ViewGroup.LayoutParams params = mCoverView.getLayoutParams();
		// Cover height is 9/16 of the screen width less a 5dp margin on each side. Example: 1080px
		// wide at density 3 gives dpToPx(5)=15, so 9*(1080-30)/16 = 9450/16 = 590 after integer
		// division.
		params.height = 9 * (getScreenWidth() - dpToPx(5) * 2) / 16;
		mCoverView.setLayoutParams(params);

		mAddressChange.setOnClickListener(mClickListener);
		mCoverChange.setOnClickListener(mClickListener);
		mCoverEdit.setOnClickListener(mClickListener);
		mTitleChange.setOnClickListener(mClickListener);

		mNoteView.addHeaderView(headerView);

	}

	private void setFooterView() {
		View footerView = LayoutInflater.from(EditNoteActivity.this).inflate(
				R.layout.add_footer_layout, null, false);
		mLayoutAdd = (RelativeLayout) footerView
				.findViewById(R.id.add_footer_llyt);

		mLayoutAdd.setOnClickListener(mClickListener);
		mNoteView.addFooterView(footerView);

	}

	/**
	 * An edited note reuses its stored cover. A new note takes the first non-null image in block
	 * order. Otherwise, including an edited note without a cover, setCover("") shows the
	 * placeholder.
	 */
	private void loadCover() {
		if (isEdit) {
			BaseImage tempImage = curNote.getNote().getCover();
			if (tempImage != null) {
				setCover(tempImage.getUrl());
				return;
			}
		} else {
			if (blocks != null && blocks.size() > 0) {
				for (int i = 0; i < blocks.size(); i++) {
					for (BaseImage image : blocks.get(i).getImages()) {
						if (image != null) {
							setCover(image.getUrl());
							return;
						}
					}
				}
			}
		}
		setCover("");
	}

	/**
	 * Keeps the current cover if any block image still has its path. Otherwise it switches to the
	 * first image with a different path, or to the placeholder when there are no images. With no
	 * current cover, the first image found is used directly.
	 */
	private void refreshCover() {
		if (blocks != null && blocks.size() > 0) {
			String curCover = "";
			Boolean isCover = false;
			if (mCoverView.getTag() != null
					&& !mCoverView.getTag().toString().equals("")) {
				curCover = mCoverView.getTag().toString();
				isCover = true;
			}
			String tempCover = "";
			for (int i = 0; i < blocks.size(); i++) {
				for (BaseImage image : blocks.get(i).getImages()) {
					if (image != null) {
						if (isCover) {
							if (!image.getUrl().equals(curCover)) {
								if (tempCover.equals("")) {
									tempCover = image.getUrl();
								}
							} else {
								// The current cover is still in a block, so nothing changes.
								return;
							}
						} else {
							setCover(image.getUrl());
							return;
						}
					}
				}
			}
			setCover(tempCover);
			return;
		}
		setCover("");
	}

	/**
	 * The view's tag holds the cover path and is the only record of it; createNote, editCoverNew
	 * and the magazine flow read it. A path equal to the tag is skipped, and a non-empty path is
	 * loaded as a local file URI.
	 */
	private void setCover(String cover) {
		if (mCoverView.getTag() == null
				|| !mCoverView.getTag().toString().equals(cover)) {
			if (cover != null && !cover.equals("")) {
				mCoverView.setTag(cover);
				ImageProvider.Loader.displayImage("file://" + cover, mCoverView,
						ImageProvider.NormalOptions);
				if (!isEdit) {
					// Only new notes look up an address from the cover photo, so an edited note
					// keeps its stored address.
					addCoverLocation();
				}
			} else {
				mCoverView.setTag(null);
				// Null or empty clears the tag and shows a fixed drawable URI as placeholder.
				ImageProvider.Loader.displayImage("drawable://2130837920",
						mCoverView, ImageProvider.NormalOptions);
			}
		}
	}

	/**
	 * Sends the draft note, the current cover path (or "") and a duplicate-free list of block
	 * image paths to ChooseCoverActivity. The result comes back under COVER_SELECT as the first
	 * entry of imagesPath.
	 */
	private void editCover() {
		Intent intent = new Intent();
		intent.putExtra("editNote", createNote(false, null));
		String curCover = "";
		if (mCoverView.getTag() != null) {
			curCover = mCoverView.getTag().toString();
		}
		intent.putExtra("cover", curCover);
		List<String> photos = new ArrayList<String>();
		if (blocks != null && blocks.size() > 0) {
			for (int i = 0; i < blocks.size(); i++) {
				for (BaseImage image : blocks.get(i).getImages()) {
					if (image != null && !photos.contains(image.getUrl())) {
						photos.add(image.getUrl());
					}
				}

			}
		}
		intent.putStringArrayListExtra("datas", (ArrayList<String>) photos);
		intent.setClass(EditNoteActivity.this, ChooseCoverActivity.class);
		startActivityForResult(intent, COVER_SELECT);
	}

	private void editCoverNew() {
		String imagePath = (String) mCoverView.getTag();
		// Cropping is offered only for a non-blank tag that names an existing file. CropActivity
		// returns the new path under "cover".
		if (imagePath != null && imagePath.trim().length() != 0) {
			File image = new File(imagePath);
			if (image.exists()) {
				Intent intentEditCover = new Intent();
				intentEditCover.setClass(this, CropActivity.class);
				intentEditCover.putExtra("imageUri", Uri.fromFile(image));
				startActivityForResult(intentEditCover, COVER_EDIT);
			}
		}
	}

	private void chooseCover() {
		Intent intentPhotes = new Intent();
		intentPhotes.putExtra("type", 3);
		intentPhotes.setClass(EditNoteActivity.this, ChooseActivity.class);
		startActivityForResult(intentPhotes, COVER_SELECT);
	}

	/**
	 * A new note requires an "imagesPath" list in the intent extras. Only new notes start location
	 * lookups for their blocks.
	 */
	private void setBlocksView() {
		if (isEdit) {
			blocks.addAll(curNote.getBlocks());
		} else {
			List<String> pathStrs = getIntent().getExtras().getStringArrayList(
					"imagesPath");
			blocks.addAll(getBlocks(pathStrs));
			addBlocksLocation();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns false without uploading when checkPublish fails. Otherwise the uploader is filled by
	 * setUploader before start.
	 */
	private Boolean startPublish() {
		if (!checkPublish()) {
			return false;
		}
		NoteUploader uploader = new NoteUploader();
		uploader.init();
		setUploader(uploader);
		uploader.start();
		return true;
	}

	/**
	 * Works on clones so the editor's blocks are not handed to the uploader. A trailing null
	 * placeholder is removed when a block has more than one entry; checkPublish has already
	 * rejected blocks whose only entry is null. Images with getLoadWay true are queued for upload,
	 * the cover is added at index 0, and the note is also saved locally.
	 */
	private void setUploader(NoteUploader uploader) {

		List<BaseBlock> blockList = new ArrayList<BaseBlock>();
		for (BaseBlock block : blocks) {
			BaseBlock tempBlock = (BaseBlock) block.clone();
			int count = tempBlock.getImages().size();
			if (count > 1 && tempBlock.getImages().get(count - 1) == null) {
				tempBlock.getImages().remove(count - 1);
			}
			for (BaseImage baseImage : tempBlock.getImages()) {
				if (baseImage.getLoadWay()) {
					uploader.addPhoto(baseImage);
				}
			}
			blockList.add(tempBlock);
		}
		NoteModel note = createNote(true, blockList);

		uploader.addPhoto(0, note.getNote().getCover());

		uploader.setUserId(AppHandler.getInstance().getUserInfo().getUrlId());
		uploader.setUploadNote(note);

		saveNativeNote(note);
	}

	/**
	 * Same cleanup as setUploader, without the uploader. This is the block list a preview shows.
	 */
	private List<BaseBlock> getPublishBlockList() {
		List<BaseBlock> blockList = new ArrayList<BaseBlock>();
		for (BaseBlock block : blocks) {
			BaseBlock tempBlock = (BaseBlock) block.clone();
			int count = tempBlock.getImages().size();
			if (count > 1 && tempBlock.getImages().get(count - 1) == null) {
				tempBlock.getImages().remove(count - 1);
			}
			blockList.add(tempBlock);
		}
		return blockList;
	}

	/**
	 * Checks run in order, and the first failure shows its toast and returns false: a blank title,
	 * no blocks, then any block with no real image.
	 */
	private Boolean checkPublish() {
		if (mCoverTitle.length() <= 0 || isBlank(mCoverTitle.getText().toString())) {
			showToast("笔记标题不能为空", 0);
			return false;
		}
		if (blocks.size() == 0) {
			showToast("请添加笔记内容", 0);
			return false;
		}
		for (BaseBlock block : blocks) {
			// A block passes if it has more than one entry, or a single entry that is not the null
			// placeholder.
			if (block.getImages().size() > 1 || (!block.getImages().isEmpty() && block.getImages().get(0) != null)) {
				continue;
			}
			showToast("部分笔记项没有添加对应的图片", 0);
			return false;
		}
		return true;
	}

	/**
	 * Edit mode updates the stored note and new mode saves a new one. Either way the app is then
	 * flagged for an update.
	 */
	private void saveNativeNote(NoteModel note) {
		if (isEdit) {
			AppHandler.getInstance().updateNativeNote(note);
		} else {
			AppHandler.getInstance().saveNoteModel(note);
		}
		AppHandler.getInstance().enableUpdate(null, 0);
	}

	/**
	 * inJustDecodeBounds reads only image headers, so no pixels are allocated. One Options object
	 * is reused because each decode overwrites outWidth and outHeight.
	 */
	private void setPrewImageSize(List<BaseBlock> blockList) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		for (BaseBlock baseBlock : blockList) {
			for (BaseImage baseImage : baseBlock.getImages()) {
				if (baseImage.getLoadWay()) {
					readImageSize(baseImage, opt);
				}
			}
		}
	}

	private void readImageSize(BaseImage baseImage, BitmapFactory.Options opt) {
		BitmapFactory.decodeFile(baseImage.getUrl(), opt);
		// BitmapFactory sets these to -1 when the file cannot be decoded, so unreadable images get
		// -1 sizes.
		baseImage.setWidth(opt.outWidth);
		baseImage.setHeight(opt.outHeight);
	}

	/**
	 * isPub true needs a non-null blockList, which is measured and stored with note state 2. A
	 * draft stores the live blocks list itself with state 0. The cover comes from the view tag and
	 * is null when there is no tag.
	 */
	private NoteModel createNote(Boolean isPub, List<BaseBlock> blockList) {
		NoteModel tempNote = new NoteModel();
		NoteContent content = new NoteContent();

		if (mCoverView.getTag() != null) {
			BaseImage image = new BaseImage();
			image.setLoadWay(true);
			image.setUrl(mCoverView.getTag().toString());
			tempNote.getNote().setCover(image);
		} else {
			tempNote.getNote().setCover(null);
		}

		if (isPub) {
			setPrewImageSize(blockList);
			content.setBlocks(blockList);
			tempNote.setContent(content);
			tempNote.setNoteState(2);
		} else {
			content.setBlocks(blocks);
			tempNote.setContent(content);
			tempNote.setNoteState(0);
		}
		tempNote.setTitle(mCoverTitle.getText().toString());
		tempNote.setAddress(mCoverAddress.getText().toString());
		tempNote.setCommunityId(communityId);
		if (isEdit) {
			tempNote.setNoteCreateTime(curNote.getNoteCreateTime());
			tempNote.setCache(curNote.getCache());
		} else {
			// Stored in seconds: 90500 ms becomes 90.
			tempNote.setNoteCreateTime(curDate.getTime() / 1000);
		}

		return tempNote;
	}

	private void loadTitles() {
		// Uses the dynamic titles only when present and non-empty, else the bundled string array.
		SplashTextContent content = AppHandler.getInstance().getDynamicText();
		if (content != null && content.getTitles() != null
				&& content.getTitles().length > 0) {
			titleStrs = content.getTitles();
		} else {
			titleStrs = getResources().getStringArray(
					R.array.edit_note_default_title_arr);
		}
	}

	private String getNoteTitle() {
		// The random index scales by length, so every title can be chosen.
		return titleStrs[(int) (Math.random() * titleStrs.length)];
	}

	/**
	 * Reads one time per path, sorts paths and times together in place (the caller's list is
	 * reordered), then groups them.
	 */
	@SuppressWarnings("unchecked")
	private List<BaseBlock> getBlocks(List<String> pathStrs) {
		long[] fileTimes = new long[pathStrs.size()];
		for (int i = 0; i < pathStrs.size(); i++) {
			fileTimes[i] = getPhotoTime(pathStrs.get(i));
		}
		SortArray(pathStrs, fileTimes);
		return createBlocks(pathStrs, fileTimes);
	}

	/**
	 * Ascending bubble sort that swaps keys in step with values, so each path keeps its time. Only
	 * strictly smaller values move, so equal times keep their order. Example: values [30,10,20]
	 * with keys [a,b,c] end as [10,20,30] and [b,c,a].
	 */
	private void SortArray(List<String> keys, long[] values) {
		long tempvalue;
		String tempkey;
		for (int i = 0; i < values.length; i++) {
			for (int j = 1; j < values.length - i; j++) {
				if (values[j] < values[j - 1]) {
					tempvalue = values[j];
					values[j] = values[j - 1];
					values[j - 1] = tempvalue;

					tempkey = keys.get(j);
					keys.set(j, keys.get(j - 1));
					keys.set(j - 1, tempkey);
				}
			}
		}
	}

	/**
	 * Expects times sorted ascending. indexTime is the first photo time of the current block, and
	 * a photo joins the last block when within detaTime of that anchor, not of the previous photo.
	 * Example in minutes: 0, 4, 9, 12 gives {0,4,9} and {12}. Empty input gives an empty list.
	 */
	private List<BaseBlock> createBlocks(List<String> paths, long[] times) {
		List<BaseBlock> tempBlocks = new ArrayList<BaseBlock>();
		if (times.length > 0) {
			Object obj;
			long indexTime = times[0];
			for (int i = 0; i < times.length; i++) {
				BaseImage newImage = new BaseImage();
				newImage.setLoadWay(true);
				newImage.setUrl(paths.get(i));
				if (times[i] - indexTime <= detaTime) {
					if (tempBlocks.size() > 0) {
						obj = tempBlocks.get(tempBlocks.size() - 1);
					} else {
						// Only the first photo reaches this branch, since its difference from the
						// anchor is 0 and no block exists yet.
						obj = getBlock(times[i]);
						tempBlocks.add((BaseBlock) obj);
					}
				} else {
					indexTime = times[i];
					obj = getBlock(times[i]);
					tempBlocks.add((BaseBlock) obj);
				}
				((BaseBlock) obj).getImages().add(newImage);
			}
			return tempBlocks;
		}
		return tempBlocks;
	}

	/**
	 * time is in milliseconds and the block stores seconds. Each block starts with the default
	 * address and an empty, mutable image list.
	 */
	private BaseBlock getBlock(long time) {
		BaseBlock block = new BaseBlock();

		block.setLocation(getResources().getString(
				R.string.edit_note_default_address_str));
		block.setDate(time / 1000);
		block.setImages(new ArrayList<BaseImage>());

		return block;
	}

	private void addBlankBlock() {
		long time = curDate.getTime();
		if (blocks.size() > 0) {
			// Block dates are seconds, hence *1000. Example: a last date of 1000 gives
			// 1000000+600000 ms, stored as 1600.
			time = blocks.get(blocks.size() - 1).getDate() * 1000 + detaTime;
		}
		BaseBlock block = getBlock(time);
		// The null entry is the placeholder; checkPublish rejects the block until a real image is
		// added.
		block.getImages().add(null);
		blocks.add(block);
		adapter.notifyDataSetChanged();
		// A direct lookup, since a blank block has no photos to read a place from.
		addBlockLocation(block);
	}

	private void sortBlocks() {
		try {
			// Any exception from the sort is caught and ignored, and the adapter is refreshed
			// either way.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(blocks, new BlockComparator());
		} catch (Exception e) {
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Positions outside the list are ignored. The picked time is stored as the block date as-is,
	 * then blocks are re-sorted.
	 */
	private void changeBlockTime(int position, long time) {
		if (position >= 0 && position < blocks.size()) {
			BaseBlock block = blocks.get(position);
			block.setDate(time);

			adapter.notifyDataSetChanged();
			sortBlocks();
		}
	}

	/**
	 * searchBlock returns the target block with its insert index in the tag. A non-negative index
	 * means a new block to insert there; a negative one means the image went into a block already
	 * in the list.
	 */
	private void addImagesToBlocks(List<String> pathStrs) {
		for (String str : pathStrs) {
			BaseBlock block = searchBlock(str);
			int index = Integer.parseInt(block.getTag().toString());
			if (index >= 0) {
				blocks.add(index, block);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Block dates are seconds, so they are scaled to ms. Within 5 minutes of block i, the closer
	 * of i and i+1 gets the photo (ties go to i). A time before block i makes a new block at i,
	 * and passing the last block appends one. Example with blocks at 0 and 8 min: 4 min goes to
	 * block 0; 6 min goes to block 1; 20 min makes a block at index 2.
	 */
	private BaseBlock searchBlock(String pathStr) {

		BaseBlock block = null;

		long time = getPhotoTime(pathStr);
		int curIndex = -1;
		try {
			if (blocks.size() > 0) {

				for (int i = 0; i < blocks.size(); i++) {
					long curTime = blocks.get(i).getDate() * 1000;
					long curDeta = Math.abs(time - curTime);
					if (curDeta <= detaTime * 0.5) {
						if (i < blocks.size() - 1) {
							long nextDeta = Math.abs(time
									- blocks.get(i + 1).getDate() * 1000);
							if (curDeta <= nextDeta) {
								block = blocks.get(i);
							} else {
								block = blocks.get(i + 1);
							}
						} else {
							block = blocks.get(i);
						}
						curIndex = -1;
						break;
					} else if (time < curTime) {
						block = getBlock(time);
						curIndex = i;
						break;
					} else if (i >= blocks.size() - 1) {
						block = getBlock(time);
						curIndex = i + 1;
						break;
					}
				}
			} else {
				block = getBlock(time);
				curIndex = 0;
			}
		} catch (Exception e) {
			// Failure also gives a negative index, so the caller does not insert a block.
			curIndex = -2;
		}

		BaseImage newImage = new BaseImage();
		newImage.setLoadWay(true);
		newImage.setUrl(pathStr);
		if (curIndex < 0) {
			// Existing blocks get the image before their last entry so that entry stays last. New
			// blocks start empty and simply append.
			block.getImages().add(block.getImages().size() - 1, newImage);
		} else {
			block.getImages().add(newImage);
		}
		block.setTag(curIndex);
		return block;
	}

	/**
	 * curItem is the image list of the block picked in mOnSelectListener. Each path is inserted
	 * before its last entry, so picked order is kept and the last entry stays at the end. The
	 * block's address lookup is then refreshed.
	 */
	@SuppressWarnings("unchecked")
	private void addImagesToSingleBlock(List<String> pathStrs) {
		if (curItem != null && curOwner != null) {
			List<BaseImage> images = (List<BaseImage>) curItem;
			for (String path : pathStrs) {
				BaseImage image = new BaseImage();
				image.setLoadWay(true);
				image.setUrl(path);
				images.add(images.size() - 1, image);
			}
			((PhotoAddAdapter) curOwner).notifyDataSetChanged();
			addSingleLocation(curBlockIndex);
		}
	}

	// 工具
	private Boolean isBlank(String str) {
		// Null, empty and whitespace-only strings count as blank.
		if (str == null || str.length() <= 0) {
			return true;
		} else {
			if (str.trim().length() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private long getPhotoTime(String path) {
		long time = -1L;
		try {
			ExifInterface exif = new ExifInterface(path);
			String timeStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
			Date tempDate = null;

			if (timeStr != null) {
				tempDate = mConverter.parse(timeStr);
				if (tempDate != null) {
					time = tempDate.getTime();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (time <= 0) {
			File tempFile = new File(path);
			time = tempFile.lastModified();
		}
		return time;
	}

	/**
	 * Yes opens login with loginTo 3, No goes back, and the neutral button only closes the dialog.
	 */
	private void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("提示");
		builder.setMessage("是否要登录保存本次编辑？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 转到登陆界面
				Intent intent = new Intent();
				intent.putExtra("loginTo", 3);
				intent.setClass(EditNoteActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 回退
				onBackPressed();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to nearest: 5dp at density 2.75 gives 14.25, so 14.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Request ids are hashCode strings taken when each request was built, so a result goes to the
	 * cover or to the block whose hash matches, and is ignored if none does. A block is updated
	 * only when the new type is higher than its current locType, so a weaker result never replaces
	 * a stronger one. GPS data becomes a beacon, and its absence clears the beacon.
	 */
	private void updateBlockAddress(LocationModel loc, int type,
			String address, GpsModel gps) {
		if (loc != null) {
			if (loc.getId().equals(String.valueOf(mCoverView.hashCode()))) {
				mCoverAddress.setText(address);
				return;
			}
			for (BaseBlock block : blocks) {
				if (loc.getId().equals(String.valueOf(block.hashCode()))) {
					if (block.getLocType() < type) {
						if (gps != null) {
							BeaconModel beacon = new BeaconModel();
							AddressModel aModel = new AddressModel();
							aModel.setDetail(address);
							beacon.setAddress(aModel);
							beacon.setGps(gps);
							block.setBeaconAddress(beacon);
						} else {
							block.setBeaconAddress(null);
						}
						block.setLocType(type);
						block.setLocation(address);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}

	/**
	 * Needs the cover tag set, as setCover does just before. The request is queued while the
	 * helper is busy, otherwise started at once.
	 */
	private void addCoverLocation() {
		LocationModel loc = new LocationModel();
		loc.setId(String.valueOf(mCoverView.hashCode()));
		loc.setDirect(false);
		List<String> srcs = new ArrayList<String>();
		srcs.add(mCoverView.getTag().toString());
		loc.setPhotos(srcs);

		if (mLocationHelper.getState()) {
			locationQueue.offer(loc);
		} else {
			mLocationHelper.start(loc);
		}
	}

	/**
	 * Queues one photo-based request per block, with duplicate paths removed, then starts the
	 * head. The rest are started one at a time from handleLocation.
	 */
	private void addBlocksLocation() {
		for (BaseBlock block : blocks) {
			LocationModel loc = new LocationModel();
			loc.setId(String.valueOf(block.hashCode()));
			loc.setDirect(false);
			List<String> srcs = new ArrayList<String>();
			for (BaseImage image : block.getImages()) {
				if (image != null && !srcs.contains(image.getUrl())) {
					srcs.add(image.getUrl());
				}
			}
			loc.setPhotos(srcs);

			locationQueue.offer(loc);
			Log.e("Location", "addBlocksLocation这是定位信息");
		}
		if (locationQueue.size() > 0) {
			Log.e("Location", "addBlocksLocation这是定位信息1");
			mLocationHelper.start(locationQueue.poll());
		}
	}

	/**
	 * A direct request with no photos, used for blank blocks.
	 */
	private void addBlockLocation(BaseBlock block) {
		LocationModel loc = new LocationModel();
		loc.setId(String.valueOf(block.hashCode()));
		loc.setDirect(true);
		if (mLocationHelper.getState()) {
			Log.e("Location", "addBlockLocation111111111111这是定位信息1");
			locationQueue.offer(loc);
		} else {
			Log.e("Location", "addBlockLocation111111111111这是定位信息2");
			mLocationHelper.start(loc);
		}
	}

	private void addSingleLocation(int index) {
		if (index >= 0 && index < blocks.size()) {
			BaseBlock block = blocks.get(index);
			// Runs only while locType is at most 1, so a manual choice (type 3) is not replaced by
			// a photo-based lookup.
			if (block.getLocType() <= 1) {
				LocationModel loc = new LocationModel();
				loc.setId(String.valueOf(block.hashCode()));
				loc.setDirect(false);
				List<String> srcs = new ArrayList<String>();
				for (BaseImage image : block.getImages()) {
					if (image != null && !srcs.contains(image.getUrl())) {
						srcs.add(image.getUrl());
					}
				}
				loc.setPhotos(srcs);

				if (mLocationHelper.getState()) {
					locationQueue.offer(loc);
				} else {
					mLocationHelper.start(loc);
				}
			}
		}
	}

	private void chooseLocation(int index) {
		if (index >= 0 && index < blocks.size()) {
			BaseBlock block = blocks.get(index);

			Intent mIntent = new Intent(EditNoteActivity.this,
					SearchLocationActivity.class);
			mIntent.putExtra("position", index);
			// The current address and beacon are passed only once the block has some location
			// type; otherwise the search starts empty.
			if (block.getLocType() > 0) {
				mIntent.putExtra("location", block.getLocation());
				mIntent.putExtra("beacon", block.getBeaconAddress());
			} else {
				mIntent.putExtra("location", "");
			}
			startActivityForResult(mIntent, ADDRESS_PICK);
		}
	}

	private void chooseCoverLocation() {
		Intent mIntent = new Intent(EditNoteActivity.this,
				SearchLocationActivity.class);
		// The cover view's hash is sent as the position so updateChooseLocation can route the
		// result back to the cover.
		mIntent.putExtra("position", mCoverView.hashCode());
		if (mCoverAddress.getText() != null
				&& !mCoverAddress.getText().toString().equals("")) {
			mIntent.putExtra("location", mCoverAddress.getText().toString());
		} else {
			mIntent.putExtra("location", "");
		}
		startActivityForResult(mIntent, ADDRESS_PICK);
	}

	/**
	 * The cover check comes first. A manual pick sets locType 3, after which updateBlockAddress
	 * only accepts types above 3 for that block.
	 */
	private void updateChooseLocation(int index, String address,
			BeaconModel beacon) {
		if (index == mCoverView.hashCode()) {
			mCoverAddress.setText(address);
		} else if (index >= 0 && index < blocks.size()) {
			BaseBlock block = blocks.get(index);
			block.setBeaconAddress(beacon);
			block.setLocType(3);
			block.setLocation(address);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs after each successful result: starts the next queued request, or resets the helper once
	 * the queue is empty.
	 */
	private void handleLocation() {
		if (locationQueue.size() > 0) {
			Log.e("Location", "handleLocation这是定位信息1");
			mLocationHelper.start(locationQueue.poll());
		} else {
			Log.e("Location", "handleLocation这是定位信息2");
			mLocationHelper.reset();
		}

	}

	/**
	 * Must run before openDialog, which uses pop without a null check. All three buttons share
	 * mPopupClickListener.
	 */
	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.edit_note_dialog_layout, null);
		dialogText = (TextView) view.findViewById(R.id.edit_note_dialog_text);
		btnSure = (Button) view.findViewById(R.id.edit_note_dialog_btn_sure);
		btnCancel = (Button) view.findViewById(R.id.edit_note_dialog_btn_cancel);
		btnClose = (ImageView) view.findViewById(R.id.edit_note_dialog_iv_close);

		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);

		btnSure.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
		btnClose.setOnClickListener(mPopupClickListener);
	}

	/**
	 * isSkip true is the magazine-mode confirmation, false the login prompt. The flag is stored in
	 * both button tags for mPopupClickListener. Calling this while the popup is visible hides it
	 * instead.
	 */
	private void openDialog(Boolean isSkip) {
		if (isSkip) {
			btnSure.setText(R.string.edit_note_dialog_skip_str);
			dialogText.setText(R.string.edit_note_dialog_skip_mode_str);
			btnClose.setVisibility(View.GONE);
		} else {
			btnSure.setText(R.string.delete_note_dialog_sure_str);
			dialogText.setText(R.string.edit_note_dialog_tip_str);
			btnClose.setVisibility(View.VISIBLE);
		}
		btnSure.setTag(isSkip);
		btnCancel.setTag(isSkip);
		// 判断当前对话框是否为显示状态
		if (pop.isShowing()) {
			// 如果处于显示状态，则让其隐藏
			pop.dismiss();
		} else {
			// 设置其显示
			pop.showAtLocation((View) findViewById(R.id.editnote_rlyt_popup),
					Gravity.CENTER, 0, 0);
		}
	}

	private void closeDialog() {
		if (pop != null && pop.isShowing()) {
			// 关闭对话框
			pop.dismiss();
		}
	}

	/**
	 * Magazine mode needs a cover. If any block has non-empty details, the popup asks for
	 * confirmation first; otherwise it opens directly.
	 */
	private void goToMagazineView() {
		if (mCoverView.getTag() == null
				|| mCoverView.getTag().toString().equals("")) {
			showToast("没有指定封面，无法跳转到杂志模式");
			return;
		}
		Boolean isHasContent = false;
		for (BaseBlock block : blocks) {
			if (block.getDetails() != null && !block.getDetails().equals("")) {
				isHasContent = true;
				break;
			}
		}
		if (isHasContent) {
			openDialog(true);
		} else {
			openMagazineView();
		}
	}

	/**
	 * In edit mode the stored draft is deleted by its create time and user id first. The photo
	 * list has the cover first, then block images with duplicates and nulls skipped, e.g. cover a
	 * and blocks [a,b], [null,c] give [a,b,c]. The editor then finishes.
	 */
	private void openMagazineView() {
		if (isEdit) {
			AppHandler.getInstance().deleteNativeNote(
					curNote.getNoteCreateTime(),
					AppHandler.getInstance().getUserInfo().getUrlId());
			AppHandler.getInstance().enableUpdate(null, 0);
		}
		Intent intent = new Intent();
		List<String> photos = new ArrayList<String>();
		photos.add(mCoverView.getTag().toString());
		if (blocks != null && blocks.size() > 0) {
			for (int i = 0; i < blocks.size(); i++) {
				for (BaseImage image : blocks.get(i).getImages()) {
					if (image != null && !photos.contains(image.getUrl())) {
						photos.add(image.getUrl());
					}
				}

			}
		}
		intent.putStringArrayListExtra("imagesPath", (ArrayList<String>) photos);
		intent.putExtra("communityId", communityId);
		intent.setClass(EditNoteActivity.this, MagazineEditActivity.class);
		startActivity(intent);
		finish();
	}

	private void showSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling shows the keyboard when hidden and hides it when shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void updateMedias(List<String> files) {
		String[] temps = new String[files.size()];
		files.toArray(temps);
		AppHandler.getInstance().updateMedias(temps);
	}

	/**
	 * new File(null) throws NullPointerException, so null gives false. The result is true only
	 * when the file existed and was deleted.
	 */
	private boolean deleteFileNoThrow(String path) {
		boolean deleted = false;
		File file;
		try {
			file = new File(path);
		} catch (NullPointerException e) {
			return deleted;
		}
		if (file.exists()) {
			deleted = file.delete();
		}
		return deleted;
	}

	/**
	 * True only for an existing file whose parent folder AppConfig treats as a cache folder and
	 * whose name starts with "cache_aviary_".
	 */
	private Boolean checkDeleteFile(String path) {
		File file;
		try {
			file = new File(path);
		} catch (NullPointerException e) {
			return false;
		}
		if (file.exists()) {
			String fileName = file.getName();
			String folderStr = file.getParent();
			if (AppConfig.getInstance().isCacheFolder(folderStr)
					&& fileName.startsWith("cache_aviary_")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Deletes the qualifying cover and block files and reports their paths via updateMedias. A
	 * path shared by the cover and a block is listed once, because the second check finds the file
	 * already gone.
	 */
	private void clearFiles() {
		List<String> photos = new ArrayList<String>();
		if (mCoverView.getTag() != null
				&& checkDeleteFile(mCoverView.getTag().toString())) {
			deleteFileNoThrow(mCoverView.getTag().toString());
			photos.add(mCoverView.getTag().toString());
		}
		if (blocks != null && blocks.size() > 0) {
			for (int i = 0; i < blocks.size(); i++) {
				for (BaseImage image : blocks.get(i).getImages()) {
					if (image != null && checkDeleteFile(image.getUrl())) {
						deleteFileNoThrow(image.getUrl());
						photos.add(image.getUrl());
					}
				}
			}
		}
		if (photos.size() > 0) {
			updateMedias(photos);
		}

	}

	View.OnClickListener mPopupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button tag set by openDialog picks the mode.
			switch (v.getId()) {
			case R.id.edit_note_dialog_btn_sure:
				Boolean sureSkip = (Boolean) v.getTag();
				if (sureSkip) {
					openMagazineView();
				} else {
					// 确定
					Intent intent = new Intent();
					intent.putExtra("loginTo", 3);
					intent.setClass(EditNoteActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.edit_note_dialog_btn_cancel:
				Boolean cancelSkip = (Boolean) v.getTag();
				// Only the login prompt's cancel discards cached files and leaves; in skip mode
				// cancel just closes.
				if (!cancelSkip) {
					// 取消
					clearFiles();
					onBackPressed();
				}
				break;
			default:
				break;
			}
			// Runs for every button, after any navigation above.
			closeDialog();
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch outside the popup closes it and is consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				return true;
			}
			return false;
		}
	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Menu or back pressed while the popup has focus closes it and is consumed, so the
			// activity's own back handling does not run.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
				closeDialog();
				return true;
			}
			return false;
		}
	};
}
