/*
 * Builds a settings menu of five rows that open other screens, and labels it with the nick of the
 * first account in a fetched list whose status is true. init wires the rows to one click listener,
 * builds a hidden popup, starts the first fetch and subscribes mUpdateListener to AppHandler.
 * requestAccountList fetches the list on a worker thread and hands the result to mHandler, which
 * stores it in mWeixinPubList and derives mActdWeixinPubId, the id that the publish row needs.
 * When onReLoad arrives with id 3 it sets isReload, and the next onResume fetches again. If a
 * permission value is below -1, the community and coupon rows show the popup instead of opening a
 * screen.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.PublicNumberModel;
import com.belvarel.xnote.provider.PhoneClickableSpan;
import com.belvarel.xnote.view.PopupMenu;

import java.util.List;

public class WeixinPubSettingActivity extends ActivityBase {

    /**
     * Message codes sent from the fetch thread to mHandler; the failed and error codes lead to the
     * same toast.
     */
    private final int WHAT_WEIXINPUB_LIST = 1;
    private final int WHAT_WEIXINPUB_LIST_FAILED = 2;
    private final int WHAT_WEIXINPUB_LIST_ERROR = 3;

    private RelativeLayout mWeixinPubManage;
    private RelativeLayout mWeixinBeaconSet;
    private RelativeLayout mWeixinPublish;
    private RelativeLayout mWeixinCommunity;
    private RelativeLayout mWeixinCoupon;

    private TextView mBindedNameTv;
    private PopupWindow mPopWindow;

    private List<PublicNumberModel> mWeixinPubList = null;
    /**
     * Stays -1 when no bound account is known; the publish click checks for this value.
     */
    private int mActdWeixinPubId = -1;
    private String mActdWeixinPubName = null;

    // 公众号列表是否需要重新加载
    private Boolean isReload = false;

    @Override
    protected void onResume() {
        super.onResume();

        if ( isReload ) {
            isReload = false;
            requestAccountList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the popup so it is not left showing while the activity is not in front.
        closeDialog();
    }

    @Override
    protected void onDestroy() {
        // Unregister the update listener
        AppHandler.getInstance().removeListener(mUpdateListener);

        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    @Override
    protected void init() {

        // The layout must be set before the findViewById calls below, which look up views in this
        // content.
        setContentView(R.layout.activity_weixinpub_setting_layout);
        super.init();

        setHeader();

        // 初始化界面控件
        mWeixinPubManage = (RelativeLayout) findViewById(R.id.weixinpub_setting_manage_rlyt);
        mWeixinBeaconSet = (RelativeLayout) findViewById(R.id.weixinpub_setting_beacon_shake_rlyt);
        mWeixinPublish = (RelativeLayout) findViewById(R.id.weixinpub_setting_publish_rlyt);
        mWeixinCommunity = (RelativeLayout) findViewById(R.id.weixinpub_setting_community_rlyt);
        mWeixinCoupon = (RelativeLayout) findViewById(R.id.weixinpub_setting_coupon_rlyt);
        mBindedNameTv = (TextView) findViewById(R.id.weixinpub_setting_bind_name_tv);


        // 为每个条目注册点击回调事件
        mWeixinPubManage.setOnClickListener(mOnClickListener);
        mWeixinBeaconSet.setOnClickListener(mOnClickListener);
        mWeixinPublish.setOnClickListener(mOnClickListener);
        mWeixinCommunity.setOnClickListener(mOnClickListener);
        mWeixinCoupon.setOnClickListener(mOnClickListener);

        initPopupDialog();
        //Get account list
        requestAccountList();

        // 订阅公众号列表的刷新
        AppHandler.getInstance().addListener(mUpdateListener);
    }

    private void setHeader(){
        // 设定头部可见
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.weixin_pub_setting_tittle);
        // 初始化后退按钮
        mFirstLlytBack.setVisibility(View.VISIBLE);
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }

    /** 初始化弹出框 */
    private void initPopupDialog(){
        View view = getLayoutInflater().inflate(R.layout.coupon_no_permission_popup_layout, null);
        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.coupon_no_permission_imgbtn_close);
        TextView mTipTv = (TextView) view.findViewById(R.id.coupon_no_permission_tv_tip);

        closeBtn.setOnClickListener(mOnClickListener);
        mTipTv.setText(getTipStr());
        // Without LinkMovementMethod the clickable phone span in the tip would not react to taps.
        mTipTv.setMovementMethod(LinkMovementMethod.getInstance());

        // The popup is built once here and reused: openDialog and closeDialog only show and
        // dismiss it.
        mPopWindow = PopupMenu.getFullMenu(view, touchListener, keyListener);
    }


    /** 获取提示文字 */
    private SpannableStringBuilder getTipStr(){
        // 设置提示文字
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString headStr = getSpannableStr(
                getResources().getString(R.string.weixin_pub_manage_no_coupon_permission_tip_str),
                14, false, null, -1);
        // The phone string is both the visible text and the object handed to PhoneClickableSpan.
        SpannableString endStr = getSpannableStr(
                getResources().getString(R.string.weixin_pub_manage_phone_number_str),
                14, true, getResources().getString(R.string.weixin_pub_manage_phone_number_str),
                R.color.yellow_login_normal);

        ssb.append(headStr).append(endStr);

        return ssb;
    }

    /**
     * 获取Spannable对象
     */
    private SpannableString getSpannableStr(String content, int size, Boolean isClick, Object obj, int color) {
        SpannableString spanStr = new SpannableString(content);

        // The true flag makes the size 14 mean device-independent pixels. With
        // INCLUSIVE_EXCLUSIVE, text inserted at the start gets the span and text appended at the
        // end does not.
        spanStr.setSpan(new AbsoluteSizeSpan(size, true), 0
                , spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // In the clickable branch color is a resource id that getColor resolves. In the other
        // branch it is used directly as an ARGB int, so the -1 that getTipStr passes is
        // 0xFFFFFFFF, opaque white.
        if (isClick) {
            spanStr.setSpan(new PhoneClickableSpan(this, getResources()
                            .getColor(color), obj), 0, spanStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanStr.setSpan(new ForegroundColorSpan(color), 0,
                    spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spanStr;
    }

    /**
     * 触摸事件
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            boolean flag = false;

            // Only a touch reported as outside the popup closes it; returning false leaves other
            // touches to the popup's content.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                closeDialog();
                flag = true;
            }

            return flag;
        }
    };

    /**
     * 键盘事件
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = false;

            // Reacts on key down only, so a single press of menu or back closes the popup once and
            // is consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
                closeDialog();
                flag = true;
            }

            return flag;
        }
    };

    /**
     * 打开弹出框
     */
    private void openDialog() {
        // Acts as a toggle: a second call while the popup is showing dismisses it instead of
        // showing it again.
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            View parent = findViewById(R.id.weixinpub_setting_llyt_popup);
            mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 关闭弹出框
     */
    private void closeDialog() {
        // The null check covers calls made before initPopupDialog has created the window.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    /** 设置当前绑定的微信号 */
    private void setBindedAccount(){
        // Reset first so a previously bound account does not remain when the new list has none.
        mActdWeixinPubId = -1;
        mActdWeixinPubName = null;

        if ( mWeixinPubList == null || mWeixinPubList.size() == 0 ) {
            mBindedNameTv.setText(getResources().getString(R.string.weixin_pub_setting_no_bind));
            return;
        }

        for ( PublicNumberModel item : mWeixinPubList) {
            // The first item with a true status wins and any later ones are ignored. For example,
            // with [A(false), B(true, id 7), C(true, id 9)] the id becomes 7 and B's nick is
            // shown.
            if ( item.getStatus() ) {
                mActdWeixinPubId = item.getId();
                mActdWeixinPubName = item.getNick();
                break;
            }
        }

        if ( mActdWeixinPubId != -1 ) {
            mBindedNameTv.setText(mActdWeixinPubName);
        } else {
            mBindedNameTv.setText(getResources().getString(R.string.weixin_pub_setting_no_bind));
        }
    }

    /**
     * Request weixin public platform account list
     */
    private void requestAccountList(){
        // With no network the fetch is skipped entirely, so mHandler gets no message and the old
        // list and label stay as they are.
        if (checkNetwork())
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {

                        List<PublicNumberModel> weixinPubList;
                        weixinPubList = AppHandler.getInstance().getAuthorList();

                        // A null list counts as a failure, so mHandler only ever stores a non-null
                        // list.
                        if (weixinPubList != null){
                            msg.what = WHAT_WEIXINPUB_LIST;
                            msg.obj = weixinPubList;
                        }else{
                            msg.what = WHAT_WEIXINPUB_LIST_FAILED;
                            msg.obj = new Exception("response code not 0");
                        }

                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_WEIXINPUB_LIST_FAILED;
                        msg.obj = e;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        msg.what = WHAT_WEIXINPUB_LIST_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();

    }

    /**
     * Created with the no-argument constructor during construction, so it runs on the main
     * thread's looper; this is why the UI updates happen here rather than in the fetch thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_WEIXINPUB_LIST:
                    // The unchecked cast is safe only because the list code is sent with a
                    // List<PublicNumberModel> as obj.
                    mWeixinPubList = (List<PublicNumberModel>) msg.obj;
                    setBindedAccount();
                    break;
                case WHAT_WEIXINPUB_LIST_FAILED:
                case WHAT_WEIXINPUB_LIST_ERROR:
                    // The previous list and bound label are kept; only a toast is shown.
                    showToast(getResources().getString(R.string.browse_load_failed));
                default:
                    break;
            }
        }
    };

    /**
     * 按钮监听事件
     *
     * */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.weixinpub_setting_manage_rlyt:
                    // Weixin public platform account manage
                    AppHandler.getInstance().enableReload(null, 3);
                    Intent intentAccountManage = new Intent();
                    intentAccountManage.setClass(WeixinPubSettingActivity.this, WeixinxPubManageActivity.class);
                    startActivity(intentAccountManage);
                    break;
                case R.id.weixinpub_setting_beacon_shake_rlyt:
                    // Beacon management
                    Intent beaconIntent = new Intent();
                    beaconIntent.setClass(WeixinPubSettingActivity.this, BeaconManageActivity.class);
                    startActivity(beaconIntent);
                    break;
                case R.id.weixinpub_setting_publish_rlyt:
                    // Image text post publish
                    if ( mActdWeixinPubId == -1 ) {
                        showToast(getResources().getString(R.string.weixin_pub_setting_no_bind_tip));

                    } else {
                        Intent intentPublish = new Intent();
                        intentPublish.setClass(WeixinPubSettingActivity.this, ImageTextActivity.class);
                        intentPublish.putExtra("pubNumber", mActdWeixinPubId);
                        startActivity(intentPublish);
                    }
                    break;
                case R.id.weixinpub_setting_community_rlyt:
                    // Community activity manage
                    if ( AppHandler.getInstance().getUserInfo().getPermission(2) < -1 ) {
                        openDialog();
                    } else {
                        Intent intentCommunity = new Intent();
                        intentCommunity.setClass(WeixinPubSettingActivity.this, ManageCommunityActivity.class);
                        startActivity(intentCommunity);
                    }
                    break;
                case R.id.weixinpub_setting_coupon_rlyt:
                    // Ticket manage
                    if ( AppHandler.getInstance().getUserInfo().getPermission(1) < -1 ) {
                        openDialog();
                    } else {
                        Intent couponIntent = new Intent();
                        couponIntent.setClass(WeixinPubSettingActivity.this, ManageCouponsActivity.class);
                        startActivity(couponIntent);
                    }

                    break;
                // The popup's close button shares this listener, so its id is handled here
                // together with the row ids.
                case R.id.coupon_no_permission_imgbtn_close:
                    closeDialog();
                    break;
            }
        }
    };

    /**
     * 私有订阅者
     *
     */
    private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {
        @Override
        public void onUpdate(Object arg, int id) {
        }

        @Override
        public void onReLoad(Object arg, int id) {
            switch(id){
                // 当公众号管理界面有修改之后
                case 3:
                    isReload = true;
                    break;
                default:
                    break;
            }
        }
    };
}
