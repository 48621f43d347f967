/*
 * Loads the device's JPEG and PNG images from the media store in a background thread, shows them
 * in a grid, and lets the user pick images from one folder group at a time. The worker fills
 * photoList, with an empty first entry that stands for the camera tile, and mGruopMap keyed by
 * folder name; the handler then shows all photos and builds the folder popup from groups. Checking
 * tiles updates selectPhotos and the header button, which calls goBack to hand the paths on
 * according to the "type" extra. Tapping the camera tile starts the camera, then
 * ImageDetailsActivity, and the edited result becomes the only selection.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.ChooseGroupAdapter;
import com.belvarel.xnote.adapter.PhotoAdapter;
import com.belvarel.xnote.adapter.PhotoAdapter.OnCheckListener;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.model.GroupModel;
import com.belvarel.xnote.model.ListMode;
import com.belvarel.xnote.provider.SortComparator;
import com.belvarel.xnote.view.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

/**
 * 选择页面(选择本地图片或拍照)<br>
 * 返回类型为3或4时,{@link PhotoAdapter}使用SingleCheck模式<br>
 */

public class ChooseActivity extends ActivityBase {
	/** 相机跳转标识 **/
	private static final int CAMERA_REQ = 2;
	/** 相机拍照跳转标识 **/
	private static final int CAMERA_DETAILS = 3;
	/** 图片编辑跳转标识 **/
	private static final int IMAGE_EDIT = 4;
	/** 当前相册所有图片 **/
	private List<String> photoList;
	/** 本地当前图层 **/
	private List<String> curPhotos;
	/** 本地所有图层集合 **/
	private List<GroupModel> groups;
	/** 将所有图片按相册分组 **/
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	/** 当前相册名称 **/
	private TextView mChooseDir;
	/** 列表 **/
	private GridView mGridView;
	/** 适配器 **/
	private PhotoAdapter adapter;
	/** 图层显示列表 **/
	private ListView popListView;
	/** 图层 **/
	private ChooseGroupAdapter groupAdapter;
	/** 图层小窗口 **/
	private PopupWindow pop;
	/** 返回类型 **/
	private int returnType;
	/** 选择图片集合 **/
	private List<String> selectPhotos;
	/** 保存拍照后生成图片路径 **/
	private String photoPath;
	/** 社区标识 **/
	private int communityId = -1;
	/** 封面原图路径 **/
	private String originalPath = "";
	/** 提示 **/
	private ProgressDialog mProgressDialog;

	/**
	 * Chains the sub-activities: the camera writes to photoPath, ImageDetailsActivity returns an
	 * edited path, and CropActivity returns a cover; a cancelled camera or details step leaves
	 * this screen through onBackPressed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// photoPath was set by setPhotoPath before the camera started, and is restored by
		// onRestoreInstanceState if this activity was recreated meanwhile.
		case CAMERA_REQ:
			/** 拍照完成 **/
			if (resultCode == RESULT_OK) {
				/** 文件更新 **/
				fileScan(photoPath);
				Intent intent = new Intent();
				intent.putExtra("imagePath", photoPath);
				intent.setClass(this, ImageDetailsActivity.class);
				startActivityForResult(intent, CAMERA_DETAILS);
			} else {
				onBackPressed();
			}
			break;
		case CAMERA_DETAILS:
			/** 对图片进行编辑完成 **/
			if (resultCode == RESULT_OK) {
				// 重置
				String tempStr = data.getExtras().getString(
						"imagePath");
				// The edited path replaces any grid selection so goBack returns exactly one image;
				// a missing or empty path keeps the chooser open.
				if (tempStr != null && !tempStr.equals("")) {
					selectPhotos.clear();
					selectPhotos.add(tempStr);
					goBack();
				}
			} else {
				onBackPressed();
			}
			break;
		case IMAGE_EDIT:
			/** 编辑裁剪完成 **/
			if (resultCode == RESULT_OK) {
				// The cropped "cover" extra is forwarded unchanged to the caller; a cancelled crop
				// keeps the chooser open for another pick.
				String coverStr = data.getExtras().getString("cover");
				Intent intent = new Intent();
				intent.putExtra("cover", coverStr);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setSelectShow reads selectPhotos, which getImages creates at the very start of loading.
		setSelectShow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 关闭Dialog **/
		closeDialog();
		// Both the folder popup and the loading dialog are dismissed so neither stays attached
		// while the activity is paused.
		closeProgressDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera output path is saved because the activity can be destroyed while the camera
		// app runs.
		if (photoPath != null && !photoPath.equals("")) {
			outState.putString("cameraImageUri", photoPath.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// An existing path is kept; the saved one is used only when the field is empty.
		if ((photoPath == null || photoPath.equals(""))
				&& savedInstanceState.containsKey("cameraImageUri")) {
			photoPath = savedInstanceState
					.getString("cameraImageUri");
		}
	}

	/**
	 * Runs on the main thread once the worker has filled photoList and groups. Index 0 of groups
	 * is always the all-photos entry added by createGroups, so it exists even when no image was
	 * found.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			setCurPhotos(photoList, (groups.get(0).getGroupName()));
			initPopupDialog();
		}
	};

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		// The layout is set first because the findViewById calls below read views from it.
		setContentView(R.layout.activity_choose_layout);
		super.init();
		mChooseDir = (TextView) findViewById(R.id.choose_footer_tv_dir);
		mGridView = (GridView) findViewById(R.id.choose_grid);

		setHeader();
		getIntentData();
		getImages();

	}

	/**
	 * 设置头部
	 */
	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.choose_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_cancel_str);
		mFirstTvDo.setVisibility(View.VISIBLE);
		mFirstTvDo.setOnClickListener(mClickListener);
		mChooseDir.setOnClickListener(mClickListener);
	}

