/*
 * Shows the signed-in user's point balance and an auto-sign switch, and links to pages for notes,
 * sign-in, friends and an exchange screen. init builds the header and views, shows the cached
 * balance at once, then starts a background request. That request's result reaches the UI thread
 * through mHandler, and only a success replaces the shown count. Tapping the switch goes through
 * checkOpenDialog, which may show one reusable confirmation popup; the sure button's tag carries
 * the requested state so its click knows whether to turn auto-sign on or off. Checked-state
 * changes fire mOnCheckListener, which saves the status and posts a reload message through
 * AppHandler.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.PointModel;
import com.belvarel.xnote.model.ResponsePoint;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CheckButton;
import com.belvarel.xnote.view.CircleImageView;
import com.belvarel.xnote.view.PopupMenu;

public class GuangDianActivity extends ActivityBase {

	/**
	 * Codes posted by the worker thread in requestGuangdian and read by mHandler; only the success
	 * code changes the screen.
	 */
	private final int WHAT_GUANGDIAN_SUCCESS = 1;
	private final int WHAT_GUANGDIAN_FAILED = 2;
	private final int WHAT_GUANGDIAN_ERROR = 3;
	
	private PopupWindow pop;
	private Button btnSure;
	private TextView tipView;

	private ImageView mIvInfo;
	private CircleImageView mUserHeaderView;
	private TextView mTvPoint;
	private ImageView mIvExchange;
	private RelativeLayout mRlytNote;
	private RelativeLayout mRlytSign;
	private RelativeLayout mRlytFriends;
	private CheckButton mCbAutoSign;
	private RelativeLayout mRlytAutoSignMask;

	private SharedPreferences preferences;

	@Override
	protected void onPause() {

		// Hides the confirmation popup whenever the activity pauses; closeDialog also accepts a
		// popup that was never built.
		closeDialog();
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void init() {

		// The layout is set before super.init() and the views are looked up before setInfoView and
		// setMaskLayout use them; initPopupWindow must run before any switch tap reaches
		// openDialog, which uses pop without a null check.
		setContentView(R.layout.activity_guangdian_layout);
		super.init();
		setHeader();
		initViews();
		setInfoView();
		initPopupWindow();
		setMaskLayout();
	}

	private void initViews() {

		mIvInfo = (ImageView) findViewById(R.id.guangdian_iv_info);
		mTvPoint = (TextView) findViewById(R.id.guangdian_tv_point);
		mUserHeaderView = (CircleImageView) findViewById(R.id.guangdian_iv_user_header);
		mIvExchange = (ImageView) findViewById(R.id.guangdian_iv_exchange);
		mRlytNote = (RelativeLayout) findViewById(R.id.guangdian_rlyt_note);
		mRlytSign = (RelativeLayout) findViewById(R.id.guangdian_rlyt_sign);
		mRlytFriends = (RelativeLayout) findViewById(R.id.guangdian_rlyt_friends);
		mCbAutoSign = (CheckButton) findViewById(R.id.guangdian_cb_auto_sign);
		mRlytAutoSignMask = (RelativeLayout) findViewById(R.id.guangdian_rlyt_auto_sign);

		mIvExchange.setOnClickListener(mOnClickListener);
		mRlytNote.setOnClickListener(mOnClickListener);
		mRlytSign.setOnClickListener(mOnClickListener);
		mRlytFriends.setOnClickListener(mOnClickListener);
		mCbAutoSign.setOnClickListener(mOnClickListener);
		mRlytAutoSignMask.setOnClickListener(mOnClickListener);
	}

	private void setHeader() {

		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setTextColor(getResources().getColor(R.color.maincolour));
		mSecondTvTitle.setText(R.string.guangdian_tittle_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
	}

	private void setInfoView() {

		mIvInfo.setImageDrawable(Utils.readBitmap(this, R.drawable.guangdian_info_background));
		UserModel userModel = AppHandler.getInstance().getUserInfo();
		if (userModel != null) {
			ImageProvider.Loader.displayImage(userModel.getUrl(), mUserHeaderView,
					ImageProvider.HeaderOptions);
		}
		setAutoSignView();
		// Shows the cached count right away, or 0 when there is no user or point, so the screen is
		// filled before the network result arrives.
		setGuangdianView(null, false);
		requestGuangdian();
	}

	private void setMaskLayout() {

		// The guide mask shows only on the first visit: the flag defaults to true and is written
		// false as soon as the mask is shown, and commit saves it synchronously.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		boolean isAutoSignGuide = preferences.getBoolean("isAutoSignGuide", true);
		if (isAutoSignGuide) {
			mRlytAutoSignMask.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isAutoSignGuide", false);
			editor.commit();
		}
	}

	private void setAutoSignView() {

		// The listener is detached while the saved status is restored, so setting the switch here
		// does not call setAutoSign or post a reload message.
		if (AppHandler.getInstance().checkBle(this)) {
			mCbAutoSign.setOnCheckListener(null);
			mCbAutoSign.setVisibility(View.VISIBLE);
			mCbAutoSign.setChecked(AppHandler.getInstance().getAutoSignStatus());
			mCbAutoSign.setOnCheckListener(mOnCheckListener);
		} else {
			mCbAutoSign.setVisibility(View.GONE);
		}
	}

	/**
	 * Unless isSuccess is true, the passed point is replaced by the cached user's; for example
	 * setGuangdianView(null, false) shows 12 for a cached user holding 12 points, and 0 when no
	 * user is cached.
	 */
	private void setGuangdianView(PointModel point, Boolean isSuccess) {

		if (!isSuccess) {
			UserModel user = AppHandler.getInstance().getUserInfo();
			if (user != null) {
				point = user.getPiont();
			}
		}
		int num = 0;
		if (point != null) {
			num = point.getPoint();
		}
		mTvPoint.setText(String.valueOf(num));
	}

	private void initPopupWindow() {

		View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
		btnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
		Button btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
		tipView = (TextView) view.findViewById(R.id.delete_note_dialog_tip_tv);

		// One popup is built once and reused for both the open and the close confirmation; only
		// the tip text and the sure button's tag change per use.
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
		btnSure.setText(R.string.guangdian_sign_dialog_yes_str);
		btnCancel.setText(R.string.guangdian_sign_dialog_no_str);
		btnSure.setOnClickListener(mOnClickListener);
		btnCancel.setOnClickListener(mOnClickListener);
	}

	/**
	 * isOpen is the state the user asks for; asking for on while getBleStatus is already true sets
	 * the switch directly, and every other request, including off, goes through the popup.
	 */
	private void checkOpenDialog(boolean isOpen) {

		if (isOpen) {
			if (AppHandler.getInstance().getBleStatus(GuangDianActivity.this)) {
				mCbAutoSign.setChecked(true);
			} else {
				openDialog(isOpen);
			}
		} else {
			openDialog(isOpen);
		}
	}

	private void openDialog(boolean isOpen) {

		// A second call while the popup is up only hides it instead of showing it again.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			if (isOpen) {
				tipView.setText(R.string.guangdian_open_auto_sign_tip_str);
			} else {
				tipView.setText(R.string.guangdian_close_auto_sign_tip_str);
			}
			// The sure-button click reads this tag back as a Boolean to choose between
			// openAutoSign and unchecking the switch.
			btnSure.setTag(isOpen);
			// mRlytNote only supplies the window to attach to; Gravity.CENTER with zero offsets
			// centres the popup on screen.
			pop.showAtLocation(mRlytNote, Gravity.CENTER, 0, 0);
		}
	}

	private void closeDialog() {

		if (pop != null && pop.isShowing())
			pop.dismiss();
	}

	private void openAutoSign() {

		// When getBleStatus is false, the status is saved as on and the switch is set with the
		// listener detached, so no reload message is posted here; openBle is then tried, and a
		// failure only shows a toast while the switch stays on.
		if (!AppHandler.getInstance().getBleStatus(this)) {
			AppHandler.getInstance().setAutoSignStatus(true);
			mCbAutoSign.setOnCheckListener(null);
			mCbAutoSign.setChecked(true);
			mCbAutoSign.setOnCheckListener(mOnCheckListener);
			boolean isOpen = AppHandler.getInstance().openBle(this);
			if (!isOpen) {
				showToast(getResources().getString(R.string.guangdian_open_ble_failed_tip_str));
			}
		} else {
			mCbAutoSign.setChecked(true);
		}
	}

	/**
	 * Saves the new status, then posts a message to enableReload with second argument 13; arg1 is
	 * 5 when turning on and 6 when turning off.
	 */
	private void setAutoSign(Boolean isOpen) {

		AppHandler.getInstance().setAutoSignStatus(isOpen);
		if (isOpen) {
			Message message = new Message();
			message.arg1 = 5;
			AppHandler.getInstance().enableReload(message, 13);
		} else {
			Message message = new Message();
			message.arg1 = 6;
			AppHandler.getInstance().enableReload(message, 13);
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// A touch outside the popup closes it and consumes the event.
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

			// Only the key-down of Menu or Back is consumed to close the popup; key-up events and
			// all other keys pass on.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK)) {
					closeDialog();
					return true;
				}
			}
			return false;
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.delete_note_dialog_btn_sure:
				closeDialog();
				// The tag was set by openDialog; true means the user confirmed turning auto-sign
				// on.
				if ((Boolean) v.getTag()) {
					openAutoSign();
				} else {
					mCbAutoSign.setChecked(false);
				}
				break;
			case R.id.delete_note_dialog_btn_cancel:
				closeDialog();
				break;
			case R.id.guangdian_cb_auto_sign:
				// Asks for the opposite of the current state, so tapping a checked switch asks to
				// turn it off.
				checkOpenDialog(mCbAutoSign.IsChecked() ? false : true);
				break;
			case R.id.guangdian_iv_exchange:
				// Before MainTabActivity opens, a message with arg1 1 and arg2 0 is posted to
				// enableUpdate with second argument 13.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 0;
				AppHandler.getInstance().enableUpdate(msg, 13);
				Intent intentShops = new Intent(GuangDianActivity.this, MainTabActivity.class);
				startActivity(intentShops);
				break;
			case R.id.guangdian_rlyt_note:
				Intent noteIntent = new Intent();
				noteIntent.setClass(GuangDianActivity.this, GuangDianNoteActivity.class);
				startActivity(noteIntent);
				break;
			case R.id.guangdian_rlyt_sign:
				Intent signIntent = new Intent();
				signIntent.setClass(GuangDianActivity.this, GuangDianSignActivity.class);
				startActivity(signIntent);
				break;
			case R.id.guangdian_rlyt_friends:
				Intent friendsIntent = new Intent();
				friendsIntent.setClass(GuangDianActivity.this, GuangDianFriendsActivity.class);
				startActivity(friendsIntent);
				break;
			case R.id.guangdian_rlyt_auto_sign:
				// Tapping the guide mask hides it for this visit only; the preference already
				// marks it as seen.
				v.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	CheckButton.OnCheckListener mOnCheckListener = new CheckButton.OnCheckListener() {

		@Override
		public void onCheckedChanged(View buttonView, boolean isChecked) {

			setAutoSign(isChecked);
		}
	};

	private void requestGuangdian() {

		if (checkNetwork()) {
			// getSelfPoint blocks the calling thread, so it runs on a worker thread; without
			// network no request is made and the cached count stays.
			new Thread() {

				@Override
				public void run() {

					Message msg = new Message();
					try {
						ResponsePoint response = AppHandler.getInstance().getSelfPoint();
						// A null response and an AppException both give the error code, and a
						// response that is not done gives the failed code.
						if (response != null) {
							if (response.isDone()) {
								msg.what = WHAT_GUANGDIAN_SUCCESS;
								msg.obj = response.getPoint();
							} else {
								msg.what = WHAT_GUANGDIAN_FAILED;
							}
						} else {
							msg.what = WHAT_GUANGDIAN_ERROR;
						}
					} catch (AppException e) {
						msg.what = WHAT_GUANGDIAN_ERROR;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and can touch views; the failed and error codes leave the cached count shown.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_GUANGDIAN_SUCCESS:
				PointModel point = (PointModel) msg.obj;
				setGuangdianView(point, true);
				break;
			case WHAT_GUANGDIAN_FAILED:
				break;
			case WHAT_GUANGDIAN_ERROR:
				break;
			default:
				break;
			}
		}
	};

}
