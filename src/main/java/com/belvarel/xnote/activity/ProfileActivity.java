/*
 * Shows and edits the signed-in user's profile: avatar, nick, signature, gender, phone and
 * password. Values come from AppHandler's user model. Some edits happen on this screen (the gender
 * boxes and the password popup); others happen in child activities whose results come back through
 * onActivityResult, keyed by request code. Changes are sent by background threads (profile update
 * and password change) or by the shared FileUploader (avatar). Every outcome is posted as a
 * Message to mHandler, which shows a toast and redraws the screen through setUserInfo.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.GenderType;
import com.belvarel.xnote.model.RequestProfile;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.FileUploader;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.JsonProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageViewN;
import com.belvarel.xnote.view.PopupMenu;

public class ProfileActivity extends ActivityBase {

	/**
	 * Request codes for startActivityForResult, numbered 1 to 5 in order (SELECT_PHOTO 1 up to
	 * SET_PHONE_NUMBER 5); each must stay distinct because onActivityResult switches on them.
	 */
	private static final int SELECT_PHOTO = 0x01;
	private static final int CROP_PHOTO = SELECT_PHOTO + 0x01;
	private static final int CHANGE_NICK = CROP_PHOTO + 0x01;
	private static final int SET_SIGNATURE = CHANGE_NICK + 0x01;
	private static final int SET_PHONE_NUMBER = SET_SIGNATURE + 0x01;

	/**
	 * Message.what values for mHandler, numbered 1 to 8 from WHAT_UPDATE to
	 * WHAT_CHANGE_PASSWORD_ERROR; they only need to differ from each other, since they travel
	 * through the handler and never through onActivityResult.
	 */
	private final int WHAT_UPDATE = 0x01;
	private final int WHAT_UPDATE_FAILED = WHAT_UPDATE+1;
	private final int WHAT_UPDATE_ERROR = WHAT_UPDATE_FAILED+1;
	private final int WHAT_PHOTO_UPLOAD = WHAT_UPDATE_ERROR+1;
	private final int WHAT_PHOTO_ERROR = WHAT_PHOTO_UPLOAD+1;
	private final int WHAT_CHANGE_PASSWORD_SUCCESS = WHAT_PHOTO_ERROR+1;
	private final int WHAT_CHANGE_PASSWORD_FAILED = WHAT_CHANGE_PASSWORD_SUCCESS + 1;
	private final int WHAT_CHANGE_PASSWORD_ERROR = WHAT_CHANGE_PASSWORD_FAILED+1;

	private CircleImageViewN mCivHeaderView;
	private TextView mTvNick;
	private TextView mTvSignName;
	private TextView mTvPhone;
	private TextView mTvPasswordCheckTip;
	private TextView mTvGuangNumber;

	private EditText mEdtOldPassword;
	private EditText mEdtNewPassword;
	private EditText mEdtNewPasswordSecond;

	private CheckBox mCbFemale;
	private CheckBox mCbMale;

	private RelativeLayout mRlytHeaderLayout;
	private RelativeLayout mRlytNickLayout;
	private RelativeLayout mRlytSignNameLayout;
	private RelativeLayout mRlytPhoneLayout;
	private RelativeLayout mRlytPasswordLayout;

	private View mPasswordDivider;

	private PopupWindow mPasswordWindow;

	/**
	 * Current user model, reloaded from AppHandler by setUserInfo and after the phone screen
	 * returns; updateProfiles writes gender, nick and signature into it before sending.
	 */
	private UserModel user;
	private FileUploader uploader;
	/**
	 * Cropped avatar returned by the crop activity; uploadHeader does nothing while it is null.
	 */
	private Bitmap headerBitmap;

	/**
	 * Set from the user's weixin info when login config element 2 is "weixin", and again after a
	 * successful password change. When true, the popup hides the old-password field and
	 * requestChangePassword swaps in the stored login password.
	 */
	private boolean isWeixinNoChange;

	/**
	 * Every case acts only on RESULT_OK, so a cancelled child screen leaves the profile untouched.
	 * Photo selection chains into cropping: the picked URI goes to cropPhoto, and its CROP_PHOTO
	 * result carries the bitmap in the "data" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch(requestCode){
		case SELECT_PHOTO: {
			if(resultCode == RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		}
		case CROP_PHOTO: {
			if(resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				headerBitmap = (Bitmap) extras.get("data");
				// The new avatar is shown before the upload finishes; if the upload fails,
				// setUserInfo(true) reloads the image from the stored URL and drops this bitmap
				// from view.
				mCivHeaderView.setImageBitmap(headerBitmap);
				uploadHeader();
			}
			break;
		}
		case CHANGE_NICK: {
			if(resultCode == RESULT_OK) {
				String nickStr = data.getCharSequenceExtra("userName").toString();
				// The tag keeps the raw text for updateProfiles, while the visible text is the
				// emoji-rendered form.
				mTvNick.setTag(nickStr);
				mTvNick.setText(Utils.getEmojiStr(this, nickStr));
				updateProfiles();
			}
			break;
		}
		case SET_SIGNATURE: {
			if(resultCode == RESULT_OK) {
				String signStr = data.getCharSequenceExtra("userSign").toString();
				mTvSignName.setTag(signStr);
				mTvSignName.setText(Utils.getEmojiStr(this, signStr));
				updateProfiles();
			}
			break;
		}
		case SET_PHONE_NUMBER: {
			if(resultCode == RESULT_OK) {
				// The phone screen may have changed the number, so the model is fetched again;
				// this branch only ever shows the password row, and hiding it is left to
				// setUserInfo.
				user = AppHandler.getInstance().getUserInfo();
				mTvPhone.setText(user.getPhone());
				if (user.getPhone()!= null && user.getPhone().length() > 0) {
					setChangePasswordView(true);
				}
			}
			break;

		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void init() {
		// The layout is set before super.init(), initView() and setHeader(), so the findViewById
		// lookups and the inherited header views used after it refer to this layout.
		setContentView(R.layout.activity_profile_layout);
		super.init();
		initView();
		setHeader();
		// Passing true loads the avatar from its URL on first display; setUploader then registers
		// this activity's listener on the shared uploader.
		setUserInfo(true);
		setUploader();
	}

	private void initView() {
		mRlytHeaderLayout = (RelativeLayout) findViewById(R.id.profile_rlyt_header_layout);
		mCivHeaderView = (CircleImageViewN) findViewById(R.id.profile_iv_header_view);
		mRlytNickLayout = (RelativeLayout) findViewById(R.id.profile_rlyt_nick_layout);
		mTvNick = (TextView) findViewById(R.id.profile_tv_nick);
		mCbFemale = (CheckBox) findViewById(R.id.profile_cb_sex_female);
		mCbMale = (CheckBox) findViewById(R.id.profile_cb_sex_male);
		mRlytSignNameLayout = (RelativeLayout) findViewById(R.id.profile_rlyt_sign_name_layout);
		mTvSignName = (TextView) findViewById(R.id.profile_tv_sign_name);
		mTvGuangNumber = (TextView) findViewById(R.id.profile_tv_guang_number);
		mRlytPhoneLayout = (RelativeLayout) findViewById(R.id.profile_rlyt_phone_layout);
		mTvPhone = (TextView) findViewById(R.id.profile_tv_phone);
		mPasswordDivider = findViewById(R.id.profile_change_password_divider);
		mRlytPasswordLayout = (RelativeLayout) findViewById(R.id.profile_rlyt_change_password_layout);

		mRlytHeaderLayout.setOnClickListener(mOnClickListener);
		mCivHeaderView.setOnClickListener(mOnClickListener);
		mRlytNickLayout.setOnClickListener(mOnClickListener);
		mRlytSignNameLayout.setOnClickListener(mOnClickListener);
		mRlytPhoneLayout.setOnClickListener(mOnClickListener);
		mRlytPasswordLayout.setOnClickListener(mOnClickListener);
	}

	private void setHeader() {
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setText(R.string.profile_title_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws every field from AppHandler's user. Passing true also reloads the avatar, which
	 * callers use after avatar failures to discard the unsent cropped bitmap. A null or empty nick
	 * shows the default string and stores it in the tag, so a later updateProfiles sends that
	 * default as the nick.
	 */
	private void setUserInfo(Boolean isFirst) {
		user = AppHandler.getInstance().getUserInfo();
		if(null == user) {
			// Without a user the activity closes and nothing is drawn.
			finish();
		}
		else {
			if(null != user.getNick() && !user.getNick().equals("")) {
				mTvNick.setTag(user.getNick());
				mTvNick.setText(Utils.getEmojiStr(this, user.getNick()));
			}
			else {
				String nickStr;
				nickStr = getResources().getString(R.string.profile_default_nick_str);
				mTvNick.setTag(nickStr);
				mTvNick.setText(nickStr);
			}
			mTvGuangNumber.setText(user.getIdCode());
			mTvSignName.setTag(user.getSignature());
			mTvSignName.setText(Utils.getEmojiStr(this, user.getSignature()));

			// A null or blank phone shows the hint string instead; the phone row's click handler
			// later picks its target by the length of this text.
			if(null != user.getPhone() && user.getPhone().trim().length() != 0) {
				mTvPhone.setText(user.getPhone().trim());
			}
			else {
				mTvPhone.setText(R.string.profile_phone_hint_str);
			}

			// detach listeners so setting the state does not trigger a profile update
			mCbFemale.setOnCheckedChangeListener(null);
			mCbMale.setOnCheckedChangeListener(null);
			// Unknow clears both boxes, Male checks only male, and any other gender checks only
			// female.
			if(user.getGender() == GenderType.Unknow) {
				mCbFemale.setChecked(false);
				mCbMale.setChecked(false);
			}
			else if (user.getGender() == GenderType.Male) {
				mCbMale.setChecked(true);
				mCbFemale.setChecked(false);
			}
			else {
				mCbMale.setChecked(false);
				mCbFemale.setChecked(true);
			}
			mCbFemale.setOnCheckedChangeListener(mOnCheckedChangeListener);
			mCbMale.setOnCheckedChangeListener(mOnCheckedChangeListener);

			if (isFirst) {
				ImageProvider.Loader.displayImage(user.getUrl(), mCivHeaderView, ImageProvider.HeaderOptions);
			}

			// For "weixin" logins without a phone the password row is hidden; only a later
			// SET_PHONE_NUMBER result that returns a phone shows it again.
			if (AppHandler.getInstance().getLoginConfig()[2].equals("weixin")) {
				if (user.getPhone() == null || user.getPhone().length() == 0) {
					setChangePasswordView(false);
				}

				if (user.getWeinxinInfo() != null) {
					isWeixinNoChange = user.getWeinxinInfo().getOldPassword();
				}
			}
		}
	}

	private void setChangePasswordView (boolean isVisible) {
		if (isVisible) {
			mPasswordDivider.setVisibility(View.VISIBLE);
			mRlytPasswordLayout.setVisibility(View.VISIBLE);
		}
		else {
			mPasswordDivider.setVisibility(View.GONE);
			mRlytPasswordLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the popup once and reuses its views. The password EditTexts stay null until the first
	 * open, so checkNewPassWord is reachable only through the popup's own commit button.
	 */
	private void openPasswordPopup() {
		if(mPasswordWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.change_password_pop_layout, null);			
			Button btnCancel = (Button) view.findViewById(R.id.change_password_pop_cancel_btn);
			Button btnSure = (Button) view.findViewById(R.id.change_password_pop_commit_btn);
			mEdtOldPassword = (EditText) view.findViewById(R.id.change_password_pop_old_password_et);
			mEdtNewPassword = (EditText) view.findViewById(R.id.change_password_pop_new_password_et);
			mEdtNewPasswordSecond = (EditText) view.findViewById(R.id.change_password_pop_new_password_second_et);
			mTvPasswordCheckTip = (TextView) view.findViewById(R.id.change_password_check_tip_tv);

			// Caps each password field at 16 characters; together with the minimum in
			// checkNewPassWord, a new password must be 6 to 16 characters.
			mEdtOldPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mEdtNewPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mEdtNewPasswordSecond.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

			// mOnKeyListener gives the popup its back-key close.
			mPasswordWindow = PopupMenu.getFullMenu(view, null, mOnKeyListener);
			mPasswordWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			btnCancel.setOnClickListener(mOnClickListener);
			btnSure.setOnClickListener(mOnClickListener);
		}

		// Re-evaluated on every open because a successful password change can flip
		// isWeixinNoChange.
		if (isWeixinNoChange) {
			mEdtOldPassword.setVisibility(View.GONE);
		}
		else {
			mEdtOldPassword.setVisibility(View.VISIBLE);
		}

		if(!mPasswordWindow.isShowing()) {
			mPasswordWindow.showAtLocation(mRlytPasswordLayout, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Fields and tip are cleared only while the popup is showing, so the next open starts blank.
	 */
	private void closePasswordPopup() {
		if(mPasswordWindow != null && mPasswordWindow.isShowing()) {
			mEdtOldPassword.setText("");
			mEdtNewPassword.setText("");
			mEdtNewPasswordSecond.setText("");
			mTvPasswordCheckTip.setText("");
			mPasswordWindow.dismiss();
		}
	}

	/**
	 * Runs the checks in a fixed order and shows the tip for the first one that fails: old
	 * password empty (only when that field is visible), new password under 6 characters,
	 * confirmation empty, then mismatch. For example, "abc123" with confirmation "abc124" passes
	 * the first three checks and fails on the mismatch. Returns true only when every check passes.
	 */
	private boolean checkNewPassWord() {
		boolean isOk = false;
		if(mEdtOldPassword.getVisibility() == View.VISIBLE && mEdtOldPassword.getText().toString().length() == 0) {
			mTvPasswordCheckTip.setText(R.string.change_password_input_old_password_tip);
		}
		else if(mEdtNewPassword.getText().toString().length() == 0 || mEdtNewPassword.getText().toString().length() < 6) {
			mTvPasswordCheckTip.setText(R.string.change_password_input_6char_new_password_tip);
		}
		else if(mEdtNewPasswordSecond.getText().toString().length() == 0) {
			mTvPasswordCheckTip.setText(R.string.change_password_input_new_password_agin_tip);
		}
		else if(!mEdtNewPassword.getText().toString().equals(mEdtNewPasswordSecond.getText().toString())) {
			mTvPasswordCheckTip.setText(R.string.change_password_new_password_not_same_tip);
		}
		else {
			isOk = true;
		}
		return isOk;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_password_pop_cancel_btn: {
				closePasswordPopup();
				break;
			}
			case R.id.change_password_pop_commit_btn:{
				if(checkNewPassWord()) {
					// The texts are read before closePasswordPopup clears them; reversing the
					// order would send empty strings. A hidden old-password field reads as empty
					// here and is replaced inside requestChangePassword.
					requestChangePassword (mEdtOldPassword.getText().toString(),
							mEdtNewPassword.getText().toString(),
							isWeixinNoChange);
					closePasswordPopup();
				}
				break;
			}
			case R.id.profile_rlyt_change_password_layout: {
				openPasswordPopup();
				break;
			}
			case R.id.profile_rlyt_header_layout: {
				// The picker's result returns as SELECT_PHOTO with the image URI in data.
				Intent intentPicture = new Intent(Intent.ACTION_PICK, null);
				intentPicture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentPicture, SELECT_PHOTO);
				break;
			}
			// Tapping the avatar itself opens the zoom view, while tapping the row around it opens
			// the picker.
			case R.id.profile_iv_header_view: {
				Intent intent = new Intent(ProfileActivity.this, ZoomImageActivity.class);
				intent.putExtra("fromSettingActivity", true);
				startActivity(intent);
				break;
			}
			case R.id.profile_rlyt_nick_layout: {
				Intent intentChangeNick = new Intent(ProfileActivity.this, ChangeProfileActivity.class);
				intentChangeNick.putExtra("isChangeNick", true);
				intentChangeNick.putExtra("userName", user.getNick());
				startActivityForResult(intentChangeNick, CHANGE_NICK);
				break;
			}
			case R.id.profile_rlyt_sign_name_layout: {
				Intent intentChangeSign = new Intent(ProfileActivity.this, ChangeProfileActivity.class);
				intentChangeSign.putExtra("isChangeNick", false);
				intentChangeSign.putExtra("userSign", user.getSignature());
				startActivityForResult(intentChangeSign, SET_SIGNATURE);
				break;
			}
			case R.id.profile_rlyt_phone_layout: {
				// Text of exactly 11 characters after trimming opens UserPhoneActivity. Any other
				// text, including the hint shown when there is no phone, opens BindPhoneActivity.
				// Both report back as SET_PHONE_NUMBER.
				if( mTvPhone.getText().toString().trim().length() == 11) {
					Intent intentPhone = new Intent(ProfileActivity.this, UserPhoneActivity.class);
					startActivityForResult(intentPhone, SET_PHONE_NUMBER);
				}
				else {
					Intent intentBindPhone = new Intent(ProfileActivity.this, BindPhoneActivity.class);
					startActivityForResult(intentBindPhone, SET_PHONE_NUMBER);
				}
				break;
			}

			default: break;
			}
		}
	};

	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isHandle = false;
			// Consumes only a back key-down while the popup is showing; every other key passes
			// through unhandled.
			if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && 
					mPasswordWindow != null && mPasswordWindow.isShowing()) {
				closePasswordPopup();
				isHandle = true;
			}
			return isHandle;
		}

	};

	/**
	 * Keeps the boxes mutually exclusive by chaining callbacks. Tapping male to checked calls
	 * mCbFemale.setChecked(false), which fires the female branch with false. That branch sets male
	 * to true, which is already its state so no callback follows, and then calls updateProfiles.
	 * Every tap therefore ends in one update, with exactly one box checked; from neither box
	 * checked, a tap on male saves in the male branch.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
			new CompoundButton.OnCheckedChangeListener(){
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.profile_cb_sex_male: {
				// with neither box checked before, the female box does not change: save here
				boolean femaleUnchanged = mCbFemale.isChecked() != isChecked;
				mCbFemale.setChecked(!isChecked);
				if (femaleUnchanged) {
					updateProfiles();
				}
				break;
			}
			case R.id.profile_cb_sex_female: {
				// when the male box changes, its own branch saves
				boolean maleUnchanged = mCbMale.isChecked() != isChecked;
				mCbMale.setChecked(!isChecked);
				if (maleUnchanged) {
					updateProfiles();
				}
				break;
			}
			}
		}
	};

	/**
	 * The same FileUploader instance is returned by getInstance, and the listener set here
	 * receives its results; the requested size is 240 by 240.
	 */
	private void setUploader() {
		uploader = FileUploader.getInstance();
		uploader.setOnUploadProcessListener(mOnUploadProcessListener);
		uploader.setReqWidth(240);
		uploader.setReqHeight(240);
	}

	@Override
	protected void onDestroy() {
		if (uploader != null) {
			uploader.setOnUploadProcessListener(null);
		}
		super.onDestroy();
	}

	private FileUploader.OnUploadProcessListener mOnUploadProcessListener
	= new FileUploader.OnUploadProcessListener(){
		public void initUpload(int fileSize) {
		}

		public void onUploadProcess(int uploadSize) {
		}

		// Only responseCode 1 counts as received; its body is parsed as BaseResponse. A parse
		// failure and any other code both become WHAT_PHOTO_ERROR, and the result reaches the
		// views only through mHandler.
		public void onUploadDone(int responseCode, String message, Object obj) {
			Message msg = new Message();
			if(responseCode == 1){
				try {
					BaseResponse resPhoto = JsonProvider.parseJson(message, BaseResponse.class);
					msg.what = WHAT_PHOTO_UPLOAD;
					msg.obj = resPhoto;
				} catch (Exception e) {
					msg.what = WHAT_PHOTO_ERROR;
				}
			}
			else {
				msg.what = WHAT_PHOTO_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created with the no-arg constructor while the activity is being constructed, so it is bound
	 * to the main looper. Worker threads post their outcome here, and all view changes happen in
	 * handleMessage.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case WHAT_UPDATE: {
				// msg.obj is the Boolean returned by AppHandler.updateProfile.
				updateResult((Boolean) msg.obj);
				break;
			}
			case WHAT_UPDATE_FAILED: {
				showToast(getResources().getString(R.string.profile_update_failed_tip),
						Toast.LENGTH_SHORT);
				// Failure and error redraw from the stored user without reloading the avatar.
				setUserInfo(false);
				break;
			}
			case WHAT_UPDATE_ERROR: {
				showToast(getResources().getString(R.string.profile_update_error_tip),
						Toast.LENGTH_SHORT);
				setUserInfo(false);
				break;
			}
			case WHAT_PHOTO_UPLOAD: {
				// A successful avatar upload goes on to a profile update, so its final toast comes
				// from updateResult.
				updateHeaderResult((BaseResponse)msg.obj);
				break;
			}
			case WHAT_PHOTO_ERROR: {
				showToast(getResources().getString(R.string.profile_update_header_error_tip),
						Toast.LENGTH_SHORT);
				setUserInfo(true);
				break;
			}
			case WHAT_CHANGE_PASSWORD_FAILED: {
				changePaswdRsult(false, msg.arg1);
				break;
			}
			case WHAT_CHANGE_PASSWORD_SUCCESS: {
				if (AppHandler.getInstance().getUserInfo().getWeinxinInfo() != null && msg.obj != null){
					// msg.obj carries the weixin info's old-password flag from the response, set
					// only when the response's user has weixin info.
					isWeixinNoChange = (Boolean)msg.obj;
				}
				changePaswdRsult(true, 0);
				break;
			}
			case WHAT_CHANGE_PASSWORD_ERROR:
				changePaswdRsult(false, 0);
				break;
			}
		}
	};

	/**
	 * A false result redraws with an avatar reload, so a just-uploaded avatar shown locally is
	 * replaced by the stored one.
	 */
	private void updateResult(Boolean isDone) {
		if(isDone) {
			showToast(getResources().getString(R.string.profile_update_success_tip),
					Toast.LENGTH_SHORT);
			setUserInfo(false);
		}
		else {
			showToast(getResources().getString(R.string.profile_update_error_tip),
					Toast.LENGTH_SHORT);
			setUserInfo(true);
		}
	}

	private void updateHeaderResult(BaseResponse resPhoto) {
		// A failed upload body restores the stored avatar through setUserInfo(true).
		if(resPhoto.isDone()) {
			updateProfiles();
		}
		else {
			showToast(getResources().getString(R.string.profile_update_header_error_tip),
					Toast.LENGTH_SHORT);
			setUserInfo(true);
		}
	}

	/**
	 * Success shows the success tip. A positive code is matched by value: 1002 gets its own tip,
	 * and any other positive code leaves info empty. Zero, used for null responses and thrown
	 * exceptions, gets the generic error tip.
	 */
	private void changePaswdRsult(boolean success, int errorCode) {
		String info = "";
		if (success) {
			info = getResources().getString(R.string.change_password_success_tip);
		}
		else if (errorCode > 0) {
			switch (errorCode) {
			case 1002:
				info = getResources().getString(R.string.change_password_fail_wrong_old_paswd_tip);
				break;
			}
		}
		else {
			info = getResources().getString(R.string.change_password_error_tip);
		}
		showToast(info);
	}

	/**
	 * Requests a square 1:1 crop scaled to 150 by 150, returned inline as the "data" extra because
	 * return-data is true.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * Returns silently when checkNetwork() is false or no bitmap exists; otherwise sends the
	 * bitmap under the field name "avatar" with AppHandler's session value.
	 */
	private void uploadHeader() {
		if(!checkNetwork()){
			return;
		}
		if(null == headerBitmap) {
			return;
		}
		uploader.uploadFile(headerBitmap, "avatar", "https://api.example/membership/self/avatar", null,
				AppHandler.getInstance().getSessionValue());
	}

	/**
	 * Copies the screen into user: male checked gives Male, otherwise female checked gives Female,
	 * and neither gives Unknow. Nick and signature come from the tags. The request then runs on a
	 * new thread, and its Message is posted to mHandler.
	 */
	private void updateProfiles() {
		if(!checkNetwork()){
			return;
		}
		if(mCbMale.isChecked() || mCbFemale.isChecked()){
			if(mCbMale.isChecked()) {
				user.setGender(GenderType.Male);
			}
			else {
				user.setGender(GenderType.Female);
			}
		}
		else {
			user.setGender(GenderType.Unknow);
		}
		user.setNick((String)mTvNick.getTag());
		user.setSignature((String)mTvSignName.getTag());
		new Thread(){
			public void run(){
				mHandler.sendMessage(commitProfiles());
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. A normal return gives WHAT_UPDATE with the Boolean, AppException
	 * gives WHAT_UPDATE_FAILED, and any other exception gives WHAT_UPDATE_ERROR.
	 */
	private Message commitProfiles() {
		Message msg = new Message();
		try{
			RequestProfile reqSet = new RequestProfile();
			reqSet.setUser(user);

			Boolean done = AppHandler.getInstance().updateProfile(reqSet);
			msg.what = WHAT_UPDATE;
			msg.obj = done;
		}
		catch(AppException e) {
			e.printStackTrace();
			msg.what = WHAT_UPDATE_FAILED;
			msg.obj = e;
		}catch(Exception e){
			msg.what = WHAT_UPDATE_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	/**
	 * isChange receives isWeixinNoChange from the commit click handler.
	 */
	private void requestChangePassword (String oldPassword, String newPassword, boolean isChange) {
		// without an own old password the stored login password is used
		if (isChange) {
			oldPassword = AppHandler.getInstance().getLoginConfig()[1];
		}
		// oldPassword is reassigned above, so the anonymous Thread cannot capture it; oldpw is the
		// copy it uses.
		String oldpw = oldPassword;

		// Network and null checks run before any thread starts; when they fail, nothing is posted
		// and the user sees no message.
		if (!checkNetwork() || oldpw == null || newPassword == null) {
			return;
		}

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ResponseLogin response = LoginHandler.getInstance().changePassword(newPassword, oldpw);
					// A null response posts WHAT_CHANGE_PASSWORD_ERROR, a done response posts
					// success, and otherwise the server code travels in arg1 to changePaswdRsult.
					if (response != null) {
						if (response.isDone()) {
							msg.what = WHAT_CHANGE_PASSWORD_SUCCESS;
							if (response.getUser().getWeinxinInfo() != null) {
								msg.obj = response.getUser().getWeinxinInfo().getOldPassword();
							}
						}
						else {
							msg.what = WHAT_CHANGE_PASSWORD_FAILED;
							msg.arg1 = response.getCode();
						}

					}
					else {
						msg.what = WHAT_CHANGE_PASSWORD_ERROR;
					}
				}
				catch (Exception e) {
					msg.what = WHAT_CHANGE_PASSWORD_ERROR;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
}
