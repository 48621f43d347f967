/*
 * Shows the current user's phone number and avatar, and opens BindPhoneActivity in change mode
 * when the button is pressed. When that screen returns RESULT_OK, the user is re-read from
 * AppHandler, RESULT_OK is passed back to this screen's own caller and the screen closes, so the
 * result travels up the chain.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageViewN;

public class UserPhoneActivity extends ActivityBase{
    
    private CircleImageViewN mUserPhoteImg;
    private TextView mPhoneNumberTv;
    private Button mChangeNumberBtn;
    
    private UserModel mUser;
    /**
     * Links the startActivityForResult call in the click listener to its branch in
     * onActivityResult.
     */
    private static final int REQUEST_CHANGE_NUMBER = 1;

    @Override
    protected void init() {
        setContentView(R.layout.activity_user_phone_layout);
        super.init();
        setHeader();
        initViews();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case  REQUEST_CHANGE_NUMBER:
                 // A cancelled change leaves the screen open with the old number; the new number
                 // comes from AppHandler's stored user, not from the returned Intent.
                 if(RESULT_OK == resultCode){
                     // 改变显示的手机号，然后关闭activity
                     mUser = AppHandler.getInstance().getUserInfo();
                     mPhoneNumberTv.setText(mUser.getPhone());
                     setResult(RESULT_OK);
                     finish();
                 }
                
                break;
        }
        
    }
    
    private void setHeader() {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.user_phone_tittle_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }
    
    private void initViews(){
        mUserPhoteImg = (CircleImageViewN) findViewById( R.id.user_phone_user_photo_img);
        mPhoneNumberTv = (TextView)findViewById(R.id.user_phone_number_tv);
        mChangeNumberBtn = (Button)findViewById(R.id.user_phone_change_number_btn);
        mChangeNumberBtn.setOnClickListener(mOnClickListener);
        // getUserInfo is used without a null check, so this screen expects a logged-in user when
        // it opens.
        mUser = AppHandler.getInstance().getUserInfo();
        mPhoneNumberTv.setText(mUser.getPhone());
        ImageProvider.Loader.displayImage(mUser.getUrl(), mUserPhoteImg, ImageProvider.HeaderOptions);
        
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // Taps for which Utils.isFastDoubleClick returns true are ignored, which stops a quick
        // double tap from opening two bind screens.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.user_phone_change_number_btn:
                    Intent intentChange = new Intent(UserPhoneActivity.this, BindPhoneActivity.class);
                    // BindPhoneActivity receives isChange=true, and its result comes back under
                    // REQUEST_CHANGE_NUMBER.
                    intentChange.putExtra("isChange", true);
                    startActivityForResult(intentChange, REQUEST_CHANGE_NUMBER);
                    break; 
                default:
                    break;
            }
        }
      }
    };
}
