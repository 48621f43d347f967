/*
 * Shows coupons in five swipeable tabs, one paged waterfall list per tab, with an empty-state
 * flipper and its own quick menu for each tab; pager positions are 0 online, 1 offline, 2 verify,
 * 3 frozen and 4 expired. List loads, beacon checks and online/offline changes run on new worker
 * threads, which build a Message and post it to mHandler, whose handleMessage applies the result
 * to the lists. Each tab keeps a page counter, which a refresh resets to 0 and only a successful
 * load advances. The beacon-bind check sets bindState, and bindState decides whether the create
 * buttons open the editor or a bind prompt. An AppHandler listener, added in init and removed in
 * onDestroy, feeds coupon changes made elsewhere into the matching tabs.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.QuickMenuAdapter;
import com.belvarel.xnote.adapter.WaterfallCouponAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.QuickAction;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.model.RequestCoupon;
import com.belvarel.xnote.model.ResponseCoupon;
import com.belvarel.xnote.model.ResponseCouponList;
import com.belvarel.xnote.provider.PhoneClickableSpan;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.QuickActionMenu;
import com.belvarel.xnote.view.QuickActionWidget;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券管理
 */
public class ManageCouponsActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {

    /**
     * Message codes for mHandler. In load messages arg1 holds the load kind (1 refresh, 2 load
     * more) and arg2 holds the tab index. In status-change messages arg1 is 0 when going online
     * and 1 when going offline, and arg2 holds the server code on failure.
     */
    private final int WHAT_LOAD = 1, WHAT_LOAD_EMPTY = 2, WHAT_LOAD_FAILED = 3, WHAT_LOAD_ERROR = 4;
    private final int WHAT_CREATE_COUPON = 5;
    /**
     * Only WHAT_CHECK_BEACON has a case in handleMessage; the failed and error codes reach the
     * switch and change nothing, so bindState keeps its last value.
     */
    private final int WHAT_CHECK_BEACON = 6, WHAT_CHECK_BEACON_FAILED = 7, WHAT_CHECK_BEACON_ERROR = 8;
    private final int WHAT_REFRESH_CHECK = 9;
    private final int WHAT_CHANGE_SUCCESS = 10, WHAT_CHANGE_FAILED = 11, WHAT_CHANGE_ERROR = 12;

    /**
     * Index of the highlighted tab, with -1 meaning none, so the first setCurPoint(0) in init
     * always applies. handleLoad, onRefresh and onLoadMore all switch on it, and each does nothing
     * while it is -1.
     */
    private int curTabIndex = -1;

    private ViewPager mTabPager;
    /**
     * The tags set in setTabView, not the order of these fields, give each header cell its pager
     * position: online 0, offline 1, verify 2, frozen 3, expired 4.
     */
    private LinearLayout mLlytOnline, mLlytVerify, mLlytFrozen, mLlytOffline, mLlytExpried;
    private TextView mTvOnline, mTvOffline, mTvVerify, mTvFrozen, mTvExpried;
    /**
     * Dividers between neighbouring header cells; each tab setter hides the ones that border the
     * highlighted cell.
     */
    private View oneDivider, twoDivider, threeDivider, fourDivider;

    private TextView mTvCreate;
    /**
     * No-permission popup built by initTipPopupDialog; openTipDialog shows it when going online
     * fails with server code 1101.
     */
    private PopupWindow mPopWindow;

    private WaterfallListView mOnlineView, mVerifyView, mFrozenView, mOfflineView, mExpriedView;
    private WaterfallCouponAdapter mOnlineAdapter, mVerifyAdapter, mFrozenAdapter, mOfflineAdapter, mExpriedAdapter;
    /**
     * updateView shows child 0 of a tab's flipper when that tab's list has items and child 1 when
     * it is empty.
     */
    private ViewFlipper mOnlineFlipper, mVerifyFlipper, mFrozenFlipper, mOfflineFlipper, mExpriedFlipper;
    private TextView mTvOnlineTip, mGoCreate;

