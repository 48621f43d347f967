/*
 * Shows one coupon's details in a list header and lets the user act on it according to an open
 * mode from the intent: exchange it (0), use, present or recall a held copy (1), view issue
 * statistics (2), or preview and publish a draft (3). init reads the intent, builds the header and
 * popups, sets up sharing, may start a beacon scan that uses the coupon when a listed beacon is
 * seen, and logs a browse. Network calls run on plain threads and report back through mHandler,
 * which updates shared flags and views on the main thread. A successful use, send or recall is
 * passed to AppHandler and closes the screen.
 */
package com.belvarel.xnote.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.CouponAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.BeaconHelper;
import com.belvarel.xnote.handler.CouponUploader;
import com.belvarel.xnote.handler.ShareHelper;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.CouponBeacon;
import com.belvarel.xnote.model.RequestBrowse;
import com.belvarel.xnote.model.RequestCreateCoupon;
import com.belvarel.xnote.model.RequestUserCoupon;
import com.belvarel.xnote.model.ResponseUserCoupon;
import com.belvarel.xnote.model.UserCoupon;
import com.belvarel.xnote.model.UserCouponState;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.PhoneClickableSpan;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;
import com.belvarel.xnote.view.PresentBoard;
import com.belvarel.xnote.view.WaterfallListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CouponDetailActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {
	
	/**
	 * Message codes for mHandler: 1 to 3 are use outcomes, 4 to 6 send outcomes, 7 to 11 beacon
	 * scan events and 12 to 14 recall outcomes. Each request thread posts one success, failed
	 * (server code in arg1) or error message.
	 */
	private final int WHAT_USE_SUCCESS = 1;
	private final int WHAT_USE_FAILED = 2;
	private final int WHAT_USE_ERROR = 3;
	
	private final int WHAT_SEND_SUCCESS = 4;
	private final int WHAT_SEND_FAILED = 5;
	private final int WHAT_SEND_ERROR = 6;
	
	private final int WHAT_BEACON_SCAN_DONE = 7;
	private final int WHAT_BEACON_SCAN_ERROR = 8;
	private final int WHAT_BEACON_SCAN_STATE = 9;
	private final int WHAT_BEACON_SCAN_OPEN = 10;
	private final int WHAT_AUTO_USE_STATE = 11;
	
	private final int WHAT_RECALL_SUCCESS = 12;
	private final int WHAT_RECALL_FAILED = 13;
	private final int WHAT_RECALL_ERROR = 14;
	
	/**
	 * Tip popup built by initTipPopupDialog; closeDialog dismisses it together with pop.
	 */
	private PopupWindow mPopWindow;
	
	/**
	 * Delay in milliseconds before sendStopMessage's message makes handleState stop the scan; a
	 * matching beacon stops it earlier through executeAutoUse.
	 */
	private final int SCAN_TIME = 6000;
	
	private RelativeLayout mCoverLayout;
	private ImageView mCoverView;
	private TextView mCoverShop;
	private TextView mCoverSummary;
	/**
	 * Shown only while a use request started by a matching beacon is in flight, and hidden again
	 * by useFailedResult.
	 */
	private TextView mAutoUseTip;
	
	private TextView mTvCommunityName;
	private TextView mTvCommunityDistance;
	private ImageView mIvCommunityPhone;
	private TextView mTvCommunityShops;
	private TextView mTvCommunityAddress;
	
	/**
	 * Only its header carries content; the coupons list stays empty, and pull refresh and load
	 * more are switched off.
	 */
	private WaterfallListView mCouponWaterfall;
	private List<BaseCoupon> coupons;
	private CouponAdapter adapter;
	
	private View mOwnerDivider;
	private TextView mTvOwnerBrowseValue;
	private TextView mTvOwnerBrowseFixed;
	private TextView mTvOwnerBrowseDate;
	
	private TextView mTvOwnerBrowseUsed;
	private TextView mTvOwnerBrowseExchange;
	private TextView mTvOwnerBrowseSurplus;
	
	private TextView mTvUserBrowseValue;
	private TextView mTvUserBrowseFixed;
	private TextView mTvUserBrowseDate;
	
	private TextView mTvUserBrowseCode;
	private TextView mTvUserBrowseState;
	private TextView mTvUserBrowseTip;
	private Button mBtnUserBrowseUse;
	
	private TextView mTvExchangeValue;
	private TextView mTvExchangeFixed;
	private TextView mTvExchangePoint;
	private TextView mTvExchangeDate;
	private TextView mTvExchangeCount;
	private TextView mTvExchangeSurplus;
	private Button mBtnExchange;
	
	private RelativeLayout mRlytCommunityAddress;
	private RelativeLayout mRlytTips;
	private TextView mTvTips;
	
	private ViewStub mViewStub;
	
	/**
	 * Every view builder reads this coupon, so init stops before building views when neither
	 * coupon arrived.
	 */
	private BaseCoupon mBaseCoupon = null;
	/**
	 * Set only in mode 1; the use, send and recall requests read its id and code, and setHeader
	 * and startAutoUse read its state.
	 */
	private UserCoupon mUserCoupon = null;
	
	/**
	 * True while a use started by a matching beacon is in flight; together with isUsing it blocks
	 * a second use from the button or from another beacon.
	 */
	private Boolean isAutoUsing = false;
	/**
	 * Set in requestUse before its thread starts and cleared only on failure, so a check made
	 * right after calling requestUse shows whether a request was actually sent.
	 */
	private Boolean isUsing = false;
	/**
	 * True once this activity's scan start reported arg1 2, 4 or 5; stopScan then shuts the
	 * scanner down instead of only detaching the listener.
	 */
	private boolean isStart = false;
	
	/**
	 * Confirm popup shared by use and recall; the Boolean tag on btnSure tells mPopupClickListener
	 * which one the sure button performs.
	 */
	private PopupWindow pop;
	private Button btnSure;
	private Button btnCancel;
	private TextView mDialogTip;
	
	/**
	 * Lets onBackPressed act at most once, since the success handlers and the user can all call
	 * it.
	 */
	private boolean backAlready = false;
	
	/**
	 * getIntentData replaces this -1 with the "openType" extra, or 0 when the extra is absent.
	 */
	private int openType = -1;
	
	/**
	 * In mode 0 every result is first offered to the sharing SSO handler registered for that
	 * request code, so a sharing platform's authorization can complete. Request code 1 with
	 * RESULT_OK carries a picked contact, which is queried and handed to handleSend.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (openType == 0) {
			UMSsoHandler ssoHandler = ShareHelper.getInstance().getController().getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = null;
				// Before API 11 the deprecated activity-managed query is used; from 11 on a plain
				// ContentResolver query is used. handleSend closes either cursor.
				if (Build.VERSION.SDK_INT < 11) {
					cursor = getCursor(contactData);
				} else {
					cursor = getCursorNew(contactData);
				}
				handleSend(cursor);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Popups are tied to the window, so both are dismissed whenever the activity leaves the
		// foreground.
		closeDialog();
	}

	@Override
	protected void onDestroy() {
		// The scan is stopped before the Bluetooth receiver goes; unRegist tolerates a receiver
		// that was never registered.
		stopScan();
		unRegist();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (!backAlready) {
			backAlready = true;
			super.onBackPressed();
		}
	}

	/**
	 * Order matters: intent data must be read before any view builder, the views before the popups
	 * and sharing, and startAutoUse must follow initViews so mAutoUseTip and mBtnUserBrowseUse
	 * exist when scan results arrive.
	 */
	@Override
	protected void init() {
		setContentView(R.layout.activity_coupon_detail_layout);
		super.init();
		getIntentData();
		// Every builder below dereferences mBaseCoupon, so with no coupon the screen is left
		// without content.
		if (mUserCoupon == null && mBaseCoupon == null) return;
		initViews();
		setHeader();
		initPopupDialog();
		initTipPopupDialog();
		setShare();
		startAutoUse();
		requestRead();
	}

	/**
	 * Mode 1 carries a UserCoupon whose embedded coupon becomes mBaseCoupon; every other mode
	 * carries the coupon directly under "baseCoupon".
	 */
	protected void getIntentData() {
		openType = getIntent().getIntExtra("openType", 0);
		if (openType == 1) {
			mUserCoupon = (UserCoupon) getIntent().getSerializableExtra("userCoupon");
			mBaseCoupon = mUserCoupon.getCoupon();
		} else {
			mBaseCoupon = (BaseCoupon) getIntent().getSerializableExtra("baseCoupon");
		} 
	}
	
	/**
	 * Per mode: 0 shows a share icon, 1 shows a present action only while the held coupon is
	 * CanUse or Adva, 2 shows no action, and 3 shows a publish action under the preview title.
	 * Every action goes to mOnClickListener, which picks the behaviour by view id and openType.
	 */
	private void setHeader() {
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondLlytBack.setVisibility(View.VISIBLE);
		switch (openType) {
		case 0:
			mSecondTvTitle.setText(getResources().getString(R.string.coupon_detail_title_str));
			mSecondTvDo.setVisibility(View.GONE);
			mSecondIvDo.setVisibility(View.VISIBLE);
			mSecondIvDo.setImageDrawable(getResources().getDrawable(R.drawable.coupon_detail_header_share));
			mSecondIvDo.setOnClickListener(mOnClickListener);
			break;
		case 1:
			mSecondTvTitle.setText(getResources().getString(R.string.coupon_detail_title_str));
			mSecondIvDo.setVisibility(View.GONE);
			if (mUserCoupon.getState() == UserCouponState.CanUse || mUserCoupon.getState() == UserCouponState.Adva) {
				mSecondTvDo.setVisibility(View.VISIBLE);
				mSecondTvDo.setText(getResources().getString(R.string.coupon_detail_present_str));
				mSecondTvDo.setOnClickListener(mOnClickListener);
			} else {
				mSecondTvDo.setVisibility(View.GONE);
			}
			break;
		case 2:
			mSecondTvTitle.setText(getResources().getString(R.string.coupon_detail_title_str));
			mSecondTvDo.setVisibility(View.GONE);
			mSecondIvDo.setVisibility(View.GONE);
			break;
		case 3:
			mSecondTvTitle.setText(getResources().getString(R.string.coupon_detail_preview_title_str));
			mSecondTvDo.setVisibility(View.VISIBLE);
			mSecondTvDo.setText(getResources().getString(R.string.coupon_detail_publish_str));
			mSecondIvDo.setVisibility(View.GONE);
			mSecondTvDo.setOnClickListener(mOnClickListener);
			break;
		default:
			break;
		}
	}
	
	private void initViews() {
		mCouponWaterfall = (WaterfallListView) findViewById(R.id.coupon_detail_waterfall);
		setWaterfallView();
	}
	
	/**
	 * The list only hosts the detail header; the adapter receives the empty coupons list and
	 * nothing here adds to it.
	 */
	private void setWaterfallView() {
		coupons = new ArrayList<BaseCoupon>();
		mCouponWaterfall.setPullLoadEnable(false);
		mCouponWaterfall.setPullRefreshScroll(false);
		mCouponWaterfall.setPullRefreshEnable(false);
		adapter = new CouponAdapter(this, coupons);
		mCouponWaterfall.setWaterfallListViewListener(this, 0);
		setContentHeaderView();
		mCouponWaterfall.setAdapter(adapter);
	}
	
	/**
	 * All header views are looked up first, because initCoverView, setCouponView and setTipsView
	 * read them; only then is the header attached to the list.
	 */
	private void setContentHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.coupon_detail_header_view_layout, null, false);
		mCoverLayout = (RelativeLayout) headerView.findViewById(R.id.coupon_detail_cover_rlyt_layout);
		mCoverView = (ImageView) headerView.findViewById(R.id.coupon_detail_cover_iv_view);
		mCoverShop = (TextView) headerView.findViewById(R.id.coupon_detail_cover_tv_shop);
		mCoverSummary = (TextView) headerView.findViewById(R.id.coupon_detail_cover_tv_summary);
		mAutoUseTip = (TextView) headerView.findViewById(R.id.coupon_detail_tv_auto_usetip);
		mViewStub = (ViewStub) headerView.findViewById(R.id.coupon_detail_content_viewstub);
		mTvCommunityName = (TextView) headerView.findViewById(R.id.coupon_detail_community_tv_name);
		mTvCommunityDistance = (TextView) headerView.findViewById(R.id.coupon_detail_community_tv_distance);
		mIvCommunityPhone = (ImageView) headerView.findViewById(R.id.coupon_detail_community_iv_phone);
		mTvCommunityShops = (TextView) headerView.findViewById(R.id.coupon_detail_community_tv_shops);
		mTvCommunityAddress = (TextView) headerView.findViewById(R.id.coupon_detail_community_tv_address);
		mRlytCommunityAddress = (RelativeLayout) headerView.findViewById(R.id.coupon_detail_community_rlyt_location);
		mRlytTips = (RelativeLayout) headerView.findViewById(R.id.coupon_detail_tips_rlyt_layout);
		mTvTips = (TextView) headerView.findViewById(R.id.coupon_detail_tips_tv_tip);
		initCoverView();
		setCouponView();
		setTipsView();
		mTvCommunityShops.setOnClickListener(mOnClickListener);
		mRlytCommunityAddress.setOnClickListener(mOnClickListener);
		mIvCommunityPhone.setOnClickListener(mOnClickListener);
		mCouponWaterfall.addHeaderView(headerView, null, false);
	}
	
	/**
	 * Cover and its overlay get a 16:9 height from the screen width using integer math, e.g. width
	 * 1080 gives 1080 * 9 / 16 = 607.
	 */
	private void initCoverView() {
		ViewGroup.LayoutParams params = mCoverView.getLayoutParams();
		params.height = Utils.getScreenWidth(this) * 9 / 16;
		ViewGroup.LayoutParams paramMask = mCoverLayout.getLayoutParams();
		paramMask.height = params.height;
		mCoverView.setLayoutParams(params);
		mCoverLayout.setLayoutParams(paramMask);
	}
	
	private void setTipsView() {
		// A null or empty summary hides the whole tips block instead of showing an empty box.
		if (mBaseCoupon.getSummary() == null || mBaseCoupon.getSummary().equals("")) {
			mRlytTips.setVisibility(View.GONE);
		} else {
			mTvTips.setText(mBaseCoupon.getSummary());
		}
	}
	
	private void setCouponView() {
		if (mBaseCoupon.getCover().getLoadWay()) {
			ImageProvider.Loader.displayImage("file://" + mBaseCoupon.getCover().getUrl(), mCoverView, ImageProvider.NormalOptionsWithFadeAndExif);
		} else {
			ImageProvider.Loader.displayImage(mBaseCoupon.getCover().getUrl(), mCoverView, ImageProvider.NormalOptionsWithFadeAndExif);
		}
		mCoverSummary.setText(mBaseCoupon.getTitle());
		mCoverShop.setText(mBaseCoupon.getBrand());
		mTvCommunityName.setText(mBaseCoupon.getShopName());
		// Above 50 the label is hidden; from 1 to 50 the value goes into the kilometre string
		// unchanged; below 1 it is multiplied by 1000 into the metre string, e.g. 0.35 becomes
		// 350.
		if (mBaseCoupon.getDistance() > 50.0) {
			mTvCommunityDistance.setVisibility(View.GONE);
		} else {
			mTvCommunityDistance.setVisibility(View.VISIBLE);
			if (mBaseCoupon.getDistance() >= 1.0) {
				mTvCommunityDistance.setText(String.format(getResources().getString(R.string.coupon_detail_distance_kilo_meter_str), mBaseCoupon.getDistance()));
			} else {
				mTvCommunityDistance.setText(String.format(getResources().getString(R.string.coupon_detail_distance_meter_str), mBaseCoupon.getDistance() * 1000));
			}
		}
		mTvCommunityAddress.setText(mBaseCoupon.getShopAddress());
		// The branch count shows only when more than one shop beacon is listed; a null list or a
		// single branch hides it.
		if (mBaseCoupon.getCouponBeacons() != null) {
			int branches = mBaseCoupon.getCouponBeacons().getCount();
			if (branches > 1) {
				mTvCommunityShops.setVisibility(View.VISIBLE);
				mTvCommunityShops.setText(String.format(getResources().getString(R.string.coupon_detail_branch_str), branches));
				mTvCommunityShops.setOnClickListener(mOnClickListener);
			} else {mTvCommunityShops.setVisibility(View.GONE);}
		} else {mTvCommunityShops.setVisibility(View.GONE);}
		// Fills the ViewStub with one mode-specific body; a ViewStub can be inflated only once, so
		// this path runs a single time per activity.
		setContentView();
	}
	
	/**
	 * Mode 3 reuses the exchange layout with the exchange button disabled, so a draft appears as
	 * it will once published.
	 */
	private void setContentView() {
		switch (openType) {
		case 0:
			setExchangeView(true);
			break;
		case 1:
			setUserBrowseView();
			break;
		case 2:
			setOwnerBrowseView(false);
			break;
		case 3:
			setExchangeView(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each category formats the main value differently: a cash amount, a discount, or for sale,
	 * gift and exchange a price with the struck-through original beside it, where Gift's price is
	 * 0. The exchanged count is total minus surplus, e.g. 100 issued with 30 left shows 70. The
	 * button gets a listener only when isExchange is true and surplus is above 0; otherwise it
	 * stays disabled.
	 */
	private void setExchangeView(boolean isExchange) {
		mViewStub.setLayoutResource(R.layout.coupon_detail_content_exchange_layout);
		View view = mViewStub.inflate();
		mTvExchangeValue = (TextView) view.findViewById(R.id.coupon_detail_exchange_tv_value);
		mTvExchangeFixed = (TextView) view.findViewById(R.id.coupon_detail_exchange_tv_fixed);
		mTvExchangePoint = (TextView) view.findViewById(R.id.coupon_detail_exchange_tv_point);
		mTvExchangeDate = (TextView) view.findViewById(R.id.coupon_detail_exchange_tv_date);
		mTvExchangeCount = (TextView) view.findViewById(R.id.coupon_detail_exchange_tv_exchange);
		mTvExchangeSurplus = (TextView) view.findViewById(R.id.coupon_detail_exchange_tv_surplus);
		mBtnExchange = (Button) view.findViewById(R.id.coupon_detail_exchange_iv_do);
		switch (mBaseCoupon.getCategory()) {
		case Cash:
			mTvExchangeValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getCash().getCash()));
			mTvExchangeFixed.setVisibility(View.GONE);
			break;
		case Discount:
			mTvExchangeValue.setText(String.format(getResources().getString(R.string.coupon_detail_discount_str), mBaseCoupon.getDiscount().getDiscount()));
			mTvExchangeFixed.setVisibility(View.GONE);
			break;
		case OnSale:
			mTvExchangeValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getOnSale().getValue()));
			mTvExchangeFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getOnSale().getFixed()));
			// setFlags replaces all paint flags, so anti-aliasing is passed in the same call to
			// keep the struck text smooth.
			mTvExchangeFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvExchangeFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Gift:
			mTvExchangeValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), "0"));
			mTvExchangeFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getGift().getValue()));
			mTvExchangeFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvExchangeFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Exchange:
			mTvExchangeValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getExchange().getValue()));
			mTvExchangeFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getExchange().getFixed()));
			mTvExchangeFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvExchangeFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Convert:
		case Other:
			mTvExchangeValue.setText(String.format(getResources().getString(R.string.coupon_detail_save_str), mBaseCoupon.getValue()));
			mTvExchangeFixed.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mTvExchangePoint.setText(String.format(getResources().getString(R.string.coupon_detail_exchange_point_str), String.valueOf(mBaseCoupon.getPoint())));
		mTvExchangeDate.setText(appendTime(mBaseCoupon.getStartDate(), mBaseCoupon.getEndDate()));
		mTvExchangeCount.setText(String.format(getResources().getString(R.string.coupon_detail_receive_str), String.valueOf(mBaseCoupon.getTotal() - mBaseCoupon.getSurplus())));
		mTvExchangeSurplus.setText(String.format(getResources().getString(R.string.coupon_detail_surplus_str), String.valueOf(mBaseCoupon.getSurplus())));
		if (isExchange) {
			if (mBaseCoupon.getSurplus() > 0) {
				mBtnExchange.setEnabled(true);
				mBtnExchange.setOnClickListener(mOnClickListener);
			} else {mBtnExchange.setEnabled(false);}
		} else {mBtnExchange.setEnabled(false);}
	}
	
	/**
	 * Same category formatting as the exchange body, plus issue statistics: used count, exchanged
	 * count (total minus surplus) and remaining count; isPreview hides the statistics and their
	 * divider.
	 */
	private void setOwnerBrowseView(boolean isPreview) {
		mViewStub.setLayoutResource(R.layout.coupon_detail_content_owner_browse_layout);
		View view = mViewStub.inflate();
		mTvOwnerBrowseValue = (TextView) view.findViewById(R.id.coupon_detail_owner_browse_tv_value);
		mTvOwnerBrowseFixed = (TextView) view.findViewById(R.id.coupon_detail_owner_browse_tv_fixed);
		mTvOwnerBrowseDate = (TextView) view.findViewById(R.id.coupon_detail_owner_browse_tv_date);
		mOwnerDivider = view.findViewById(R.id.coupon_detail_owner_browse_divider);
		mTvOwnerBrowseUsed = (TextView) view.findViewById(R.id.coupon_detail_owner_browse_tv_used);
		mTvOwnerBrowseExchange = (TextView) view.findViewById(R.id.coupon_detail_owner_browse_tv_exchange);
		mTvOwnerBrowseSurplus = (TextView) view.findViewById(R.id.coupon_detail_owner_browse_tv_surplus);
		switch (mBaseCoupon.getCategory()) {
		case Cash:
			mTvOwnerBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getCash().getCash()));
			mTvOwnerBrowseFixed.setVisibility(View.GONE);
			break;
		case Discount:
			mTvOwnerBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_discount_str), mBaseCoupon.getDiscount().getDiscount()));
			mTvOwnerBrowseFixed.setVisibility(View.GONE);
			break;
		case OnSale:
			mTvOwnerBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getOnSale().getValue()));
			mTvOwnerBrowseFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getOnSale().getFixed()));
			mTvOwnerBrowseFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvOwnerBrowseFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Gift:
			mTvOwnerBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), "0"));
			mTvOwnerBrowseFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getGift().getValue()));
			mTvOwnerBrowseFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvOwnerBrowseFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Exchange:
			mTvOwnerBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getExchange().getValue()));
			mTvOwnerBrowseFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getExchange().getFixed()));
			mTvOwnerBrowseFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvOwnerBrowseFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Convert:
		case Other:
			mTvOwnerBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_save_str), mBaseCoupon.getValue()));
			mTvOwnerBrowseFixed.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mTvOwnerBrowseDate.setText(appendTime(mBaseCoupon.getStartDate(), mBaseCoupon.getEndDate()));
		if (isPreview) {
			mOwnerDivider.setVisibility(View.GONE);
			mTvOwnerBrowseUsed.setVisibility(View.GONE);
			mTvOwnerBrowseExchange.setVisibility(View.GONE);
			mTvOwnerBrowseSurplus.setVisibility(View.GONE);
		} else {
			mTvOwnerBrowseUsed.setText(String.format(getResources().getString(R.string.coupon_detail_check_used_str), String.valueOf(mBaseCoupon.getConsumed())));
			mTvOwnerBrowseExchange.setText(String.format(getResources().getString(R.string.coupon_detail_check_exchanged_str), String.valueOf(mBaseCoupon.getTotal() - mBaseCoupon.getSurplus())));
			mTvOwnerBrowseSurplus.setText(String.format(getResources().getString(R.string.coupon_detail_check_surplus_str), String.valueOf(mBaseCoupon.getSurplus())));
		}
	}
	
	/**
	 * Same category formatting as the other bodies; setCouponUsageView then adds the code and the
	 * state of the user's copy.
	 */
	private void setUserBrowseView() {
		mViewStub.setLayoutResource(R.layout.coupon_detail_content_user_browse_layout);
		View view = mViewStub.inflate();
		mTvUserBrowseValue = (TextView) view.findViewById(R.id.coupon_detail_user_browse_tv_value);
		mTvUserBrowseFixed = (TextView) view.findViewById(R.id.coupon_detail_user_browse_tv_fixed);
		mTvUserBrowseDate = (TextView) view.findViewById(R.id.coupon_detail_user_browse_tv_date);
		mTvUserBrowseCode = (TextView) view.findViewById(R.id.coupon_detail_user_browse_tv_code);
		mTvUserBrowseState = (TextView) view.findViewById(R.id.coupon_detail_user_browse_tv_state);
		mTvUserBrowseTip = (TextView) view.findViewById(R.id.coupon_detail_user_browse_tv_tip);
		mBtnUserBrowseUse = (Button) view.findViewById(R.id.coupon_detail_user_browse_btn_use);
		switch (mBaseCoupon.getCategory()) {
		case Cash:
			mTvUserBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getCash().getCash()));
			mTvUserBrowseFixed.setVisibility(View.GONE);
			break;
		case Discount:
			mTvUserBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_discount_str), mBaseCoupon.getDiscount().getDiscount()));
			mTvUserBrowseFixed.setVisibility(View.GONE);
			break;
		case OnSale:
			mTvUserBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getOnSale().getValue()));
			mTvUserBrowseFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getOnSale().getFixed()));
			mTvUserBrowseFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvUserBrowseFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Gift:
			mTvUserBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), "0"));
			mTvUserBrowseFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getGift().getValue()));
			mTvUserBrowseFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvUserBrowseFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Exchange:
			mTvUserBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getExchange().getValue()));
			mTvUserBrowseFixed.setText(String.format(getResources().getString(R.string.coupon_detail_value_str), mBaseCoupon.getExchange().getFixed()));
			mTvUserBrowseFixed.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mTvUserBrowseFixed.getPaint().setAntiAlias(true);//抗锯齿  
			break;
		case Convert:
		case Other:
			mTvUserBrowseValue.setText(String.format(getResources().getString(R.string.coupon_detail_save_str), mBaseCoupon.getValue()));
			mTvUserBrowseFixed.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mTvUserBrowseDate.setText(appendTime(mBaseCoupon.getStartDate(), mBaseCoupon.getEndDate()));
		setCouponUsageView();
	}
	
	/**
	 * The single button changes role with the state: CanUse shows it as use, Sended shows it as
	 * recall, while Used, Expried and Adva hide it and show a state label. The click handler opens
	 * the confirm popup in recall mode exactly when the state is Sended, so label and action
	 * agree.
	 */
	private void setCouponUsageView() {
		mTvUserBrowseCode.setText(mUserCoupon.getCode());
		mBtnUserBrowseUse.setOnClickListener(mOnClickListener);
		switch (mUserCoupon.getState()) {
		case CanUse:
			mBtnUserBrowseUse.setEnabled(true);
			mBtnUserBrowseUse.setVisibility(View.VISIBLE);
			mBtnUserBrowseUse.setText(R.string.coupon_detail_usage_btn_use_str);
			mTvUserBrowseState.setVisibility(View.GONE);
			mTvUserBrowseTip.setVisibility(View.GONE);
			break;
		case Used:
			mBtnUserBrowseUse.setVisibility(View.GONE);
			mTvUserBrowseState.setVisibility(View.VISIBLE);
			mTvUserBrowseState.setText(R.string.coupon_detail_state_used_str);
			// Only strike-through is kept, replacing the other paint flags; anti-aliasing is
			// switched back on next, and the tip then shows the consumed date.
			mTvUserBrowseCode.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mTvUserBrowseCode.getPaint().setAntiAlias(true);//抗锯齿  
			mTvUserBrowseTip.setVisibility(View.VISIBLE);
			mTvUserBrowseTip.setText(FormatProvider.getYMDInfo(mUserCoupon.getConsumedTime()));
			break;
		case Expried:
			mBtnUserBrowseUse.setVisibility(View.GONE);
			mTvUserBrowseState.setVisibility(View.VISIBLE);
			mTvUserBrowseState.setText(R.string.coupon_detail_state_expired_str);
			mTvUserBrowseTip.setVisibility(View.GONE);
			break;
		case Adva:
			mBtnUserBrowseUse.setVisibility(View.GONE);
			mTvUserBrowseState.setVisibility(View.VISIBLE);
			mTvUserBrowseState.setText(R.string.coupon_detail_state_adva_str);
			mTvUserBrowseTip.setVisibility(View.GONE);
			break;
		case Sended:
			mBtnUserBrowseUse.setVisibility(View.VISIBLE);
			mBtnUserBrowseUse.setText(R.string.coupon_detail_usage_btn_recall_str);
			mTvUserBrowseState.setVisibility(View.VISIBLE);
			mTvUserBrowseState.setText(R.string.coupon_detail_state_sended_str);
			mTvUserBrowseTip.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * One popup serves both confirmations; openDialog sets its text and tag on every call, and
	 * touchListener and keyListener are passed to the popup factory.
	 */
	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
		btnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
		btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
		mDialogTip = (TextView) view.findViewById(R.id.delete_note_dialog_tip_tv);
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
		btnSure.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
	}
	
	/**
	 * Acts as a toggle: if the popup is already showing it is only dismissed, so the text and tag
	 * set just before take effect on the next show.
	 */
	private void openDialog(Boolean isRecall) {
		if (isRecall) {
			mDialogTip.setText(R.string.coupon_detail_recall_dialog_str);
		} else {
			mDialogTip.setText(R.string.coupon_detail_use_dialog_str);
		}
		btnSure.setTag(isRecall);
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation((View) findViewById(R.id.coupon_detail_waterfall), Gravity.CENTER, 0, 0);
		}
	}
	
	private void closeDialog() {
		// Both popups are still null when init returned early without a coupon, and onPause can
		// call this then.
		if (pop != null && pop.isShowing()){
			pop.dismiss();
		}
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}
	

	/**
	 * Builds the tip popup whose text ends in a tappable phone number; its close button routes to
	 * closeDialog through mOnClickListener.
	 */
	private void initTipPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.coupon_no_permission_popup_layout, null);
		ImageButton closeBtn = (ImageButton) view.findViewById(R.id.coupon_no_permission_imgbtn_close);
		TextView mTipTv = (TextView) view.findViewById(R.id.coupon_no_permission_tv_tip);
		closeBtn.setOnClickListener(mOnClickListener);
		mTipTv.setText(getTipStr());
		mTipTv.setMovementMethod(LinkMovementMethod.getInstance());//不设置 没法点击
		mPopWindow = PopupMenu.getFullMenu(view, touchListener, keyListener);
	}
	
	/**
	 * 14 dp lead text followed by the phone number string, which is both the visible text and the
	 * argument given to the clickable span, coloured with the yellow login colour.
	 */
	private SpannableStringBuilder getTipStr() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString headStr = getSpannableStr(getResources().getString(R.string.coupon_detail_online_limit_tip), 14, false, null, -1);
		SpannableString endStr = getSpannableStr(getResources().getString(R.string.coupon_detail_phone_number_str), 14, true, getResources().getString(R.string.coupon_detail_phone_number_str), R.color.yellow_login_normal);
		ssb.append(headStr).append(endStr);
		return ssb;
	}
	
	/**
	 * Size is in dp because AbsoluteSizeSpan gets true. Clickable text gets a PhoneClickableSpan
	 * with the resolved colour resource and arg; other text gets a ForegroundColorSpan using color
	 * as a raw colour value. Every span covers the whole string.
	 */
	private SpannableString getSpannableStr(String str, int size, Boolean isClick, Object arg, int color) {
		SpannableString spanStr = new SpannableString(str);
		spanStr.setSpan(new AbsoluteSizeSpan(size, true), 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (isClick) {
			spanStr.setSpan(new PhoneClickableSpan(this, getResources().getColor(color), arg), 
					0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			spanStr.setSpan(new ForegroundColorSpan(color), 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spanStr;
	}
	
	private void openTipDialog() {
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		} else {
			mPopWindow.showAtLocation((View) findViewById(R.id.coupon_detail_waterfall), Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Both ends are formatted by FormatProvider.getYMDInfo and placed into the validity string,
	 * start first.
	 */
	private String appendTime(long timeStart, long timeEnd) {
		String ts = FormatProvider.getYMDInfo(timeStart);
		String te = FormatProvider.getYMDInfo(timeEnd);
		return String.format(getResources().getString(R.string.coupon_detail_validity_string), ts, te);
	}
	
	/**
	 * Configures the shared ShareHelper singleton for this activity: mode 0 shares the coupon,
	 * mode 1 presents the user's copy, other modes leave it unchanged. It must run before
	 * showShareWindow or showPresentWindow are used.
	 */
	private void setShare() {
		switch (openType) {
		case 0:
			ShareHelper.getInstance().setContext(this);
			ShareHelper.getInstance().addPlatform();
			ShareHelper.getInstance().setCouponShareContent(mBaseCoupon);
			break;
		case 1:
			ShareHelper.getInstance().setContext(this);
			ShareHelper.getInstance().addPresentPlatform();
			ShareHelper.getInstance().setPresentContent(mUserCoupon);
			break;
		default:
			break;
		}
	}
	
	private PresentBoard.PresentByWeixinListener mWeixinPresentListener = new PresentBoard.PresentByWeixinListener() {

		@Override
		public void presentByWeixinFinished() {
			
		}

		// Starting this present path sends the coupon with a null mobile number; the finished
		// callback does nothing.
		@Override
		public void presentByWeixinStarted() {
			requestSend(null);
		}
		
	};
	
	private void showPresentWindow() {
		ShareHelper.getInstance().openCouponPresent(mWeixinPresentListener);
	}
	
	private void showShareWindow() {
		ShareHelper.getInstance().openCustomShare();
	}
	
	/**
	 * Opens login with loginTo 3; this activity stays underneath, so the user returns here
	 * afterwards.
	 */
	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("loginTo", 3);
		startActivity(intent);
	}	
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick reports as too quick are dropped, so one press
			// cannot start two requests or activities. The header text action means publish in
			// mode 3 and present in mode 1.
			if (Utils.isFastDoubleClick()) {
	  			return;
			}
			switch (v.getId()) {
			case R.id.common_second_header_tv_do:
				if (openType == 3) {
					createCoupon();
				} else if (openType == 1) {
					showPresentWindow();
				}
				break;
			case R.id.common_second_header_iv_do:
				showShareWindow();
				break;
			case R.id.coupon_detail_user_browse_btn_use:
				openDialog(mUserCoupon.getState() == UserCouponState.Sended);
				break;	
			case R.id.coupon_detail_community_tv_shops:
				//门店
				Intent intentBranch = new Intent(CouponDetailActivity.this, ShopListActivity.class);
				intentBranch.putExtra("beaconList", mBaseCoupon.getCouponBeacons());
				startActivity(intentBranch);
				break;
			case R.id.coupon_detail_community_iv_phone:
				//电话
				if (mBaseCoupon.getPhoneNumber() != null
						&& mBaseCoupon.getPhoneNumber().length() > 1) {
					Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mBaseCoupon.getPhoneNumber()));
					Utils.startCall(CouponDetailActivity.this, intentCall);
				} else {
					showToast(getResources().getString(R.string.coupon_detail_no_phone_tip));
				}
				break;
			case R.id.coupon_detail_community_rlyt_location:
				// Route planning opens only when the coupon has a beacon location; otherwise the
				// tap is ignored.
				if (mBaseCoupon.getBeacon() != null) {
					Intent intentNavi = new Intent(CouponDetailActivity.this, RoutePlanningActivity.class);
					intentNavi.putExtra("beacon", mBaseCoupon.getBeacon());
					startActivity(intentNavi);
				}
				break;
			case R.id.coupon_detail_exchange_iv_do:
				// Exchanging requires login; a logged-out user is sent to login and must tap again
				// afterwards.
				if (!AppHandler.getInstance().isLogin()) {
					gotoLogin();
				} else {
					Intent intentGet = new Intent(CouponDetailActivity.this, CouponExchangeActivity.class);
					intentGet.putExtra("baseCoupon", mBaseCoupon);
					startActivity(intentGet);
				}
				break;
			case R.id.coupon_no_permission_imgbtn_close:
				closeDialog();
				break;
			default:
				break;
			}
				
		}
	};
	
	/**
	 * Sure either recalls, or, when no use is already in flight, uses the coupon and stops any
	 * auto-use scan. Every tap, cancel included, ends by closing the popups.
	 */
	View.OnClickListener mPopupClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_note_dialog_btn_sure:
				if ((Boolean)v.getTag()) {
					requestRecall();
				} else if (!isUsing && !isAutoUsing) {
					requestUse();
					stopScan();
				}
				break;
			default:
				break;
			}
			closeDialog();
		}
	};
	
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean result = false;
			// An outside touch closes both popups and is consumed; other touches pass on.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				result = true;
			}

			return result;
		}

	};

	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			boolean result = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				// Menu falls through to Back, so either key pressed down closes the popups and is
				// consumed; key-up and other keys pass on.
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:

				case KeyEvent.KEYCODE_BACK:
					closeDialog();
					result = true;
					break;
				default:
					break;
				}
			}

			return result;
		}

	};
	
	/**
	 * Nothing to refresh: the list is created with refresh and load more disabled.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onScroll(int scrollY) {
		
	}
	
	@SuppressWarnings("deprecation")
	private Cursor getCursor(Uri uri) {
		return managedQuery(uri, null, null, null, null);
	}
	
	private Cursor getCursorNew(Uri uri) {
		return  getContentResolver().query(uri, null, null, null, null);
	}
	
	/**
	 * Reads the picked contact's id, queries every phone number of that contact, strips spaces and
	 * keeps those Utils.isPhoneNums accepts. No usable number gives a toast; one or more go to
	 * choosePhoneNumber. An empty contact cursor gives an error toast. Both cursors are closed
	 * here.
	 */
	private void handleSend(Cursor cursor) {
		if (cursor.moveToFirst()) {
			List<String> phones = new ArrayList<String>();
			String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));

			Cursor phone = getContentResolver().query(
					Phone.CONTENT_URI,null,
					Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
			while (phone.moveToNext()) {
				String phoneStr = phone.getString(phone.getColumnIndex(Phone.NUMBER)).replaceAll(" ", "");
				if (Utils.isPhoneNums(phoneStr)) {
					phones.add(phoneStr);
				}
			}
			if (phones.size() > 0) {
				choosePhoneNumber(phones.toArray(new String[phones.size()]));
			} else {
				showAlwaysToast(getResources().getString(R.string.coupon_detail_contact_no_phone_str));
			}
			if (!phone.isClosed()) {
				phone.close();
			}
		} else {
			showAlwaysToast(getResources().getString(R.string.coupon_detail_contact_error_str));
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * A single number is sent at once; several are offered in a list that cannot be cancelled, and
	 * the chosen entry is sent.
	 */
	private void choosePhoneNumber(final String[] phones) {
		if (phones.length > 1) {
			AlertDialog.Builder placealert = new AlertDialog.Builder(CouponDetailActivity.this);
			placealert.setCancelable(false);
			placealert.setTitle("选择手机号");
			placealert.setItems(phones, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestSend(phones[which]);
				}
			});
			placealert.show();
		} else {
			requestSend(phones[0]);
		}
	}
	
	/**
	 * Passes the updated coupon to AppHandler.enableUpdate with arg1 0 and code 7; send and recall
	 * use arg1 1 and 2. The screen closes only after a manual use and only while the activity is
	 * active; after an auto-use the user stays on this screen.
	 */
	private void useResult(Message msg) {
		Message message = new Message();
		message.arg1 = 0;
		message.obj = msg.obj;
		AppHandler.getInstance().enableUpdate(message, 7);
		if (!isAutoUsing && getActiveState() && !isFinishing()) {
			onBackPressed();
		}
	}
	
	/**
	 * isNormal true means there is no server code; otherwise 1000 and 1004 get their own toasts
	 * and other codes use the generic text for auto or manual use. Every path clears both
	 * in-flight flags, re-enables the button and hides the auto-use tip, so a new use can start.
	 */
	private void useFailedResult(boolean isNormal, int code) {
		if (isNormal) {
			if (isAutoUsing) {
				showToast(getResources().getString(R.string.coupon_detail_auto_use_error_tip));
			} else {
				showToast(getResources().getString(R.string.coupon_detail_use_error_tip));
			}
		} else {
			switch (code) {
			case 1000:
				showToast(getResources().getString(R.string.coupon_detail_use_no_receive_date_tip));
				break;
			case 1004:
				showToast(getResources().getString(R.string.coupon_detail_use_expired_tip));
				break;
			default:
				if (isAutoUsing) {
					showToast(getResources().getString(R.string.coupon_detail_auto_use_error_tip));
				} else {
					showToast(getResources().getString(R.string.coupon_detail_use_error_tip));
				}
				break;
			}
		}
		isUsing = false;
		isAutoUsing = false;
		mBtnUserBrowseUse.setEnabled(true);
		mAutoUseTip.setVisibility(View.GONE);
	}
	
	/**
	 * Server code 2002 has its own toast; every other failure uses the generic recall text. The
	 * button is re-enabled so recall can be tried again.
	 */
	private void recallFailedResult(boolean isNormal, int code) {
		if (isNormal) {
			showToast(getResources().getString(R.string.coupon_detail_recall_error_tip));
		} else {
			switch (code) {
			case 2002:
				showToast(getResources().getString(R.string.coupon_detail_has_drawed_tip));
				break;
			default:
				showToast(getResources().getString(R.string.coupon_detail_recall_error_tip));
				break;
			}
		}
		mBtnUserBrowseUse.setEnabled(true);
	}
	
	/**
	 * When Bluetooth switches off, the running scan is stopped through AppHandler.
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				AppHandler.getInstance().stopScan();
				break;
			default:
				break;
			}
		}
		
	};
	
	private void registerBleReceiver() {
		IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateChangeReceiver, stateFilter);
	}
	
	/**
	 * unregisterReceiver throws when the receiver was never registered, which is the case whenever
	 * auto-use did not start; the exception is swallowed.
	 */
	private void unRegist() {
		try {
			unregisterReceiver(stateChangeReceiver);
		} catch (Exception e) {
			
		}
	}
	
	private void startAutoUse() {
		// Auto-use runs only for a held coupon in mode 1, in state CanUse, whose coupon lists at
		// least one auto-use beacon.
		if (openType == 1 &&
				mUserCoupon.getState() == UserCouponState.CanUse &&
				mUserCoupon.getCoupon().getAutoBeacons() != null &&
				mUserCoupon.getCoupon().getAutoBeacons().getCount() > 0) {
			registerBleReceiver();
			startScan(scanReceiver);
		}
	}
	
	/**
	 * clearScan detaches any earlier listener; only when it returns true is the listener attached
	 * and a scan started. If the scanner is not running, it is started on a new thread and the
	 * resulting message is relabelled WHAT_BEACON_SCAN_OPEN; if it is already running, arg1 3 is
	 * posted. When clearScan returns false, arg1 0 with a check tip reaches scanResult, which
	 * stops the scan. receiver is null on the retry made by scanReceiver.
	 */
	private void startScan(BroadcastReceiver receiver) {
		if (clearScan()) {
			// Reset so stopScan shuts the scanner down only after this start reports arg1 2, 4 or
			// 5.
			isStart = false;
			AppHandler.getInstance().startScanWatch(mOnBeaconListener, true);
			if (!AppHandler.getInstance().getScanStatus()) {
				new Thread() {
					public void run() {
						Message message = AppHandler.getInstance().startScanWithBroadcaster(CouponDetailActivity.this, false, receiver);
						message.what = WHAT_BEACON_SCAN_OPEN;
						mHandler.sendMessage(message);
					}
				}.start();
			} else {
				Message message = new Message();
				message.what = WHAT_BEACON_SCAN_OPEN;
				message.arg1 = 3;
				mHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.what = WHAT_BEACON_SCAN_OPEN;
			message.arg1 = 0;
			message.obj = getResources().getString(R.string.beacon_manage_search_check_tip_str);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Each beacon callback becomes a message, so scanner state, errors and found beacons are all
	 * handled in mHandler on the main thread.
	 */
	BeaconHelper.OnBeaconListener mOnBeaconListener = new BeaconHelper.OnBeaconListener() {
		
		@Override
		public void onState(Object owner, Boolean isStart) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SCAN_STATE;
			msg.obj = isStart;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onError(Object owner, String message) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SCAN_ERROR;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onBeaconDone(Object owner, BeaconModel ibeacon) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SCAN_DONE;
			msg.obj = ibeacon;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * false stops the scan and true is ignored; it serves both scanner state reports and the
	 * delayed stop posted by sendStopMessage.
	 */
	private void handleState(Boolean state) {
		if (!state) {
			stopScan();
		}
	}
	
	/**
	 * The result of stopScanWatch decides in startScan whether a new scan may begin.
	 */
	private boolean clearScan() {
		return AppHandler.getInstance().stopScanWatch(mOnBeaconListener, false);
	}
	
	/**
	 * When this activity started the scanner it is shut down; otherwise only this activity's
	 * listener is removed and the scanner itself is left alone.
	 */
	private void stopScan() {
		if (isStart) {
			AppHandler.getInstance().stopScan();
		}
		else {
			clearScan();
		}
	}
	
	/**
	 * Waits for Bluetooth to turn on, then retries startScan without a receiver and unregisters
	 * itself so it acts only once.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				startScan(null);
				context.unregisterReceiver(this);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * A beacon matches an auto-use entry when uuid, major and minor all agree. On a match the scan
	 * stops and requestUse runs; if its network check failed, isUsing is still false, so
	 * isAutoUsing is cleared and no tip is shown. A beacon seen while a use is in flight only
	 * stops the scan. Non-matching beacons are ignored and scanning goes on until the delayed
	 * stop.
	 */
	private void executeAutoUse(BeaconModel beacon) {
		if (isUsing || isAutoUsing) {
			stopScan();
			return;
		}
		CouponBeacon cBeacon;
		Iterator<CouponBeacon> iterator = mUserCoupon.getCoupon().getAutoBeacons().getCouponBeaconList().iterator();
		while (iterator.hasNext()) {
			cBeacon = iterator.next();
			if (cBeacon.getBeacon().getUuid().equals(beacon.getUuid())
					&& cBeacon.getBeacon().getMajor() == beacon.getMajor()
					&& cBeacon.getBeacon().getMinor() == beacon.getMinor()) {
				isAutoUsing = true;
				stopScan();
				requestUse();
				if (isUsing) {
					mAutoUseTip.setVisibility(View.VISIBLE);
				} else {
					isAutoUsing = false;
				}
				return;
			}
		}
	}
	
	/**
	 * arg1 is the scan start outcome: 0 and 1 stop at once, 2 to 5 schedule at least one delayed
	 * stop after SCAN_TIME, and 2, 4 and 5 also mark the scanner as started here so stopScan shuts
	 * it down. Other values are ignored.
	 */
	private void scanResult(Message message) {
		switch (message.arg1) {
		case 0:
		case 1:
			stopScan();
			break;
		case 2:
			isStart = true;
			sendStopMessage();
		case 3:
			sendStopMessage();
			break;
		case 4:
			isStart = true;
			sendStopMessage();
		case 5:
			isStart = true;
			sendStopMessage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * obj false makes handleState stop the scan when the message arrives SCAN_TIME milliseconds
	 * later.
	 */
	private void sendStopMessage() {
		Message msg = new Message();
		msg.what = WHAT_AUTO_USE_STATE;
		msg.obj = false;
		mHandler.sendMessageDelayed(msg, SCAN_TIME);
	}
	
	/**
	 * Created on the main thread with the activity, so results from worker threads and beacon
	 * callbacks are handled there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_USE_SUCCESS:
				useResult(msg);
				break;
			case WHAT_USE_FAILED:
				useFailedResult(false, msg.arg1);
				break;
			case WHAT_USE_ERROR:
				useFailedResult(true, 0);
				break;
			case WHAT_BEACON_SCAN_DONE:
				executeAutoUse((BeaconModel)msg.obj);
				break;
			case WHAT_BEACON_SCAN_ERROR:
				stopScan();
				break;
			case WHAT_BEACON_SCAN_STATE:
				handleState((Boolean)msg.obj);
				break;
			case WHAT_BEACON_SCAN_OPEN:
				scanResult(msg);
				break;
			case WHAT_AUTO_USE_STATE:
				handleState((Boolean)msg.obj);
				break;
			case WHAT_SEND_SUCCESS:
				// Send success reports to AppHandler with arg1 1 and leaves the screen if it is
				// still active; both send failure kinds show the same toast.
				Message msgsend = new Message();
				msgsend.arg1 = 1;
				msgsend.obj = msg.obj;
				AppHandler.getInstance().enableUpdate(msgsend, 7);
				if (getActiveState() && !isFinishing()) {
					onBackPressed();
				}
				break;
			case WHAT_SEND_FAILED:
			case WHAT_SEND_ERROR:
				showToast(getResources().getString(R.string.coupon_detail_send_error_tip));
				break;
			case WHAT_RECALL_SUCCESS:
				Message msgrecall = new Message();
				msgrecall.arg1 = 2;
				msgrecall.obj = msg.obj;
				AppHandler.getInstance().enableUpdate(msgrecall, 7);
				if (getActiveState() && !isFinishing()) {
					onBackPressed();
				}
				break;
			case WHAT_RECALL_FAILED:
				recallFailedResult(false, msg.arg1);
				break;
			case WHAT_RECALL_ERROR:
				recallFailedResult(true, 0);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Publishes the draft carried in "requestCoupon": setType gets true when its id is above 0,
	 * and the preview cover is attached. The uploader starts and the activity finishes with
	 * RESULT_OK at once, without waiting for the upload. With no network or no request nothing
	 * happens.
	 */
	private void createCoupon() {
		if (checkNetwork()) {
			RequestCreateCoupon request = (RequestCreateCoupon)getIntent().getSerializableExtra("requestCoupon");
			if (request != null) {
				CouponUploader uploader = new CouponUploader();
				uploader.init();
				uploader.setType(request.getId() > 0);
				uploader.setCover(mBaseCoupon.getCover());
				uploader.setRquest(request);
				uploader.start();
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * Modes 0 to 2 log a browse (command 2) of this coupon on a background thread; failures are
	 * only printed, and preview mode 3 sends nothing.
	 */
	private void requestRead() {
		switch (openType) {
		case 0:
		case 1:
		case 2:
			if (checkNetwork()) {
				final RequestBrowse request = new RequestBrowse();
				request.setId(mBaseCoupon.getId());
				request.setCommand(2);
				new Thread() {
					public void run() {
						try {
							AppHandler.getInstance().updateCouponBrowse(request);
						} catch (Error e) {
							e.printStackTrace();
						} catch (AppException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on a new thread and posts one message: success with the updated coupon, failed with the
	 * server code in arg1, or error when the response is null or an exception was thrown.
	 * phoneNumber is null for a present started by presentByWeixinStarted.
	 */
	private void requestSend(final String phoneNumber) {
		if (checkNetwork()) {
			final RequestUserCoupon request = new RequestUserCoupon();
			request.setId(mUserCoupon.getId());
			request.setCode(mUserCoupon.getCode());
			request.setMobile(phoneNumber);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						ResponseUserCoupon response = AppHandler.getInstance().sendCoupon(request);
						if (response != null) {
							if (response.isDone()) {
								msg.what = WHAT_SEND_SUCCESS;
								msg.obj = response.getCoupon();
							}else {
								msg.what = WHAT_SEND_FAILED;
								msg.arg1 = response.getCode();
							}
						} else {
							msg.what = WHAT_SEND_ERROR;
						}
					} catch (Exception e) {
						msg.what = WHAT_SEND_ERROR;
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * isUsing and the disabled button are set before the thread starts, so a second tap or beacon
	 * is refused at once; useFailedResult undoes both. Without network nothing is set and nothing
	 * is sent. It posts one of the three use outcomes in the same way as requestSend.
	 */
	private void requestUse() {
		if (checkNetwork()) {
			isUsing = true;
			mBtnUserBrowseUse.setEnabled(false);
			final RequestUserCoupon request = new RequestUserCoupon();
			request.setId(mUserCoupon.getId());
			request.setCode(mUserCoupon.getCode());
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						ResponseUserCoupon response = AppHandler.getInstance().useCoupon(request);
						if (response != null) {
							if (response.isDone()) {
								msg.what = WHAT_USE_SUCCESS;
								msg.obj = response.getCoupon();
							}else {
								msg.what = WHAT_USE_FAILED;
								msg.arg1 = response.getCode();
							}
						} else {
							msg.what = WHAT_USE_ERROR;
						}
					} catch (Exception e) {
						msg.what = WHAT_USE_ERROR;
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Only the coupon id is sent. The button stays disabled until a failure re-enables it, while
	 * success leaves the screen; one of the three recall outcomes is posted.
	 */
	private void requestRecall() {
		if (checkNetwork()) {
			mBtnUserBrowseUse.setEnabled(false);
			final RequestUserCoupon request = new RequestUserCoupon();
			request.setId(mUserCoupon.getId());
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						ResponseUserCoupon response = AppHandler.getInstance().recallCoupon(request);
						if (response != null) {
							if (response.isDone()) {
								msg.what = WHAT_RECALL_SUCCESS;
								msg.obj = response.getCoupon();
							}else {
								msg.what = WHAT_RECALL_FAILED;
								msg.arg1 = response.getCode();
							}
						} else {
							msg.what = WHAT_RECALL_ERROR;
						}
					} catch (Exception e) {
						msg.what = WHAT_RECALL_ERROR;
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	// Returns the contact's last listed phone number, or an empty string
	private String getContactPhone(Cursor cursor) { 
		int phoneColumn = cursor.getColumnIndex( 
				ContactsContract.Contacts.HAS_PHONE_NUMBER); 
		int phoneNum = cursor.getInt(phoneColumn); 
		String result = ""; 
		if(phoneNum>0) 
		{ 
			//获得联系人的ID号 
			int idColumn = cursor.getColumnIndex( 
					ContactsContract.Contacts._ID); 
			String contactId = cursor.getString(idColumn); 
			//获得联系人的电话号码列表 
			Cursor phone = getContentResolver().query( 
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID 
					+"=?",new String[] { String.valueOf(contactId) },null); 
			if(phone.moveToFirst()) 
			{ 
				for(;!phone.isAfterLast();phone.moveToNext())  
				{  
					int index = phone.getColumnIndex( 
							ContactsContract.CommonDataKinds.Phone.NUMBER); 
					int typeindex = phone.getColumnIndex( 
							ContactsContract.CommonDataKinds.Phone.TYPE); 
					phone.getInt(typeindex); 
					String phoneNumber = phone.getString(index); 
					result = phoneNumber;
				} 
				if(!phone.isClosed()) 
				{ 
					phone.close(); 
				} 
			} 
		} 
		return result;

	}
	
	@SuppressWarnings("deprecation")
	private String getPhoneNumber(Cursor cursor) {
		String phoneStr = "";
		String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));

		Cursor phone = getContentResolver().query(
				Phone.CONTENT_URI,null,
				Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
		while (phone.moveToNext()) {
			phoneStr += phone.getString(phone.getColumnIndex(Phone.NUMBER)) + ";";
		}
		return phoneStr;

	}
	
}
