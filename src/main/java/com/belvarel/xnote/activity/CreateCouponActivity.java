/*
 * Drives a form screen that either creates a new coupon or edits one passed in through the intent,
 * then validates it and previews it or hands it to a CouponUploader. The user picks exactly one of
 * six coupon kinds with SelectButtons. Each kind has its own panel, and radio-group, focus and
 * text listeners keep that panel's fields consistent. Switching kinds after typing asks for
 * confirmation through a shared popup. Receive rules, dates, address beacons, tips and auto-use
 * beacons sit in further sections; several come from child activities whose results return through
 * onActivityResult by request code. Submit and preview both pass checkCoupon first, and getRequest
 * then turns the widget state into a RequestCreateCoupon.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.CouponBeaconAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.CouponUploader;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.CouponBeacon;
import com.belvarel.xnote.model.CouponCash;
import com.belvarel.xnote.model.CouponDiscount;
import com.belvarel.xnote.model.CouponExchange;
import com.belvarel.xnote.model.CouponGift;
import com.belvarel.xnote.model.CouponOnSale;
import com.belvarel.xnote.model.CouponType;
import com.belvarel.xnote.model.RequestCreateCoupon;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CustomRadioGroup;
import com.belvarel.xnote.view.ExpandButton;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.SelectButton;
import com.belvarel.xnote.view.WrapListView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateCouponActivity extends ActivityBase {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to decide which
     * view receives the result, so each must stay distinct. A RESULT_OK under COUPON_PREVIEW also
     * closes this screen.
     */
    private static final int COVER_SELECT = 1;
    private static final int ADDRESS_SELECT = 2;
    private static final int BEACON_SELECT = 3;
    private static final int TIME_PICK = 4;
    private static final int TIPS_EDIT = 5;
    private static final int COUPON_PREVIEW = 6;

    /**
     * One popup, built once in initPopupDialog, serves two prompts: leaving the screen and
     * switching coupon kind. The tag on btnSure tells mPopupClickListener which prompt is showing.
     * A null tag means leave; an Integer tag holds the id of the kind button to switch to.
     */
    private PopupWindow pop;
    private TextView mDialogTip;
    private Button btnSure;
    /**
     * The coupon being edited, read from the intent only when isEdit is true. getRequest takes its
     * id from here, so it has to be set whenever isEdit is true and a request is built.
     */
    private BaseCoupon curCoupon;

    private ImageView mCoverView;
    private RelativeLayout mRlytCoverAdd;
    private Button mBtnCoverModify;
    private RelativeLayout mRlytCoverModify;

    /**
     * Detail section: one SelectButton and one RelativeLayout panel per coupon kind.
     * updateCouponTypeView shows a panel only while its button is checked, and the expand button
     * only hides or shows the group holding the buttons.
     */
    private ExpandButton mEbDetail;
    private RadioGroup mRgDetail;
    private SelectButton mSbCash;
    private RelativeLayout mRlytCash;
    private EditText mEdtCashValue;
    /**
     * The cash limit group has two options: mRbCashLimitNo, whose row mLlytCashLimitNo is
     * clickable, or mRbCashLimitYes with its text in mEdtCashLimitYes. The common group has three
     * options: mRbCashCommonYes, or one of two options that each own a text field, mEdtCashUseable
     * and mEdtCashUseableNo.
     */
    private CustomRadioGroup mCrgCashLimit;
    private RadioButton mRbCashLimitYes;
    private EditText mEdtCashLimitYes;
    private RadioButton mRbCashLimitNo;
    private LinearLayout mLlytCashLimitNo;
    private CustomRadioGroup mCrgCashCommon;
    private RadioButton mRbCashCommonYes;
    private LinearLayout mLlytCashCommonYes;
    private RadioButton mRbCashCommonNoUseable;
    private RadioButton mRbCashCommonNoUseableNo;
    private EditText mEdtCashUseable;
    private EditText mEdtCashUseableNo;
    /**
     * These rank TextViews show a field's current length against its limit, formatted from
     * create_coupon_common_limit_rank_str. initEditText writes the zero state and
     * CustomTextWatcher refreshes them after each edit.
     */
    private TextView mTvCashUseableRank;
    private TextView mTvCashUseableNoRank;

    /**
     * The discount panel mirrors the cash panel field for field. The only extra rule is the upper
     * bound of 10 on the value, enforced in checkDiscount.
     */
    private SelectButton mSbDiscount;
    private RelativeLayout mRlytDiscount;
    private EditText mEdtDiscountValue;
    private CustomRadioGroup mCrgDiscountLimit;
    private RadioButton mRbDiscountLimitYes;
    private EditText mEdtDiscountLimitYes;
    private RadioButton mRbDiscountLimitNo;
    private LinearLayout mLlytDiscountLimitNo;
    private CustomRadioGroup mCrgDiscountCommon;
    private RadioButton mRbDiscountCommonYes;
    private LinearLayout mLlytDiscountCommonYes;
    private RadioButton mRbDiscountCommonNoUseable;
    private RadioButton mRbDiscountCommonNoUseableNo;
    private EditText mEdtDiscountUseable;
    private EditText mEdtDiscountUseableNo;
    private TextView mTvDiscountUseableRank;
    private TextView mTvDiscountUseableNoRank;

    private SelectButton mSbOnsale;
    private RelativeLayout mRlytOnsale;
    private EditText mEdtOnasleName;
    private TextView mTvOnsaleNameRank;
    private EditText mEdtOnsaleOldValue;
    private EditText mEdtOnsaleValue;

    private SelectButton mSbGift;
    private RelativeLayout mRlytGift;
    private EditText mEdtGiftName;
    private TextView mTvGiftNameRank;
    /**
     * The gift limit group has three options: no limit, a value typed into mEdtGiftLimitReach, or
     * a text typed into mEdtGiftLimitBuy. Only the buy field has a length counter, mTvGiftBuyRank.
     */
    private CustomRadioGroup mCrgGiftLimit;
    private RadioButton mRbGiftLimitNo;
    private LinearLayout mLlytGiftLimitNo;
    private RadioButton mRbGiftLimitReach;
    private EditText mEdtGiftLimitReach;
    private RadioButton mRbGiftLimitBuy;
    private EditText mEdtGiftLimitBuy;
    private TextView mTvGiftBuyRank;
    private EditText mEdtGiftValue;

    private SelectButton mSbExchange;
    private RelativeLayout mRlytExchange;
    private EditText mEdtExchangeName;
    private TextView mTvExchangeNameRank;
    private EditText mEdtExchangeLimit;
    private EditText mEdtExchangeOldValue;
    private EditText mEdtExchangeValue;

    private SelectButton mSbOther;
    private RelativeLayout mRlytOther;
    private EditText mEdtOtherContent;
    private TextView mTvOtherContentRank;
    private EditText mEdtOtherValue;

    /**
     * Receive section: a total count, an optional per-person limit, and start and end date
     * TextViews whose tags hold the chosen time as a Long. It also holds the address beacon list,
     * which checkReceive requires to be non-empty.
     */
    private ExpandButton mEbReceive;
    private RelativeLayout mRlytReceive;
    private EditText mEdtReceiveGrand;
    private RadioButton mRbReceiveLimitNo;
    private RadioButton mRbReceiveLimitYes;
    private EditText mEdtReceiveLimit;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private LinearLayout mLlytAddress;
    private WrapListView mWlvAddress;
    /**
     * Backing list shared with mAddressAdapter. It is only appended to in place, followed by
     * notifyDataSetChanged, and is never reassigned after initAddressView, so the adapter always
     * sees the same list.
     */
    private List<BeaconModel> mAddressList;
    private CouponBeaconAdapter mAddressAdapter;

    /**
     * Tips section: six checkboxes forming three pairs that mTipsCheckListener keeps exclusive,
     * four independent checkboxes, and a free-text tip edited in ContentEditActivity. checkTips
     * requires at least one of these.
     */
    private ExpandButton mEbTips;
    private RelativeLayout mRlytTips;
    private CheckBox mCbTipsNoOrder;
    private CheckBox mCbTipsOrder;
    private CheckBox mCbTipsNoAddup;
    private CheckBox mCbTipsAddup;
    private CheckBox mCbTipsNoShare;
    private CheckBox mCbTipsShare;
    private CheckBox mCbTipsChange;
    private CheckBox mCbTipsUse;
    private CheckBox mCbTipsRefer;
    private CheckBox mCbTipsInterpret;
    private RelativeLayout mRlytTipsCustom;
    private TextView mTvTipsCustom;

    /**
     * Auto-use section. While mCbAutoUse is checked, mWlvAutoUse shows mBeaconList above an add
     * footer. Unchecking the box empties the list, so the request then carries no consume beacons.
     */
    private CheckBox mCbAutoUse;
    private WrapListView mWlvAutoUse;
    private List<BeaconModel> mBeaconList;
    private CouponBeaconAdapter mBeaconAdapter;
    private View mAutoDivider;
    private ScrollView mScrollView;

    /**
     * Captured once when the activity object is constructed. setViewContent derives the default
     * start and end dates from it and stores both in seconds.
     */
    private Date curDate = new Date(System.currentTimeMillis());
    /**
     * Filled from the "isEdit" intent extra in setViewContent. It picks the header texts, decides
     * whether curCoupon is loaded, adds the id in getRequest, and is passed to uploader.setType.
     */
    private Boolean isEdit = false;

    /**
     * Click router for most views, keyed by view id. Every branch is skipped while
     * Utils.isFastDoubleClick() returns true, which keeps rapid repeat taps from acting twice.
     * Tapping an edit field or an option's row selects that radio option, the same as
     * mOnFocusChangeListener does on focus. The header back item raises the leave prompt instead
     * of leaving directly.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.create_coupon_btn_preview:
                        previewCoupon();
                        break;
                    case R.id.common_second_header_llyt_back:
                        openDialog(true, 0);
                        break;
                    case R.id.common_second_header_tv_do:
                        createCoupon();
                        break;
                    case R.id.create_coupon_cover_rlyt_add:
                        selectCover();
                        break;
                    case R.id.create_coupon_cover_btn_modify:
                        selectCover();
                        break;
                    case R.id.create_coupon_eb_detail:
                        // Each expand toggle flips the ExpandButton first, and only then does the
                        // set...ExpandView method read the new state. Swapping the two calls would
                        // show the previous state.
                        mEbDetail.setExpand(!mEbDetail.IsExpand());
                        setDetailExpandView();
                        break;
                    case R.id.create_coupon_eb_receive:
                        mEbReceive.setExpand(!mEbReceive.IsExpand());
                        setReceiveExpandView();
                        break;
                    case R.id.create_coupon_eb_tips:
                        mEbTips.setExpand(!mEbTips.IsExpand());
                        setTipsExpandView();
                        break;
                    case R.id.create_coupon_tips_rlyt_custom:
                        editUseTips(mTvTipsCustom.getText().toString());
                        break;
                    case R.id.create_coupon_receive_start_date:
                        // Date tags are the Longs written by setDate. The position argument, 0 for
                        // start and 1 for end, comes back in the TIME_PICK result and decides
                        // which TextView gets the picked time.
                        selectDate((Long) mTvStartDate.getTag(), 0);
                        break;
                    case R.id.create_coupon_receive_end_date:
                        selectDate((Long) mTvEndDate.getTag(), 1);
                        break;
                    case R.id.create_coupon_receive_llyt_addresses:
                        selectAddress();
                        break;
                    case R.id.create_coupon_receive_edt_limit:
                        mRbReceiveLimitYes.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_edt_limit_yes:
                        mRbCashLimitYes.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_edt_common_no_useable:
                        mRbCashCommonNoUseable.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_edt_common_no_useable_no:
                        mRbCashCommonNoUseableNo.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_edt_limit_yes:
                        mRbDiscountLimitYes.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_edt_common_no_useable:
                        mRbDiscountCommonNoUseable.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_edt_common_no_useable_no:
                        mRbDiscountCommonNoUseableNo.setChecked(true);
                        break;
                    case R.id.create_coupon_gift_edt_buy_limit:
                        mRbGiftLimitBuy.setChecked(true);
                        break;
                    case R.id.create_coupon_gift_edt_reach_limit:
                        mRbGiftLimitReach.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_llyt_limit_no:
                        mRbCashLimitNo.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_llyt_common_yes:
                        mRbCashCommonYes.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_llyt_limit_no:
                        mRbDiscountLimitNo.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_llyt_common_yes:
                        mRbDiscountCommonYes.setChecked(true);
                        break;
                    case R.id.create_coupon_gift_llyt_no_limit:
                        mRbGiftLimitNo.setChecked(true);
                        break;
                }
            }
        }
    };

    /**
     * Handles taps on the six kind buttons. A tap on the kind that is already checked does
     * nothing, so a kind can never be cleared by tapping it. A tap on another kind goes through
     * selectCouponType with isCheck true, which may ask for confirmation before switching.
     */
    View.OnClickListener mSelectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.create_coupon_detail_sb_cash:
                    if (!mSbCash.IsChecked())
                        selectCouponType(R.id.create_coupon_detail_sb_cash, true);
                    break;
                case R.id.create_coupon_detail_sb_discount:
                    if (!mSbDiscount.IsChecked())
                        selectCouponType(R.id.create_coupon_detail_sb_discount, true);
                    break;
                case R.id.create_coupon_detail_sb_onsale:
                    if (!mSbOnsale.IsChecked())
                        selectCouponType(R.id.create_coupon_detail_sb_onsale, true);
                    break;
                case R.id.create_coupon_detail_sb_gift:
                    if (!mSbGift.IsChecked())
                        selectCouponType(R.id.create_coupon_detail_sb_gift, true);
                    break;
                case R.id.create_coupon_detail_sb_exchange:
                    if (!mSbExchange.IsChecked())
                        selectCouponType(R.id.create_coupon_detail_sb_exchange, true);
                    break;
                case R.id.create_coupon_detail_sb_other:
                    if (!mSbOther.IsChecked())
                        selectCouponType(R.id.create_coupon_detail_sb_other, true);
                    break;
            }
        }
    };

    /**
     * Runs after a kind button changes state. The matching panel's visibility follows the button.
     * When a button becomes unchecked, its panel is reset by the matching clear method, so the
     * hidden panel keeps no stale input that checkEdit or a later reselection would pick up.
     */
    SelectButton.OnSelectedChangeListener mOnSelectedChangeListener = new SelectButton.OnSelectedChangeListener() {

        @Override
        public void onCheckedChanged(View buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.create_coupon_detail_sb_cash:
                    updateCouponTypeView(mSbCash, mRlytCash);
                    if (!isChecked)
                        clearCashDetail();
                    break;
                case R.id.create_coupon_detail_sb_discount:
                    updateCouponTypeView(mSbDiscount, mRlytDiscount);
                    if (!isChecked)
                        clearDiscountDetail();
                    break;
                case R.id.create_coupon_detail_sb_onsale:
                    updateCouponTypeView(mSbOnsale, mRlytOnsale);
                    if (!isChecked)
                        clearOnsaleDetail();
                    break;
                case R.id.create_coupon_detail_sb_gift:
                    updateCouponTypeView(mSbGift, mRlytGift);
                    if (!isChecked)
                        clearGiftDetail();
                    break;
                case R.id.create_coupon_detail_sb_exchange:
                    updateCouponTypeView(mSbExchange, mRlytExchange);
                    if (!isChecked)
                        clearExchangeDetail();
                    break;
                case R.id.create_coupon_detail_sb_other:
                    updateCouponTypeView(mSbOther, mRlytOther);
                    if (!isChecked)
                        clearOtherDetail();
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener mClearCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.create_coupon_receive_rb_no_limit:
                        mEdtReceiveLimit.getEditableText().clear();
                        break;
                    case R.id.create_coupon_cash_rb_limit_no:
                        mEdtCashLimitYes.getEditableText().clear();
                        break;
                    case R.id.create_coupon_cash_rb_common_yes:
                        mEdtCashUseable.getEditableText().clear();
                        mEdtCashUseableNo.getEditableText().clear();
                        break;
                    case R.id.create_coupon_discount_rb_limit_no:
                        mEdtDiscountLimitYes.getEditableText().clear();
                        break;
                    case R.id.create_coupon_discount_rb_common_yes:
                        mEdtDiscountUseable.getEditableText().clear();
                        mEdtDiscountUseableNo.getEditableText().clear();
                        break;
                    case R.id.create_coupon_gift_rb_no_limit:
                        mEdtGiftLimitBuy.getEditableText().clear();
                        mEdtGiftLimitReach.getEditableText().clear();
                        break;
                    case R.id.create_coupon_gift_rb_reach_limit:
                        mEdtGiftLimitBuy.getEditableText().clear();
                        break;
                    case R.id.create_coupon_gift_rb_buy_limit:
                        mEdtGiftLimitReach.getEditableText().clear();
                        break;
                }
            }
        }
    };

    /**
     * Keeps three pairs of tip checkboxes exclusive: checking one side unchecks its partner. Only
     * the checked transition acts. The partner's resulting uncheck calls back here with isChecked
     * false and stops, so the two boxes never bounce back and forth.
     */
    CompoundButton.OnCheckedChangeListener mTipsCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.create_coupon_tips_cb_no_order:
                        if (mCbTipsOrder.isChecked())
                            mCbTipsOrder.setChecked(false);
                        break;
                    case R.id.create_coupon_tips_cb_order:
                        if (mCbTipsNoOrder.isChecked())
                            mCbTipsNoOrder.setChecked(false);
                        break;
                    case R.id.create_coupon_tips_cb_no_addup:
                        if (mCbTipsAddup.isChecked())
                            mCbTipsAddup.setChecked(false);
                        break;
                    case R.id.create_coupon_tips_cb_addup:
                        if (mCbTipsNoAddup.isChecked())
                            mCbTipsNoAddup.setChecked(false);
                        break;
                    case R.id.create_coupon_tips_cb_no_share:
                        if (mCbTipsShare.isChecked())
                            mCbTipsShare.setChecked(false);
                        break;
                    case R.id.create_coupon_tips_cb_share:
                        if (mCbTipsNoShare.isChecked())
                            mCbTipsNoShare.setChecked(false);
                        break;
                }
            }
        }
    };

    /**
     * Checking shows the beacon list and its divider, then scrolls to the bottom. The scroll is
     * posted so it runs on a later pass of the message queue, after the newly visible views have
     * been laid out. Unchecking empties mBeaconList and notifies the adapter before hiding the
     * views, so stale beacons are never sent.
     */
    CompoundButton.OnCheckedChangeListener mAutoCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mWlvAutoUse.setVisibility(View.VISIBLE);
                mAutoDivider.setVisibility(View.VISIBLE);
                mScrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                mBeaconList.clear();
                mBeaconAdapter.notifyDataSetChanged();
                mWlvAutoUse.setVisibility(View.GONE);
                mAutoDivider.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Registered on the five CustomRadioGroups. When the newly chosen option makes another
     * option's text field irrelevant, that field is cleared, so validation and the request never
     * read text left behind by an unselected option. Each case rechecks isChecked before clearing.
     * Example: in the gift group, choosing the reach option clears the buy text but keeps the
     * reach value.
     */
    CustomRadioGroup.OnCheckedChangeListener mGroupListener = new CustomRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.create_coupon_cash_rb_limit_no:
                    if (mRbCashLimitNo.isChecked())
                        mEdtCashLimitYes.getEditableText().clear();
                    break;
                case R.id.create_coupon_cash_rb_common_yes:
                    if (mRbCashCommonYes.isChecked()) {
                        mEdtCashUseable.getEditableText().clear();
                        mEdtCashUseableNo.getEditableText().clear();
                    }
                    break;
                case R.id.create_coupon_discount_rb_limit_no:
                    if (mRbDiscountLimitNo.isChecked()) {
                        mEdtDiscountLimitYes.getEditableText().clear();
                    }
                    break;
                case R.id.create_coupon_discount_rb_common_yes:
                    if (mRbDiscountCommonYes.isChecked()) {
                        mEdtDiscountUseable.getEditableText().clear();
                        mEdtDiscountUseableNo.getEditableText().clear();
                    }
                    break;
                case R.id.create_coupon_gift_rb_no_limit:
                    if (mRbGiftLimitNo.isChecked()) {
                        mEdtGiftLimitBuy.getEditableText().clear();
                        mEdtGiftLimitReach.getEditableText().clear();
                    }
                    break;
                case R.id.create_coupon_gift_rb_reach_limit:
                    if (mRbGiftLimitReach.isChecked()) {
                        mEdtGiftLimitBuy.getEditableText().clear();
                    }
                    break;
                case R.id.create_coupon_gift_rb_buy_limit:
                    if (mRbGiftLimitBuy.isChecked()) {
                        mEdtGiftLimitReach.getEditableText().clear();
                    }
                    break;
            }
        }
    };

    /**
     * When one of these edit fields gains focus, the radio option that owns it is selected, so a
     * typed value always travels with its option. Losing focus does nothing. The cases match the
     * edit-field cases in mOnClickListener, which covers taps on a field that already has focus.
     */
    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.create_coupon_receive_edt_limit:
                        mRbReceiveLimitYes.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_edt_limit_yes:
                        mRbCashLimitYes.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_edt_common_no_useable:
                        mRbCashCommonNoUseable.setChecked(true);
                        break;
                    case R.id.create_coupon_cash_edt_common_no_useable_no:
                        mRbCashCommonNoUseableNo.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_edt_limit_yes:
                        mRbDiscountLimitYes.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_edt_common_no_useable:
                        mRbDiscountCommonNoUseable.setChecked(true);
                        break;
                    case R.id.create_coupon_discount_edt_common_no_useable_no:
                        mRbDiscountCommonNoUseableNo.setChecked(true);
                        break;
                    case R.id.create_coupon_gift_edt_buy_limit:
                        mRbGiftLimitBuy.setChecked(true);
                        break;
                    case R.id.create_coupon_gift_edt_reach_limit:
                        mRbGiftLimitReach.setChecked(true);
                        break;
                }
            }
        }
    };

    /**
     * Buttons of the shared popup; both close it first. On confirm, a null tag, set by openDialog
     * for the leave prompt, calls onBackPressed. Otherwise the tag is a kind button id, and
     * selectCouponType runs with isCheck false, which skips the edit check and switches at once.
     */
    View.OnClickListener mPopupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_note_dialog_btn_cancel:
                    closeDialog();
                    break;
                case R.id.delete_note_dialog_btn_sure:
                    closeDialog();
                    if (v.getTag() == null)
                        onBackPressed();
                    else
                        selectCouponType((Integer) v.getTag(), false);
                    break;

            }
        }
    };

    /**
     * Closes the popup when a touch lands outside it and consumes that event. Touches inside
     * return false, so they reach the popup's own buttons.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                closeDialog();
                return true;
            }
            return false;
        }
    };

    /**
     * Closes the popup on the down event of MENU or BACK and consumes it. The key then only
     * dismisses the prompt and does not raise it again through onKeyDown.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
                closeDialog();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case COVER_SELECT:
                if (resultCode == RESULT_OK) {
                    updateCoverView(data.getExtras().getString("cover"));
                }
                break;
            case ADDRESS_SELECT:
                if (resultCode == RESULT_OK) {
                    updateAddressView((BeaconModel) data.getExtras().getSerializable("beacon"));
                }
                break;
            case BEACON_SELECT:
                if (resultCode == RESULT_OK) {
                    updateBeaconView((BeaconModel) data.getExtras().getSerializable("beacon"));
                }
                break;
            case TIME_PICK:
                if (resultCode == RESULT_OK) {
                    int position = data.getExtras().getInt("position");
                    long time = data.getExtras().getLong("fullTime");
                    if (position == 0)
                        setDate(time, mTvStartDate);
                    else
                        setDate(time, mTvEndDate);
                }
                break;
            case TIPS_EDIT:
                if (resultCode == RESULT_OK) {
                    updateUseTips(data.getExtras().getString("content"));
                }
                break;
            case COUPON_PREVIEW:
                if (resultCode == RESULT_OK) {
                    finish();
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls openDialog(true, 0). That either raises the leave prompt or dismisses
        // it if it is already showing, because openDialog toggles. The key event is then still
        // passed to the base class handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openDialog(true, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the popup from staying on screen while the activity is paused.
        // closeDialog also tolerates a popup that has not been created yet.
        super.onPause();
        closeDialog();
    }

    @Override
    protected void init() {
        // The steps run in a fixed order. The layout is set before super.init(). initView fills
        // every field the later steps use. initEditText installs the input filters before
        // setViewContent writes any loaded text, so that text is filtered too. setViewContent runs
        // last, so its defaults and the edited coupon's values replace the initial hidden,
        // collapsed state.
        setContentView(R.layout.activity_create_coupon_layout);
        super.init();
        setHeader();
        initView();
        initEditText();
        initCoverView();
        initExpandView();
        initCouponTypeView();
        initPopupDialog();
        setViewContent();
    }

    private void initView() {
        // Looks up every view, then wires the listeners. initAddressView and initBeaconView run
        // before mAutoCheckListener is registered, so mBeaconList and its adapter exist before
        // anything that clears them can fire.
        mScrollView = (ScrollView) findViewById(R.id.create_coupon_scroll_view);
        mCoverView = (ImageView) findViewById(R.id.create_coupon_cover_iv_view);
        mRlytCoverAdd = (RelativeLayout) findViewById(R.id.create_coupon_cover_rlyt_add);
        mBtnCoverModify = (Button) findViewById(R.id.create_coupon_cover_btn_modify);
        mRlytCoverModify = (RelativeLayout) findViewById(R.id.create_coupon_cover_rlyt_modify);

        mEbDetail = (ExpandButton) findViewById(R.id.create_coupon_eb_detail);
        mRgDetail = (RadioGroup) findViewById(R.id.create_coupon_rg_group);
        mSbCash = (SelectButton) findViewById(R.id.create_coupon_detail_sb_cash);
        mRlytCash = (RelativeLayout) findViewById(R.id.create_coupon_rlyt_cash);
        mEdtCashValue = (EditText) findViewById(R.id.create_coupon_cash_edt_value);
        mCrgCashLimit = (CustomRadioGroup) findViewById(R.id.create_coupon_cash_crg_limit);
        mRbCashLimitYes = (RadioButton) findViewById(R.id.create_coupon_cash_rb_limit_yes);
        mEdtCashLimitYes = (EditText) findViewById(R.id.create_coupon_cash_edt_limit_yes);
        mRbCashLimitNo = (RadioButton) findViewById(R.id.create_coupon_cash_rb_limit_no);
        mLlytCashLimitNo = (LinearLayout) findViewById(R.id.create_coupon_cash_llyt_limit_no);
        mCrgCashCommon = (CustomRadioGroup) findViewById(R.id.create_coupon_cash_crg_common);
        mRbCashCommonYes = (RadioButton) findViewById(R.id.create_coupon_cash_rb_common_yes);
        mLlytCashCommonYes = (LinearLayout) findViewById(R.id.create_coupon_cash_llyt_common_yes);
        mRbCashCommonNoUseable = (RadioButton) findViewById(R.id.create_coupon_cash_rb_common_no_useable);
        mRbCashCommonNoUseableNo = (RadioButton) findViewById(R.id.create_coupon_cash_rb_common_no_useable_no);
        mEdtCashUseable = (EditText) findViewById(R.id.create_coupon_cash_edt_common_no_useable);
        mEdtCashUseableNo = (EditText) findViewById(R.id.create_coupon_cash_edt_common_no_useable_no);
        mTvCashUseableRank = (TextView) findViewById(R.id.create_coupon_cash_tv_common_no_useable_rank);
        mTvCashUseableNoRank = (TextView) findViewById(R.id.create_coupon_cash_tv_common_no_useable_no_rank);

        mSbDiscount = (SelectButton) findViewById(R.id.create_coupon_detail_sb_discount);
        mRlytDiscount = (RelativeLayout) findViewById(R.id.create_coupon_rlyt_discount);
        mEdtDiscountValue = (EditText) findViewById(R.id.create_coupon_discount_edt_value);
        mCrgDiscountLimit = (CustomRadioGroup) findViewById(R.id.create_coupon_discount_crg_limit);
        mRbDiscountLimitYes = (RadioButton) findViewById(R.id.create_coupon_discount_rb_limit_yes);
        mEdtDiscountLimitYes = (EditText) findViewById(R.id.create_coupon_discount_edt_limit_yes);
        mRbDiscountLimitNo = (RadioButton) findViewById(R.id.create_coupon_discount_rb_limit_no);
        mLlytDiscountLimitNo = (LinearLayout) findViewById(R.id.create_coupon_discount_llyt_limit_no);
        mCrgDiscountCommon = (CustomRadioGroup) findViewById(R.id.create_coupon_discount_crg_common);
        mRbDiscountCommonYes = (RadioButton) findViewById(R.id.create_coupon_discount_rb_common_yes);
        mLlytDiscountCommonYes = (LinearLayout) findViewById(R.id.create_coupon_discount_llyt_common_yes);
        mRbDiscountCommonNoUseable = (RadioButton) findViewById(R.id.create_coupon_discount_rb_common_no_useable);
        mRbDiscountCommonNoUseableNo = (RadioButton) findViewById(R.id.create_coupon_discount_rb_common_no_useable_no);
        mEdtDiscountUseable = (EditText) findViewById(R.id.create_coupon_discount_edt_common_no_useable);
        mEdtDiscountUseableNo = (EditText) findViewById(R.id.create_coupon_discount_edt_common_no_useable_no);
        mTvDiscountUseableRank = (TextView) findViewById(R.id.create_coupon_discount_tv_common_no_useable_rank);
        mTvDiscountUseableNoRank = (TextView) findViewById(R.id.create_coupon_discount_tv_common_no_useable_no_rank);

        mSbOnsale = (SelectButton) findViewById(R.id.create_coupon_detail_sb_onsale);
        mRlytOnsale = (RelativeLayout) findViewById(R.id.create_coupon_rlyt_onsale);
        mEdtOnasleName = (EditText) findViewById(R.id.create_coupon_onsale_edt_name);
        mTvOnsaleNameRank = (TextView) findViewById(R.id.create_coupon_onsale_tv_name_rank);
        mEdtOnsaleOldValue = (EditText) findViewById(R.id.create_coupon_onsale_edt_old_value);
        mEdtOnsaleValue = (EditText) findViewById(R.id.create_coupon_onsale_edt_value);

        mSbGift = (SelectButton) findViewById(R.id.create_coupon_detail_sb_gift);
        mRlytGift = (RelativeLayout) findViewById(R.id.create_coupon_rlyt_gift);
        mEdtGiftName = (EditText) findViewById(R.id.create_coupon_gift_edt_name);
        mTvGiftNameRank = (TextView) findViewById(R.id.create_coupon_gift_tv_name_rank);
        mCrgGiftLimit = (CustomRadioGroup) findViewById(R.id.create_coupon_gift_crg_limit);
        mRbGiftLimitNo = (RadioButton) findViewById(R.id.create_coupon_gift_rb_no_limit);
        mLlytGiftLimitNo = (LinearLayout) findViewById(R.id.create_coupon_gift_llyt_no_limit);
        mRbGiftLimitReach = (RadioButton) findViewById(R.id.create_coupon_gift_rb_reach_limit);
        mEdtGiftLimitReach = (EditText) findViewById(R.id.create_coupon_gift_edt_reach_limit);
        mRbGiftLimitBuy = (RadioButton) findViewById(R.id.create_coupon_gift_rb_buy_limit);
        mEdtGiftLimitBuy = (EditText) findViewById(R.id.create_coupon_gift_edt_buy_limit);
        mTvGiftBuyRank = (TextView) findViewById(R.id.create_coupon_gift_tv_buy_limit_rank);
        mEdtGiftValue = (EditText) findViewById(R.id.create_coupon_gift_edt_value);

        mSbExchange = (SelectButton) findViewById(R.id.create_coupon_detail_sb_exchange);
        mRlytExchange = (RelativeLayout) findViewById(R.id.create_coupon_rlyt_exchange);
        mEdtExchangeName = (EditText) findViewById(R.id.create_coupon_exchange_edt_name);
        mTvExchangeNameRank = (TextView) findViewById(R.id.create_coupon_exchange_tv_name_rank);
        mEdtExchangeLimit = (EditText) findViewById(R.id.create_coupon_exchange_edt_limit);
        mEdtExchangeOldValue = (EditText) findViewById(R.id.create_coupon_exchange_edt_old_value);
        mEdtExchangeValue = (EditText) findViewById(R.id.create_coupon_exchange_edt_value);

        mSbOther = (SelectButton) findViewById(R.id.create_coupon_detail_sb_other);
        mRlytOther = (RelativeLayout) findViewById(R.id.create_coupon_rlyt_other);
        mEdtOtherContent = (EditText) findViewById(R.id.create_coupon_other_edt_content);
        mTvOtherContentRank = (TextView) findViewById(R.id.create_coupon_other_tv_content_rank);
        mEdtOtherValue = (EditText) findViewById(R.id.create_coupon_other_edt_save);

        mEbReceive = (ExpandButton) findViewById(R.id.create_coupon_eb_receive);
        mRlytReceive = (RelativeLayout) findViewById(R.id.create_coupon_receive_rlyt_content);
        mEdtReceiveGrand = (EditText) findViewById(R.id.create_coupon_receive_edt_grand);
        mRbReceiveLimitNo = (RadioButton) findViewById(R.id.create_coupon_receive_rb_no_limit);
        mRbReceiveLimitYes = (RadioButton) findViewById(R.id.create_coupon_receive_rb_limit);
        mEdtReceiveLimit = (EditText) findViewById(R.id.create_coupon_receive_edt_limit);
        mTvStartDate = (TextView) findViewById(R.id.create_coupon_receive_start_date);
        mTvEndDate = (TextView) findViewById(R.id.create_coupon_receive_end_date);
        mLlytAddress = (LinearLayout) findViewById(R.id.create_coupon_receive_llyt_addresses);
        mWlvAddress = (WrapListView) findViewById(R.id.create_coupon_receive_lv_addresses);

        mEbTips = (ExpandButton) findViewById(R.id.create_coupon_eb_tips);
        mRlytTips = (RelativeLayout) findViewById(R.id.create_coupon_tips_rlyt_content);
        mCbTipsNoOrder = (CheckBox) findViewById(R.id.create_coupon_tips_cb_no_order);
        mCbTipsOrder = (CheckBox) findViewById(R.id.create_coupon_tips_cb_order);
        mCbTipsNoAddup = (CheckBox) findViewById(R.id.create_coupon_tips_cb_no_addup);
        mCbTipsAddup = (CheckBox) findViewById(R.id.create_coupon_tips_cb_addup);
        mCbTipsNoShare = (CheckBox) findViewById(R.id.create_coupon_tips_cb_no_share);
        mCbTipsShare = (CheckBox) findViewById(R.id.create_coupon_tips_cb_share);
        mCbTipsChange = (CheckBox) findViewById(R.id.create_coupon_tips_cb_change);
        mCbTipsUse = (CheckBox) findViewById(R.id.create_coupon_tips_cb_use);
        mCbTipsRefer = (CheckBox) findViewById(R.id.create_coupon_tips_cb_refer);
        mCbTipsInterpret = (CheckBox) findViewById(R.id.create_coupon_tips_cb_interpret);
        mRlytTipsCustom = (RelativeLayout) findViewById(R.id.create_coupon_tips_rlyt_custom);
        mTvTipsCustom = (TextView) findViewById(R.id.create_coupon_tips_tv_use);

        mCbAutoUse = (CheckBox) findViewById(R.id.create_coupon_auto_cb_auto);
        mWlvAutoUse = (WrapListView) findViewById(R.id.create_coupon_auto_lv_beacons);
        mAutoDivider = findViewById(R.id.create_coupon_auto_divider);
        // mBtnPreview is declared with the preview code at the end of the class, but it is bound
        // here with the other views.
        mBtnPreview = (Button) findViewById(R.id.create_coupon_btn_preview);

        initAddressView();
        initBeaconView();

        mBtnPreview.setOnClickListener(mOnClickListener);
        mRlytCoverAdd.setOnClickListener(mOnClickListener);
        mBtnCoverModify.setOnClickListener(mOnClickListener);
        mEbDetail.setOnClickListener(mOnClickListener);
        mEbReceive.setOnClickListener(mOnClickListener);
        mEbTips.setOnClickListener(mOnClickListener);
        mRlytTipsCustom.setOnClickListener(mOnClickListener);
        mTvStartDate.setOnClickListener(mOnClickListener);
        mTvEndDate.setOnClickListener(mOnClickListener);
        mLlytAddress.setOnClickListener(mOnClickListener);
        mEdtReceiveLimit.setOnClickListener(mOnClickListener);
        mEdtGiftLimitBuy.setOnClickListener(mOnClickListener);
        mEdtGiftLimitReach.setOnClickListener(mOnClickListener);
        mEdtCashLimitYes.setOnClickListener(mOnClickListener);
        mEdtCashUseable.setOnClickListener(mOnClickListener);
        mEdtCashUseableNo.setOnClickListener(mOnClickListener);
        mEdtDiscountLimitYes.setOnClickListener(mOnClickListener);
        mEdtDiscountUseable.setOnClickListener(mOnClickListener);
        mEdtDiscountUseableNo.setOnClickListener(mOnClickListener);

        // Kind buttons get two listeners. Clicks go to mSelectClickListener, which decides whether
        // a switch may happen. State changes go to mOnSelectedChangeListener, which updates the
        // panels.
        mSbCash.setOnClickListener(mSelectClickListener);
        mSbDiscount.setOnClickListener(mSelectClickListener);
        mSbOnsale.setOnClickListener(mSelectClickListener);
        mSbGift.setOnClickListener(mSelectClickListener);
        mSbExchange.setOnClickListener(mSelectClickListener);
        mSbOther.setOnClickListener(mSelectClickListener);

        mLlytCashLimitNo.setOnClickListener(mOnClickListener);
        mLlytCashCommonYes.setOnClickListener(mOnClickListener);
        mLlytDiscountLimitNo.setOnClickListener(mOnClickListener);
        mLlytDiscountCommonYes.setOnClickListener(mOnClickListener);
        mLlytGiftLimitNo.setOnClickListener(mOnClickListener);

        mSbCash.setOnSelectedChangeListener(mOnSelectedChangeListener);
        mSbDiscount.setOnSelectedChangeListener(mOnSelectedChangeListener);
        mSbOnsale.setOnSelectedChangeListener(mOnSelectedChangeListener);
        mSbGift.setOnSelectedChangeListener(mOnSelectedChangeListener);
        mSbExchange.setOnSelectedChangeListener(mOnSelectedChangeListener);
        mSbOther.setOnSelectedChangeListener(mOnSelectedChangeListener);

        mCrgCashLimit.setOnCheckedChangeListener(mGroupListener);
        mCrgCashCommon.setOnCheckedChangeListener(mGroupListener);
        mCrgDiscountLimit.setOnCheckedChangeListener(mGroupListener);
        mCrgDiscountCommon.setOnCheckedChangeListener(mGroupListener);
        mCrgGiftLimit.setOnCheckedChangeListener(mGroupListener);

        mCbTipsNoOrder.setOnCheckedChangeListener(mTipsCheckListener);
        mCbTipsOrder.setOnCheckedChangeListener(mTipsCheckListener);
        mCbTipsAddup.setOnCheckedChangeListener(mTipsCheckListener);
        mCbTipsNoAddup.setOnCheckedChangeListener(mTipsCheckListener);
        mCbTipsShare.setOnCheckedChangeListener(mTipsCheckListener);
        mCbTipsNoShare.setOnCheckedChangeListener(mTipsCheckListener);

        mCbAutoUse.setOnCheckedChangeListener(mAutoCheckListener);

        // Each watcher's limit matches the LengthFilter set in initEditText: 10, or 40 for
        // mEdtOtherContent. The counter therefore tops out at its own limit, for example 10 and 10
        // once a name is full.
        mEdtCashUseable.addTextChangedListener(new CustomTextWatcher(mEdtCashUseable,
                mTvCashUseableRank, 10));
        mEdtCashUseableNo.addTextChangedListener(new CustomTextWatcher(mEdtCashUseableNo,
                mTvCashUseableNoRank, 10));
        mEdtDiscountUseable.addTextChangedListener(new CustomTextWatcher(mEdtDiscountUseable,
                mTvDiscountUseableRank, 10));
        mEdtDiscountUseableNo.addTextChangedListener(new CustomTextWatcher(mEdtDiscountUseableNo,
                mTvDiscountUseableNoRank, 10));
        mEdtOnasleName.addTextChangedListener(new CustomTextWatcher(mEdtOnasleName,
                mTvOnsaleNameRank, 10));
        mEdtGiftName.addTextChangedListener(new CustomTextWatcher(mEdtGiftName, mTvGiftNameRank,
                10));
        mEdtGiftLimitBuy.addTextChangedListener(new CustomTextWatcher(mEdtGiftLimitBuy,
                mTvGiftBuyRank, 10));
        mEdtExchangeName.addTextChangedListener(new CustomTextWatcher(mEdtExchangeName,
                mTvExchangeNameRank, 10));
        mEdtOtherContent.addTextChangedListener(new CustomTextWatcher(mEdtOtherContent,
                mTvOtherContentRank, 40));

        mEdtReceiveLimit.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtGiftLimitBuy.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtGiftLimitReach.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtCashLimitYes.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtCashUseable.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtCashUseableNo.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtDiscountLimitYes.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtDiscountUseable.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtDiscountUseableNo.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    /**
     * Applies each ExpandButton's starting state to its panel. The toggles in mOnClickListener and
     * the expand helpers keep the two in step afterwards.
     */
    private void initExpandView() {
        setDetailExpandView();
        setReceiveExpandView();
        setTipsExpandView();
    }

    /**
     * Shows the secondary header parts and routes its back item and action item through
     * mOnClickListener. The texts are set later by setHeader(boolean), once isEdit is known.
     */
    private void setHeader() {
        mSecondHeader.setVisibility(View.VISIBLE);
        mSecondTvTitle.setVisibility(View.VISIBLE);
        mSecondLlytBack.setVisibility(View.VISIBLE);
        mSecondTvDo.setVisibility(View.VISIBLE);

        mSecondLlytBack.setOnClickListener(mOnClickListener);
        mSecondTvDo.setOnClickListener(mOnClickListener);
    }

    /**
     * isCreate true selects the create title and action text; false selects the modify pair.
     * setViewContent passes !isEdit.
     */
    private void setHeader(boolean isCreate) {
        if (isCreate) {
            mSecondTvTitle.setText(R.string.create_coupon_create_title_str);
            mSecondTvDo.setText(R.string.common_header_btn_create_str);
        } else {
            mSecondTvTitle.setText(R.string.create_coupon_modify_title_str);
            mSecondTvDo.setText(R.string.common_header_btn_modify_str);
        }
    }

    private void setDetailExpandView() {
        if (mEbDetail.IsExpand())
            mRgDetail.setVisibility(View.VISIBLE);
        else
            mRgDetail.setVisibility(View.GONE);
    }

    private void setReceiveExpandView() {
        if (mEbReceive.IsExpand())
            mRlytReceive.setVisibility(View.VISIBLE);
        else
            mRlytReceive.setVisibility(View.GONE);
    }

    private void setTipsExpandView() {
        if (mEbTips.IsExpand())
            mRlytTips.setVisibility(View.VISIBLE);
        else
            mRlytTips.setVisibility(View.GONE);
    }

    /**
     * Opens the detail panel only if it is collapsed, unlike the click toggle, which flips it.
     * setFocus relies on this so that a validation error never collapses the section holding the
     * bad field.
     */
    private void expandDetailView() {
        if (!mEbDetail.IsExpand()) {
            mEbDetail.setExpand(!mEbDetail.IsExpand());
            setDetailExpandView();
        }
    }

    private void expandReceiveView() {
        if (!mEbReceive.IsExpand()) {
            mEbReceive.setExpand(!mEbReceive.IsExpand());
            setReceiveExpandView();
        }
    }

    private void expandTipsView() {
        if (!mEbTips.IsExpand()) {
            mEbTips.setExpand(!mEbTips.IsExpand());
            setTipsExpandView();
        }
    }

    /**
     * All six panels start hidden. A panel appears only when its kind button becomes checked,
     * either by the user or when an edited coupon is loaded.
     */
    private void initCouponTypeView() {
        mRlytCash.setVisibility(View.GONE);
        mRlytDiscount.setVisibility(View.GONE);
        mRlytOnsale.setVisibility(View.GONE);
        mRlytGift.setVisibility(View.GONE);
        mRlytExchange.setVisibility(View.GONE);
        mRlytOther.setVisibility(View.GONE);
    }

    private void updateCouponTypeView(SelectButton couponRb, RelativeLayout layout) {
        if (couponRb.IsChecked()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Default dates are stored in seconds. With curDate at 1,700,000,000,000 ms, the start tag
     * becomes 1,700,000,000, and getDate's millisecond result is divided by 1000 the same way.
     * Each radio group then gets its default option before any coupon values are loaded, so
     * loading only has to move away from a default.
     */
    private void setViewContent() {
        setDate(curDate.getTime() / 1000, mTvStartDate);
        setDate(getDate(curDate, 2) / 1000, mTvEndDate);

        mRbReceiveLimitNo.setChecked(true);
        mRbCashLimitNo.setChecked(true);
        mRbCashCommonYes.setChecked(true);
        mRbDiscountLimitNo.setChecked(true);
        mRbDiscountCommonYes.setChecked(true);
        mRbGiftLimitNo.setChecked(true);

        // In edit mode the coupon comes from the "coupon" serializable extra. If that extra is
        // absent, nothing is loaded and the defaults set above remain.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        setHeader(!isEdit);
        if (isEdit) {
            curCoupon = (BaseCoupon) getIntent().getSerializableExtra("coupon");
            if (curCoupon != null) {
                setCoverView(curCoupon.getCover());
                setCouponDetail();
                setReceiveDetail();
                setTipsDetail();
                setAutoDetail();
            }
        }
    }

    /**
     * Dispatches on the coupon's CouponType, so only that kind's panel is filled. The other panels
     * stay hidden and empty, which keeps checkEdit false for them.
     */
    private void setCouponDetail() {
        switch (curCoupon.getCategory()) {
            case Cash:
                setCashDetail();
                break;
            case Discount:
                setDiscountDetail();
                break;
            case OnSale:
                setOnsaleDetail();
                break;
            case Gift:
                setGiftDetail();
                break;
            case Exchange:
                setExchangeDetail();
                break;
            case Other:
                setOtherDetail();
                break;
        }
    }

    /**
     * Checks the cash button directly and then calls updateCouponTypeView itself, so the panel is
     * shown whether or not setChecked notifies a listener. A null or empty limit maps back to the
     * no-limit option. getCommonType true maps to mRbCashCommonYes; otherwise getUseableType
     * decides which of the two text fields receives getCommon.
     */
    private void setCashDetail() {
        mSbCash.setChecked(true);
        updateCouponTypeView(mSbCash, mRlytCash);
        mEdtCashValue.setText(curCoupon.getCash().getCash());

        if (curCoupon.getCash().getLimit() == null
                || curCoupon.getCash().getLimit().equals("")) {
            mRbCashLimitNo.setChecked(true);
        } else {
            mRbCashLimitYes.setChecked(true);
            mEdtCashLimitYes.setText(curCoupon.getCash().getLimit());
        }

        if (curCoupon.getCash().getCommonType()) {
            mRbCashCommonYes.setChecked(true);
        } else {
            if (curCoupon.getCash().getUseableType()) {
                mRbCashCommonNoUseable.setChecked(true);
                mEdtCashUseable.setText(curCoupon.getCash().getCommon());
            } else {
                mRbCashCommonNoUseableNo.setChecked(true);
                mEdtCashUseableNo.setText(curCoupon.getCash().getCommon());
            }
        }
    }

    /**
     * Same mapping as setCashDetail, applied to the discount fields and the discount model's
     * getters.
     */
    private void setDiscountDetail() {
        mSbDiscount.setChecked(true);
        updateCouponTypeView(mSbDiscount, mRlytDiscount);
        mEdtDiscountValue.setText(curCoupon.getDiscount().getDiscount());

        if (curCoupon.getDiscount().getLimit() == null
                || curCoupon.getDiscount().getLimit().equals("")) {
            mRbDiscountLimitNo.setChecked(true);
        } else {
            mRbDiscountLimitYes.setChecked(true);
            mEdtDiscountLimitYes.setText(curCoupon.getDiscount().getLimit());
        }

        if (curCoupon.getDiscount().getCommonType()) {
            mRbDiscountCommonYes.setChecked(true);
        } else {
            if (curCoupon.getDiscount().getUseableType()) {
                mRbDiscountCommonNoUseable.setChecked(true);
                mEdtDiscountUseable.setText(curCoupon.getDiscount().getCommon());
            } else {
                mRbDiscountCommonNoUseableNo.setChecked(true);
                mEdtDiscountUseableNo.setText(curCoupon.getDiscount().getCommon());
            }
        }
    }

    /**
     * getFixed fills mEdtOnsaleOldValue, which mirrors setOnsaleContent, where that field is
     * written back with setFixed.
     */
    private void setOnsaleDetail() {
        mSbOnsale.setChecked(true);
        updateCouponTypeView(mSbOnsale, mRlytOnsale);
        mEdtOnasleName.setText(curCoupon.getOnSale().getName());
        mEdtOnsaleOldValue.setText(curCoupon.getOnSale().getFixed());
        mEdtOnsaleValue.setText(curCoupon.getOnSale().getValue());
    }

    /**
     * limitType 0, 1 and 2 select the no-limit, reach and buy options. Any other value leaves the
     * default no-limit option from setViewContent in place.
     */
    private void setGiftDetail() {
        mSbGift.setChecked(true);
        updateCouponTypeView(mSbGift, mRlytGift);
        mEdtGiftName.setText(curCoupon.getGift().getName());

        switch (curCoupon.getGift().getLimitType()) {
            case 0:
                mRbGiftLimitNo.setChecked(true);
                break;
            case 1:
                mRbGiftLimitReach.setChecked(true);
                mEdtGiftLimitReach.setText(curCoupon.getGift().getLimit());
                break;
            case 2:
                mRbGiftLimitBuy.setChecked(true);
                mEdtGiftLimitBuy.setText(curCoupon.getGift().getLimit());
                break;
        }

        mEdtGiftValue.setText(curCoupon.getGift().getValue());
    }

    /**
     * getFixed fills mEdtExchangeOldValue and getLimit fills mEdtExchangeLimit, matching the
     * setters used in setExchangeContent.
     */
    private void setExchangeDetail() {
        mSbExchange.setChecked(true);
        updateCouponTypeView(mSbExchange, mRlytExchange);
        mEdtExchangeName.setText(curCoupon.getExchange().getName());
        mEdtExchangeLimit.setText(curCoupon.getExchange().getLimit());
        mEdtExchangeOldValue.setText(curCoupon.getExchange().getFixed());
        mEdtExchangeValue.setText(curCoupon.getExchange().getValue());
    }

    /**
     * The Other kind keeps its text as the coupon title and its amount as the coupon value, shown
     * through String.valueOf. This mirrors getPreviewOther, which writes the same two fields.
     */
    private void setOtherDetail() {
        mSbOther.setChecked(true);
        updateCouponTypeView(mSbOther, mRlytOther);
        mEdtOtherContent.setText(curCoupon.getTitle());
        mEdtOtherValue.setText(String.valueOf(curCoupon.getValue()));
    }

    /**
     * A personal limit equal to the total is read as no per-person limit; any other value selects
     * the limit option and shows it. Example: total 100 with limit 100 gives no limit, while total
     * 100 with limit 2 shows 2. The coupon's dates then overwrite the default tags, and a null
     * beacon wrapper leaves the address list empty.
     */
    private void setReceiveDetail() {
        mEdtReceiveGrand.setText(String.valueOf(curCoupon.getTotal()));

        if (curCoupon.getPersonalLimit() == curCoupon.getTotal()) {
            mRbReceiveLimitNo.setChecked(true);
        } else {
            mRbReceiveLimitYes.setChecked(true);
            mEdtReceiveLimit.setText(String.valueOf(curCoupon.getPersonalLimit()));
        }

        setDate(curCoupon.getStartDate(), mTvStartDate);
        setDate(curCoupon.getEndDate(), mTvEndDate);

        if (curCoupon.getCouponBeacons() != null)
            setAddressList(curCoupon.getCouponBeacons().getCouponBeaconList());
    }

    /**
     * Tips come packed in one int. The indexes 2 to 11 passed here match the positions
     * getTipBinary builds from the right: 2 for mCbTipsNoOrder up to 11 for mCbTipsInterpret.
     * Changing the order in only one of the two methods breaks the round trip. The free-text tip
     * comes from getExtraDetail.
     */
    private void setTipsDetail() {
        mCbTipsNoOrder.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 2));
        mCbTipsOrder.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 3));
        mCbTipsNoAddup.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 4));
        mCbTipsAddup.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 5));
        mCbTipsNoShare.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 6));
        mCbTipsShare.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 7));
        mCbTipsChange.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 8));
        mCbTipsUse.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 9));
        mCbTipsRefer.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 10));
        mCbTipsInterpret.setChecked(Utils.IntToBinaryBit(curCoupon.getTipsValue(), 11));
        mTvTipsCustom.setText(curCoupon.getExtraDetail());
    }

    /**
     * When auto beacons are present, setBeaconList checks the box and fills the list, but does
     * nothing for an empty list. When they are absent, the box is explicitly unchecked.
     */
    private void setAutoDetail() {
        if (curCoupon.getAutoBeacons() != null)
            setBeaconList(curCoupon.getAutoBeacons().getCouponBeaconList());
        else
            mCbAutoUse.setChecked(false);
    }

    /**
     * Inflates the dialog layout once and keeps the sure button and tip text, so openDialog can
     * retarget them for each prompt. PopupMenu.getFullMenu receives the outside-touch and key
     * listeners that close the popup.
     */
    private void initPopupDialog() {
        View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
        btnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
        Button btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
        mDialogTip = (TextView) view.findViewById(R.id.delete_note_dialog_tip_tv);
        pop = PopupMenu.getFullMenu(view, touchListener, keyListener);

        btnSure.setOnClickListener(mPopupClickListener);
        btnCancel.setOnClickListener(mPopupClickListener);
    }

    /**
     * Toggles: if the popup is already showing it is dismissed and nothing else happens. Otherwise
     * isExist true sets the leave text and clears the tag, and false sets the type-change text and
     * stores viewId as the tag. The popup is then shown centered over the scroll view.
     */
    private void openDialog(boolean isExist, int viewId) {
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            if (isExist) {
                mDialogTip.setText(R.string.create_coupon_back_tip_str);
                btnSure.setTag(null);
            } else {
                mDialogTip.setText(R.string.create_coupon_type_change_str);
                btnSure.setTag(viewId);
            }
            pop.showAtLocation((View) findViewById(R.id.create_coupon_scroll_view), Gravity.CENTER, 0, 0);
        }
    }

    private void closeDialog() {
        if (pop != null) {
            if (pop.isShowing())
                pop.dismiss();
        }
    }

    /**
     * Builds two filter arrays, each an emoji filter plus a length limit. The 10-character limit
     * covers short names, the gift buy text and the common texts; the 40-character limit covers
     * the Other content. Every rank label starts at 0 of its limit, the same numbers
     * CustomTextWatcher writes later.
     */
    private void initEditText() {
        InputFilter[] oneFilters = new InputFilter[2];
        oneFilters[0] = Utils.emojiFilter;
        oneFilters[1] = new InputFilter.LengthFilter(10);

        InputFilter[] twoFilters = new InputFilter[2];
        twoFilters[0] = Utils.emojiFilter;
        twoFilters[1] = new InputFilter.LengthFilter(40);

        mEdtCashUseable.setFilters(oneFilters);
        mEdtCashUseableNo.setFilters(oneFilters);
        mEdtDiscountUseable.setFilters(oneFilters);
        mEdtDiscountUseableNo.setFilters(oneFilters);
        mEdtOnasleName.setFilters(oneFilters);
        mEdtGiftName.setFilters(oneFilters);
        mEdtGiftLimitBuy.setFilters(oneFilters);
        mEdtExchangeName.setFilters(oneFilters);

        mEdtOtherContent.setFilters(twoFilters);

        mTvCashUseableRank.setText(String.format(getResources().getString(
                        R.string.create_coupon_common_limit_rank_str), 0,
                10));
        mTvCashUseableNoRank.setText(String.format(getResources().getString(
                        R.string.create_coupon_common_limit_rank_str), 0,
                10));
        mTvDiscountUseableRank.setText(String
                .format(getResources().getString(R.string.create_coupon_common_limit_rank_str), 0,
                        10));
        mTvDiscountUseableNoRank.setText(String.format(
                getResources().getString(R.string.create_coupon_common_limit_rank_str), 0, 10));
        mTvOnsaleNameRank.setText(String.format(
                getResources().getString(R.string.create_coupon_common_limit_rank_str), 0, 10));
        mTvGiftNameRank.setText(String.format(
                getResources().getString(R.string.create_coupon_common_limit_rank_str), 0, 10));
        mTvGiftBuyRank.setText(String.format(
                getResources().getString(R.string.create_coupon_common_limit_rank_str), 0, 10));
        mTvExchangeNameRank.setText(String.format(
                getResources().getString(R.string.create_coupon_common_limit_rank_str), 0, 10));
        mTvOtherContentRank.setText(String.format(
                getResources().getString(R.string.create_coupon_common_limit_rank_str), 0, 40));
    }

    /**
     * Sizes the cover image to a 16:9 box based on the screen width, using integer math. A
     * 1080-pixel-wide screen gives 1080 * 9 / 16 = 607, with 607.5 truncated. The modify overlay
     * gets the same height so it covers the image exactly.
     */
    private void initCoverView() {
        ViewGroup.LayoutParams params = mCoverView.getLayoutParams();
        params.height = Utils.getScreenWidth(this) * 9 / 16;
        ViewGroup.LayoutParams paramMask = mRlytCoverModify.getLayoutParams();
        paramMask.height = params.height;
        mCoverView.setLayoutParams(params);
        mRlytCoverModify.setLayoutParams(paramMask);
    }

    /**
     * Creates the address list once; every later update appends to this same instance and notifies
     * the adapter.
     */
    private void initAddressView() {
        mAddressList = new ArrayList<BeaconModel>();
        mAddressAdapter = new CouponBeaconAdapter(this, mAddressList);
        mWlvAddress.setAdapter(mAddressAdapter);
    }

    /**
     * Creates the auto-use beacon list and adapter, then adds a footer row whose tap calls
     * selectBeacon. The add row therefore stays below the chosen beacons however many are
     * appended.
     */
    private void initBeaconView() {
        mBeaconList = new ArrayList<BeaconModel>();
        mBeaconAdapter = new CouponBeaconAdapter(this, mBeaconList);

        View footerView = LayoutInflater.from(this).inflate(
                R.layout.add_beacon_footer_view_layout, null, false);
        RelativeLayout mRlytBeacon = (RelativeLayout) footerView.findViewById(R.id.create_coupon_rlyt_add_beacons);
        mRlytBeacon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBeacon();
            }
        });
        TextView mTvView = (TextView) footerView.findViewById(R.id.create_coupon_tv_operate);
        mTvView.setText(R.string.create_coupon_add_beacon_str);
        mWlvAutoUse.addFooterView(footerView);
        mWlvAutoUse.setAdapter(mBeaconAdapter);
    }

    /**
     * Resets the cash panel to exactly the state checkCashEdit treats as untouched: empty value,
     * the no-limit option, the common-yes option and both common texts empty. The clear methods
     * and the check methods must agree, or a panel cleared by a switch would still count as
     * edited.
     */
    private void clearCashDetail() {
        mEdtCashValue.getEditableText().clear();
        mRbCashLimitNo.setChecked(true);
        mEdtCashLimitYes.getEditableText().clear();
        mRbCashCommonYes.setChecked(true);
        mEdtCashUseable.getEditableText().clear();
        mEdtCashUseableNo.getEditableText().clear();
    }

    /**
     * Same reset for the discount panel, matching what checkDiscountEdit treats as untouched.
     */
    private void clearDiscountDetail() {
        mEdtDiscountValue.getEditableText().clear();
        mRbDiscountLimitNo.setChecked(true);
        mEdtDiscountLimitYes.getEditableText().clear();
        mRbDiscountCommonYes.setChecked(true);
        mEdtDiscountUseable.getEditableText().clear();
        mEdtDiscountUseableNo.getEditableText().clear();
    }

    private void clearOnsaleDetail() {
        mEdtOnasleName.getEditableText().clear();
        mEdtOnsaleOldValue.getEditableText().clear();
        mEdtOnsaleValue.getEditableText().clear();
    }

    /**
     * Resets the gift panel, including both limit texts, so checkGiftEdit sees only defaults
     * afterwards.
     */
    private void clearGiftDetail() {
        mEdtGiftName.getEditableText().clear();
        mRbGiftLimitNo.setChecked(true);
        mEdtGiftLimitReach.getEditableText().clear();
        mEdtGiftLimitBuy.getEditableText().clear();
        mEdtGiftValue.getEditableText().clear();
    }

    private void clearExchangeDetail() {
        mEdtExchangeName.getEditableText().clear();
        mEdtExchangeLimit.getEditableText().clear();
        mEdtExchangeOldValue.getEditableText().clear();
        mEdtExchangeValue.getEditableText().clear();
    }

    private void clearOtherDetail() {
        mEdtOtherContent.getEditableText().clear();
        mEdtOtherValue.getEditableText().clear();
    }

    /**
     * Focuses the given field, if any, then opens the section that holds it: 0 for detail, 1 for
     * receive, 2 for tips. Other values only focus. Validation passes null when the problem is not
     * tied to one field, such as the dates or the address list.
     */
    private void setFocus(EditText edt, int expandType) {
        if (edt != null)
            edt.requestFocus();
        switch (expandType) {
            case 0:
                expandDetailView();
                break;
            case 1:
                expandReceiveView();
                break;
            case 2:
                expandTipsView();
                break;
        }
    }

    /**
     * Reports whether the chosen kind's panel differs from its cleared defaults. With no kind
     * chosen it returns false, so the first selection never prompts. Only the first checked button
     * in the fixed order is examined.
     */
    private boolean checkEdit() {
        if (mSbCash.IsChecked())
            return checkCashEdit();
        else if (mSbDiscount.IsChecked())
            return checkDiscountEdit();
        else if (mSbOnsale.IsChecked())
            return checkOnsaleEdit();
        else if (mSbGift.IsChecked())
            return checkGiftEdit();
        else if (mSbExchange.IsChecked())
            return checkExchangeEdit();
        else if (mSbOther.IsChecked())
            return checkOtherEdit();
        return false;
    }

    /**
     * Counts as edited if a value is typed or either radio group has moved off its default.
     * Example: an empty value with the limit option chosen and no limit text still counts as
     * edited.
     */
    private boolean checkCashEdit() {
        return mEdtCashValue.length() > 0 || !mRbCashLimitNo.isChecked()
                || !mRbCashCommonYes.isChecked();
    }

    private boolean checkDiscountEdit() {
        return mEdtDiscountValue.length() > 0 || !mRbDiscountLimitNo.isChecked()
                || !mRbDiscountCommonYes.isChecked();
    }

    private boolean checkOnsaleEdit() {
        return mEdtOnasleName.length() > 0 || mEdtOnsaleOldValue.length() > 0
                || mEdtOnsaleValue.length() > 0;
    }

    /**
     * The limit texts are not read here; only whether the no-limit option is still chosen.
     */
    private boolean checkGiftEdit() {
        return mEdtGiftName.length() > 0 || !mRbGiftLimitNo.isChecked()
                || mEdtGiftValue.length() > 0;
    }

    private boolean checkExchangeEdit() {
        return mEdtExchangeName.length() > 0 || mEdtExchangeLimit.length() > 0
                || mEdtExchangeOldValue.length() > 0 || mEdtExchangeValue.length() > 0;
    }

    private boolean checkOtherEdit() {
        return mEdtOtherContent.length() > 0 || mEdtOtherValue.length() > 0;
    }

    /**
     * isCheck true is the user path: if the current panel has edits, the confirmation popup opens
     * with id as its tag and nothing changes yet. Otherwise, including the call back from the
     * popup with isCheck false, all six buttons are set so only the one matching id is checked.
     * The previously checked button then turns off, and mOnSelectedChangeListener clears its panel
     * when that change is reported.
     */
    private void selectCouponType(int id, boolean isCheck) {
        if (isCheck && checkEdit())
            openDialog(false, id);
        else {
            mSbCash.setChecked((R.id.create_coupon_detail_sb_cash == id));
            mSbDiscount.setChecked((R.id.create_coupon_detail_sb_discount == id));
            mSbOnsale.setChecked((R.id.create_coupon_detail_sb_onsale == id));
            mSbGift.setChecked((R.id.create_coupon_detail_sb_gift == id));
            mSbExchange.setChecked((R.id.create_coupon_detail_sb_exchange == id));
            mSbOther.setChecked((R.id.create_coupon_detail_sb_other == id));
        }
    }

    private void setCoverView(BaseImage image) {
        if (image.getLoadWay())
            ImageProvider.Loader.displayImage("file://" + image.getUrl(), mCoverView,
                    ImageProvider.NormalOptions);
        else
            ImageProvider.Loader.displayImage(image.getUrl(), mCoverView,
                    ImageProvider.NormalOptions);
        mCoverView.setTag(image);
        mRlytCoverAdd.setVisibility(View.GONE);
        mRlytCoverModify.setVisibility(View.VISIBLE);
    }

    /**
     * Passes 4 as the "type" extra to ChooseActivity. The cover tag's toString() goes as
     * "originalPath" only when the tag is non-null and its string is non-empty.
     */
    private void selectCover() {
        Intent intentPhotes = new Intent();
        intentPhotes.putExtra("type", 4);
        if (mCoverView.getTag() != null && !mCoverView.getTag().toString().equals(""))
            intentPhotes.putExtra("originalPath", mCoverView.getTag().toString());
        intentPhotes.setClass(this, ChooseActivity.class);
        startActivityForResult(intentPhotes, COVER_SELECT);
    }

    /**
     * A null or empty result is ignored, so the previous cover stays. A chosen path becomes a new
     * BaseImage marked for local loading.
     */
    private void updateCoverView(String coverStr) {
        if (coverStr != null && !coverStr.equals("")) {
            BaseImage image = new BaseImage();
            image.setUrl(coverStr);
            image.setLoadWay(true);
            setCoverView(image);
        }
    }

    /**
     * Sends the current custom tip, a "length" extra of 1000 and a title string. The edited text
     * comes back under TIPS_EDIT and replaces mTvTipsCustom's text through updateUseTips.
     */
    private void editUseTips(String tips) {
        Intent mIntent = new Intent(this, ContentEditActivity.class);
        mIntent.putExtra("content", tips);
        mIntent.putExtra("length", 1000);
        mIntent.putExtra("title",
                getResources().getString(R.string.content_edit_use_tips_title_str));
        startActivityForResult(mIntent, TIPS_EDIT);
    }

    private void updateUseTips(String tips) {
        mTvTipsCustom.setText(tips);
    }

    /**
     * Used when loading an edited coupon. A null or empty list leaves the checkbox untouched.
     * Otherwise the box is checked, which only shows the list, and then each CouponBeacon's
     * BeaconModel is appended before one adapter notification.
     */
    private void setBeaconList(List<CouponBeacon> beacons) {
        if (beacons == null || beacons.size() <= 0) {
            return;
        }
        mCbAutoUse.setChecked(true);
        for (int i = 0; i < beacons.size(); i++) {
            mBeaconList.add(beacons.get(i).getBeacon());
        }
        mBeaconAdapter.notifyDataSetChanged();
    }

    private void selectBeacon() {
        Intent mIntent = new Intent(this, BeaconChooseActivity.class);
        startActivityForResult(mIntent, BEACON_SELECT);
    }

    /**
     * A beacon whose id is already listed is ignored. A new one is appended, the adapter is
     * notified, and a bottom scroll is posted so the new row is visible once the list has grown.
     */
    private void updateBeaconView(BeaconModel beacon) {
        boolean isExist = false;
        for (BeaconModel bModel : mBeaconList) {
            if (bModel.getId() == beacon.getId())
                isExist = true;
        }

        if (!isExist) {
            mBeaconList.add(beacon);
            mBeaconAdapter.notifyDataSetChanged();
            mScrollView.post(new Runnable() {

                @Override
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Appends each CouponBeacon's BeaconModel for the edited coupon. Unlike setBeaconList, it
     * touches no checkbox, because the address list is always visible.
     */
    private void setAddressList(List<CouponBeacon> beacons) {
        if (beacons == null || beacons.size() <= 0) {
            return;
        }
        for (int i = 0; i < beacons.size(); i++) {
            mAddressList.add(beacons.get(i).getBeacon());
        }
        mAddressAdapter.notifyDataSetChanged();
    }

    private void selectAddress() {
        Intent mIntent = new Intent(this, BeaconChooseActivity.class);
        startActivityForResult(mIntent, ADDRESS_SELECT);
    }

    /**
     * Same duplicate-by-id rule as updateBeaconView, but for the address list and without
     * scrolling.
     */
    private void updateAddressView(BeaconModel beacon) {
        boolean isExist = false;
        for (BeaconModel bModel : mAddressList) {
            if (bModel.getId() == beacon.getId())
                isExist = true;
        }

        if (!isExist) {
            mAddressList.add(beacon);
            mAddressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the raw time in the tag as a Long, which the click handler, checkReceive, getRequest
     * and getPreviewCoupon cast back, and shows it through FormatProvider.getFullTime with a
     * yyyy-MM-dd pattern. Every caller has to pass the same unit; setViewContent passes seconds.
     */
    private void setDate(long time, TextView timeView) {
        timeView.setTag(time);
        timeView.setText(FormatProvider.getFullTime(time, "yyyy-MM-dd"));
    }

    /**
     * Returns milliseconds for curDate moved forward two calendar months. It then sets
     * HOUR_OF_DAY, minute and second to 23, 59 and 59, the end of that day, whatever the current
     * time. Calendar.add clamps the day, so a start on the 31st lands on the last
     * day of a shorter month.
     */
    private long getDate(Date start, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime().getTime();
    }

    /**
     * Returns seconds for midnight at the start of today in the default time zone. Milliseconds
     * are not reset, but dividing by 1000 drops them, so the result is exact. checkReceive
     * compares the end date tag against this value.
     */
    private long getCurTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime().getTime() / 1000;
    }

    /**
     * Passes the current tag as "fullTime" and the 0/1 position. Both come back in the TIME_PICK
     * result, and the position decides which date view is updated.
     */
    private void selectDate(long time, int position) {
        Intent mIntent = new Intent(this, DatePickerActivity.class);
        mIntent.putExtra("fullTime", time);
        mIntent.putExtra("position", position);
        startActivityForResult(mIntent, TIME_PICK);
    }

    /**
     * Takes seconds and returns the start of that day in seconds. The value is multiplied by 1000
     * for Calendar, hour, minute and second are zeroed, and the leftover milliseconds are dropped
     * again by the division. Any time within a day therefore maps to that day's local midnight.
     */
    private long getCouponStartDate(long start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime().getTime() / 1000;
    }

    private Boolean checkCoupon() {
        // Stops at the first failure, and each step shows its own toast. The checks run in this
        // order: the permission value from getPermission(1) being below -1, a missing cover tag,
        // the chosen kind's panel, the receive section, and the tips.
        if (AppHandler.getInstance().getUserInfo().getPermission(1) < -1) {
            showToast(getResources().getString(R.string.create_coupon_check_no_permission_str));
            return false;
        }

        if (mCoverView.getTag() == null) {
            showToast(getResources().getString(R.string.create_coupon_check_cover_empty_str));
            return false;
        }

        if (!checkContent())
            return false;

        if (!checkReceive())
            return false;

        if (!checkTips())
            return false;

        return true;
    }

    /**
     * With no kind chosen, the detail section is opened and validation fails. Otherwise only the
     * first checked kind is validated, in the order cash, discount, onsale, gift, exchange, other.
     * checkEdit and setRequestContent use the same order.
     */
    private boolean checkContent() {
        if (!mSbCash.IsChecked() && !mSbDiscount.IsChecked() && !mSbOnsale.IsChecked()
                && !mSbGift.IsChecked() && !mSbExchange.IsChecked() && !mSbOther.IsChecked()) {
            showToast(getResources().getString(R.string.create_coupon_check_type_empty_str));
            setFocus(null, 0);
            return false;
        }

        if (mSbCash.IsChecked()) {
            return checkCash();
        } else if (mSbDiscount.IsChecked()) {
            return checkDiscount();
        } else if (mSbOnsale.IsChecked()) {
            return checkOnsale();
        } else if (mSbGift.IsChecked()) {
            return checkGift();
        } else if (mSbExchange.IsChecked()) {
            return checkExchange();
        } else if (mSbOther.IsChecked()) {
            return checkOther();
        }
        return false;
    }

    /**
     * The value has to be non-empty by Utils.isNull and accepted by Utils.checkFloat with rule
     * "0+". The limit is checked only when its option is chosen. A common text is required only
     * for the option that owns it, and mRbCashCommonYes needs no text.
     */
    private boolean checkCash() {
        if (Utils.isNull(mEdtCashValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_cash_value_empty_str));
            setFocus(mEdtCashValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtCashValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_cash_value_error_str));
            setFocus(mEdtCashValue, 0);
            return false;
        }
        if (mRbCashLimitYes.isChecked()) {
            if (Utils.isNull(mEdtCashLimitYes)) {
                showToast(getResources().getString(R.string.create_coupon_check_cash_limit_empty_str));
                setFocus(mEdtCashLimitYes, 0);
                return false;
            } else if (!Utils.checkFloat(mEdtCashLimitYes.getEditableText().toString(), "0+")) {
                showToast(getResources().getString(R.string.create_coupon_check_cash_limit_error_str));
                setFocus(mEdtCashLimitYes, 0);
                return false;
            }
        }
        if (mRbCashCommonNoUseable.isChecked() && Utils.isNull(mEdtCashUseable)) {
            showToast(getResources().getString(R.string.create_coupon_check_cash_common_useable_empty_str));
            setFocus(mEdtCashUseable, 0);
            return false;
        } else if (mRbCashCommonNoUseableNo.isChecked() && Utils.isNull(mEdtCashUseableNo)) {
            showToast(getResources().getString(R.string.create_coupon_check_cash_common_no_useable_empty_str));
            setFocus(mEdtCashUseableNo, 0);
            return false;
        }
        return true;
    }

    private boolean checkDiscount() {
        if (Utils.isNull(mEdtDiscountValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_discount_value_empty_str));
            setFocus(mEdtDiscountValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtDiscountValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_discount_value_error_str));
            setFocus(mEdtDiscountValue, 0);
            return false;
        } else if (Double.parseDouble(mEdtDiscountValue.getEditableText().toString()) > 10) {
            showToast(getResources().getString(R.string.create_coupon_check_discount_value_limit_str));
            setFocus(mEdtDiscountValue, 0);
            return false;
        }

        if (mRbDiscountLimitYes.isChecked()) {
            if (Utils.isNull(mEdtDiscountLimitYes)) {
                showToast(getResources().getString(R.string.create_coupon_check_discount_limit_empty_str));
                setFocus(mEdtDiscountLimitYes, 0);
                return false;
            } else if (!Utils.checkFloat(mEdtDiscountLimitYes.getEditableText().toString(), "0+")) {
                showToast(getResources().getString(R.string.create_coupon_check_discount_limit_error_str));
                setFocus(mEdtDiscountLimitYes, 0);
                return false;
            }
        }

        if (mRbDiscountCommonNoUseable.isChecked() && Utils.isNull(mEdtDiscountUseable)) {
            showToast(getResources().getString(R.string.create_coupon_check_discount_common_useable_empty_str));
            setFocus(mEdtDiscountUseable, 0);
            return false;
        } else if (mRbDiscountCommonNoUseableNo.isChecked() && Utils.isNull(mEdtDiscountUseableNo)) {
            showToast(getResources().getString(R.string.create_coupon_check_discount_common_no_useable_empty_str));
            setFocus(mEdtDiscountUseableNo, 0);
            return false;
        }
        return true;
    }

    /**
     * All three fields are required, and both numeric ones must pass checkFloat with "0+". The
     * first failing field gets focus and the detail section is opened.
     */
    private boolean checkOnsale() {
        if (Utils.isNull(mEdtOnasleName)) {
            showToast(getResources().getString(R.string.create_coupon_check_onsale_name_empty_str));
            setFocus(mEdtOnasleName, 0);
            return false;
        } else if (Utils.isNull(mEdtOnsaleOldValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_onsale_old_value_empty_str));
            setFocus(mEdtOnsaleOldValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtOnsaleOldValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_onsale_old_value_error_str));
            setFocus(mEdtOnsaleOldValue, 0);
            return false;
        } else if (Utils.isNull(mEdtOnsaleValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_onsale_value_empty_str));
            setFocus(mEdtOnsaleValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtOnsaleValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_onsale_value_error_str));
            setFocus(mEdtOnsaleValue, 0);
            return false;
        }
        return true;
    }

    /**
     * The name and value are always required. The reach text must be a valid number when its
     * option is chosen, while the buy text only has to be non-empty. The no-limit option needs no
     * text.
     */
    private boolean checkGift() {
        if (Utils.isNull(mEdtGiftName)) {
            showToast(getResources().getString(R.string.create_coupon_check_gift_name_empty_str));
            setFocus(mEdtGiftName, 0);
            return false;
        }

        if (mRbGiftLimitReach.isChecked()) {
            if (Utils.isNull(mEdtGiftLimitReach)) {
                showToast(getResources().getString(R.string.create_coupon_check_gift_limit_value_empty_str));
                setFocus(mEdtGiftLimitReach, 0);
                return false;
            } else if (!Utils.checkFloat(mEdtGiftLimitReach.getEditableText().toString(), "0+")) {
                showToast(getResources().getString(R.string.create_coupon_check_gift_limit_value_error_str));
                setFocus(mEdtGiftLimitReach, 0);
                return false;
            }
        } else if (mRbGiftLimitBuy.isChecked()) {
            if (Utils.isNull(mEdtGiftLimitBuy)) {
                showToast(getResources().getString(R.string.create_coupon_check_gift_limit_name_empty_str));
                setFocus(mEdtGiftLimitBuy, 0);
                return false;
            }
        }
        if (Utils.isNull(mEdtGiftValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_gift_value_empty_str));
            setFocus(mEdtGiftValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtGiftValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_gift_value_error_str));
            setFocus(mEdtGiftValue, 0);
            return false;
        }
        return true;
    }

    /**
     * All four exchange fields are required, checked in order: name, then limit, old value and
     * value, each of which must also pass checkFloat with "0+".
     */
    private boolean checkExchange() {
        if (Utils.isNull(mEdtExchangeName)) {
            showToast(getResources().getString(R.string.create_coupon_check_exchange_name_empty_str));
            setFocus(mEdtExchangeName, 0);
            return false;
        } else if (Utils.isNull(mEdtExchangeLimit)) {
            showToast(getResources().getString(R.string.create_coupon_check_exchange_limit_empty_str));
            setFocus(mEdtExchangeLimit, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtExchangeLimit.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_exchange_limit_error_str));
            setFocus(mEdtExchangeLimit, 0);
            return false;
        } else if (Utils.isNull(mEdtExchangeOldValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_exchange_old_value_empty_str));
            setFocus(mEdtExchangeOldValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtExchangeOldValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_exchange_old_value_error_str));
            setFocus(mEdtExchangeOldValue, 0);
            return false;
        } else if (Utils.isNull(mEdtExchangeValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_exchange_value_empty_str));
            setFocus(mEdtExchangeValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtExchangeValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_exchange_value_error_str));
            setFocus(mEdtExchangeValue, 0);
            return false;
        }
        return true;
    }

    /**
     * The content must be non-empty, and the saved amount must pass checkFloat. setOtherContent
     * and getPreviewOther rely on that check before calling Double.parseDouble.
     */
    private boolean checkOther() {
        if (Utils.isNull(mEdtOtherContent)) {
            showToast(getResources().getString(R.string.create_coupon_check_other_name_empty_str));
            setFocus(mEdtOtherContent, 0);
            return false;
        } else if (Utils.isNull(mEdtOtherValue)) {
            showToast(getResources().getString(R.string.create_coupon_check_other_save_empty_str));
            setFocus(mEdtOtherValue, 0);
            return false;
        } else if (!Utils.checkFloat(mEdtOtherValue.getEditableText().toString(), "0+")) {
            showToast(getResources().getString(R.string.create_coupon_check_other_save_error_str));
            setFocus(mEdtOtherValue, 0);
            return false;
        }
        return true;
    }

    /**
     * The total must be a positive integer. When the limit option is on, the limit must also be
     * positive and no larger than the total: total 100 with limit 150 fails, while limit 100
     * passes. Failures focus the field and expand the receive section.
     */
    private boolean checkReceive() {
        if (Utils.isNull(mEdtReceiveGrand)) {
            showToast(getResources().getString(R.string.create_coupon_check_count_empty_str));
            setFocus(mEdtReceiveGrand, 1);
            return false;
        } else if (Integer.parseInt(mEdtReceiveGrand.getEditableText().toString()) <= 0) {
            showToast(getResources().getString(R.string.create_coupon_check_count_little_str));
            setFocus(mEdtReceiveGrand, 1);
            return false;
        }

        if (mRbReceiveLimitYes.isChecked()) {
            if (Utils.isNull(mEdtReceiveLimit)) {
                showToast(getResources().getString(R.string.create_coupon_check_limit_empty_str));
                setFocus(mEdtReceiveLimit, 1);
                return false;
            } else if (Integer.parseInt(mEdtReceiveLimit.getEditableText().toString()) <= 0) {
                showToast(getResources().getString(R.string.create_coupon_check_limit_little_str));
                setFocus(mEdtReceiveLimit, 1);
                return false;
            } else if (Integer.parseInt(mEdtReceiveGrand.getEditableText().toString()) < Integer.parseInt(mEdtReceiveLimit
                    .getEditableText().toString())) {
                showToast(getResources().getString(R.string.create_coupon_check_count_limit_error_str));
                setFocus(mEdtReceiveLimit, 1);
                return false;
            }
        }

        // Both tags and getCurTime are in seconds. The end must not fall before today's midnight,
        // and the start must be strictly before the end, so equal tags are rejected.
        if ((Long) mTvEndDate.getTag() < getCurTime()) {
            showToast(getResources().getString(R.string.create_coupon_check_end_date_error_str));
            setFocus(null, 1);
            return false;
        } else if ((Long) mTvStartDate.getTag() >= (Long) mTvEndDate.getTag()) {
            showToast(getResources().getString(R.string.create_coupon_check_start_date_error_str));
            setFocus(null, 1);
            return false;
        }

        // At least one address beacon must be listed.
        if (mAddressList.size() <= 0) {
            showToast(getResources().getString(R.string.create_coupon_check_address_empty_str));
            setFocus(null, 1);
            return false;
        }
        return true;
    }

    /**
     * Requires at least one tip checkbox or a non-empty custom tip. Otherwise the tips section is
     * expanded and validation fails.
     */
    private boolean checkTips() {
        if (!mCbTipsOrder.isChecked() && !mCbTipsNoOrder.isChecked() && !mCbTipsAddup.isChecked()
                && !mCbTipsNoAddup.isChecked() && !mCbTipsShare.isChecked()
                && !mCbTipsNoShare.isChecked() && !mCbTipsChange.isChecked()
                && !mCbTipsUse.isChecked() && !mCbTipsRefer.isChecked()
                && !mCbTipsInterpret.isChecked() && mTvTipsCustom.getText().length() <= 0) {
            showToast(getResources().getString(R.string.create_coupon_check_tips_error_str));
            setFocus(null, 2);
            return false;
        }
        return true;
    }

    /**
     * Maps a checkbox to one binary digit, "1" when checked and "0" when not.
     */
    private String getCheckBinary(CheckBox cb) {
        return cb.isChecked() ? "1" : "0";
    }

    /**
     * Builds a 12-character bit string by prepending, so the last box added ends up leftmost. The
     * two low characters are "00" when isUseable is true and "01" otherwise. Example: isUseable
     * false with only NoOrder and Share checked gives "000010000101", which is 133 read as binary.
     */
    private String getTipBinary(boolean isUseable) {
        String binaryStr = isUseable ? "00" : "01";
        binaryStr = getCheckBinary(mCbTipsNoOrder) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsOrder) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsNoAddup) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsAddup) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsNoShare) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsShare) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsChange) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsUse) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsRefer) + binaryStr;
        binaryStr = getCheckBinary(mCbTipsInterpret) + binaryStr;
        return binaryStr;
    }

    /**
     * Writes the numeric category (0 cash, 1 discount, 2 onsale, 3 gift, 4 exchange, 10 other) and
     * fills that kind's part of the request. Every branch also sets the tip value, so a request
     * built with no kind chosen has neither a category nor tips.
     */
    private void setRequestContent(RequestCreateCoupon request) {
        if (mSbCash.IsChecked()) {
            request.setCategory(0);
            setCashContent(request);
        } else if (mSbDiscount.IsChecked()) {
            request.setCategory(1);
            setDiscountContent(request);
        } else if (mSbOnsale.IsChecked()) {
            request.setCategory(2);
            setOnsaleContent(request);
        } else if (mSbGift.IsChecked()) {
            request.setCategory(3);
            setGiftContent(request);
        } else if (mSbExchange.IsChecked()) {
            request.setCategory(4);
            setExchangeContent(request);
        } else if (mSbOther.IsChecked()) {
            request.setCategory(10);
            setOtherContent(request);
        }
    }

    /**
     * The limit is sent only when its option is chosen. The low bits of the tip value depend on
     * the common option: only mRbCashCommonNoUseable builds with getTipBinary(true), giving "00",
     * while the other two options use false, giving "01". The common text comes from whichever
     * field that option owns.
     */
    private void setCashContent(RequestCreateCoupon request) {
        CouponCash cash = new CouponCash();
        cash.setCash(mEdtCashValue.getEditableText().toString());
        if (mRbCashLimitYes.isChecked())
            cash.setLimit(mEdtCashLimitYes.getEditableText().toString());

        if (mRbCashCommonYes.isChecked()) {
            String binary = getTipBinary(false);
            request.setTipValue(Utils.BinaryStringToInt(binary));
        } else if (mRbCashCommonNoUseable.isChecked()) {
            cash.setCommon(mEdtCashUseable.getEditableText().toString());
            String binary = getTipBinary(true);
            request.setTipValue(Utils.BinaryStringToInt(binary));
        } else if (mRbCashCommonNoUseableNo.isChecked()) {
            cash.setCommon(mEdtCashUseableNo.getEditableText().toString());
            String binary = getTipBinary(false);
            request.setTipValue(Utils.BinaryStringToInt(binary));
        }
        request.setCash(cash);
    }

    /**
     * Same rules as setCashContent, applied to the discount fields and a CouponDiscount.
     */
    private void setDiscountContent(RequestCreateCoupon request) {
        CouponDiscount discount = new CouponDiscount();
        discount.setDiscount(mEdtDiscountValue.getEditableText().toString());
        if (mRbDiscountLimitYes.isChecked()) {
            discount.setLimit(mEdtDiscountLimitYes.getEditableText().toString());
        }

        if (mRbDiscountCommonYes.isChecked()) {
            String binary = getTipBinary(false);
            request.setTipValue(Utils.BinaryStringToInt(binary));
        } else if (mRbDiscountCommonNoUseable.isChecked()) {
            discount.setCommon(mEdtDiscountUseable.getEditableText().toString());
            String binary = getTipBinary(true);
            request.setTipValue(Utils.BinaryStringToInt(binary));
        } else if (mRbDiscountCommonNoUseableNo.isChecked()) {
            discount.setCommon(mEdtDiscountUseableNo.getEditableText().toString());
            String binary = getTipBinary(false);
            request.setTipValue(Utils.BinaryStringToInt(binary));
        }
        request.setDiscount(discount);
    }

    /**
     * Onsale, gift, exchange and other always build their tip value with getTipBinary(false), so
     * their two low bits are "01".
     */
    private void setOnsaleContent(RequestCreateCoupon request) {
        CouponOnSale onsale = new CouponOnSale();
        onsale.setName(mEdtOnasleName.getEditableText().toString());
        onsale.setValue(mEdtOnsaleValue.getEditableText().toString());
        onsale.setFixed(mEdtOnsaleOldValue.getEditableText().toString());

        String binary = getTipBinary(false);
        request.setTipValue(Utils.BinaryStringToInt(binary));
        request.setOnsale(onsale);
    }

    /**
     * Sends the reach text as the limit value or the buy text as the limit name, depending on the
     * chosen option. With no limit, neither is set.
     */
    private void setGiftContent(RequestCreateCoupon request) {
        CouponGift gift = new CouponGift();
        gift.setName(mEdtGiftName.getEditableText().toString());
        gift.setValue(mEdtGiftValue.getEditableText().toString());

        if (mRbGiftLimitReach.isChecked()) {
            gift.setLimitValue(mEdtGiftLimitReach.getEditableText().toString());
        } else if (mRbGiftLimitBuy.isChecked()) {
            gift.setLimitName(mEdtGiftLimitBuy.getEditableText().toString());
        }

        String binary = getTipBinary(false);
        request.setTipValue(Utils.BinaryStringToInt(binary));
        request.setGift(gift);
    }

    private void setExchangeContent(RequestCreateCoupon request) {
        CouponExchange exchange = new CouponExchange();
        exchange.setName(mEdtExchangeName.getEditableText().toString());
        exchange.setValue(mEdtExchangeValue.getEditableText().toString());
        exchange.setFixed(mEdtExchangeOldValue.getEditableText().toString());
        exchange.setLimit(mEdtExchangeLimit.getEditableText().toString());

        String binary = getTipBinary(false);
        request.setTipValue(Utils.BinaryStringToInt(binary));
        request.setExchange(exchange);
    }

    /**
     * Other coupons carry their text as content and their amount as a double, without a separate
     * model object.
     */
    private void setOtherContent(RequestCreateCoupon request) {
        request.setContent(mEdtOtherContent.getEditableText().toString());
        request.setSave(Double.parseDouble(mEdtOtherValue.getEditableText().toString()));

        String binary = getTipBinary(false);
        request.setTipValue(Utils.BinaryStringToInt(binary));
    }

    /**
     * Collects the fields shared by all kinds: the id only in edit mode, the custom tip as
     * summary, the total, the per-person limit only when chosen, the start date normalized to
     * midnight seconds, the end tag as it is, and both beacon lists. setRequestContent adds the
     * kind part last. Call this only after checkCoupon, which makes sure the integers parse.
     */
    private RequestCreateCoupon getRequest() {
        RequestCreateCoupon request = new RequestCreateCoupon();
        if (isEdit)
            request.setId(curCoupon.getId());
        request.setSummary(mTvTipsCustom.getText().toString());
        request.setTotal(Integer.parseInt(mEdtReceiveGrand.getText().toString()));
        if (mRbReceiveLimitYes.isChecked()) {
            request.setLimit(Integer.parseInt(mEdtReceiveLimit.getText().toString()));
        }
        request.setStartDate(getCouponStartDate((Long) mTvStartDate.getTag()));
        request.setEndDate((Long) mTvEndDate.getTag());
        request.setAddressBeacons(mAddressList);
        request.setConsumeBeacons(mBeaconList);
        setRequestContent(request);

        return request;
    }

    /**
     * Network and form checks gate the upload. The uploader then receives the edit flag, the cover
     * BaseImage and the request, is started, and the activity finishes right after start() returns
     * instead of waiting for the upload.
     */
    private void createCoupon() {
        if (!checkNetwork() || !checkCoupon())
            return;
        CouponUploader uploader = new CouponUploader();
        uploader.init();
        uploader.setType(isEdit);
        uploader.setCover((BaseImage) mCoverView.getTag());
        uploader.setRquest(getRequest());
        uploader.start();
        finish();
    }

    /**
     * Attached to length-limited fields. afterTextChanged first keeps only one text non-empty
     * within each common pair: a non-empty entry in one field clears the other. That clear fires
     * the other field's watcher with length 0, which clears nothing, so the exchange stops after
     * one step. The counter, if present, then shows the new length and the limit, such as 3 and
     * 10.
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText content;
        private int length;
        private TextView tipView;

        public CustomTextWatcher(EditText view, TextView tipTv, int limitLength) {
            content = view;
            tipView = tipTv;
            length = limitLength;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (content.getId()) {
                case R.id.create_coupon_cash_edt_common_no_useable:
                    if (s.length() > 0)
                        mEdtCashUseableNo.getEditableText().clear();
                    break;
                case R.id.create_coupon_cash_edt_common_no_useable_no:
                    if (s.length() > 0)
                        mEdtCashUseable.getEditableText().clear();
                    break;
                case R.id.create_coupon_discount_edt_common_no_useable:
                    if (s.length() > 0)
                        mEdtDiscountUseableNo.getEditableText().clear();
                    break;
                case R.id.create_coupon_discount_edt_common_no_useable_no:
                    if (s.length() > 0)
                        mEdtDiscountUseable.getEditableText().clear();
                    break;
            }
            if (tipView != null) {
                tipView.setText(String.format(
                        getResources().getString(R.string.create_coupon_common_limit_rank_str),
                        s.toString().length(), length));
            }
        }
    }

    /*******************************************************
     * 预览优惠卷
     *********************************************************/
    private Button mBtnPreview;

    /**
     * 设置预览优惠卷的提示信息
     *
     * @param coupon
     */
    private void getPreviewTips(BaseCoupon coupon) {
        // Collects the readable text of each checked tip in checkbox order, then the custom tip,
        // and numbers them with \r\n between items. Example: items a and b give "1.a\r\n2.b". On
        // the first pass tipStr is still empty, so it becomes just "1." plus the item. With no
        // tips the summary is empty.
        List<String> tipList = new ArrayList<String>();
        if (mCbTipsNoOrder.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_no_order_str));
        }
        if (mCbTipsOrder.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_order_str));
        }
        if (mCbTipsNoAddup.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_no_addup_str));
        }
        if (mCbTipsAddup.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_addup_str));
        }
        if (mCbTipsNoShare.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_no_share_str));
        }
        if (mCbTipsShare.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_share_str));
        }
        if (mCbTipsChange.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_change_str));
        }
        if (mCbTipsUse.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_use_str));
        }
        if (mCbTipsRefer.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_refer_str));
        }
        if (mCbTipsInterpret.isChecked()) {
            tipList.add(getResources().getString(R.string.create_coupon_tips_interpret_str));
        }
        if (mTvTipsCustom.length() > 0) {
            tipList.add(mTvTipsCustom.getText().toString());
        }
        String tipStr = "";
        for (int i = 1; i <= tipList.size(); i++) {
            if (i == 1) {
                tipStr = i + "." + tipStr + tipList.get(i - 1);
            } else {
                tipStr = tipStr + "\r\n" + i + "." + tipList.get(i - 1);
            }
        }
        coupon.setSummary(tipStr);
    }

    /**
     * 设置预览优惠卷的详情信息
     *
     * @param coupon
     */
    private void getPreviewContent(BaseCoupon coupon) {
        // Sets the CouponType enum, not the numeric category that setRequestContent uses, and
        // delegates to the matching builder in the same priority order.
        if (mSbCash.IsChecked()) {
            coupon.setCategory(CouponType.Cash);
            getPreviewCash(coupon);
        } else if (mSbDiscount.IsChecked()) {
            coupon.setCategory(CouponType.Discount);
            getPreviewDiscount(coupon);
        } else if (mSbOnsale.IsChecked()) {
            coupon.setCategory(CouponType.OnSale);
            getPreviewOnsale(coupon);
        } else if (mSbGift.IsChecked()) {
            coupon.setCategory(CouponType.Gift);
            getPreviewGift(coupon);
        } else if (mSbExchange.IsChecked()) {
            coupon.setCategory(CouponType.Exchange);
            getPreviewExchange(coupon);
        } else if (mSbOther.IsChecked()) {
            coupon.setCategory(CouponType.Other);
            getPreviewOther(coupon);
        }
    }

    /**
     * 设置现金券内容
     *
     * @param coupon
     */
    private void getPreviewCash(BaseCoupon coupon) {
        // The title is three concatenated parts: the kind and its value, then the limit or
        // no-limit phrase, then one of three common phrases chosen by the selected option. The
        // CouponCash built here carries the same fields that setCashContent sends.
        String nameTip = String.format(getResources().getString(
                        R.string.create_coupon_title_cash_str),
                mEdtCashValue.getEditableText().toString());

        String limitTip;
        String commonTip;

        CouponCash cash = new CouponCash();
        cash.setCash(mEdtCashValue.getEditableText().toString());
        if (mRbCashLimitYes.isChecked()) {
            cash.setLimit(mEdtCashLimitYes.getEditableText().toString());
            limitTip = String.format(
                    getResources().getString(R.string.create_coupon_title_limit_str), mEdtCashLimitYes
                            .getEditableText().toString());
        } else {
            limitTip = getResources().getString(R.string.create_coupon_title_no_limit_str);
        }

        if (mRbCashCommonNoUseable.isChecked()) {
            cash.setCommon(mEdtCashUseable.getEditableText().toString());
            commonTip = String.format(getResources().getString(
                    R.string.create_coupon_title_useable_str), mEdtCashUseable.getEditableText()
                    .toString());
        } else if (mRbCashCommonNoUseableNo.isChecked()) {
            cash.setCommon(mEdtCashUseableNo.getEditableText().toString());
            commonTip = String.format(getResources().getString(
                    R.string.create_coupon_title_no_useable_str), mEdtCashUseableNo.getEditableText()
                    .toString());
        } else {
            commonTip = getResources().getString(R.string.create_coupon_title_common_str);
        }
        coupon.setTitle(nameTip + limitTip + commonTip);
        coupon.setCash(cash);
    }

    /**
     * 设置打折券内容
     *
     * @param coupon
     */
    private void getPreviewDiscount(BaseCoupon coupon) {
        // Built the same way as the cash preview title, using the discount strings for the first
        // part and the shared limit and common phrases after it.
        String nameTip = String.format(getResources().getString(
                R.string.create_coupon_title_discount_str), mEdtDiscountValue
                .getEditableText().toString());

        String limitTip;
        String commonTip;

        CouponDiscount discount = new CouponDiscount();
        discount.setDiscount(mEdtDiscountValue.getEditableText().toString());
        if (mRbDiscountLimitYes.isChecked()) {
            discount.setLimit(mEdtDiscountLimitYes.getEditableText().toString());
            limitTip = String.format(
                    getResources().getString(R.string.create_coupon_title_limit_str),
                    mEdtDiscountLimitYes.getEditableText().toString());
        } else {
            limitTip = getResources().getString(R.string.create_coupon_title_no_limit_str);
        }

        if (mRbDiscountCommonNoUseable.isChecked()) {
            discount.setCommon(mEdtDiscountUseable.getEditableText().toString());
            commonTip = String.format(getResources().getString(
                    R.string.create_coupon_title_useable_str), mEdtDiscountUseable.getEditableText()
                    .toString());
        } else if (mRbDiscountCommonNoUseableNo.isChecked()) {
            discount.setCommon(mEdtDiscountUseableNo.getEditableText().toString());
            commonTip = String.format(getResources().getString(
                    R.string.create_coupon_title_no_useable_str), mEdtDiscountUseableNo
                    .getEditableText().toString());
        } else {
            commonTip = getResources().getString(R.string.create_coupon_title_common_str);
        }
        coupon.setTitle(nameTip + limitTip + commonTip);
        coupon.setDiscount(discount);
    }

    /**
     * 设置限时特价券内容
     *
     * @param coupon
     */
    private void getPreviewOnsale(BaseCoupon coupon) {
        CouponOnSale onsale = new CouponOnSale();
        onsale.setName(mEdtOnasleName.getEditableText().toString());
        onsale.setValue(mEdtOnsaleValue.getEditableText().toString());
        onsale.setFixed(mEdtOnsaleOldValue.getEditableText().toString());

        // One format string takes the name, the old value and the value in that order, so the
        // resource must keep three placeholders in that sequence.
        coupon.setTitle(String.format(getResources().getString(
                        R.string.create_coupon_title_onsale_tip_str), mEdtOnasleName.getEditableText()
                        .toString(), mEdtOnsaleOldValue.getEditableText().toString(),
                mEdtOnsaleValue.getEditableText().toString()));
        coupon.setOnsale(onsale);
    }

    /**
     * 设置赠送券内容
     *
     * @param coupon
     */
    private void getPreviewGift(BaseCoupon coupon) {
        // The title joins the gift name part with one of three limit phrases: reach with its
        // value, buy with its text, or the no-limit phrase.
        String nameTip = String.format(getResources().getString(
                R.string.create_coupon_title_gift_str), mEdtGiftName.getEditableText()
                .toString());
        String limitTip;
        CouponGift gift = new CouponGift();
        gift.setName(mEdtGiftName.getEditableText().toString());
        gift.setValue(mEdtGiftValue.getEditableText().toString());

        if (mRbGiftLimitReach.isChecked()) {
            gift.setLimitValue(mEdtGiftLimitReach.getEditableText().toString());
            limitTip = String.format(getResources().getString(
                    R.string.create_coupon_title_reach_send_str), mEdtGiftLimitReach
                    .getEditableText().toString());
        } else if (mRbGiftLimitBuy.isChecked()) {
            gift.setLimitName(mEdtGiftLimitBuy.getEditableText().toString());
            limitTip = String.format(getResources().getString(
                    R.string.create_coupon_title_buy_send_str), mEdtGiftLimitBuy.getEditableText()
                    .toString());
        } else {
            limitTip = getResources().getString(R.string.create_coupon_title_no_limit_send_str);
        }

        coupon.setTitle(nameTip + limitTip);
        coupon.setGift(gift);
    }

    /**
     * 设置换购券内容
     *
     * @param coupon
     */
    private void getPreviewExchange(BaseCoupon coupon) {
        CouponExchange exchange = new CouponExchange();
        exchange.setName(mEdtExchangeName.getEditableText().toString());
        exchange.setValue(mEdtExchangeValue.getEditableText().toString());
        exchange.setFixed(mEdtExchangeOldValue.getEditableText().toString());
        exchange.setLimit(mEdtExchangeLimit.getEditableText().toString());

        // The title takes the name, the limit and the value in that order. The old value goes only
        // into the CouponExchange, not into the title.
        coupon.setTitle(String.format(getResources().getString(
                        R.string.create_coupon_title_exchange_tip_str), mEdtExchangeName
                        .getEditableText().toString(), mEdtExchangeLimit.getEditableText().toString(),
                mEdtExchangeValue.getEditableText().toString()));
        coupon.setExchange(exchange);
    }

    /**
     * 设置其它信息内容
     *
     * @param coupon
     */
    private void getPreviewOther(BaseCoupon coupon) {
        // Uses the content as the title and parses the amount into the coupon value, since
        // checkOther has already accepted it.
        coupon.setTitle(mEdtOtherContent.getEditableText().toString());
        coupon.setValue(Double.parseDouble(mEdtOtherValue.getEditableText().toString()));
    }

    /**
     * 获取预览优惠卷内容
     *
     * @return
     */
    private BaseCoupon getPreviewCoupon() {
        // Builds a BaseCoupon that mirrors the form for display. The surplus starts equal to the
        // total, and the personal limit is set only when its option is on. The kind content goes
        // in before the tips. It depends on checkCoupon having passed, for the cover tag and the
        // integer parses.
        BaseCoupon coupon = new BaseCoupon();

        coupon.setCover((BaseImage) mCoverView.getTag());
        coupon.setStartDate(getCouponStartDate((Long) mTvStartDate.getTag()));
        coupon.setEndDate((Long) mTvEndDate.getTag());
        coupon.setCouponBeacons(mAddressList);
        coupon.setAutoBeacons(mBeaconList);
        coupon.setTotal(Integer.parseInt(mEdtReceiveGrand.getText().toString()));
        coupon.setSurplus(Integer.parseInt(mEdtReceiveGrand.getText().toString()));
        if (mRbReceiveLimitYes.isChecked()) {
            coupon.setPersonalLimit(Integer.parseInt(mEdtReceiveLimit.getText().toString()));
        }
        getPreviewContent(coupon);
        getPreviewTips(coupon);
        return coupon;
    }

    /**
     * 预览优惠券
     */
    private void previewCoupon() {
        // Preview sends both the display coupon and the same request that createCoupon would
        // upload, with openType 3, and waits under COUPON_PREVIEW. An OK result from that screen
        // finishes this one.
        if (!checkNetwork() || !checkCoupon())
            return;

        Intent intent = new Intent(this, CouponDetailActivity.class);
        intent.putExtra("baseCoupon", getPreviewCoupon());
        intent.putExtra("requestCoupon", getRequest());
        intent.putExtra("openType", 3);
        startActivityForResult(intent, COUPON_PREVIEW);
    }
    /*******************************************************
     * 结束预览优惠卷
     *********************************************************/
}
