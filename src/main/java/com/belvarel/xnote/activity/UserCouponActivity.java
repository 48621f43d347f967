/*
 * Shows the user's coupons in three swipeable tabs (available, used and expired), each a paged
 * waterfall list with its own coupon list and adapter. The tab index 0, 1 or 2 serves as the pager
 * position, the tag on each tab header, the request command and the arg2 of every load message. A
 * load runs from handleLoad or a list callback through startLoadCoupons and loadData to a worker
 * thread running searchData, and mHandler applies the resulting Message to the list, page counter
 * and empty view. AppHandler updates with id 7 move a coupon from the available list to the used
 * list, or mark the screen for reload on the next resume.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallUserCouponAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.RequestUserCoupon;
import com.belvarel.xnote.model.ResponseUserCouponList;
import com.belvarel.xnote.model.UserCoupon;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户优惠券列表
 */
public class UserCouponActivity extends ActivityBase implements
		WaterfallListView.IWaterfallListViewListener {

	// /////////////////////组件////////////////////////
	// 标签
	private LinearLayout mLlytCoupon;
	private LinearLayout mLlytUsed;
	private LinearLayout mLlytExpried;
	private TextView mTvCoupon;
	private TextView mTvUsed;
	private TextView mTvExpried;
	private View oneDivider;
	private View twoDivider;
	private ViewPager mTabPager;

	private ViewFlipper mCouponsFlipper;
	private ViewFlipper mUsedFlipper;
	private ViewFlipper mExpriedFlipper;

	// 可用优惠券
	private WaterfallListView mCouponsView;
	/**
	 * Each tab has its own adapter, list view and flipper; code below picks among them with a
	 * switch on the tab index.
	 */
	private WaterfallUserCouponAdapter mAdapter;
	private TextView mGoExchange;

	// 使用过的优惠券
	private WaterfallListView mUsedView;
	private WaterfallUserCouponAdapter mUsedAdapter;

	// 过期优惠券
	private WaterfallListView mExpriedView;
	private WaterfallUserCouponAdapter mExpriedAdapter;

	// ///////////////////数据////////////////////////
	private List<UserCoupon> mCoupons;
	/**
	 * Each list is given to its adapter's constructor in setListView; clearCoupons,
	 * refreshUseableCoupons and refreshUsedCoupons change these lists directly and then notify the
	 * adapter.
	 */
	private List<UserCoupon> mUsedCoupons;
	private List<UserCoupon> mExpriedCoupons;

	// ///////////////////异步处理////////////////////
	private final int WHAT_LOAD = 1;
	/**
	 * With WHAT_LOAD above, these are the message kinds searchData returns; in each, arg1 holds
	 * the operation (1 refresh, 2 load more) and arg2 the tab index.
	 */
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;

	// ///////////////////其他////////////////////////
	private int curTabIndex = -1;
	/**
	 * Pages already received per tab; searchData turns a page into a start offset of page *
	 * pageSize. A counter goes back to 0 on refresh or reload and rises by one only after a
	 * non-empty result.
	 */
	private int curPage = 0;
	private int usedPage = 0;
	private int expriedPage = 0;
	private int pageSize = 10;

	/**
	 * Read from AppHandler just before each available-coupon load, and sent only with tab 0
	 * requests.
	 */
	private GpsModel curGps=null;
	//////////////////////控制////////////////////////
	private Boolean isReload=false;

	@Override
	protected void init() {
		// The layout is set before any findViewById. setTabView must run before setCurPoint
		// colours the headers, and setListView before firstLoad, since handleLoad uses the
		// flippers and adapters it creates. The update listener added here is removed in
		// onDestroy.
		setContentView(R.layout.activity_user_coupon_layout);
		super.init();
		setTabView();
		setHeader();
		setListView();
		setCurPoint(0);
		AppHandler.getInstance().addListener(mUpdateListener);
		firstLoad();
	}

	private void setHeader() {
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setText(R.string.user_coupon_title_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
	}

	private void setTabView() {
		mTabPager = (ViewPager) findViewById(R.id.user_coupon_view_pager);
		mLlytCoupon = (LinearLayout) findViewById(R.id.user_coupons_tab_header_llyt_coupon);
		mLlytUsed = (LinearLayout) findViewById(R.id.user_coupons_tab_header_llyt_used);
		mLlytExpried = (LinearLayout) findViewById(R.id.user_coupons_tab_header_llyt_expried);
		mTvCoupon = (TextView) findViewById(R.id.user_coupons_tab_header_tv_coupon);
		mTvCoupon.setText(R.string.user_coupon_tab_header_coupon_str);
		mTvUsed = (TextView) findViewById(R.id.user_coupons_tab_header_tv_used);
		mTvUsed.setText(R.string.user_coupon_tab_header_used_str);
		mTvExpried = (TextView) findViewById(R.id.user_coupons_tab_header_tv_expried);
		mTvExpried.setText(R.string.user_coupon_tab_header_invalid_str);
		oneDivider = findViewById(R.id.user_coupons_tab_header_one_divider);
		twoDivider = findViewById(R.id.user_coupons_tab_header_two_divider);

		mLlytCoupon.setClickable(true);
		mLlytCoupon.setTag(Integer.valueOf(0));
		mLlytCoupon.setOnClickListener(mTabClickListener);
		mLlytUsed.setClickable(true);
		mLlytUsed.setTag(Integer.valueOf(1));
		mLlytUsed.setOnClickListener(mTabClickListener);
		mLlytExpried.setClickable(true);
		mLlytExpried.setTag(Integer.valueOf(2));
		mLlytExpried.setOnClickListener(mTabClickListener);
	}

	/**
	 * Ignores negative indexes and repeats of the current tab; curTabIndex starts at -1 so the
	 * call from init with 0 is not skipped. A tab click calls this and then moves the pager, whose
	 * onPageSelected calls it again with the same index, and that second call does nothing.
	 */
	private void setCurPoint(int index) {
		if (index < 0)
			return;
		if (curTabIndex == index)
			return;
		curTabIndex = index;
		switch (index) {
		case 0:
			setCouponTab();
			break;
		case 1:
			setUsedTab();
			break;
		case 2:
			setExpriedTab();
			break;
		default:
			break;
		}
	}

	/**
	 * The selected tab gets white text on the main colour, the other two main-colour text on
	 * white. Divider visibility per tab: here oneDivider hidden and twoDivider shown; tab 1 hides
	 * both; tab 2 shows oneDivider and hides twoDivider.
	 */
	private void setCouponTab() {
		mTvCoupon.setTextColor(getResources().getColor(R.color.white));
		mLlytCoupon.setBackgroundColor(getResources().getColor(
				R.color.maincolour));
		oneDivider.setVisibility(View.INVISIBLE);
		mTvUsed.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytUsed.setBackgroundColor(getResources().getColor(R.color.white));
		twoDivider.setVisibility(View.VISIBLE);
		mTvExpried.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytExpried.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void setUsedTab() {
		mTvCoupon.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytCoupon.setBackgroundColor(getResources().getColor(R.color.white));
		oneDivider.setVisibility(View.INVISIBLE);
		mTvUsed.setTextColor(getResources().getColor(R.color.white));
		mLlytUsed.setBackgroundColor(getResources().getColor(
				R.color.maincolour));
		twoDivider.setVisibility(View.INVISIBLE);
		mTvExpried.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytExpried.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void setExpriedTab() {
		mTvCoupon.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytCoupon.setBackgroundColor(getResources().getColor(R.color.white));
		oneDivider.setVisibility(View.VISIBLE);
		mTvUsed.setTextColor(getResources().getColor(R.color.maincolour));
		mLlytUsed.setBackgroundColor(getResources().getColor(R.color.white));
		twoDivider.setVisibility(View.INVISIBLE);
		mTvExpried.setTextColor(getResources().getColor(R.color.white));
		mLlytExpried.setBackgroundColor(getResources().getColor(
				R.color.maincolour));
	}

	/**
	 * Builds one page per tab and wires each page's list view, flipper and adapter. The used and
	 * expired pages inflate the same layout, so their views share ids and are looked up within
	 * each inflated page, not the activity.
	 */
	private void setListView() {
		mCoupons = new ArrayList<UserCoupon>();
		mUsedCoupons = new ArrayList<UserCoupon>();
		mExpriedCoupons = new ArrayList<UserCoupon>();
		LayoutInflater mLi = LayoutInflater.from(this);
		// 初始化视图
		View curView = mLi.inflate(R.layout.waterfall_use_coupons_layout, null);
		View usedView = mLi.inflate(R.layout.waterfall_other_coupons_layout,
				null);
		View expriedView = mLi.inflate(R.layout.waterfall_other_coupons_layout,
				null);

		// 关联数据和视图
		final ArrayList<View> views = new ArrayList<View>();
		// The order here fixes page positions, which must match tab indexes 0, 1 and 2.
		views.add(curView);
		views.add(usedView);
		views.add(expriedView);

		// 适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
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

		// 可用优惠券视图内容初始化
		mCouponsView = (WaterfallListView) curView
				.findViewById(R.id.use_coupons_waterfall);
		mCouponsFlipper = (ViewFlipper) curView
				.findViewById(R.id.use_coupons_vf_flipper);
		mGoExchange = (TextView) curView.findViewById(R.id.use_coupons_tv_go);
		mGoExchange.setOnClickListener(mOnClickListener);
		mCouponsView.setPullLoadEnable(true);
		// All three lists register this activity as the same listener, so onRefresh and onLoadMore
		// cannot tell which list fired and act on curTabIndex instead.
		mCouponsView.setWaterfallListViewListener(this, 0);
		mAdapter = new WaterfallUserCouponAdapter(this, mCoupons,
				R.layout.waterfall_item_coupon_layout);
		mAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
		mCouponsView.setAdapter(mAdapter);

		// 使用过优惠券的内容初始化
		mUsedView = (WaterfallListView) usedView
				.findViewById(R.id.other_coupons_waterfall);
		mUsedFlipper = (ViewFlipper) usedView
				.findViewById(R.id.other_coupons_vf_flipper);
		mUsedView.setPullLoadEnable(true);
		mUsedView.setWaterfallListViewListener(this, 0);
		mUsedAdapter = new WaterfallUserCouponAdapter(this, mUsedCoupons,
				R.layout.waterfall_item_coupon_layout);
		mUsedAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
		mUsedView.setAdapter(mUsedAdapter);

		// 过期优惠券的内容初始化
		mExpriedView = (WaterfallListView) expriedView
				.findViewById(R.id.other_coupons_waterfall);
		mExpriedFlipper = (ViewFlipper) expriedView
				.findViewById(R.id.other_coupons_vf_flipper);
		mExpriedView.setPullLoadEnable(true);
		mExpriedView.setWaterfallListViewListener(this, 0);
		mExpriedAdapter = new WaterfallUserCouponAdapter(this, mExpriedCoupons,
				R.layout.waterfall_item_coupon_layout);
		mExpriedAdapter.setOnOpenCouponListener(mOnOpenCouponListener);
		mExpriedView.setAdapter(mExpriedAdapter);
	}

	/**
	 * Operation is 1 for refresh and 2 for load more; the page comes from the tab's own counter.
	 * Only tab 0 fetches a fresh location first.
	 */
	private void startLoadCoupons(int index, int operation) {
		switch (index) {
		case 0:
			curGps = AppHandler.getInstance().getLocation();
			loadData(index, curPage, pageSize, operation);
			break;
		case 1:
			loadData(index, usedPage, pageSize, operation);
			break;
		case 2:
			loadData(index, expriedPage, pageSize, operation);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets every counter, then loads the current tab, which is 0 when called from init.
	 */
	private void firstLoad() {
		curPage = 0;
		usedPage = 0;
		expriedPage = 0;
		handleLoad();
	}

	/*
	 * 处理加载
	 */
	private void handleLoad() {
		// Shows the list child of the tab's flipper, then starts the list's refresh if it already
		// has items, otherwise its load-more.
		switch (curTabIndex) {
		case 0:
			mCouponsFlipper.setDisplayedChild(0);
			if (mAdapter.getCount() > 0) {
				mCouponsView.startRefresh();
			} else {
				mCouponsView.startLoadMore();
			}
			break;
		case 1:
			mUsedFlipper.setDisplayedChild(0);
			if (mUsedAdapter.getCount() > 0) {
				mUsedView.startRefresh();
			} else {
				mUsedView.startLoadMore();
			}
			break;
		case 2:
			mExpriedFlipper.setDisplayedChild(0);
			if (mExpriedAdapter.getCount() > 0) {
				mExpriedView.startRefresh();
			} else {
				mExpriedView.startLoadMore();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 为总数据集（总adapter）加入元素
	 */
	private void addCouponToView(List<UserCoupon> coupons, int type, int tabIndex) {
		// Handles WHAT_LOAD. Operation 1 clears the tab's list so the page replaces it; otherwise
		// it appends. The counter rises either way: after a refresh returns page 0, curPage
		// becomes 1 and the next load more asks from offset 10.
		switch (tabIndex) {
		case 0:
			if (type == 1) {
				mCoupons.clear();
				mAdapter.addItemLast(coupons);
				mAdapter.notifyDataSetChanged();
			} else {
				if (coupons != null && coupons.size() > 0) {
					mAdapter.addItemLast(coupons);
					mAdapter.notifyDataSetChanged();
				}
			}
			curPage++;
			break;
		case 1:
			if (type == 1) {
				mUsedCoupons.clear();
				mUsedAdapter.addItemLast(coupons);
				mUsedAdapter.notifyDataSetChanged();
			} else {
				if (coupons != null && coupons.size() > 0) {
					mUsedAdapter.addItemLast(coupons);
					mUsedAdapter.notifyDataSetChanged();
				}
			}
			usedPage++;
			break;
		case 2:
			if (type == 1) {
				mExpriedCoupons.clear();
				mExpriedAdapter.addItemLast(coupons);
				mExpriedAdapter.notifyDataSetChanged();
			} else {
				if (coupons != null && coupons.size() > 0) {
					mExpriedAdapter.addItemLast(coupons);
					mExpriedAdapter.notifyDataSetChanged();
				}
			}
			expriedPage++;
			break;
		default:
			break;
		}
		stopLoad(type, tabIndex);
		updateView(tabIndex);
	}

	/**
	 * Operation 1 ends the refresh indicator; any other value ends the load-more indicator.
	 */
	private void stopLoad(int type, int tabIndex) {
		switch (tabIndex) {
		case 0:
			if (type == 1) {
				mCouponsView.stopRefresh();
			} else {
				mCouponsView.stopLoadMore();
			}
			break;
		case 1:
			if (type == 1) {
				mUsedView.stopRefresh();
			} else {
				mUsedView.stopLoadMore();
			}
			break;
		case 2:
			if (type == 1) {
				mExpriedView.stopRefresh();
			} else {
				mExpriedView.stopLoadMore();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 停止视图加载状态
	 */
	private void stopLoading() {
		// Used when there is no network; ends both indicators on every list, since the callback
		// does not know which one is active.
		mCouponsView.stopRefresh();
		mCouponsView.stopLoadMore();
		mUsedView.stopRefresh();
		mUsedView.stopLoadMore();
		mExpriedView.stopRefresh();
		mExpriedView.stopLoadMore();
	}

	/**
	 * Called only for an empty refresh result, so the tab's stale items go away; an empty
	 * load-more keeps them.
	 */
	private void clearCoupons(int tabIndex) {
		switch (tabIndex) {
		case 0:
			mCoupons.clear();
			mAdapter.notifyDataSetChanged();
			break;
		case 1:
			mUsedCoupons.clear();
			mUsedAdapter.notifyDataSetChanged();
			break;
		case 2:
			mExpriedCoupons.clear();
			mExpriedAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/*
	 * 更新视图
	 */
	private void updateView(int tabIndex) {
		// Shows child 0, the list, when the tab's list has items, otherwise child 1. Indexes
		// outside 0 to 2 change nothing.
		switch (tabIndex) {
		case 0:
			if (mCoupons.size() > 0) {
				mCouponsFlipper.setDisplayedChild(0);
			} else {
				mCouponsFlipper.setDisplayedChild(1);
			}
			break;
		case 1:
			if (mUsedCoupons.size() > 0) {
				mUsedFlipper.setDisplayedChild(0);
			} else {
				mUsedFlipper.setDisplayedChild(1);
			}
			break;
		case 2:
			if (mExpriedCoupons.size() > 0) {
				mExpriedFlipper.setDisplayedChild(0);
			} else {
				mExpriedFlipper.setDisplayedChild(1);
			}
			break;
		}
	}

	/*
	 * 异步处理
	 */
	Handler mHandler = new Handler() {
		// Built with the no-argument constructor while the activity is constructed, so messages
		// sent from the loader thread run on that thread's looper, where views may be touched. An
		// empty result clears only on refresh and never advances the page counter.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOAD:
				addCouponToView((List<UserCoupon>) msg.obj, msg.arg1, msg.arg2);
				break;
			case WHAT_LOAD_EMPTY:
				if (msg.arg1 == 1) {
					clearCoupons(msg.arg2);
				}
				stopLoad(msg.arg1, msg.arg2);
				updateView(msg.arg2);
				loadResult(false, 0, msg.arg2);
				break;
			case WHAT_LOAD_FAILED:
				stopLoad(msg.arg1, msg.arg2);
				updateView(msg.arg2);
				loadResult(false, (Integer) msg.obj, msg.arg2);
				break;
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1, msg.arg2);
				updateView(msg.arg2);
				loadResult(true, 0, msg.arg2);
				break;
			}
		}
	};

	/*
	 * 结果处理
	 */
	private void loadResult(boolean isNormal, int code, int type) {
		// The error case always toasts. Otherwise code 0 (the empty case) stays silent and any
		// other code, e.g. 5 from a failed response, shows the same error toast.
		if (isNormal) {
			showToast(getResources().getString(R.string.user_coupon_error_tip));
		} else {
			switch (code) {
			case 0:
				break;
			default:
				showToast(getResources().getString(
						R.string.user_coupon_error_tip));
				break;
			}
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores the click when Utils.isFastDoubleClick() reports true.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.use_coupons_tv_go:
				// Before opening MainTabActivity, hands AppHandler a message with arg1 1 and arg2
				// 0 under id 13 through enableUpdate.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 0;
				AppHandler.getInstance().enableUpdate(msg, 13);
				Intent intentShops = new Intent(UserCouponActivity.this, MainTabActivity.class);
				startActivity(intentShops);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 标签切换
	 */
	View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in setTabView is the Integer tab index.
			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			mTabPager.setCurrentItem(pos);
		}
	};

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Both tab clicks and swipes arrive here; a load then starts for the newly shown tab
			// even if it already holds data, as a refresh in that case.
			setCurPoint(position);
			handleLoad();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/*
	 * 下拉刷新
	 */
	public void onRefresh() {
		// Without network the indicators stop and nothing is requested; otherwise only the current
		// tab's counter resets, so the request starts at offset 0.
		if (!checkNetwork()) {
			stopLoading();
		} else {
			switch (curTabIndex) {
			case 0:
				curPage = 0;
				break;
			case 1:
				usedPage = 0;
				break;
			case 2:
				expriedPage = 0;
				break;
			default:
				break;
			}
			startLoadCoupons(curTabIndex, 1);
		}
	}

	/*
	 * 上拉加载更多
	 */
	public void onLoadMore() {
		// Keeps the page counter, so the request asks for the next unread page.
		if (!checkNetwork()) {
			stopLoading();
		} else {
			startLoadCoupons(curTabIndex, 2);
		}
	}

	public void onScroll(int scrollY) {

	}

	WaterfallUserCouponAdapter.OnOpenCouponListener mOnOpenCouponListener = new WaterfallUserCouponAdapter.OnOpenCouponListener() {
		@Override
		public void onOpenCoupon(Object item, int position, Object value) {
			// The value is cast to UserCoupon and a null one is ignored; putExtra accepts it only
			// because UserCoupon is Serializable or Parcelable. The detail screen opens with
			// openType 1.
			UserCoupon conpon = (UserCoupon) value;
			if (conpon != null) {
				Intent intent =new Intent(UserCouponActivity.this, CouponDetailActivity.class);
				UserCoupon coupon = (UserCoupon) value;
				intent.putExtra("userCoupon", coupon);
				intent.putExtra("openType", 1);
				startActivity(intent);
			}
		}
	};

	/*
	 * 更新处理
	 */
	AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {
		@Override
		public void onUpdate(Object message, int id) {
			// Only id 7 is handled; the message is an android Message whose obj is the changed
			// coupon.
			if (id == 7) {
				refreshCoupons((Message) message);
			}
		}
		@Override
		public void onReLoad(Object message, int id) {
			// Only sets a flag; the reload itself waits for onResume, when the screen is in front
			// again.
			if (id == 7) {
				isReload = true;
			}
		}
	};

	/*
	 * 刷新优惠券
	 */
	private void refreshCoupons(Message couponMessage) {
		UserCoupon coupon = (UserCoupon) couponMessage.obj;
		// Only arg1 0 acts: the coupon leaves the available list and goes to the head of the used
		// list.
		switch (couponMessage.arg1) {
		case 0:
			refreshUseableCoupons(coupon);
			refreshUsedCoupons(coupon);
			break;
			default:break;
		}
	}

	/*
	 * 刷新可用优惠券列表
	 */
	private void refreshUseableCoupons(UserCoupon coupon) {
		// With exactly pageSize items, e.g. 10, the tab reloads from page 0; with any other count,
		// e.g. 7 or 20, the first coupon with the same id is removed locally and the empty view is
		// updated.
		if (mCoupons.size() == pageSize) {
			curPage = 0;
			mCouponsFlipper.setDisplayedChild(0);
			if (mAdapter.getCount() > 0) {
				mCouponsView.startRefresh();
			} else {
				mCouponsView.startLoadMore();
			}
		} else {
			for (int j = 0; j < mCoupons.size(); j++) {
				if (mCoupons.get(j).getId() == coupon.getId()) {
					mCoupons.remove(j);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			updateView(0);
		}
	}

	/*
	 * 刷新已使用优惠券列表
	 */
	private void refreshUsedCoupons(UserCoupon coupon) {
		// Inserted at the top without a request; usedPage is unchanged, so a later load more keeps
		// the server's offsets.
		mUsedCoupons.add(0, coupon);
		mUsedAdapter.notifyDataSetChanged();
		updateView(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before loading, so one onReLoad causes one reload; only the current
		// tab's counter resets.
		if(isReload){
			isReload=false;
			switch (curTabIndex) {
			case 0:
				curPage = 0;
				break;
			case 1:
				usedPage = 0;
				break;
			case 2:
				expriedPage = 0;
				break;
			default:
				break;
			}
			handleLoad();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops AppHandler calling back into this activity after it is
		// destroyed.
		AppHandler.getInstance().removeListener(mUpdateListener);
	}

	// ///////////////////
	// 网络数据
	// ///////////////////
	private void loadData(final int type, final int index, final int size,
			final int operation) {
		// Without network nothing is requested and no message comes back to mHandler.
		if (checkNetwork()) {
			new Thread() {
				@Override
				public void run() {
					// curGps is read on the worker thread when it runs, and passed only for tab 0.
					mHandler.sendMessage(searchData(type, index, size,
							operation, (type == 0) ? curGps : null));
				}
			}.start();
		}
	}

	private Message searchData(int type, int index, int size, int opt,
			GpsModel gps) {
		Message msg = new Message();
		RequestUserCoupon request = new RequestUserCoupon();
		// Offset is page times size: page 2 with size 10 asks for up to 10 items from offset 20.
		// The command is the tab index.
		request.setStartIndex(index * size);
		request.setCount(size);
		request.setCommand(type);
		if(gps!=null){
			request.setLatitude(gps.getLat());
			request.setLongitude(gps.getLong());
		}
		try {
			ResponseUserCouponList response = AppHandler.getInstance()
					.getUserCouponList(request);
			// Every outcome sets arg1 to the operation and arg2 to the tab, so the handler can
			// stop the right indicator.
			if (response == null) {
				msg.what = WHAT_LOAD_ERROR;
				msg.arg1 = opt;
				msg.arg2 = type;
			} else if (response.isDone()) {
				// A finished response with a null or empty list becomes WHAT_LOAD_EMPTY; a
				// non-empty one becomes WHAT_LOAD with the list in obj.
				if (response.getCoupons() == null
						|| response.getCoupons().size() <= 0) {
					msg.what = WHAT_LOAD_EMPTY;
					msg.arg1 = opt;
					msg.arg2 = type;
				} else {
					msg.what = WHAT_LOAD;
					msg.arg1 = opt;
					msg.arg2 = type;
					msg.obj = response.getCoupons();
				}
			} else {
				// An unfinished response carries its code in obj, which the handler casts to
				// Integer for loadResult.
				msg.what = WHAT_LOAD_FAILED;
				msg.arg1 = opt;
				msg.arg2 = type;
				msg.obj = response.getCode();
			}
		} catch (Exception e) {
			// Any exception from the request yields the same message as a null response, so the
			// handler always gets a reply for each request that was sent.
			msg.what = WHAT_LOAD_ERROR;
			msg.arg1 = opt;
			msg.arg2 = type;
		}
		return msg;
	}
}