    /**
     * Backing lists handed to the five adapters in setListView; updateView, clearCoupons and the
     * refresh helpers read and edit them directly.
     */
    private List<BaseCoupon> onlineCoupons, verifyCoupons, frozenCoupons, offlineCoupons, expriedCoupons;
    /**
     * Each page counter holds the next page to request for its tab, and searchData turns page p
     * into start index p * pageSize. pageSize (10) is also the request count and the size test the
     * refresh helpers use to choose between removing one item and reloading the tab.
     */
    private int onlinePage = 0, verifyPage = 0, frozenPage = 0, offlinePage = 0, expriedPage = 0, pageSize = 10;
    /**
     * Bind-beacon prompt built by initPopupDialog, kept apart from mPopWindow; closeDialog handles
     * both.
     */
    private PopupWindow pop;
    /**
     * Starts false, so until the first beacon check reports back, both create buttons show the
     * bind prompt instead of opening the editor.
     */
    private Boolean bindState = false;
    /**
     * One quick menu per tab, shown by onOpenMenu; the positions a menu reports follow the order
     * of addQuickAction calls in its set...Menu method.
     */
    private QuickActionMenu mOnlineMenu, mOfflineMenu, mVerifyMenu, mFrozenMenu, mExpriedMenu;
    /**
     * mHandler:处理加载及状态变更结果
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Created with no Looper argument while the activity is being built, so this runs on
            // that thread and not on the worker threads started by loadData, checkBeaconBind and
            // changeCouponStatus, which only post messages here.
            switch (msg.what) {
                case WHAT_LOAD: {
                    // A non-empty page: addCouponToView merges it into the tab's list, advances
                    // that tab's page counter, stops the indicator that arg1 names and updates the
                    // flipper.
                    addCouponToView((List<BaseCoupon>) msg.obj, msg.arg1, msg.arg2);
                }
                break;
                case WHAT_LOAD_EMPTY: {
                    // Empty, failed and error loads still stop the spinner and refresh the
                    // empty/list flipper. The page counter is not advanced, so the next load more
                    // asks for the same page again. An empty refresh first clears the tab's list.
                    if (msg.arg1 == 1) {
                        clearCoupons(msg.arg2);
                    }
                    stopLoad(msg.arg1, msg.arg2);
                    updateView(msg.arg2);
                    loadResult(false, 0, msg.arg2);
                }
                break;
                case WHAT_LOAD_FAILED: {
                    stopLoad(msg.arg1, msg.arg2);
                    updateView(msg.arg2);
                    // obj carries the server code taken from the response in searchData;
                    // loadResult shows a toast unless that code is 0.
                    loadResult(false, (Integer) msg.obj, msg.arg2);
                }
                break;
                case WHAT_LOAD_ERROR: {
                    stopLoad(msg.arg1, msg.arg2);
                    updateView(msg.arg2);
                    // Null response or an exception in searchData; loadResult always shows the
                    // error toast on this path.
                    loadResult(true, 0, msg.arg2);
                }
                break;
                case WHAT_REFRESH_CHECK: {
                    // Posted by onReLoad, so the beacon check is started again from here.
                    checkBeaconBind();
                }
                break;
                case WHAT_CREATE_COUPON: {
                    // Reached from mUpdateListener for changes whose arg1 is 2 or 3;
                    // refreshCoupons places the coupon in the matching tabs.
                    refreshCoupons((BaseCoupon) msg.obj, msg.arg1);
                }
                break;
                case WHAT_CHECK_BEACON: {
                    // bindState changes only here; obj is the boolean returned by
                    // AppHandler.checkBeaconBind.
                    bindState = (Boolean) msg.obj;
                }
                break;
                case WHAT_CHANGE_SUCCESS: {
                    // arg1 is 0 after going online and 1 after going offline; updateCouponState
                    // moves the coupon between lists and then shows the success toast.
                    updateCouponState((BaseCoupon) msg.obj, msg.arg1);
                }
                break;
                case WHAT_CHANGE_FAILED: {
                    // arg2 holds the server code and arg1 the direction, the reverse of the order
                    // changeStatusResult takes them in.
                    changeStatusResult(false, msg.arg2, msg.arg1);
                }
                break;
                case WHAT_CHANGE_ERROR: {
                    // Null response or an exception in changeStatus, which always ends in the
                    // error toast for that direction.
                    changeStatusResult(true, 0, msg.arg1);
                }
                break;
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while Utils.isFastDoubleClick returns true. Without this guard,
            // two quick taps would open and then at once dismiss the bind prompt, since openDialog
            // toggles it.
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    // The create button on the online tab's empty view and the header's create
                    // button share this path.
                    case R.id.use_coupons_tv_go:
                    case R.id.common_second_header_tv_do: {
                        if (bindState) {
                            Intent intentCreate = new Intent();
                            intentCreate.setClass(ManageCouponsActivity.this, CreateCouponActivity.class);
                            startActivity(intentCreate);
                        } else {
                            openDialog();
                        }
                    }
                    break;
                }
            }
        }
    };
    View.OnClickListener mTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in setTabView is the pager position. When the page changes,
            // setCurrentItem also fires onPageSelected, which calls setCurPoint again (ignored,
            // same index) and then handleLoad.
            int pos = (Integer) v.getTag();
            setCurPoint(pos);
            mTabPager.setCurrentItem(pos);
        }
    };
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Every page selection loads: handleLoad refreshes a tab that already has items and
            // starts a load more on an empty one.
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

    WaterfallCouponAdapter.OnOpenCouponListener mOnOpenCouponListener = new WaterfallCouponAdapter.OnOpenCouponListener() {

        @Override
        public void onOpenCoupon(Object owner, int index, Object object) {
            // Online, offline and expired coupons open CouponDetailActivity with openType 2, a
            // frozen coupon goes straight to the editor, and a null object or any other state does
            // nothing.
            BaseCoupon coupon = (BaseCoupon) object;
            if (coupon != null) {
                switch (coupon.getState()) {
                    case Offline:
                    case Expried:
                    case Online: {
                        Intent intent = new Intent(ManageCouponsActivity.this, CouponDetailActivity.class);
                        intent.putExtra("baseCoupon", coupon);
                        intent.putExtra("openType", 2);
                        startActivity(intent);
                    }
                    break;
                    case Frozen: {
                        editCoupon(coupon);
                    }

                }
            }
        }

        @Override
        public void onOpenMenu(View v, int index, Object object, int currentTab) {
            // currentTab is the tab index each adapter was built with in setListView, so the menu
            // shown follows the list that was tapped, not curTabIndex.
            switch (currentTab) {
                case 0: {
                    mOnlineMenu.show(v);
                }
                break;
                case 1: {
                    mOfflineMenu.show(v);
                }
                break;
                case 2: {
                    mVerifyMenu.show(v);
                }
                break;
                case 3: {
                    mFrozenMenu.show(v);
                }
                break;
                case 4: {
                    mExpriedMenu.show(v);
                }
            }
        }
    };

    AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {
        @Override
        public void onUpdate(Object owner, int index) {
            // Only index 9 is handled. For arg1 2 or 3 the incoming Message is reused, with its
            // what rewritten, and posted to mHandler, so refreshCoupons runs in handleMessage. Any
            // other arg1 calls refreshCoupons at once on whatever thread called onUpdate.
            switch (index) {
                case 9: {
                    Message msg = (Message) owner;
                    if (msg.arg1 == 2 || msg.arg1 == 3) {
                        msg.what = WHAT_CREATE_COUPON;
                        mHandler.sendMessage(msg);
                    } else {
                        refreshCoupons((BaseCoupon) msg.obj, msg.arg1);
                    }
                }
                break;
            }
        }

        @Override
        public void onReLoad(Object owner, int index) {
            // A new Message carries only WHAT_REFRESH_CHECK; the beacon check itself starts in
            // handleMessage.
            switch (index) {
                case 9: {
                    Message msg = new Message();
                    msg.what = WHAT_REFRESH_CHECK;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };
    View.OnClickListener mPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the bind prompt's confirm button opens BeaconManageActivity; every click,
            // including cancel and the tip popup's close button, then ends in closeDialog.
            switch (v.getId()) {
                case R.id.delete_note_dialog_btn_sure: {
                    Intent beaconIntent = new Intent();
                    beaconIntent.setClass(ManageCouponsActivity.this, BeaconManageActivity.class);
                    startActivity(beaconIntent);
                }
            }
            closeDialog();
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Shared by both popups: a touch outside closes whichever one is showing and consumes
            // the event, while other touches return false and pass on.
            boolean res = false;
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                closeDialog();
                res = true;
            }
            return res;
        }
    };
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean res = false;
            // Back and menu close any open popup on key down, and true marks the key as handled;
            // other keys and key-up events return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MENU: {
                        closeDialog();
                        res = true;
                    }
                    break;
                }
            }
            return res;
        }
    };

    QuickActionWidget.OnQuickActionClickListener mOnlineActionClickListener = new QuickActionWidget.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
            // The online menu's only item takes the coupon offline, so the result comes back with
            // arg1 1.
            if (position == 0) {
                changeCouponStatus(false, (BaseCoupon) view.getTag());
            }
        }
    };

    QuickActionWidget.OnQuickActionClickListener mOfflineActionClickListener = new QuickActionWidget.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
            // Position 0 puts the coupon online (arg1 0 in the result) and position 1 opens the
            // editor, following the order in setOfflineMenu.
            if (position == 0) {
                changeCouponStatus(true, (BaseCoupon) view.getTag());
            } else if (position == 1) {
                editCoupon((BaseCoupon) view.getTag());
            }
        }
    };

    QuickActionWidget.OnQuickActionClickListener mVerifyActionClickListener = new QuickActionWidget.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
            // The verify menu's only item starts a phone call through callCustomer.
            if (position == 0) {
                callCustomer();
            }
        }
    };

    QuickActionWidget.OnQuickActionClickListener mFrozenActionClickListener = new QuickActionWidget.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
            // Frozen menu: 0 opens the editor and 1 starts the call, in the order setFrozenMenu
            // adds them.
            if (position == 0) {
                editCoupon((BaseCoupon) view.getTag());
            } else if (position == 1) {
                callCustomer();
            }
        }
    };

    QuickActionWidget.OnQuickActionClickListener mExpriedActionClickListener = new QuickActionWidget.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
            // The expired menu's only item opens the editor with the tapped coupon.
            if (position == 0) {
                editCoupon((BaseCoupon) view.getTag());
            }
        }
    };

    @Override
    protected void init() {
        // setContentView must run first so that every findViewById in the setup calls below finds
        // its view. setTabView must come before setListView, which uses mTabPager. setCurPoint(0)
        // must come before firstLoad, because while curTabIndex is still -1 handleLoad matches no
        // case and nothing loads.
        setContentView(R.layout.activity_manage_coupons_layout);
        super.init();
        setHeader();
        initPopupDialog();
        initTipPopupDialog();
        setTabView();
        setHeader();
        setListView();
        setQuickMenu();
        setCurPoint(0);
        // Matched by removeListener in onDestroy.
        AppHandler.getInstance().addListener(mUpdateListener);
        checkBeaconBind();
        firstLoad();
    }

    @Override
    protected void refreshView() {
        // Starts the beacon-bind check again; bindState changes when its message arrives.
        checkBeaconBind();
    }

    private void setHeader() {
        // Sets up the inherited second header: title, back area and a create button wired to
        // mOnClickListener.
        mSecondHeader.setVisibility(View.VISIBLE);
        mSecondTvTitle.setVisibility(View.VISIBLE);
        mSecondTvTitle.setText(R.string.manage_coupon_title_str);
        mSecondLlytBack.setVisibility(View.VISIBLE);
        mSecondTvDo.setVisibility(View.VISIBLE);
        mSecondTvDo.setText(R.string.common_header_btn_create_coupon_str);
        mSecondTvDo.setOnClickListener(mOnClickListener);
    }

    /**
     * Finds the five header cells, sets their labels and tags, and routes each cell's clicks to
     * mTabClickListener.
     */
    private void setTabView() {
        mTabPager = (ViewPager) findViewById(R.id.manages_coupon_view_pager);
        mLlytOnline = (LinearLayout) findViewById(R.id.coupons_tab_header_llyt_online);
        mLlytVerify = (LinearLayout) findViewById(R.id.coupons_tab_header_llyt_verify);
        mLlytFrozen = (LinearLayout) findViewById(R.id.coupons_tab_header_llyt_frozen);
        mLlytOffline = (LinearLayout) findViewById(R.id.coupons_tab_header_llyt_offline);
        mLlytExpried = (LinearLayout) findViewById(R.id.coupons_tab_header_llyt_expried);

        mTvOnline = (TextView) findViewById(R.id.coupons_tab_header_tv_online);
        mTvOnline.setText(R.string.manage_coupon_tab_header_online_str);
        mTvVerify = (TextView) findViewById(R.id.coupons_tab_header_tv_verify);
        mTvVerify.setText(R.string.manage_coupon_tab_header_verify_str);
        mTvFrozen = (TextView) findViewById(R.id.coupons_tab_header_tv_frozen);
        mTvFrozen.setText(R.string.manage_coupon_tab_header_frozen_str);
        mTvOffline = (TextView) findViewById(R.id.coupons_tab_header_tv_offline);
        mTvOffline.setText(R.string.manage_coupon_tab_header_offline_str);
        mTvExpried = (TextView) findViewById(R.id.coupons_tab_header_tv_expried);
        mTvExpried.setText(R.string.manage_coupon_tab_header_expried_str);

        oneDivider = findViewById(R.id.coupons_tab_header_one_divider);
        twoDivider = findViewById(R.id.coupons_tab_header_two_divider);
        threeDivider = findViewById(R.id.coupons_tab_header_three_divider);
        fourDivider = findViewById(R.id.coupons_tab_header_four_divider);

        // mTabClickListener reads each tag as a pager position, so these values must match the
        // order in which setListView adds the page views.
        mLlytOnline.setClickable(true);
        mLlytOnline.setTag(0);
        mLlytOnline.setOnClickListener(mTabClickListener);

        mLlytOffline.setClickable(true);
        mLlytOffline.setTag(1);
        mLlytOffline.setOnClickListener(mTabClickListener);

        mLlytVerify.setClickable(true);
        mLlytVerify.setTag(2);
        mLlytVerify.setOnClickListener(mTabClickListener);

        mLlytFrozen.setClickable(true);
        mLlytFrozen.setTag(3);
        mLlytFrozen.setOnClickListener(mTabClickListener);

        mLlytExpried.setClickable(true);
        mLlytExpried.setTag(4);
        mLlytExpried.setOnClickListener(mTabClickListener);
    }

