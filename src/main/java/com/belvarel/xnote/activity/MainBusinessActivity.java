/*
 * Shows a pull-to-refresh, page-by-page list of nearby businesses under a rotating banner, and a
 * header that reflects the logged-in user's role and points. Loading runs on short-lived
 * background threads: searchBusinesses and searchBannerDetail each build a Message from either the
 * cached data in AppHandler or a network request, and mHandler applies it on the thread that
 * created the activity. The refresh or load-more origin travels in arg1 (1 refresh, 2 load more),
 * so the result handler knows whether to replace or append the rows and which spinner to stop.
 * currentPage, mBusinessList, curBanners and isReload are the state shared between these paths.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallBusinessAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BannerDetail;
import com.belvarel.xnote.model.BannerModel;
import com.belvarel.xnote.model.BannerType;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.BusinessModel;
import com.belvarel.xnote.model.CommunityState;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.RequestBusiness;
import com.belvarel.xnote.model.ResponseBannerList;
import com.belvarel.xnote.model.ResponseBusinessList;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.ImageCycleView;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

public class MainBusinessActivity extends ActivityBase
implements WaterfallListView.IWaterfallListViewListener {

	/**
	 * Message codes for business-list results. Each one carries the load origin in arg1.
	 */
	private final int WHAT_LOAD = 1;
	private final int WHAT_LOAD_EMPTY = 2;
	private final int WHAT_LOAD_FAILED = 3;
	private final int WHAT_LOAD_ERROR = 4;
	
	/**
	 * Message codes for banner results. Only WHAT_BANNER has a case in mHandler.
	 */
	private final int WHAT_BANNER = 5;
	private final int WHAT_BANNER_EMPTY = 6;
	private final int WHAT_BANNER_FAILED = 7;
	private final int WHAT_BANNER_ERROR = 8;
	
	private final int WHAT_UPDATE_HEADER = 9;
	
	private LinearLayout mBusinessTip;
	
	private ImageCycleView mBannerView;
	/**
	 * Banners now shown. It stays null until the first successful banner result, and lifecycle
	 * methods check it before starting or pausing the cycle.
	 */
	private BannerDetail curBanners = null;
	
	private List<BusinessModel> mBusinessList;
	private WaterfallBusinessAdapter adapter;
	
	private WaterfallListView mBusinessView;
	
	/**
	 * Index of the next page to request. addBussinessToView advances it after every successful
	 * load, and a refresh resets it to 0 first.
	 */
	private int currentPage = 0;
	private int pageSize = 10;
	
	/**
	 * Location captured by firstLoad when the list is empty, then reused for every later business
	 * request.
	 */
	private GpsModel curGps = null;
	
	/**
	 * Set by the update listener so that the next onResume reloads the list.
	 */
	private Boolean isReload = false;
	
	/**
	 * Set in onDestroy so that results from background threads that are still running are dropped.
	 */
	private boolean mDestroyed = false;
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_main_business_layout);
		super.init();
		setHeader();
		initViews();
		setBusinessView();
		// Registered here and removed in onDestroy, so header updates only reach a live activity.
		AppHandler.getInstance().addListener(mUpdateListener);
		
		firstLoad();
	}
	
	@Override
	protected void refreshView() {
		
		firstLoad();
	}
	
	/**
	 * Applies background results on the thread this Handler was created on. Worker threads only
	 * build Messages and never touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDestroyed) {
				return;
			}
			
			switch (msg.what) {
			case WHAT_LOAD:
				addBussinessToView((List<BusinessModel>)msg.obj, msg.arg1);
				break;
				
			case WHAT_LOAD_EMPTY:
				// An empty result on a refresh means the server now has nothing, so the old rows
				// are cleared instead of being kept.
				if (msg.arg1 == 1) {
					mBusinessList.clear();
					currentPage = 0;
					adapter.notifyDataSetChanged();
				}
				stopLoad(msg.arg1);
				// Passing code 0 makes loadResult choose between the "no more" and "empty" tips,
				// based on whether rows remain.
				loadResult(false, 0);
				break;
				
			case WHAT_LOAD_FAILED:
				stopLoad(msg.arg1);
				// arg2 holds the server's response code. A code of 0 would be treated like an
				// empty result.
				loadResult(false, msg.arg2);
				break;
				
			case WHAT_LOAD_ERROR:
				stopLoad(msg.arg1);
				loadResult(true, 0);
				break;
				
			case WHAT_BANNER:
				updateBannerView((BannerDetail)msg.obj);
				break;
				
			case WHAT_UPDATE_HEADER:
				updateHeaderView();
				break;
			}
		}
	};

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.main_business_title_str);
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!Utils.isFastDoubleClick()){
				switch(v.getId()){
				case R.id.common_first_header_iv_do:
					Intent intentBusiness = new Intent();
					intentBusiness.setClass(MainBusinessActivity.this, WeixinPubSettingActivity.class);
					startActivity(intentBusiness);
					break;
					
				case R.id.common_first_header_llyt_guangdian:
					Intent intentPoints = new Intent();
					intentPoints.setClass(MainBusinessActivity.this, GuangDianActivity.class);
					startActivity(intentPoints);
					break;
					
				default:
					break;
				}
			}
		}
	};
	
	private void updateHeaderView() {
		
		// Seller accounts get the seller shortcut; other users see their points area instead.
		// Logged-out users, and users whose info is null, see neither.
		if (AppHandler.getInstance().isLogin()) {
			UserModel user = AppHandler.getInstance().getUserInfo();
			
			if (user != null) {
				if (user.checkSeller() > 0) {
					mFirstIvDo.setVisibility(View.VISIBLE);
					mFirstIvDo.setImageDrawable(getResources()
							.getDrawable(R.drawable.common_header_seller_ico));
					mFirstLlytGuangdian.setVisibility(View.GONE);
					mFirstIvDo.setOnClickListener(mOnClickListener);
				}
				else {
					mFirstIvDo.setVisibility(View.GONE);
					mFirstLlytGuangdian.setVisibility(View.VISIBLE);
					
					// Below 1000 the point count is shown as text, for example 999 shows "999". At
					// 1000 or more an icon replaces the number. In both cases the auto-sign status
					// picks the artwork.
					if (user.getPiont().getPoint() < 1000) {
						mFirstTvGuangdian.setVisibility(View.VISIBLE);
						mFirstIvGuangdian.setVisibility(View.GONE);
						mFirstTvGuangdian.setText(String.valueOf(user.getPiont().getPoint()));
						
						if (AppHandler.getInstance().getAutoSignStatus()) {
							mFirstTvGuangdian.setTextColor(getResources().getColor(R.color.auto_sign_foreground_color));
							mFirstIvGuangdianDo.setImageDrawable(getResources()
									.getDrawable(R.drawable.common_header_guangdian_open_do_ico));
						}
						else {
							mFirstTvGuangdian.setTextColor(getResources().getColor(R.color.white));
							mFirstIvGuangdianDo.setImageDrawable(getResources()
									.getDrawable(R.drawable.common_header_guangdian_close_do_ico));
						}
					}
					else {
						mFirstTvGuangdian.setVisibility(View.GONE);
						mFirstIvGuangdian.setVisibility(View.VISIBLE);
						
						if (AppHandler.getInstance().getAutoSignStatus()) {
							mFirstIvGuangdian.setImageDrawable(getResources()
									.getDrawable(R.drawable.common_header_guangdian_open_sign_ico));
							mFirstIvGuangdianDo.setImageDrawable(getResources()
									.getDrawable(R.drawable.common_header_guangdian_open_do_ico));
						}
						else {
							mFirstIvGuangdian.setImageDrawable(getResources()
									.getDrawable(R.drawable.common_header_guangdian_close_sign_ico));
							mFirstIvGuangdianDo.setImageDrawable(getResources()
									.getDrawable(R.drawable.common_header_guangdian_close_do_ico));
						}
					}
					mFirstLlytGuangdian.setOnClickListener(mOnClickListener);
				}
			}
			else {
				mFirstIvDo.setVisibility(View.GONE);
				mFirstLlytGuangdian.setVisibility(View.GONE);
			}
		}
		else {
			mFirstIvDo.setVisibility(View.GONE);
			mFirstLlytGuangdian.setVisibility(View.GONE);
		}
	}
	
	private void initViews() {
		mBusinessView = (WaterfallListView)findViewById(R.id.main_business_list_view);
	}
	
	private void setBusinessView() {
		mBusinessList = new ArrayList<BusinessModel>();
		mBusinessView.setPullLoadEnable(true);
		// Makes this activity receive onRefresh and onLoadMore from the list view.
		mBusinessView.setWaterfallListViewListener(this, 0);
		adapter = new WaterfallBusinessAdapter(this, mBusinessList);
		adapter.setOnOpenBusinessListener(mOnBusinessListener);
		
		setBannerHeaderView();
		mBusinessView.setAdapter(adapter);
	}
	
	private void setBannerHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
        		R.layout.main_business_header_view_layout, null, false);
		mBannerView = (ImageCycleView)headerView.findViewById(R.id.main_business_header_view_banner);
		mBusinessTip = (LinearLayout)headerView.findViewById(R.id.main_business_header_llyt_tip);
		
		// The banner starts hidden and only appears once updateBannerView receives a detail.
		setBannerVisible(false, false);
        mBusinessView.addHeaderView(headerView, null, false);
	}
	
	/**
	 * Hiding always calls pushImageCycle before setting GONE. Showing starts the cycle only when
	 * isStart is true.
	 */
	private void setBannerVisible(boolean isVisible, boolean isStart) {
		if (isVisible) {
			mBannerView.setVisibility(View.VISIBLE);
			if (isStart) {
				mBannerView.startImageCycle();
			}
		}
		else {
			mBannerView.pushImageCycle();
			mBannerView.setVisibility(View.GONE);
		}
	}
	
	private void updateBusinessTip() {
		if (mBusinessList.size() > 0) {
			mBusinessTip.setVisibility(View.GONE);
		}
		else {
			mBusinessTip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When rows already exist, the list's own refresh path is started. Otherwise the location is
	 * captured, banners are fetched, and the first page is requested through the load-more path.
	 */
	private void firstLoad() {
		if (adapter.getCount() > 0) {
			mBusinessView.startRefresh();
		}
		else {
			curGps = AppHandler.getInstance().getLocation();
			
			getBannerDetail();
			mBusinessView.startLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		getBannerDetail();
		// A refresh always asks for page 0 with opt 1, so the result replaces the current rows.
		loadBusinesses(0, pageSize, 1);
	}

	@Override
	public void onLoadMore() {
		// Load more asks for currentPage with opt 2. After the first page, currentPage is 1, so
		// with pageSize 10 the request starts at index 10.
		loadBusinesses(currentPage, pageSize, 2);
	}

	@Override
	public void onScroll(int scrollY) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to the superclass and is reported as unhandled, so the
		// default back handling does not run from this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The reload requested through onReLoad is deferred to here, so it runs only when the
		// screen is visible again.
		if (isReload) {
			isReload = false;
			firstLoad();
		}
		
		updateHeaderView();
		// The banner cycle restarts only if banners were loaded, matching the pause in onPause.
		if (mBannerView != null) {
			if (curBanners != null) {
				mBannerView.startImageCycle();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mBannerView != null) {
			if (curBanners != null) {
				mBannerView.pushImageCycle();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		AppHandler.getInstance().removeListener(mUpdateListener);
		// The flag and the removal of queued messages together stop late worker results from
		// reaching views after destruction.
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		
		if (mBannerView != null) {
			mBannerView.pushImageCycle();
		}
		super.onDestroy();
	}
	
	AppHandler.UpdateListener mUpdateListener
			= new AppHandler.UpdateListener() {

		@Override
		public void onUpdate(Object arg, int id) {
			// Only events with id 15 are acted on. A header update is posted through mHandler so
			// the views change on the handler's thread.
			if (id == 15) {
				Message message = new Message();
				message.what = WHAT_UPDATE_HEADER;
				mHandler.sendMessage(message);
			}
		}

		@Override
		public void onReLoad(Object arg, int id) {
			if (id == 15) {
				isReload = true;
			}
		}
	};
	
	ImageCycleView.ImageCycleViewListener mImageCycleViewListener
			= new ImageCycleView.ImageCycleViewListener() {
		
		@Override
		public void onImageClick(BannerModel banner, int postion, View imageView) {
			// Link banners open their URL in a browser, or show a tip if none is available. Invite
			// banners open the friends screen. Other types do nothing.
			switch(banner.getType()) {
			case Link:
				if (Utils.hasBrowser(MainBusinessActivity.this)) {
					Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
					intentBrowser.setData(Uri.parse(banner.getUrl()));
					startActivity(intentBrowser);
				}
				else {
					showToast(getResources().getString(R.string.main_no_browser_tip_str));
				}
				
				break;
				
			case Invite:
				Intent intent = new Intent(MainBusinessActivity.this,
		    			GuangDianFriendsActivity.class);
		    	startActivity(intent);
				break;
			}
		}
		
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageProvider.Loader.displayImage(imageURL, imageView,
					ImageProvider.NormalOptions);
		}
	};
	
	WaterfallBusinessAdapter.OnBusinessListener mOnBusinessListener
			= new WaterfallBusinessAdapter.OnBusinessListener() {
		
		@Override
		public void onOpenCoupon(Object item, int position, Object arg) { // 打开优惠券
			Intent intent = new Intent(MainBusinessActivity.this,
					CouponDetailActivity.class);
			BaseCoupon coupon = (BaseCoupon) arg;
			intent.putExtra("baseCoupon", coupon);
			intent.putExtra("openType", 0);
			startActivity(intent);
		}
		
		@Override
		public void onOpenBusiness(Object item, int position, Object arg) { // 打开商家社区
			BusinessModel business=(BusinessModel) arg;
			if (business != null
					&& business.getCommunity() != null) {
				// Only communities in the Online state open. Other states, a null business, or a
				// null community are ignored.
				switch (business.getCommunity().getState()) {
				case Online:
					Intent intentSetup = new Intent(MainBusinessActivity.this,
			    			BrowseCommunityActivity.class);
					intentSetup.putExtra("community", business.getCommunity());
					startActivity(intentSetup);
					break; 

				default:
					break;
				}
			}
		}
	};
	
	private void addBussinessToView(List<BusinessModel> businesses, int type) {
		
		// Type 1 (refresh) clears the list and resets the page before adding the new rows. Type 2
		// appends, and only if the page has rows.
		if (type == 1) {
			mBusinessList.clear();
			currentPage = 0;
			adapter.addItemLast(businesses);
			adapter.notifyDataSetChanged();
		}
		else {
			if (businesses != null && businesses.size() > 0) {
				adapter.addItemLast(businesses);
				adapter.notifyDataSetChanged();
			}
		}
		// The increment also runs after a refresh, so after reloading page 0 the next load more
		// asks for page 1.
		currentPage++;
		stopLoad(type);
		updateBusinessTip();
	}
	
	/**
	 * Type 1 ends the pull-to-refresh indicator. Any other type ends the load-more indicator.
	 */
	private void stopLoad(int type) {
		if (type == 1) {
			mBusinessView.stopRefresh();
		}
		else {
			mBusinessView.stopLoadMore();
		}
	}
	
	/**
	 * When isNormal is true, the generic error tip is shown. Otherwise code 0 means no rows came
	 * back, and any other code is a server failure.
	 */
	private void loadResult(boolean isNormal, int code) {
		if (isNormal) {
			showToast(getResources().getString(R.string.main_business_error_tip));
		}
		else {
			switch(code) {
			case 0:
				if (adapter.getCount() > 0) {
					showToast(getResources().getString(R.string.main_business_no_more_tip));
				}
				else {
					showToast(getResources().getString(R.string.main_business_empty_tip));
				}
				break;
				
			default:
				showToast(getResources().getString(R.string.main_business_error_tip));
				break;
			}
		}
		// Refreshes the empty-list tip after every failed or empty load, so it matches the rows
		// that remain.
		updateBusinessTip();
	}
	
	private void updateBannerView(BannerDetail detail) {
		if (detail != null) {
			// The first detail is always shown. Later details replace it only when getTime
			// differs, so repeated refreshes with the same data do not restart the cycle.
			if (curBanners == null) {
				curBanners = detail;
				mBannerView.setImageResources(curBanners.getBanners(), mImageCycleViewListener);
				setBannerVisible(true, true);
			}
			else if (curBanners.getTime() != detail.getTime()) {
				curBanners = detail;
				// The running cycle gets pushImageCycle before its images are swapped and the
				// cycle is started again.
				mBannerView.pushImageCycle();
				mBannerView.setImageResources(curBanners.getBanners(), mImageCycleViewListener);
				setBannerVisible(true, true);
			}
		}
	}
	
	private void loadBusinesses(final int index, final int size,
			final int opt) {
		// The network state is read here, before the thread starts, and passed in as a final
		// value.
		final Boolean isCon = checkNetwork();
		new Thread() {
			@Override
			public void run() {
				mHandler.sendMessage(searchBusinesses(index, size, opt, curGps, isCon));
			}
		}.start();
	}
	
	private Message searchBusinesses(int index, int size, int opt,
			GpsModel gps, Boolean isCon) {
		Message msg = new Message();
		
		try {
			List<BusinessModel> businesses = null;
			
			if (isCon) {
				// For the first page or a refresh, the cache is read first. If it returns a list,
				// that list is delivered and no network request is made.
				if (mBusinessList.size() <= 0 || opt == 1) {
					businesses = AppHandler.getInstance().getNativeBusiness(true);
				}
				if (businesses == null) {
					RequestBusiness request = new RequestBusiness();
					// The start index is page times page size. For example, page 2 with size 10
					// starts at 20.
					request.setStartIndex(index * size);
					request.setCount(size);
					if (gps != null) {
						request.setLatitude(gps.getLat());
						request.setLongitude(gps.getLong());
					}
					
					ResponseBusinessList response = AppHandler.getInstance()
							.getNearbyBusinessList(request);
					if (response != null) {
						if (response.isDone()) {
							if (response.getBusinesses() != null
									&& response.getBusinesses().size() > 0) {
								
								// Only the first page or a refresh result is cached, so the cache
								// holds the top of the list rather than later pages.
								if (mBusinessList.size() <= 0 || opt == 1) {
									AppHandler.getInstance().saveNativeBusiness(
										response.getBusinesses());
								}
								
								msg.what = WHAT_LOAD;
								msg.arg1 = opt;
								msg.obj = response.getBusinesses();
							}
							else {
								msg.what = WHAT_LOAD_EMPTY;
								msg.arg1 = opt;
							}
						}
						else {
							msg.what = WHAT_LOAD_FAILED;
							msg.arg1 = opt;
							msg.arg2 = response.getCode();
						}
					}
					else {
						msg.what = WHAT_LOAD_ERROR;
						msg.arg1 = opt;
					}
				}
				else {
					msg.what = WHAT_LOAD;
					msg.arg1 = opt;
					msg.obj = businesses;
				}
			}
			else {
				// Offline, the cache is used only to fill an empty list. Offline load-more
				// requests end as WHAT_LOAD_ERROR.
				if (mBusinessList.size() <= 0) {
					businesses = AppHandler.getInstance().getNativeBusiness(false);
				}
				
				if(businesses != null){
					msg.what = WHAT_LOAD;
					msg.arg1 = opt;
					msg.obj = businesses;
				}
				else {
					msg.what = WHAT_LOAD_ERROR;
					msg.arg1 = opt;
				}
			}
		}catch(Exception e){
			msg.what = WHAT_LOAD_ERROR;
			msg.arg1 = opt;
		}
		return msg;
	}
	
	private void getBannerDetail() {
		final Boolean isCon = checkNetwork();
		new Thread() {
			@Override
			public void run() {
				mHandler.sendMessage(searchBannerDetail(isCon));
			}
		}.start();
	}
	
	private Message searchBannerDetail(Boolean isCon) {
		Message msg = new Message();
		
		try {
			// The cached banners are read first so they can serve as a fallback whether or not the
			// device is online.
			BannerDetail detail = AppHandler.getInstance().getNativeBanners(false);
			
			if (isCon) {
				ResponseBannerList response = AppHandler.getInstance().getBannerList();
				// A server list counts only if it is done and non-empty. It is shown and also
				// saved as the new cached detail.
				if (response != null && response.isDone()
						&& response.getBanners() != null
						&& response.getBanners().size() > 0) {
					msg.what = WHAT_BANNER;
					msg.obj = response.getDetail();
					AppHandler.getInstance().saveNativeBanners(response.getDetail());
				}
				else {
					// When the server result is unusable, the cached detail is used if its banner
					// list is non-null, even if that list is empty.
					if (detail != null && detail.getBanners() != null) {
						msg.what = WHAT_BANNER;
						msg.obj = detail;
					}
					else {
						msg.what = WHAT_BANNER_FAILED;
					}
				}
			}
			else {
				// Offline, the cached banners are used only when at least one is present.
				if (detail != null && detail.getBanners() != null
						&& detail.getBanners().size() > 0) {
					msg.what = WHAT_BANNER;
					msg.obj = detail;
				}
				else {
					msg.what = WHAT_BANNER_EMPTY;
				}
			}
		}catch(Exception e){
			msg.what = WHAT_BANNER_ERROR;
		}
		return msg;
	}
}
