/*
 * Shows the user's profile summary and a menu of rows that open other screens. Each onResume
 * re-reads the login state and user from AppHandler, fills in the nick, signature and avatar or a
 * logged-out placeholder, and stores the outcome in isLogin. The shared click listener reads that
 * flag through checkLogin, so most rows send the user to LoginActivity until setDetailView has
 * recorded a logged-in user. Point and coupon counts are fetched on worker threads that pass their
 * results to mHandler as Message objects tagged with the WHAT_ codes. setCouponView and
 * setGuangdianView fall back to the cached UserModel values when a fetch fails.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.PointModel;
import com.belvarel.xnote.model.RequestUserCoupon;
import com.belvarel.xnote.model.ResponsePoint;
import com.belvarel.xnote.model.ResponseUserCouponList;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageViewN;

public class UserDetailActivity extends ActivityBase {
    private RelativeLayout mRlytHeaderLayout;
    private CircleImageViewN mCivHeaderView;
    private TextView mTvUserNick;
    private TextView mTvSignName;
    private LinearLayout mLlytNote;
    private LinearLayout mLlytCoupon;
    private TextView mTvCoupon; // 优惠券
    private LinearLayout mLlytPoints;
    private TextView mTvPoints; // 光点
    private View mBusinessTopDivider;
    private RelativeLayout mRlytBusiness;
    private View mBusinessBottomDivider;
    private RelativeLayout mRlytSign;
    private RelativeLayout mRlytInvite;
    private View mSellerTopDivider;
    private RelativeLayout mRlytSeller;
    private View mSellerBottomDivider;
    private RelativeLayout mRlytSetting;
    
    /**
     * Message.what codes that tell mHandler which request finished and whether it succeeded; a
     * point success carries a PointModel in obj, and a coupon success carries the count in arg1.
     */
    private final int WHAT_GUANGDIAN_SUCCESS = 1;
    private final int WHAT_GUANGDIAN_ERROR = 2;
    private final int WHAT_COUPON_SUCCESS = 3;
    private final int WHAT_COUPON_ERROR = 4;
    
    /**
     * Cached result of the last setDetailView call, refreshed only in onResume, so it can lag
     * behind a login made elsewhere until this screen resumes again.
     */
    private boolean isLogin = false;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as not handled and never reaches the base class, so this
        // activity skips the base class's back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in init lets the screen pick up a login, logout or profile
        // edit made in an activity started from this one.
        setDetailView();
    }

    @Override
    protected void init() {
        // The layout must be set before initViews runs its findViewById calls; otherwise every
        // lookup returns null and the listener setup throws.
        setContentView(R.layout.activity_user_detail_layout);
        super.init();
        initViews();
        setHeader();
    }
    
    private void initViews() {
        mRlytHeaderLayout = (RelativeLayout) findViewById(R.id.user_detail_rlyt_header_layout);
        mCivHeaderView = (CircleImageViewN) findViewById(R.id.user_detail_iv_header_view);
        mTvUserNick = (TextView) findViewById(R.id.user_detail_tv_user_nick);
        mTvSignName = (TextView) findViewById(R.id.user_detail_tv_sign_name);
        mLlytNote = (LinearLayout) findViewById(R.id.user_detail_llyt_note);
        mLlytCoupon = (LinearLayout) findViewById(R.id.user_detail_llyt_coupon);
        mTvCoupon = (TextView) findViewById(R.id.user_detail_tv_coupon);
        mLlytPoints = (LinearLayout) findViewById(R.id.user_detail_llyt_points);
        mTvPoints = (TextView) findViewById(R.id.user_detail_tv_points);
        mBusinessTopDivider = findViewById(R.id.user_detail_business_divider_top);
        mRlytBusiness = (RelativeLayout) findViewById(R.id.user_detail_rlyt_business_layout);
        mBusinessBottomDivider = findViewById(R.id.user_detail_business_divider_bottom);
        mRlytSign = (RelativeLayout) findViewById(R.id.user_detail_rlyt_sign_layout);
        mRlytInvite = (RelativeLayout) findViewById(R.id.user_detail_rlyt_invite_layout);
        mSellerTopDivider = findViewById(R.id.user_detail_seller_divider_top);
        mRlytSeller = (RelativeLayout) findViewById(R.id.user_detail_rlyt_seller_layout);
        mSellerBottomDivider = findViewById(R.id.user_detail_seller_divider_bottom);
        mRlytSetting = (RelativeLayout) findViewById(R.id.user_detail_rlyt_setting_layout);
        
        // Every clickable view shares one listener that dispatches on view id; the avatar view is
        // registered too but has no case of its own, so its clicks fall to default.
        mRlytHeaderLayout.setOnClickListener(mOnClickListener);
        mCivHeaderView.setOnClickListener(mOnClickListener);
        mLlytNote.setOnClickListener(mOnClickListener);
        mLlytCoupon.setOnClickListener(mOnClickListener);
        mLlytPoints.setOnClickListener(mOnClickListener);
        mRlytBusiness.setOnClickListener(mOnClickListener);
        mRlytSign.setOnClickListener(mOnClickListener);
        mRlytInvite.setOnClickListener(mOnClickListener);
        mRlytSeller.setOnClickListener(mOnClickListener);
        mRlytSetting.setOnClickListener(mOnClickListener);
    }
    
    private void setHeader() {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.user_detail_title_str);
    }
    
    /**
     * The row and both of its dividers are toggled together, and GONE also removes their layout
     * space, so no stray divider line is left behind.
     */
    private void setBusinessView(boolean isVisible) {
        if (isVisible) {
            mBusinessTopDivider.setVisibility(View.VISIBLE);
            mRlytBusiness.setVisibility(View.VISIBLE);
            mBusinessBottomDivider.setVisibility(View.VISIBLE);
        } else {
            mBusinessTopDivider.setVisibility(View.GONE);
            mRlytBusiness.setVisibility(View.GONE);
            mBusinessBottomDivider.setVisibility(View.GONE);
        }
    }
    
    /**
     * Same pattern as setBusinessView, applied to the seller row and its two dividers.
     */
    private void setSellerView(boolean isVisible) {
        if (isVisible) {
            mSellerTopDivider.setVisibility(View.VISIBLE);
            mRlytSeller.setVisibility(View.VISIBLE);
            mSellerBottomDivider.setVisibility(View.VISIBLE);
        } else {
            mSellerTopDivider.setVisibility(View.GONE);
            mRlytSeller.setVisibility(View.GONE);
            mSellerBottomDivider.setVisibility(View.GONE);
        }
    }
    
    private void setDetailView() {
        // Both checks must pass: a logged-in flag with no UserModel is treated as logged off,
        // which keeps a null user out of setLoginView.
        if (AppHandler.getInstance().isLogin()) {
            UserModel userModel = AppHandler.getInstance().getUserInfo();
            if (userModel != null) {
                isLogin = true;
                setLoginView(userModel);
            } else {
                isLogin =false;
                setLogoffView();
            }
        } else {
            isLogin = false;
            setLogoffView();
        }
    }
    
    private void setLoginView(UserModel user) {
        // A null or empty nick falls back to the default nick string; any other nick is passed
        // through Utils.getEmojiStr before it is shown.
        if (user.getNick() != null && !user.getNick().equals("")) {
            mTvUserNick.setText(Utils.getEmojiStr(this, user.getNick()));
        } else {
            mTvUserNick.setText(getResources().getString(R.string.user_detail_default_nick_str));
        }
        mTvSignName.setText(user.getSignature());
        ImageProvider.Loader.displayImage(user.getUrl(), mCivHeaderView, ImageProvider.HeaderOptions);
        // Sellers (checkSeller() > 0) see the business row and not the seller row; everyone else,
        // including logged-off users, sees the reverse, so exactly one of the two rows is visible.
        if (user.checkSeller() > 0) {
            setBusinessView(true);
            setSellerView(false);
        } else {
            setBusinessView(false);
            setSellerView(true);
        }
        updateData();
    }
    
    private void setLogoffView() {
        mTvUserNick.setText(getResources().getString(R.string.user_detail_login_str));
        mTvSignName.setText(getResources().getString(R.string.user_detail_login_tip_str));
        // A fixed drawable URI goes through the same loader and HeaderOptions as the logged-in
        // avatar.
        ImageProvider.Loader.displayImage("drawable://2130838281", mCivHeaderView, ImageProvider.HeaderOptions);
        setBusinessView(false);
        setSellerView(true);
        mTvCoupon.setText("");
        mTvPoints.setText("");
    }
    
    private boolean checkLogin() {
        // When not logged in, LoginActivity is started with loginTo=2 and false is returned, so
        // the caller skips its own navigation; isLogin is not updated until onResume runs again.
        if (!isLogin) {
            Intent intentUser = new Intent();
            intentUser.putExtra("loginTo", 2);
            intentUser.setClass(this, LoginActivity.class);
            startActivity(intentUser);
        }
        return isLogin;
    }
    
    private void callCustomer() {
        // ACTION_CALL places the call directly instead of only opening the dialer, so it depends
        // on the CALL_PHONE permission; without it the dialer is opened instead.
        Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
        Utils.startCall(this, intentPhone);
    }
    
    /**
     * 更新优惠券数量
     * @param count
     * @param isSuccess     true:请求成功；false:请求失败
     */
    private void setCouponView(int count, Boolean isSuccess) {
        // On failure the passed count is replaced by the cached user's coupon count, and kept only
        // when no user is cached; isSuccess is a Boolean, so null throws on unboxing here.
        if (!isSuccess) {
            UserModel user = AppHandler.getInstance().getUserInfo();
            if (user != null)
                count = user.getCouponCount();
        }
        // The count is formatted into the localized coupon template; for example, a failed request
        // with a cached count of 3 shows 3.
        String contentStr = String.format(getResources().getString(R.string.user_detail_coupon_tip_str), count);
        mTvCoupon.setText(contentStr);
    }
    
    /**
     * 更新光点数量
     * @param point
     * @param isSuccess     true:请求成功；false:请求失败
     */
    private void setGuangdianView(PointModel point, Boolean isSuccess) {
        // On failure the passed point is replaced by the cached user's PointModel whenever a user
        // exists, even if that cached value is null.
        if (!isSuccess) {
            UserModel user = AppHandler.getInstance().getUserInfo();
            if (user != null)
                point = user.getPiont();
        }
        // num stays 0 when no PointModel is available from either source, so the label shows zero
        // instead of throwing.
        int num = 0;
        if (point != null) {
            num = point.getPoint();
        }
        String contentStr = String.format(this.getResources().getString(R.string.user_detail_point_tip_str), num);
        mTvPoints.setText(contentStr);
    }
    
    /**
     * Starts both fetches independently; each runs on its own thread and posts its own message, so
     * they can finish in either order.
     */
    private void updateData() {
        requestGuangdian();
        requestCouponCount();
    }
    
    private void requestGuangdian() {
        // When checkNetwork fails, no thread starts and no message is sent, so the points label
        // keeps its previous text.
        if (checkNetwork()) {
            new Thread() {
                @Override
                public void run() {
                    // Exactly one message is always sent: a null response, a response that is not
                    // done, or an AppException all map to WHAT_GUANGDIAN_ERROR.
                    Message msg = new Message();
                    try {
                        ResponsePoint response = AppHandler.getInstance().getSelfPoint();
                        if (response != null) {
                            if (response.isDone()) {
                                msg.what = WHAT_GUANGDIAN_SUCCESS;
                                msg.obj = response.getPoint();
                            } else {
                                msg.what = WHAT_GUANGDIAN_ERROR;
                            }
                        } else {
                            msg.what = WHAT_GUANGDIAN_ERROR;
                        }
                    } catch (AppException e) {
                        msg.what = WHAT_GUANGDIAN_ERROR;
                    }
                    // The message is queued on mHandler's Looper, the thread that created the
                    // activity, so any UI update happens there and not on this worker.
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    private void requestCouponCount() {
        if (checkNetwork()) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    // Built on the worker thread; the request is sent with command 4 and the
                    // result is read from getCount().
                    RequestUserCoupon request = new RequestUserCoupon();
                    request.setCommand(4);
                    try {
                        ResponseUserCouponList response = AppHandler.getInstance().getUserCouponList(request);
                        if (response != null) {
                            if (response.isDone()) {
                                msg.what = WHAT_COUPON_SUCCESS;
                                msg.arg1 = response.getCount();
                            } else {
                                msg.what = WHAT_COUPON_ERROR;
                            }
                        } else {
                            msg.what = WHAT_COUPON_ERROR;
                        }
                    } catch (Exception e) {
                        msg.what = WHAT_COUPON_ERROR;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }
    
    /**
     * Receives the WHAT_ messages posted by both worker threads, on the thread that created the
     * activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_GUANGDIAN_SUCCESS:
                setGuangdianView((PointModel) msg.obj, true);
                break;
            case WHAT_GUANGDIAN_ERROR:
                setGuangdianView(null, false);
                break;
            case WHAT_COUPON_SUCCESS:
                setCouponView(msg.arg1, true);
                break;
            case WHAT_COUPON_ERROR:
                setCouponView(0, false);
                break;
            default:
                break;
            }
        }
    };
    
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each login-only row calls checkLogin first, which opens the login screen itself when
            // needed; the seller and setting rows work without a login.
            switch (v.getId()) {
            case R.id.user_detail_rlyt_header_layout://限制头像点击
                if (checkLogin()) {
                    Intent intentProfile = new Intent();
                    intentProfile.setClass(UserDetailActivity.this, ProfileActivity.class);
                    startActivity(intentProfile);
                }
                break;
            case R.id.user_detail_llyt_note:
                if (checkLogin()) {
                    Intent intentNotes = new Intent();
                    intentNotes.setClass(UserDetailActivity.this, NotesActivity.class);
                    startActivity(intentNotes);
                }
                break;
            case R.id.user_detail_llyt_coupon:
                if (checkLogin()) {
                    Intent intentCoupons = new Intent();
                    intentCoupons.setClass(UserDetailActivity.this, UserCouponActivity.class);
                    startActivity(intentCoupons);
                }
                break;
            case R.id.user_detail_llyt_points:
                if (checkLogin()) {
                    Intent intentPoints = new Intent();
                    intentPoints.setClass(UserDetailActivity.this, GuangDianActivity.class);
                    startActivity(intentPoints);
                }
                break;
            case R.id.user_detail_rlyt_business_layout:
                if (checkLogin()) {
                    Intent intentBusiness = new Intent();
                    intentBusiness.setClass(UserDetailActivity.this, WeixinPubSettingActivity.class);
                    startActivity(intentBusiness);
                }
                break;
            case R.id.user_detail_rlyt_sign_layout:
                if (checkLogin()) {
                    Intent intentSign = new Intent();
                    intentSign.setClass(UserDetailActivity.this, GuangDianSignActivity.class);
                    startActivity(intentSign);
                }
                break;
            case R.id.user_detail_rlyt_invite_layout:
                if (checkLogin()) {
                    Intent intentFriends = new Intent();
                    intentFriends.setClass(UserDetailActivity.this, GuangDianFriendsActivity.class);
                    startActivity(intentFriends);
                }
                break;
            case R.id.user_detail_rlyt_seller_layout:
                // Calls customer service without a login check, so logged-off users can use it
                // too.
                callCustomer();
                break;
            case R.id.user_detail_rlyt_setting_layout:
                Intent intentSetting = new Intent();
                intentSetting.setClass(UserDetailActivity.this, SettingActivity.class);
                startActivity(intentSetting);
                break;
            default:
                break;
            }
        }
    };
}