    /**
     * Builds all five quick menus. This must run before any list can call onOpenMenu, since that
     * method calls show on these fields.
     */
    private void setQuickMenu() {
        setOnlineMenu();
        setOfflineMenu();
        setVerifyMenu();
        setFrozenMenu();
        setExpriedMenu();
    }

    private void setOnlineMenu() {
        mOnlineMenu = new QuickActionMenu(this);
        // Item order sets the position passed to mOnlineActionClickListener, where 0 is the
        // go-offline action.
        mOnlineMenu.addQuickAction(new QuickAction(
                getResources().getDrawable(R.drawable.quick_action_menu_item_delete),
                getResources().getString(R.string.manage_coupon_menu_item_offline_str)
        ));
        QuickMenuAdapter menuAdapter = new QuickMenuAdapter(this, mOnlineMenu.getActions(), R.layout.quick_menu_item_layout);
        menuAdapter.setIcoVisible(false);
        mOnlineMenu.setAdapter(menuAdapter);
        mOnlineMenu.setOnQuickActionClickListener(mOnlineActionClickListener);
    }

    private void setOfflineMenu() {
        mOfflineMenu = new QuickActionMenu(this);
        // Positions: 0 goes online and 1 opens the editor, as mOfflineActionClickListener reads
        // them.
        mOfflineMenu.addQuickAction(new QuickAction(
                getResources().getDrawable(R.drawable.quick_action_menu_item_delete),
                getResources().getString(R.string.manage_coupon_menu_item_online_str)
        ));
        mOfflineMenu.addQuickAction(new QuickAction(
                getResources().getDrawable(R.drawable.quick_action_menu_item_delete),
                getResources().getString(R.string.manage_coupon_menu_item_edit_str)
        ));
        QuickMenuAdapter menuAdapter = new QuickMenuAdapter(this, mOfflineMenu.getActions(), R.layout.quick_menu_item_layout);
        menuAdapter.setIcoVisible(false);
        mOfflineMenu.setAdapter(menuAdapter);
        mOfflineMenu.setOnQuickActionClickListener(mOfflineActionClickListener);
    }

    private void setVerifyMenu() {
        mVerifyMenu = new QuickActionMenu(this);
        // A single item, so mVerifyActionClickListener only ever acts on position 0.
        mVerifyMenu.addQuickAction(new QuickAction(
                getResources().getDrawable(R.drawable.quick_action_menu_item_delete),
                getResources().getString(R.string.manage_coupon_menu_item_contact_str)
        ));
        QuickMenuAdapter menuAdapter = new QuickMenuAdapter(this, mVerifyMenu.getActions(), R.layout.quick_menu_item_layout);
        menuAdapter.setIcoVisible(false);
        mVerifyMenu.setAdapter(menuAdapter);
        mVerifyMenu.setOnQuickActionClickListener(mVerifyActionClickListener);
    }