	/**
	 * 传递数据处理
	 */
	private void getIntentData() {
		Intent dataIntent = getIntent();
		// The caller must supply an int "type" extra: 1 opens the note editor with communityId, 2
		// and 3 return the selected paths, 4 crops one image using originalPath.
		returnType = (Integer) dataIntent.getExtras().get("type");
		switch (returnType) {
		case 1:
			communityId = dataIntent.getIntExtra("communityId", -1);
			break;
		case 4:
			originalPath = dataIntent
					.getStringExtra("originalPath");
			break;
		default:
			break;
		}

	}

	/**
	 * 获取本地所有图片
	 */
	private void getImages() {
		// Created before the storage check so setSelectShow works even when loading stops early.
		selectPhotos = new ArrayList<String>();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		/** 显示进度条 **/
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		// The query and grouping run off the main thread; groups is assigned before the message is
		// sent, so the handler always sees it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ChooseActivity.this
						.getContentResolver();
				// Newest images come first by DATE_ADDED, so photoList index 1 is the newest image
				// and each folder's first path is its newest.
				Cursor mCursor = mContentResolver
						.query(mImageUri,
								null,
								Images.Media.MIME_TYPE + "=? or "
										+ Images.Media.MIME_TYPE + "=?", new String[] {
										"image/jpeg", "image/png" }, Images.Media.DATE_ADDED + " DESC");
				photoList = new ArrayList<String>();
				/** 默认添加一张空图用于照相 **/
				photoList.add("");
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						String path = mCursor
								.getString(mCursor
										.getColumnIndex(Images.Media.DATA));
						if (path == null) {
							continue;
						}
						File tempFile = new File(path);
						// Rows whose parent folder is the app's cache folder, as judged by
						// AppConfig, are skipped.
						if (tempFile == null || tempFile.getParent() == null
								|| AppConfig.getInstance().isCacheFolder(tempFile.getParent())) {
							continue;
						}
						photoList.add(path);

						// Groups are keyed by the folder's simple name only, so /a/Camera and
						// /b/Camera both fall into one "Camera" group.
						String parentName = tempFile.getParentFile().getName();
						if (!mGruopMap.containsKey(parentName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentName, chileList);
							continue;
						}
						mGruopMap.get(parentName).add(path);
					}
					mCursor.close();
				}

				groups = createGroups();
				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * 创建图层集合
	 * 
	 * @return 群组集合
	 */
	private List<GroupModel> createGroups() {
		// Each folder becomes one GroupModel with its image count and its first, newest path as
		// cover.
		List<GroupModel> list = new ArrayList<GroupModel>();
		Iterator<Entry<String, List<String>>> it = mGruopMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, List<String>> entry = it.next();
			GroupModel mImageBean = new GroupModel();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			/** 设置群组 **/
			mImageBean.setGroupName(key);
			/** 设置数量与封面 **/
			mImageBean.setCount(value.size());
			mImageBean.setTopPath(value.get(0));
			/** 群组集合添加该项 **/
			list.add(mImageBean);
		}
		// 排序
		try {
			// The well-known JVM property selects the legacy merge sort before sorting with
			// SortComparator; any exception is swallowed and the groups keep whatever order they
			// had reached.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(list, new SortComparator());
		} catch (Exception e) {
		}
		
		GroupModel allImageBean = new GroupModel();
		allImageBean.setGroupName("所有照片");
		// The count leaves out the camera slot: photoList ["", a, b] gives count 2 and cover a,
		// while [""] alone gives count 0 and no cover.
		allImageBean.setCount(photoList.size() - 1);
		allImageBean.setSelected(true);
		if (photoList.size() > 1) {
			allImageBean.setTopPath(photoList.get(1));
		}
		// Inserted at index 0 after sorting, so it stays first and starts selected, matching the
		// position 0 check in mGalleryOnItemClickListener.
		list.add(0, allImageBean);
		return list;
	}

	/**
	 * 设置当前显示图层集合
	 * 
	 * @param photos
	 *            某个图层所有图片
	 * @param dirName
	 *            图层名称
	 */
	private void setCurPhotos(List<String> photos, String dirName) {
		/** 清空选择图片 **/
		selectPhotos.clear();
		// Switching folders drops the previous selection and resets the header button.
		setSelectShow();
		/** 设置标识 **/
		mChooseDir.setText(dirName);
		// The first call builds the adapter over curPhotos; types 3 and 4 use single check because
		// goBack then uses one image.
		if (curPhotos == null) {
			curPhotos = new ArrayList<String>();
			adapter = new PhotoAdapter(this, curPhotos, mGridView);
			switch (returnType) {
			case 3:
			case 4:
				adapter.setMode(ListMode.SingleCheck);
				break;
			}
			mGridView.setAdapter(adapter);
			/** 添加选择监听事件 **/
			adapter.setOnCheckListener(mOnCheckListener);
			/** 添加启动照相机监听事件 **/
			mGridView.setOnItemClickListener(mPhotosOnItemClickListener);
		} else {
			// Later calls refill the same list the adapter holds and clear the adapter's own
			// checked items as well.
			curPhotos.clear();
			adapter.clearSelectItems();
		}
		// Folder lists from mGruopMap hold no empty entry, so the camera tile appears only in the
		// all-photos view.
		curPhotos.addAll(photos);
		adapter.notifyDataSetChanged();
		mGridView.smoothScrollToPosition(0);
	}

	/**
	 * 显示选择图片数量
	 */
	private void setSelectShow() {
		// The button shows the count through choose_select_str and is enabled only while something
		// is selected.
		if (selectPhotos.size() > 0) {
			mFirstTvDo
					.setText(String.format(
							getResources().getString(R.string.choose_select_str), selectPhotos
									.size()));
			mFirstTvDo.setEnabled(true);
		} else {
			mFirstTvDo.setText(R.string.choose_footer_btn_ensure_str);
			mFirstTvDo.setEnabled(false);
		}
	}

	/**
	 * 设置存储图片路径
	 */
	private void setPhotoPath() {
		// kk is the 24-hour clock on every Android release (H is read only from 4.3 on), so shots
		// taken at different hours of the same day get different file names.
		DateFormat df = new DateFormat();
		String name = df.format("yyyyMMdd_kkmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".jpg";
		// The file name is the current time in a 24-hour yyyyMMdd_kkmmss pattern plus ".jpg",
		// placed in AppConfig's photo folder.
		photoPath = AppConfig.getInstance().getPhotoFolder() + name;
	}

	/**
	 * 刷新文件
	 * 
	 * @param filePath
	 */
	private void fileScan(String filePath) {
		try {
			// The broadcast asks the media scanner to index the new photo; any exception is
			// ignored.
			Uri data = Uri.parse("file://" + filePath);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
		} catch (Exception e) {
		}
	}

	/**
	 * 跳转
	 */
	private void goBack() {
		// Every type receives all selected paths under "imagesPath"; the cast holds because
		// getImages creates selectPhotos as an ArrayList.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imagesPath",
				(ArrayList<String>) selectPhotos);
		switch (returnType) {
		// Type 1 replaces this screen with EditNoteActivity, passing communityId, which is -1 when
		// none was given.
		case 1:
			intent.putExtra("communityId", communityId);
			intent.setClass(this, EditNoteActivity.class);
			startActivity(intent);
			finish();
			break;
		case 2:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 3:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 4:
			// Type 4 needs a selection and uses only the first path; if that file no longer exists
			// nothing happens.
			if (selectPhotos == null || selectPhotos.size() <= 0) {
				break;
			}
			File image = new File(selectPhotos.get(0));
			if (image.exists()) {
				Intent intentEditCover = new Intent();
				intentEditCover.setClass(this, CropActivity.class);
				intentEditCover.putExtra("imageUri",
						Uri.fromFile(image));
				if (originalPath != null && !originalPath.equals("")) {
					intentEditCover.putExtra("originalPath",
							originalPath);
				}
				// CropActivity gets a fixed 16:9 aspect ratio, and its result arrives under
				// IMAGE_EDIT.
				intentEditCover.putExtra("AspectX", 16);
				intentEditCover.putExtra("AspectY", 9);
				startActivityForResult(intentEditCover, IMAGE_EDIT);
			}
			break;
		}

	}

	/**
	 * 设置弹框
	 */
	private void initPopupDialog() {
		// Built only after loading, because getParams_2 sizes the list from the grid's laid-out
		// height.
		View view = getLayoutInflater().inflate(R.layout.gallery_popup_layout, null);
		popListView = (ListView) view.findViewById(R.id.gallery_popup_lv_group);
		popListView.setLayoutParams(getParams_2());
		groupAdapter = new ChooseGroupAdapter(this, groups);
		popListView.setAdapter(groupAdapter);
		popListView.setOnItemClickListener(mGalleryOnItemClickListener);
		pop = PopupMenu.getFitMenu(view, getResources().getDrawable(R.color.picmask),
				touchListener, keyListener);
	}

	/**
	 * 打开Dialog
	 */
	private void openDialog() {
		// pop stays null until loading finishes, so tapping the folder name earlier does nothing;
		// otherwise each tap toggles the popup.
		if (pop == null) {
			return;
		}
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// The popup is anchored to the bottom, raised 48 dp so it sits above the footer.
			pop.showAtLocation((View) findViewById(R.id.choose_footer_rlyt),
					Gravity.BOTTOM, 0, dpToPx(48));
		}
	}

	/**
	 * 关闭Pop
	 */
	private void closeDialog() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * 关闭进度条
	 */
	private void closeProgressDialog() {
		// Dismisses the dialog if it is still showing.
		if (this != null && mProgressDialog != null
				&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private int getScreenHeight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * dp转px
	 * 
	 * @param dpValue
	 * @return
	 */
	private int dpToPx(float dpValue) {
		// Rounds to the nearest pixel: 48 dp at density 1.33 gives 63.84 + 0.5 = 64.34, truncated
		// to 64.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	private LayoutParams getParams_2() {
		// The list takes two thirds of the grid's height and the top margin takes the rest: a 900
		// px grid gives height 600 and margin 300.
		int height = mGridView.getHeight();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				height * 2 / 3);
		params.topMargin = height - params.height;
		return params;
	}

	OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The footer folder name toggles the popup, and the header button hands the selection
			// on through goBack.
			switch (v.getId()) {
			case R.id.choose_footer_tv_dir:
				openDialog();
				break;
			case R.id.common_first_header_tv_do:
				goBack();
				break;
			}
		}
	};

	/**
	 * 选择图片监听事件{@code OnCheckListener}
	 */
	OnCheckListener mOnCheckListener = new OnCheckListener() {
		@Override
		public void onCheck(Object item, int position, Boolean isCheck,
				Object path) {
			// Single check replaces the selection with the tapped path and redraws so other tiles
			// lose their mark; tapping the selected path again keeps it selected.
			if (adapter.getMode() == ListMode.SingleCheck) {
				adapter.notifyDataSetChanged();
				if (!selectPhotos.contains(path)) {
					selectPhotos.clear();
					selectPhotos.add((String) path);
				}
			} else {
				// Multi check adds a path only once and removes it on uncheck.
				if (isCheck) {
					if (!selectPhotos.contains(path)) {
						selectPhotos.add((String) path);
					}
				} else {
					selectPhotos.remove((String) path);
				}
			}
			setSelectShow();
		}
	};

	/**
	 * 图层监听事件
	 */
	AdapterView.OnItemClickListener mGalleryOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 shows the full photoList with its camera slot; other rows look up their
			// images in mGruopMap by group name.
			if (position == 0) {
				setCurPhotos(photoList, (groups.get(position).getGroupName()));
			} else {
				String key = groups.get(position).getGroupName();
				setCurPhotos(mGruopMap.get(key), key);
			}
			closeDialog();
			// Only the tapped row keeps the selected flag, so the popup marks the current folder.
			for (int i = 0; i < groups.size(); i++) {
				if (position == i) {
					groups.get(i).setSelected(true);
				} else {
					groups.get(i).setSelected(false);
				}
			}
		}
	};

	/**
	 * 图片监听事件
	 */
	AdapterView.OnItemClickListener mPhotosOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The camera starts only for position 0 holding an empty path; in folder views
			// position 0 is a real photo and the tap is ignored.
			if (position != 0
					|| (adapter.getItem(position) != null && !String.valueOf(
							adapter.getItem(position)).equals(""))) {
				return;
			}
			// photoPath must be set before launch, since the camera writes there and
			// onActivityResult reads it.
			setPhotoPath();
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						photoPath)));
				// If no app handles the capture intent, the exception is swallowed and nothing
				// happens.
				startActivityForResult(intent, CAMERA_REQ);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 点击监听事件(当在该Dialog外面点击时,即ACTION_OUTSIDE时,关闭Dialog<br>
	 * 备注:ACTION_OUTSIDE=0x04)<br>
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == 0x04) {
				closeDialog();
				// Returning true consumes the outside touch after closing the popup.
				return true;
			}
			return false;
		}
	};

	/**
	 * 按键事件(重新自定义返回事件)<br>
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Action 0 is key down; Back and Menu only close the popup and are consumed, so Back
			// does not leave the activity while it shows.
			if (event.getAction() == 0
					&& (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
				closeDialog();
				return true;
			}
			return false;
		}
	};
}
