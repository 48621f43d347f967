/*
 * Lets the user pick a note's cover image from a grid of image file paths and returns the choice
 * to the caller. init() reads the intent extras "editNote", "datas" and "cover" into fields, then
 * fills a preview card with the user's nick and avatar, the note's date, time and title, and the
 * current cover. The grid starts with the entries equal to the current cover checked. Tapping a
 * grid item shows it in the preview and makes it the single checked item. The confirm button
 * returns the checked path as the "cover" extra with RESULT_OK and closes the screen.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.ChooseCoverAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * curNote, photoList and curCover are filled once by getData() and then read by the setup methods
 * and both listeners.
 */
public class ChooseCoverActivity extends ActivityBase {
	private TextView mCoverTitle;

	private TextView mCoverTime;

	private TextView mCoverDate;

	private ImageView mCoverView;

	private CircleImageView mCoverHeader;

	private TextView mCoverNick;

	private GridView mChooseGrid;

	private ChooseCoverAdapter adapter;

	private NoteModel curNote;

	private List<String> photoList;

	private String curCover;

	/**
	 * Taken when the activity object is created; the preview uses it as the date and time when no
	 * note is passed in.
	 */
	private Date curDate = new Date(System.currentTimeMillis());

	@Override
	protected void init() {
		// The layout must be inflated before the findViewById calls below can find the preview and
		// grid views.
		setContentView(R.layout.activity_choose_cover_layout);
		super.init();

		setHeader();

		mCoverTitle = (TextView) findViewById(R.id.choose_cover_title);
		mCoverTime = (TextView) findViewById(R.id.choose_cover_time);
		mCoverDate = (TextView) findViewById(R.id.choose_cover_date);
		mCoverView = (ImageView) findViewById(R.id.choose_cover_view);
		mCoverHeader = (CircleImageView) findViewById(R.id.choose_cover_author_header);
		mCoverNick = (TextView) findViewById(R.id.choose_cover_author_nick);
		mChooseGrid = (GridView) findViewById(R.id.choose_cover_grid);

		// getData() must run first, because the three setup calls after it read curNote, photoList
		// and curCover.
		getData();
		setView();
		setCoverView();
		setGridView();
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);

		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.choose_cover_title_str);

		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);

		mFirstTvDo.setVisibility(View.VISIBLE);
		mFirstTvDo.setText(R.string.common_header_btn_ensure_str);
		mFirstTvDo.setOnClickListener(mClickListener);
	}

	private void setView() {
		// A logged-in user's nick and avatar URL fill the author line; otherwise a string resource
		// and a fixed drawable URI are shown.
		if (AppHandler.getInstance().isLogin()) {
			UserModel user = AppHandler.getInstance().getUserInfo();
			mCoverNick.setText(user.getNick());
			ImageProvider.Loader.displayImage(user.getUrl(), mCoverHeader,
					ImageProvider.HeaderOptions);
		} else {
			mCoverNick.setText(R.string.choose_cover_user_nick);
			ImageProvider.Loader.displayImage("drawable://2130838281",
					mCoverHeader, ImageProvider.HeaderOptions);
		}

		if (curNote != null) {
			mCoverDate.setText(FormatProvider.getDate(curNote
					.getNoteCreateTime()));
			mCoverTime.setText(FormatProvider.getTime(curNote
					.getNoteCreateTime()));
			mCoverTitle.setText(curNote.getTitle());
		} else {
			// Divides the millisecond timestamp by 1000 to get seconds, the same unit passed in
			// from getNoteCreateTime() in the branch above.
			mCoverDate.setText(FormatProvider
					.getDate(curDate.getTime() / 1000));
			mCoverTime.setText(FormatProvider
					.getTime(curDate.getTime() / 1000));
			mCoverTitle.setText(R.string.choose_cover_note_title);
		}

	}

	private void setGridView() {

		adapter = new ChooseCoverAdapter(this, photoList);
		// Every index whose path equals curCover is marked true, so a path listed twice gets two
		// checked cells. A null curCover leaves every entry false.
		HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		for (int i = 0; i < photoList.size(); i++) {
			if (photoList.get(i).equals(curCover))
				map.put(i, true);
			else
				map.put(i, false);
		}
		adapter.setCheckSelections(map);
		mChooseGrid.setAdapter(adapter);

		// The check listener is attached after the adapter is set on the grid. Taps then go
		// through mOnCheckListener, which updates both the preview and the adapter's selection.
		adapter.setOnCheckListener(mOnCheckListener);
	}

	private void setCoverView() {
		// cover keeps a 4:3 ratio across the screen width minus side margins
		ViewGroup.LayoutParams params = mCoverView.getLayoutParams();
		// For example, a screen 1080 px wide at density 3.0 has a 5 dp margin of 15 px. That gives
		// (1080 - 30) * 3 / 4 = 787 px in integer arithmetic.
		params.height = (getScreenWidth() - (dpToPx(5.0f) * 2)) * 3 / 4;
		mCoverView.setLayoutParams(params);

		// The tag holds the path currently shown, so the image is reloaded only when the cover
		// differs from it. An empty or null cover shows a fixed drawable and leaves the tag unset.
		if (mCoverView.getTag() == null
				|| !mCoverView.getTag().toString().equals(curCover)) {
			if (curCover == null || curCover.equals("")) {
				ImageProvider.Loader.displayImage("drawable://2130837920",
						mCoverView, ImageProvider.NormalOptions);
			} else {
				mCoverView.setTag(curCover);
				ImageProvider.Loader.displayImage("file://" + curCover,
						mCoverView, ImageProvider.NormalOptions);
			}
		}
	}

	private void getData() {
		curNote = (NoteModel) getIntent().getSerializableExtra("editNote");
		// A missing "datas" extra becomes an empty list, so the grid loop and the index checks in
		// both listeners never see null.
		photoList = getIntent().getStringArrayListExtra("datas");
		if (photoList == null) {
			photoList = new ArrayList<String>();
		}
		curCover = getIntent().getStringExtra("cover");
	}

	/**
	 * Only the confirm button uses this listener. If the adapter reports no index inside
	 * photoList, for example a negative one, nothing is returned and the activity stays open.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = adapter.getSingleCheckIndex();

			if (index >= 0 && index < photoList.size()) {
				Intent intent = new Intent();
				intent.putExtra("cover", photoList.get(index));

				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	/**
	 * The arg value, not photoList.get(position), is used as the path to display. The position is
	 * only range-checked before the adapter's single check moves to it.
	 */
	ChooseCoverAdapter.OnCheckListener mOnCheckListener = new ChooseCoverAdapter.OnCheckListener() {

		@Override
		public void onCheck(Object item, int position, Object arg) {
			if (position >= 0 && position < photoList.size()) {
				String curPath = arg.toString();

				// Uses the same tag comparison as setCoverView(), so tapping the cell already
				// shown does not reload the image. The check state is still updated.
				if (mCoverView.getTag() == null
						|| !mCoverView.getTag().toString().equals(curPath)) {
					if (curPath == null || curPath.equals("")) {
						// Clearing the tag means a later tap on any real path will not match it
						// and will load that image.
						mCoverView.setTag(null);
						ImageProvider.Loader.displayImage(
								"drawable://2130837920", mCoverView,
								ImageProvider.NormalOptions);
					} else {
						mCoverView.setTag(curPath);
						ImageProvider.Loader.displayImage("file://" + curPath,
								mCoverView, ImageProvider.NormalOptions);
					}
				}
				adapter.changeSingleCheckState(position);
			}
		}

	};


	private void test() {
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/testTest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/testTest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/testTest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/headtest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/testTest.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		photoList.add("/sdcard/myHead/head.jpg");
		curCover = "/sdcard/myHead/testTest.jpg";
	}

	/**
	 * Returns the full width in pixels of the default display, as reported by the window manager.
	 * The cover height is computed from this value.
	 */
	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 5 dp at density
		// 2.0 gives 10.5, which becomes 10.
		return (int) (dpValue * scale + 0.5f);
	}
}