    private void setFrozenMenu() {
        mFrozenMenu = new QuickActionMenu(this);
        // Positions: 0 opens the editor and 1 starts the call, as read by
        // mFrozenActionClickListener.
        mFrozenMenu.addQuickAction(new QuickAction(
                getResources().getDrawable(R.drawable.quick_action_menu_item_delete),
                getResources().getString(R.string.manage_coupon_menu_item_edit_str)
        ));
        mFrozenMenu.addQuickAction(new QuickAction(
                getResources().getDrawable(R.drawable.quick_action_menu_item_delete),
                getResources().getString(R.string.manage_coupon_menu_item_contact_str)
        ));
        QuickMenuAdapter menuAdapter = new QuickMenuAdapter(this, mFrozenMenu.getActions(), R.layout.quick_menu_item_layout);
        menuAdapter.setIcoVisible(false);
        mFrozenMenu.setAdapter(menuAdapter);
        mFrozenMenu.setOnQuickActionClickListener(mFrozenActionClickListener);
    }

    private void setExpriedMenu() {
        mExpriedMenu = new QuickActionMenu(this);
        // A single item, handled at position 0 by mExpriedActionClickListener.
        mExpriedMenu.addQuickAction(new QuickAction(
                getResources().getDrawable(R.drawable.quick_action_menu_item_delete),
                getResources().getString(R.string.manage_coupon_menu_item_reonline_str)
        ));
        QuickMenuAdapter menuAdapter = new QuickMenuAdapter(this, mExpriedMenu.getActions(), R.layout.quick_menu_item_layout);
        menuAdapter.setIcoVisible(false);
        mExpriedMenu.setAdapter(menuAdapter);
        mExpriedMenu.setOnQuickActionClickListener(mExpriedActionClickListener);
    }

    private void initTipPopupDialog() {
        // The tip text includes a clickable phone span. LinkMovementMethod is set so the TextView
        // passes taps on to that span.
        View mPView = getLayoutInflater().inflate(R.layout.coupon_no_permission_popup_layout, null);
        ImageButton closeBtn = (ImageButton) mPView.findViewById(R.id.coupon_no_permission_imgbtn_close);
        TextView mTipTv = (TextView) mPView.findViewById(R.id.coupon_no_permission_tv_tip);
        closeBtn.setOnClickListener(mPopupClickListener);
        mTipTv.setText(getTipStr());
        mTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        mPopWindow = PopupMenu.getFullMenu(mPView, touchListener, keyListener);
    }

    private SpannableStringBuilder getTipStr() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The head is 14 dip text with a plain colour; the tail is 14 dip, clickable, coloured
        // from a resource, and passes its own text as the span's argument.
        SpannableString headStr = getSpannableStr(getResources().getString(R.string.coupon_detail_online_limit_tip), 14, false, null, -1);
        SpannableString endStr = getSpannableStr(getResources().getString(R.string.coupon_detail_phone_number_str), 14, true, getResources().getString(R.string.coupon_detail_phone_number_str), R.color.yellow_login_normal);
        ssb.append(headStr).append(endStr);
        return ssb;
    }

    private SpannableString getSpannableStr(String text, int size, Boolean isClick, Object arg, int color) {
        SpannableString spanStr = new SpannableString(text);
        // AbsoluteSizeSpan with dip set to true reads size in density-independent pixels, so 14
        // scales with screen density.
        spanStr.setSpan(new AbsoluteSizeSpan(size, true), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The two branches read color differently: the clickable branch resolves it as a colour
        // resource id, the other applies it as a raw ARGB int. The head text's -1 is therefore a
        // colour value, not an id.
        if (isClick) {
            spanStr.setSpan(new PhoneClickableSpan(this, getResources().getColor(color), arg), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanStr.setSpan(new ForegroundColorSpan(color), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    private void openTipDialog() {
        // Toggles: a call while the popup is showing dismisses it.
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            mPopWindow.showAtLocation((View) findViewById(R.id.manage_coupons_llyt_header), Gravity.CENTER, 0, 0);
        }
    }

    private void setCurPoint(int index) {
        // Negative indexes and the already-highlighted tab are ignored, so the second call during
        // a tab click (tab listener, then onPageSelected) restyles nothing.
        if (index >= 0 && curTabIndex != index) {
            curTabIndex = index;
            switch (index) {
                case 0:
                    setOnlineTab();
                    break;
                case 1:
                    setOfflineTab();
                    break;
                case 2:
                    setVerifyTab();
                    break;
                case 3:
                    setFrozenTab();
                    break;
                case 4:
                    setExpriedTab();
                    break;

            }
        }
    }

    /**
     * Each tab setter gives the chosen header cell white text on the main colour, gives every
     * other cell main-colour text on white, and hides the dividers next to the chosen cell. The
     * end tabs have one neighbour, so the online and expired setters hide one divider each and the
     * rest hide two.
     */
    private void setOnlineTab() {
        mTvOnline.setTextColor(getResources().getColor(R.color.white));
        mLlytOnline.setBackgroundColor(getResources().getColor(R.color.maincolour));
        oneDivider.setVisibility(View.INVISIBLE);

        mTvOffline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOffline.setBackgroundColor(getResources().getColor(R.color.white));
        twoDivider.setVisibility(View.VISIBLE);

        mTvVerify.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytVerify.setBackgroundColor(getResources().getColor(R.color.white));
        threeDivider.setVisibility(View.VISIBLE);

        mTvFrozen.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytFrozen.setBackgroundColor(getResources().getColor(R.color.white));
        fourDivider.setVisibility(View.VISIBLE);

        mTvExpried.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytExpried.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void setOfflineTab() {
        mTvOnline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOnline.setBackgroundColor(getResources().getColor(R.color.white));
        oneDivider.setVisibility(View.INVISIBLE);

        mTvOffline.setTextColor(getResources().getColor(R.color.white));
        mLlytOffline.setBackgroundColor(getResources().getColor(R.color.maincolour));
        twoDivider.setVisibility(View.INVISIBLE);

        mTvVerify.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytVerify.setBackgroundColor(getResources().getColor(R.color.white));
        threeDivider.setVisibility(View.VISIBLE);

        mTvFrozen.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytFrozen.setBackgroundColor(getResources().getColor(R.color.white));
        fourDivider.setVisibility(View.VISIBLE);

        mTvExpried.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytExpried.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void setVerifyTab() {
        mTvOnline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOnline.setBackgroundColor(getResources().getColor(R.color.white));
        oneDivider.setVisibility(View.VISIBLE);

        mTvOffline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOffline.setBackgroundColor(getResources().getColor(R.color.white));
        twoDivider.setVisibility(View.INVISIBLE);

        mTvVerify.setTextColor(getResources().getColor(R.color.white));
        mLlytVerify.setBackgroundColor(getResources().getColor(R.color.maincolour));
        threeDivider.setVisibility(View.INVISIBLE);

        mTvFrozen.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytFrozen.setBackgroundColor(getResources().getColor(R.color.white));
        fourDivider.setVisibility(View.VISIBLE);

        mTvExpried.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytExpried.setBackgroundColor(getResources().getColor(R.color.white));

    }

    private void setFrozenTab() {
        mTvOnline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOnline.setBackgroundColor(getResources().getColor(R.color.white));
        oneDivider.setVisibility(View.VISIBLE);

        mTvOffline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOffline.setBackgroundColor(getResources().getColor(R.color.white));
        twoDivider.setVisibility(View.VISIBLE);

        mTvVerify.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytVerify.setBackgroundColor(getResources().getColor(R.color.white));
        threeDivider.setVisibility(View.INVISIBLE);

        mTvFrozen.setTextColor(getResources().getColor(R.color.white));
        mLlytFrozen.setBackgroundColor(getResources().getColor(R.color.maincolour));
        fourDivider.setVisibility(View.INVISIBLE);

        mTvExpried.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytExpried.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void setExpriedTab() {
        mTvOnline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOnline.setBackgroundColor(getResources().getColor(R.color.white));
        oneDivider.setVisibility(View.VISIBLE);

        mTvOffline.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytOffline.setBackgroundColor(getResources().getColor(R.color.white));
        twoDivider.setVisibility(View.VISIBLE);

        mTvVerify.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytVerify.setBackgroundColor(getResources().getColor(R.color.white));
        threeDivider.setVisibility(View.VISIBLE);

        mTvFrozen.setTextColor(getResources().getColor(R.color.maincolour));
        mLlytFrozen.setBackgroundColor(getResources().getColor(R.color.white));
        fourDivider.setVisibility(View.INVISIBLE);

        mTvExpried.setTextColor(getResources().getColor(R.color.white));
        mLlytExpried.setBackgroundColor(getResources().getColor(R.color.maincolour));
    }

    private void setListView() {
        // Lists are created before the adapters that receive them and before any load result can
        // reach updateView.
        onlineCoupons = new ArrayList<>();
        offlineCoupons = new ArrayList<>();
        verifyCoupons = new ArrayList<>();
        frozenCoupons = new ArrayList<>();
        expriedCoupons = new ArrayList<>();
        LayoutInflater mLi = LayoutInflater.from(this);
        // Online uses its own layout with a create button and a tip text; the other four share one
        // layout, so their views are found by the same ids inside each inflated tree.
        View onlineView = mLi.inflate(R.layout.waterfall_use_coupons_layout, null);
        View offlineView = mLi.inflate(R.layout.waterfall_other_coupons_layout, null);
        View verifyView = mLi.inflate(R.layout.waterfall_other_coupons_layout, null);
        View frozenView = mLi.inflate(R.layout.waterfall_other_coupons_layout, null);
        View expriedView = mLi.inflate(R.layout.waterfall_other_coupons_layout, null);
        // The order here is the pager position and must match the header tags and the adapters'
        // tab indexes below.
        final ArrayList<View> views = new ArrayList<>();
        views.add(onlineView);
        views.add(offlineView);
        views.add(verifyView);
        views.add(frozenView);
        views.add(expriedView);
        // Pages are the five views built above. instantiateItem adds the cached view and returns
        // it as the key, isViewFromObject compares by identity, and destroyItem detaches it, so
        // each list keeps its own adapter across page changes.
        final PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position,
                                    Object object) {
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
        mOnlineView = (WaterfallListView) onlineView.findViewById(R.id.use_coupons_waterfall);
        mOnlineFlipper = (ViewFlipper) onlineView.findViewById(R.id.use_coupons_vf_flipper);
        mGoCreate = (TextView) onlineView.findViewById(R.id.use_coupons_tv_go);
        mGoCreate.setText(R.string.manage_coupon_create_str);
        mGoCreate.setOnClickListener(mOnClickListener);
        mTvOnlineTip = (TextView) onlineView.findViewById(R.id.use_coupons_tv_tip);
        mTvOnlineTip.setText(R.string.manage_coupon_no_online_str);
        mOnlineView.setPullLoadEnable(true);
        // All five lists pass 0 as the second argument, so onRefresh and onLoadMore use
        // curTabIndex to decide which tab to load.
        mOnlineView.setWaterfallListViewListener(this, 0);
        // The last argument is the tab index that the adapter reports back as currentTab in
        // onOpenMenu.
        mOnlineAdapter = new WaterfallCouponAdapter(ManageCouponsActivity.this,
                onlineCoupons, R.layout.waterfall_item_coupon_layout, 0);
        mOnlineAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
        mOnlineView.setAdapter(mOnlineAdapter);

        mOfflineView = (WaterfallListView) offlineView
                .findViewById(R.id.other_coupons_waterfall);
        mOfflineFlipper = (ViewFlipper) offlineView.findViewById(R.id.other_coupons_vf_flipper);
        mOfflineView.setPullLoadEnable(true);
        mOfflineView.setWaterfallListViewListener(this, 0);
        mOfflineAdapter = new WaterfallCouponAdapter(ManageCouponsActivity.this,
                offlineCoupons, R.layout.waterfall_item_coupon_layout, 1);
        mOfflineAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
        mOfflineView.setAdapter(mOfflineAdapter);

        mVerifyView = (WaterfallListView) verifyView.findViewById(R.id.other_coupons_waterfall);
        mVerifyFlipper = (ViewFlipper) verifyView.findViewById(R.id.other_coupons_vf_flipper);
        mVerifyView.setPullLoadEnable(true);
        mVerifyView.setWaterfallListViewListener(this, 0);
        mVerifyAdapter = new WaterfallCouponAdapter(ManageCouponsActivity.this,
                verifyCoupons, R.layout.waterfall_item_coupon_layout, 2);
        mVerifyAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
        mVerifyView.setAdapter(mVerifyAdapter);

        mFrozenView = (WaterfallListView) frozenView.findViewById(R.id.other_coupons_waterfall);
        mFrozenFlipper = (ViewFlipper) frozenView.findViewById(R.id.other_coupons_vf_flipper);
        mFrozenView.setPullLoadEnable(true);
        mFrozenView.setWaterfallListViewListener(this, 0);
        mFrozenAdapter = new WaterfallCouponAdapter(ManageCouponsActivity.this,
                frozenCoupons, R.layout.waterfall_item_coupon_layout, 3);
        mFrozenAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
        mFrozenView.setAdapter(mFrozenAdapter);

        mExpriedView = (WaterfallListView) expriedView.findViewById(R.id.other_coupons_waterfall);
        mExpriedFlipper = (ViewFlipper) expriedView.findViewById(R.id.other_coupons_vf_flipper);
        mExpriedView.setPullLoadEnable(true);
        mExpriedView.setWaterfallListViewListener(this, 0);
        mExpriedAdapter = new WaterfallCouponAdapter(ManageCouponsActivity.this,
                expriedCoupons, R.layout.waterfall_item_coupon_layout, 4);
        mExpriedAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
        mExpriedView.setAdapter(mExpriedAdapter);
    }

    private void initPopupDialog() {
        // Reuses the delete-dialog layout with the bind-beacon tip text. Both buttons go to
        // mPopupClickListener, which tells them apart by id.
        View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
        Button btnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
        Button btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
        TextView mTipTv = (TextView) view.findViewById(R.id.delete_note_dialog_tip_tv);
        mTipTv.setText(R.string.manage_coupon_bind_beacon_tip_str);
        // touchListener and keyListener are shared with mPopWindow; both call closeDialog, which
        // dismisses whichever popup is open.
        pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
        btnSure.setOnClickListener(mPopupClickListener);
        btnCancel.setOnClickListener(mPopupClickListener);
    }

    private void openDialog() {
        // Toggles like openTipDialog: a call while the prompt is showing dismisses it.
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation((View) findViewById(R.id.manages_coupon_view_pager), Gravity.CENTER, 0, 0);
        }
    }

    private void closeDialog() {
        // Either popup may be null or hidden; only one that is showing is dismissed.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    private void callCustomer() {
        // Builds an ACTION_CALL intent for a fixed tel: URI and hands it to Utils.startCall rather
        // than starting it here.
        Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
        Utils.startCall(this, intentPhone);
    }

    private void editCoupon(BaseCoupon baseCoupon) {
        // Opens the same activity as create, but passes the coupon and sets isEdit to true.
        Intent intentChange = new Intent(ManageCouponsActivity.this, CreateCouponActivity.class);
        intentChange.putExtra("coupon", baseCoupon);
        intentChange.putExtra("isEdit", true);
        startActivity(intentChange);
    }

    private void firstLoad() {
        // Resets only the online and verify counters; handleLoad then acts on the current tab,
        // which init has just set to 0.
        onlinePage = 0;
        verifyPage = 0;
        handleLoad();
    }

    private void handleLoad() {
        // No request is sent from here; the tab's list gets startRefresh or startLoadMore. This
        // activity is registered as the lists' listener in setListView, and its onRefresh and
        // onLoadMore are what call loadData. A tab with items is refreshed, and an empty tab
        // starts a load more at its current page.
        switch (curTabIndex) {
            case 0: {
                if (mOnlineAdapter.getCount() > 0) {
                    mOnlineView.startRefresh();
                } else {
                    mOnlineView.startLoadMore();
                }
            }
            break;
            case 1: {
                if (mOfflineAdapter.getCount() > 0) {
                    mOfflineView.startRefresh();
                } else {
                    mOfflineView.startLoadMore();
                }
            }
            break;
            case 2: {
                if (mVerifyAdapter.getCount() > 0) {
                    mVerifyView.startRefresh();
                } else {
                    mVerifyView.startLoadMore();
                }
            }
            break;
            case 3: {
                if (mFrozenAdapter.getCount() > 0) {
                    mFrozenView.startRefresh();
                } else {
                    mFrozenView.startLoadMore();
                }
            }
            break;
            case 4: {
                if (mExpriedAdapter.getCount() > 0) {
                    mExpriedView.startRefresh();
                } else {
                    mExpriedView.startLoadMore();
                }
            }
            break;
        }
    }

    /**
     * 添加数据到列表
     */
    private void addCouponToView(List<BaseCoupon> coupons, int type, int tabIndex) {
        // type 1 (refresh) empties the tab's list before appending, so the new page replaces old
        // content, while type 2 appends only a non-empty page. Either way the counter advances:
        // onRefresh sets it to 0 and a successful result makes it 1, so the next load more asks
        // for start index 10.
        switch (tabIndex) {
            case 0: {
                if (type == 1) {
                    onlineCoupons.clear();
                    mOnlineAdapter.addItemLast(coupons);
                    mOnlineAdapter.notifyDataSetChanged();
                } else {
                    if (coupons != null && coupons.size() > 0) {
                        mOnlineAdapter.addItemLast(coupons);
                        mOnlineAdapter.notifyDataSetChanged();
                    }
                }
                onlinePage++;
            }
            break;
            case 1: {
                if (type == 1) {
                    offlineCoupons.clear();
                    mOfflineAdapter.addItemLast(coupons);
                    mOfflineAdapter.notifyDataSetChanged();
                } else {
                    if (coupons != null && coupons.size() > 0) {
                        mOfflineAdapter.addItemLast(coupons);
                        mOfflineAdapter.notifyDataSetChanged();
                    }
                }
                offlinePage++;
            }
            break;
            case 2: {
                if (type == 1) {
                    verifyCoupons.clear();
                    mVerifyAdapter.addItemLast(coupons);
                    mVerifyAdapter.notifyDataSetChanged();
                } else {
                    if (coupons != null && coupons.size() > 0) {
                        mVerifyAdapter.addItemLast(coupons);
                        mVerifyAdapter.notifyDataSetChanged();
                    }
                }
                verifyPage++;
            }
            break;
            case 3: {
                if (type == 1) {
                    frozenCoupons.clear();
                    mFrozenAdapter.addItemLast(coupons);
                    mFrozenAdapter.notifyDataSetChanged();
                } else {
                    if (coupons != null && coupons.size() > 0) {
                        mFrozenAdapter.addItemLast(coupons);
                        mFrozenAdapter.notifyDataSetChanged();
                    }
                }
                frozenPage++;
            }
            break;
            case 4: {
                if (type == 1) {
                    expriedCoupons.clear();
                    mExpriedAdapter.addItemLast(coupons);
                    mExpriedAdapter.notifyDataSetChanged();
                } else {
                    if (coupons != null && coupons.size() > 0) {
                        mExpriedAdapter.addItemLast(coupons);
                        mExpriedAdapter.notifyDataSetChanged();
                    }
                }
                expriedPage++;
            }
            break;
        }
        // Indicator and flipper are updated after the list change, so updateView sees the new
        // size.
        stopLoad(type, tabIndex);
        updateView(tabIndex);
    }

    /**
     * Empties one tab's backing list and notifies its adapter; the handler uses it when a refresh
     * returns no coupons.
     */
    private void clearCoupons(int tabIndex) {
        switch (tabIndex) {
            case 0:
                onlineCoupons.clear();
                mOnlineAdapter.notifyDataSetChanged();
                break;
            case 1:
                offlineCoupons.clear();
                mOfflineAdapter.notifyDataSetChanged();
                break;
            case 2:
                verifyCoupons.clear();
                mVerifyAdapter.notifyDataSetChanged();
                break;
            case 3:
                frozenCoupons.clear();
                mFrozenAdapter.notifyDataSetChanged();
                break;
            case 4:
                expriedCoupons.clear();
                mExpriedAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 停止加载
     */
    private void stopLoad(int type, int tabIndex) {
        // type 1 ends the refresh indicator, and any other value ends the load-more indicator.
        switch (tabIndex) {
            case 0: {
                if (type == 1) {
                    mOnlineView.stopRefresh();
                } else {
                    mOnlineView.stopLoadMore();
                }
            }
            break;
            case 1: {
                if (type == 1) {
                    mOfflineView.stopRefresh();
                } else {
                    mOfflineView.stopLoadMore();
                }
            }
            break;
            case 2: {
                if (type == 1) {
                    mVerifyView.stopRefresh();
                } else {
                    mVerifyView.stopLoadMore();
                }
            }
            break;
            case 3: {
                if (type == 1) {
                    mFrozenView.stopRefresh();
                } else {
                    mFrozenView.stopLoadMore();
                }
            }
            break;
            case 4: {
                if (type == 1) {
                    mExpriedView.stopRefresh();
                } else {
                    mExpriedView.stopLoadMore();
                }
            }
            break;
        }
    }

    /**
     * Ends both indicators on all five lists, whichever one started; onRefresh and onLoadMore use
     * it when there is no network.
     */
    private void stopLoading() {
        mOnlineView.stopRefresh();
        mOnlineView.stopLoadMore();
        mOfflineView.stopRefresh();
        mOfflineView.stopLoadMore();
        mVerifyView.stopRefresh();
        mVerifyView.stopLoadMore();
        mFrozenView.stopRefresh();
        mFrozenView.stopLoadMore();
        mExpriedView.stopRefresh();
        mExpriedView.stopLoadMore();
    }

    private void updateView(int tabIndex) {
        // Picks the flipper child from the backing list's size, so it must run after any change to
        // that list.
        switch (tabIndex) {
            case 0: {
                if (onlineCoupons.size() > 0) {
                    mOnlineFlipper.setDisplayedChild(0);
                } else {
                    mOnlineFlipper.setDisplayedChild(1);
                }
            }
            break;
            case 1: {
                if (offlineCoupons.size() > 0) {
                    mOfflineFlipper.setDisplayedChild(0);
                } else {
                    mOfflineFlipper.setDisplayedChild(1);
                }
            }
            break;
            case 2: {
                if (verifyCoupons.size() > 0) {
                    mVerifyFlipper.setDisplayedChild(0);
                } else {
                    mVerifyFlipper.setDisplayedChild(1);
                }
            }
            break;
            case 3: {
                if (frozenCoupons.size() > 0) {
                    mFrozenFlipper.setDisplayedChild(0);
                } else {
                    mFrozenFlipper.setDisplayedChild(1);
                }
            }
            break;
            case 4: {
                if (expriedCoupons.size() > 0) {
                    mExpriedFlipper.setDisplayedChild(0);
                } else {
                    mExpriedFlipper.setDisplayedChild(1);
                }
            }
        }
    }

    private void loadResult(boolean isNormal, int code, int flag) {
        // isNormal is true on the client-error path. Server code 0, which WHAT_LOAD_EMPTY passes,
        // shows nothing; any other code shows the generic error toast.
        if (isNormal) {
            //客户端错误
            String errorMsg = getResources().getString(R.string.user_coupon_error_tip);
            showToast(errorMsg);
        } else {
            //服务器错误
            switch (code) {
                case 0: {
                }
                break;
                default: {
                    //服务器错误
                    String errorMsg = getResources().getString(R.string.user_coupon_error_tip);
                    showToast(errorMsg);
                }
                break;
            }
        }
    }

    /**
     * type 0 means going online and 1 going offline, and it picks the matching text. Server code
     * 1101 while going online opens the tip popup with the phone link instead of a toast.
     */
    private void changeStatusResult(boolean isNormal, int code, int type) {
        if (isNormal) {
            //客户端错误
            String _title = type == 0 ? getResources().getString(R.string.coupon_detail_online_error_tip)
                    : getResources().getString(R.string.coupon_detail_offline_error_tip);
            showToast(_title);
        } else {
            //服务器错误
            switch (code) {
                case 1101: {
                    if (type == 0) {
                        openTipDialog();
                    } else {
                        String _title = getResources().getString(R.string.coupon_detail_offline_error_tip);
                        showToast(_title);
                    }
                }
                break;
                default: {
                    //服务器错误
                    String errorMsg = type == 0 ? getResources().getString(R.string.coupon_detail_online_error_tip)
                            : getResources().getString(R.string.coupon_detail_offline_error_tip);
                    showToast(errorMsg);
                }
                break;
            }
        }
    }

    private void updateCouponState(BaseCoupon coupon, int type) {
        // Moves the coupon in the lists first, then shows the success text for that direction.
        refreshCoupons(coupon, type);
        String _title = type == 0 ? getResources().getString(R.string.coupon_detail_online_success_tip)
                : getResources().getString(R.string.coupon_detail_offline_success_tip);
        showToast(_title);
    }

    private void refreshCoupons(BaseCoupon coupon, int type) {
        // type decides which tabs change. 0 (now online) adds to online and removes from offline,
        // and 1 (now offline) does the reverse. 2 only adds to verify. 3 removes from offline,
        // frozen and expired and adds to verify. Any other value changes nothing.
        switch (type) {
            case 0:
                refreshOnlineCoupons(coupon, type);
                refreshOfflineCoupons(coupon, type);
                break;
            case 1:
                refreshOnlineCoupons(coupon, type);
                refreshOfflineCoupons(coupon, type);
                break;
            case 2:
                refreshVerifyCoupons(coupon);
                break;
            case 3:
                refreshOfflineCoupons(coupon, type);
                refreshVerifyCoupons(coupon);
                refreshFrozenCoupons(coupon);
                refreshExpriedCoupons(coupon);
                break;

        }
    }

    private void refreshOnlineCoupons(BaseCoupon coupon, int type) {
        if (type == 0) {
            onlineCoupons.add(0, coupon);
            mOnlineAdapter.notifyDataSetChanged();
            updateView(0);
        } else if (type == 1) {
            // A list of exactly pageSize items is reloaded from page 0 rather than edited in
            // place; any other size loses the first item with a matching id, if there is one.
            // Example: with 7 items the coupon is removed and 6 remain; with 10 the counter resets
            // and the list refreshes.
            if (onlineCoupons.size() != pageSize) {
                for (int j = 0; j < onlineCoupons.size(); j++) {
                    if (onlineCoupons.get(j).getId() == coupon.getId()) {
                        onlineCoupons.remove(j);
                        break;
                    }
                }
                mOnlineAdapter.notifyDataSetChanged();
                updateView(0);
            } else {
                onlinePage = 0;
                // Forces the list child before the reload; the handler's updateView sets the right
                // child once the load returns.
                mOnlineFlipper.setDisplayedChild(0);
                if (mOnlineAdapter.getCount() > 0) {
                    mOnlineView.startRefresh();
                } else {
                    mOnlineView.startLoadMore();
                }
            }
        }
    }

    private void refreshOfflineCoupons(BaseCoupon coupon, int type) {
        // Same steps as refreshOnlineCoupons, but for the offline tab: the add case is type 1 and
        // the remove case is type 0 or 3.
        if (type == 1) {
            offlineCoupons.add(0, coupon);
            mOfflineAdapter.notifyDataSetChanged();
            updateView(1);
        } else if (type == 0 || type == 3) {
            if (offlineCoupons.size() != pageSize) {
                for (int j = 0; j < offlineCoupons.size(); j++) {
                    if (offlineCoupons.get(j).getId() == coupon.getId()) {
                        offlineCoupons.remove(j);
                        break;
                    }
                }
                mOfflineAdapter.notifyDataSetChanged();
                updateView(1);
            } else {
                offlinePage = 0;
                mOfflineFlipper.setDisplayedChild(0);
                if (mOfflineAdapter.getCount() > 0) {
                    mOfflineView.startRefresh();
                } else {
                    mOfflineView.startLoadMore();
                }
            }
        }
    }

    private void refreshVerifyCoupons(BaseCoupon coupon) {
        // Inserts at position 0 with no id check, then updates the flipper.
        verifyCoupons.add(0, coupon);
        mVerifyAdapter.notifyDataSetChanged();
        updateView(2);
    }

    private void refreshFrozenCoupons(BaseCoupon coupon) {
        // Same size rule as refreshOnlineCoupons: only a list whose size is not exactly pageSize
        // is edited in place; otherwise the frozen tab reloads from page 0.
        if (frozenCoupons.size() != pageSize) {
            for (int j = 0; j < frozenCoupons.size(); j++) {
                if (frozenCoupons.get(j).getId() == coupon.getId()) {
                    frozenCoupons.remove(j);
                    break;
                }
            }
            mFrozenAdapter.notifyDataSetChanged();
            updateView(3);
        } else {
            frozenPage = 0;
            mFrozenFlipper.setDisplayedChild(0);
            if (mFrozenAdapter.getCount() > 0) {
                mFrozenView.startRefresh();
            } else {
                mFrozenView.startLoadMore();
            }
        }
    }

    private void refreshExpriedCoupons(BaseCoupon coupon) {
        // Same size rule for the expired tab: remove by id when the size is not pageSize,
        // otherwise reset the counter and reload.
        if (expriedCoupons.size() != pageSize) {
            for (int j = 0; j < expriedCoupons.size(); j++) {
                if (expriedCoupons.get(j).getId() == coupon.getId()) {
                    expriedCoupons.remove(j);
                    break;
                }
            }
            mExpriedAdapter.notifyDataSetChanged();
            updateView(4);
        } else {
            expriedPage = 0;
            mExpriedFlipper.setDisplayedChild(0);
            if (mExpriedAdapter.getCount() > 0) {
                mExpriedView.startRefresh();
            } else {
                mExpriedView.startLoadMore();
            }
        }
    }

    /**
     * 获取数据
     */
    private void loadData(final int type, final int index, final int size, final int opt) {
        // When checkNetwork fails, no thread starts and no message reaches mHandler, so no load
        // indicator is stopped here.
        if (checkNetwork()) {
            new Thread() {
                @Override
                public void run() {
                    // searchData makes a blocking network call on this worker thread; only the
                    // Message it returns goes to mHandler.
                    mHandler.sendMessage(searchData(type, index, size, opt));
                }
            }.start();
        }
    }

    /**
     * 请求数据
     */
    private Message searchData(int type, int index, int size, int opt) {
        Message msg = new Message();
        RequestCoupon request = new RequestCoupon();
        // index is a page number: page 2 with size 10 asks for 10 items starting at 20. type is
        // the tab index and is also sent as the request command.
        request.setStartIndex(index * size);
        request.setCount(size);
        request.setCommand(type);
        try {
            ResponseCouponList response = AppHandler.getInstance().getCreateCouponList(request);
            // Outcomes: done with coupons gives WHAT_LOAD with the list, and done with a null or
            // empty list gives WHAT_LOAD_EMPTY. Not done gives WHAT_LOAD_FAILED with the server
            // code, and a null response or any exception gives WHAT_LOAD_ERROR. Every path puts
            // opt in arg1 and the tab in arg2, so the handler stops the right indicator.
            if (response != null) {
                if (response.isDone()) {
                    if (response.getCoupons() != null && response.getCoupons().size() > 0) {
                        msg.what = WHAT_LOAD;
                        msg.arg1 = opt;
                        msg.arg2 = type;
                        msg.obj = response.getCoupons();
                    } else {
                        msg.what = WHAT_LOAD_EMPTY;
                        msg.arg1 = opt;
                        msg.arg2 = type;
                    }
                } else {
                    msg.what = WHAT_LOAD_FAILED;
                    msg.arg1 = opt;
                    msg.arg2 = type;
                    msg.obj = response.getCode();
                }
            } else {
                msg.what = WHAT_LOAD_ERROR;
                msg.arg1 = opt;
                msg.arg2 = type;
            }
        } catch (Exception e) {
            msg.what = WHAT_LOAD_ERROR;
            msg.arg1 = opt;
            msg.arg2 = type;
        }
        return msg;
    }

    private void checkBeaconBind() {
        // Runs only when checkNetwork passes; otherwise bindState keeps its current value.
        if (checkNetwork()) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    try {
                        // Error, AppException and other exceptions are caught separately, so the
                        // thread always posts exactly one message; only the success path sets
                        // WHAT_CHECK_BEACON with the state.
                        boolean state = AppHandler.getInstance().checkBeaconBind(new RequestBeaconList());
                        msg.what = WHAT_CHECK_BEACON;
                        msg.obj = state;
                    } catch (Error e) {
                        e.printStackTrace();
                        msg.what = WHAT_CHECK_BEACON_FAILED;
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_CHECK_BEACON_FAILED;
                        msg.obj = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_CHECK_BEACON_ERROR;
                        msg.obj = e;
                    }
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    @Override
    public void onRefresh() {
        // Resets only the current tab's counter and requests page 0 with opt 1, so the result
        // replaces the list in addCouponToView.
        if (!checkNetwork()) {
            stopLoading();
        } else {
            switch (curTabIndex) {
                case 0: {
                    onlinePage = 0;
                }
                break;
                case 1: {
                    offlinePage = 0;
                }
                break;
                case 2: {
                    verifyPage = 0;
                }
                break;
                case 3: {
                    frozenPage = 0;
                }
                break;
                case 4: {
                    expriedPage = 0;
                }
                break;
            }
            loadData(curTabIndex, 0, pageSize, 1);
        }
    }

    @Override
    public void onLoadMore() {
        if (!checkNetwork()) {
            stopLoading();
        } else {
            // Requests the current tab's next page with opt 2; the counter moves on only when the
            // result comes back as WHAT_LOAD.
            switch (curTabIndex) {
                case 0: {
                    loadData(curTabIndex, onlinePage, pageSize, 2);
                }
                break;
                case 1: {
                    loadData(curTabIndex, offlinePage, pageSize, 2);
                }
                break;
                case 2: {
                    loadData(curTabIndex, verifyPage, pageSize, 2);
                }
                break;
                case 3: {
                    loadData(curTabIndex, frozenPage, pageSize, 2);
                }
                break;
                case 4: {
                    loadData(curTabIndex, expriedPage, pageSize, 2);
                }
                break;
            }
        }
    }

    @Override
    public void onScroll(int arg0) {
    }

    private void changeCouponStatus(final boolean isOnline, final BaseCoupon coupon) {
        // true asks for online and false for offline; without network nothing is sent and no toast
        // appears.
        if (checkNetwork()) {
            new Thread() {
                @Override
                public void run() {
                    mHandler.sendMessage(changeStatus(isOnline, coupon));
                }
            }.start();
        }
    }

    private Message changeStatus(boolean isOnline, BaseCoupon coupon) {
        Message msg = new Message();
        try {
            RequestCoupon request = new RequestCoupon();
            // Only the id is sent. On success, the coupon from the reply, not the one passed in,
            // is what updateCouponState puts into the lists.
            request.setId(coupon.getId());
            ResponseCoupon response = AppHandler.getInstance().onlineCoupon(request, isOnline);
            if (response != null) {
                if (response.isDone()) {
                    msg.what = WHAT_CHANGE_SUCCESS;
                    msg.obj = response.getCoupon();
                    // arg1 uses the direction code refreshCoupons expects: 0 when going online, 1
                    // when going offline.
                    msg.arg1 = isOnline ? 0 : 1;
                } else {
                    msg.what = WHAT_CHANGE_FAILED;
                    msg.arg1 = isOnline ? 0 : 1;
                    msg.arg2 = response.getCode();
                }
            } else {
                msg.what = WHAT_CHANGE_ERROR;
                msg.arg1 = isOnline ? 0 : 1;
            }
        } catch (Exception e) {
            msg.what = WHAT_CHANGE_ERROR;
            msg.arg1 = isOnline ? 0 : 1;
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both popups are dismissed whenever the activity pauses.
        closeDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addListener call in init, so mUpdateListener is unregistered when the
        // activity is destroyed.
        AppHandler.getInstance().removeListener(mUpdateListener);
    }
}
