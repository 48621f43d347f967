/*
 * Shows a discover screen with one featured coupon in a list header above a paged waterfall list
 * of nearby communities. Pull-to-refresh and load-more both go through startLoadCommunities and
 * then loadCommunities. That method runs searchCommunities on a new thread, which picks cached or
 * network data and returns a Message. mHandler receives the Message on the UI thread and updates
 * the adapter, the paging counter and the empty tip. The coupon takes the same route: getTopCoupon
 * runs searchTopCoupon on a thread, and its result goes to loadCouponResult. curGps, currentPage
 * and topCoupon are fields shared between these paths.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WaterfallCommunityAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.RequestCommunity;
import com.belvarel.xnote.model.RequestCoupon;
import com.belvarel.xnote.model.ResponseCommunityList;
import com.belvarel.xnote.model.ResponseCouponList;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

public class MainDiscoverActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener {

  /**
   * Message.what codes that worker threads send to mHandler. Values 1 to 4 carry community-list
   * results, and values 5 to 8 carry top-coupon results.
   */
  private final int WHAT_LOAD = 1;
  private final int WHAT_LOAD_EMPTY = 2;
  private final int WHAT_LOAD_FAILED = 3;
  private final int WHAT_LOAD_ERROR = 4;
  private final int WHAT_COUPON = 5;
  private final int WHAT_COUPON_EMPTY = 6;
  private final int WHAT_COUPON_FAILED = 7;
  private final int WHAT_COUPON_ERROR = 8;

  private LinearLayout mLlytMore;
  private WaterfallListView mCommunityView;
  private WaterfallCommunityAdapter adapter;
  private List<BaseCommunity> mCommunities;
  private ImageView mCouponView;
  private TextView mSummaryView;
  private TextView mPointView;
  private TextView mValueView;
  private TextView mSurplusView;
  private TextView mDistanceView;
  private Button mExchange;
  private View mRightOval;
  private View mLeftOval;
  private RelativeLayout mRlytCoupon;
  private RelativeLayout mRlytMore;

  private LinearLayout mCommunityTip;

  /**
   * Index of the next page that load-more requests. It becomes 1 after a refresh, because
   * addCommunityToView resets it to 0 and then increments it.
   */
  private int currentPage = 0;
  private int pageSize = 10;
  /**
   * Location sent with both requests. It is refreshed on first load and on each refresh, but not
   * on load-more, so later pages use the same position as page 0.
   */
  private GpsModel curGps = null;
  /**
   * Last coupon shown in the header. It stays null until a coupon arrives, and the click handlers
   * do nothing while it is null.
   */
  private BaseCoupon topCoupon = null;
  /**
   * Set by mUpdateListener when a reload is requested. The reload is deferred to the next
   * onResume.
   */
  private Boolean isReload = false;

  @Override
  public void onRefresh() {
    this.getTopCoupon();
    // startLoadCommunities(1) reads a fresh location and loads page 0. The page counter is only
    // reset when that page arrives, so a failed refresh leaves paging where it was.
    this.startLoadCommunities(1);
  }

  @Override
  public void onLoadMore() {
    this.startLoadCommunities(2);
  }

  @Override
  public void onScroll(int scrollY) {

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is reported as unhandled, and the superclass handling is skipped for it.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is cleared before firstLoad, so one reload request triggers exactly one reload.
    if (this.isReload) {
      this.isReload = false;
      this.firstLoad();
    }
  }

  @Override
  protected void onDestroy() {
    // Unregisters the listener that init registers, so AppHandler stops calling into a destroyed
    // activity.
    AppHandler.getInstance().removeListener(this.mUpdateListener);
    super.onDestroy();
  }

  @Override
  protected void init() {
    // The layout is set before super.init, and setHeader runs afterwards because it uses header
    // fields inherited from ActivityBase.
    this.setContentView(R.layout.activity_main_discover_layout);
    super.init();
    this.setHeader();
    this.setCommunityView();
    AppHandler.getInstance().addListener(this.mUpdateListener);
    this.firstLoad();
  }

  private void setHeader() {
    this.mFirstHeader.setVisibility(View.VISIBLE);
    this.mFirstTvTitle.setVisibility(View.VISIBLE);
    this.mFirstTvTitle.setText(R.string.main_discover_title_str);
  }

  @Override
  protected void refreshView() {
    this.firstLoad();
  }

  /**
   * 设置优惠券是否可见
   * 
   * @param isVisible
   */
  private void setCouponVisible(Boolean isVisible) {
    if (isVisible) {
      this.mRightOval.setVisibility(View.VISIBLE);
      this.mLeftOval.setVisibility(View.VISIBLE);
      this.mRlytCoupon.setVisibility(View.VISIBLE);
      this.mRlytMore.setVisibility(View.VISIBLE);
      Message msg = new Message();
      msg.arg1 = 1;
      msg.arg2 = 1;
      // Sends arg1 = 1 and arg2 = 1 to AppHandler with id 13 whenever the coupon header becomes
      // visible. The hide branch sends nothing.
      AppHandler.getInstance().enableUpdate(msg, 13);
    } else {
      this.mRightOval.setVisibility(View.GONE);
      this.mLeftOval.setVisibility(View.GONE);
      this.mRlytCoupon.setVisibility(View.GONE);
      this.mRlytMore.setVisibility(View.GONE);
    }
  }

  /**
   * 设置优惠券组件值
   * 
   * @param coupon
   */
  private void setCouponView(BaseCoupon coupon) {
    this.topCoupon = coupon;
    this.mSummaryView.setText(coupon.getTitle());
    this.mPointView.setText(String.valueOf(coupon.getPoint()));
    // A value of 0 or less hides the value label instead of showing a zero amount.
    if (coupon.getValue() <= 0)
      this.mValueView.setVisibility(View.GONE);
    else {
      this.mValueView
          .setText(String.format(
              this.getResources().getString(R.string.coupon_value_str),
              String.valueOf(coupon.getValue())));
      this.mValueView.setVisibility(View.VISIBLE);
    }
    this.mSurplusView.setText(String.valueOf(coupon.getSurplus()));
    ImageProvider.Loader.displayImage(coupon.getCover().getUrl(),
        this.mCouponView, ImageProvider.NormalOptions);
    // The exchange button is enabled only while surplus is above 0. Otherwise it shows the empty
    // text and cannot be pressed.
    if (coupon.getSurplus() > 0) {
      this.mExchange.setEnabled(true);
      this.mExchange.setText(this.getResources().getString(
          R.string.coupon_exchange_str));
    } else {
      this.mExchange.setEnabled(false);
      this.mExchange.setText(this.getResources().getString(
          R.string.coupon_empty_str));
    }

    // Distance is in kilometres. Values above 50 are hidden. From 1 to 50 it is shown in km with
    // one decimal, so 2.345 displays as "2.3". Below 1 it is converted to metres, so 0.25 is
    // passed as 250.0.
    if (coupon.getDistance() > 50.0) {
      this.mDistanceView.setVisibility(View.GONE);
    } else {
      this.mDistanceView.setVisibility(View.VISIBLE);
      if (coupon.getDistance() >= 1.0)
        this.mDistanceView
            .setText(String
                .format(this.getResources().getString(
                    R.string.coupon_distance_kilo_meter_str),
                    String.format("%.1f", coupon.getDistance())));
      else
        this.mDistanceView.setText(String.format(this.getResources()
            .getString(R.string.coupon_distance_meter_str), coupon
            .getDistance() * 1000));
    }
  }

  private void setCommunityView() {
    this.mCommunityView = (WaterfallListView) this
        .findViewById(R.id.main_discover_list_view);
    // The adapter is built on this list. updateCommunityTip and searchCommunities check its size
    // to decide whether anything is loaded.
    this.mCommunities = new ArrayList<BaseCommunity>();
    this.mCommunityView.setPullLoadEnable(true);
    this.mCommunityView.setWaterfallListViewListener(this, 0);
    this.adapter = new WaterfallCommunityAdapter(this, this.mCommunities);
    this.adapter.setOnOpenCommunityListener(this.mOnOpenCommunityListener);

    View headerView = LayoutInflater.from(this).inflate(
        R.layout.main_discover_header_view_layout, null, false);
    this.mLlytMore = (LinearLayout) headerView
        .findViewById(R.id.main_discover_header_llyt_more);
    this.mCouponView = (ImageView) headerView
        .findViewById(R.id.main_discover_header_iv_view);
    this.mSummaryView = (TextView) headerView
        .findViewById(R.id.main_discover_header_tv_summary);
    this.mPointView = (TextView) headerView
        .findViewById(R.id.main_discover_header_tv_point);
    this.mValueView = (TextView) headerView
        .findViewById(R.id.main_discover_header_tv_value);
    this.mSurplusView = (TextView) headerView
        .findViewById(R.id.main_discover_header_tv_surplus);
    this.mDistanceView = (TextView) headerView
        .findViewById(R.id.main_discover_header_tv_distance);
    this.mExchange = (Button) headerView
        .findViewById(R.id.main_discover_header_btn_exchange);
    this.mRightOval = headerView
        .findViewById(R.id.main_discover_header_right_oval);
    this.mLeftOval = headerView
        .findViewById(R.id.main_discover_header_left_oval);
    this.mRlytCoupon = (RelativeLayout) headerView
        .findViewById(R.id.main_discover_header_rlyt_coupon);
    this.mRlytMore = (RelativeLayout) headerView
        .findViewById(R.id.main_discover_header_rlyt_more);
    this.mCommunityTip = (LinearLayout) headerView
        .findViewById(R.id.main_discover_header_llyt_tip);
    // The coupon area starts hidden and appears only when loadCouponResult receives a coupon.
    this.setCouponVisible(false);

    this.mLlytMore.setOnClickListener(this.mOnClickListener);
    this.mRlytCoupon.setOnClickListener(this.mOnClickListener);
    this.mExchange.setOnClickListener(this.mOnClickListener);

    this.mCommunityView.addHeaderView(headerView, null, false);
    this.mCommunityView.setAdapter(adapter);
  }

  private void updateMessageTip(Boolean hasMessages) {
    if (hasMessages) {
      this.mMessageFooter.setImageResource(R.drawable.common_footer_has_messages);
    } else {
      this.mMessageFooter.setImageResource(R.drawable.common_footer_messages_selector);
    }
  }

  private void updateCommunityTip() {
    // The empty-list tip in the header is shown only when mCommunities is empty.
    if (this.mCommunities.size() > 0)
      this.mCommunityTip.setVisibility(View.GONE);
    else
      this.mCommunityTip.setVisibility(View.VISIBLE);
  }

  /**
   * 第一次加载界面
   */
  private void firstLoad() {
    // If items are already shown, the list's own refresh is started. Otherwise the location is
    // read, the coupon is fetched, and load-more fetches page 0, since currentPage is still 0.
    if (this.adapter.getCount() > 0)
      this.mCommunityView.startRefresh();
    else {
      this.curGps = AppHandler.getInstance().getLocation();
      this.getTopCoupon();
      this.mCommunityView.startLoadMore();
    }
  }

  private void startLoadCommunities(int operation) {
    // Operation 1 means refresh: it rereads the location and always requests page 0. Operation 2
    // means load-more and requests currentPage.
    if (operation == 1)
      this.curGps = AppHandler.getInstance().getLocation();
    this.loadCommunities(operation == 1 ? 0 : this.currentPage, this.pageSize, operation);
  }

  private void addCommunityToView(List<BaseCommunity> communities, int type) {
    // On refresh, old items are cleared and the page resets, even if the new list is shorter. On
    // load-more, a null or empty list adds nothing, but the page counter still advances.
    if (type == 1) {
      this.mCommunities.clear();
      this.currentPage = 0;
      this.adapter.addItemLast(communities);
      this.adapter.notifyDataSetChanged();
    } else if (communities != null && communities.size() > 0) {
      this.adapter.addItemLast(communities);
      this.adapter.notifyDataSetChanged();
    }
    this.currentPage++;
    this.stopLoad(type);
    this.updateCommunityTip();
  }

  private void stopLoad(int type) {
    // The type chooses which indicator to stop. A refresh stops the pull-down header, and a
    // load-more stops the footer.
    if (type == 1) {
      this.mCommunityView.stopRefresh();
    } else
      this.mCommunityView.stopLoadMore();
  }

  private void stopLoading() {
    this.mCommunityView.stopRefresh();
    this.mCommunityView.stopLoadMore();
  }

  private void loadResult(boolean isNormal, int code) {
    // isNormal true means the request itself failed, and shows the generic error. Otherwise code 0
    // reports "no more" when items exist, or "empty" when none exist. Any other server code shows
    // the error toast.
    if (isNormal)
      this.showToast(this.getResources().getString(
          R.string.main_discover_error_tip));
    else
      switch (code) {
        case 0:
          if (this.adapter.getCount() > 0)
            this.showToast(this.getResources().getString(
                R.string.main_discover_no_more_tip));
          else
            this.showToast(this.getResources().getString(
                R.string.main_discover_empty_tip));
          break;
        default:
          this.showToast(this.getResources().getString(
              R.string.main_discover_error_tip));
          break;
      }
    this.updateCommunityTip();
  }

  private void loadCouponResult(boolean isSuccess, BaseCoupon coupon) {
    // On failure, the header is hidden only if no coupon has ever been shown, so an earlier coupon
    // stays visible after a failed refresh.
    if (isSuccess) {
      this.setCouponView(coupon);
      this.setCouponVisible(isSuccess);
    } else if (this.topCoupon == null)
      this.setCouponVisible(isSuccess);
  }

  Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case WHAT_LOAD:
          // arg1 carries the operation (1 refresh, 2 load-more) from the worker thread, so the
          // right indicator is stopped and the list is replaced or appended.
          addCommunityToView((List<BaseCommunity>) msg.obj, msg.arg1);
          break;
        case WHAT_LOAD_EMPTY:
          stopLoad(msg.arg1);
          loadResult(false, 0);
          break;
        case WHAT_LOAD_FAILED:
          stopLoad(msg.arg1);
          loadResult(false, msg.arg2);
          break;
        case WHAT_LOAD_ERROR:
          stopLoad(msg.arg1);
          loadResult(true, 0);
          break;
        case WHAT_COUPON:
          loadCouponResult(true, (BaseCoupon) msg.obj);
          break;
        case WHAT_COUPON_EMPTY:
        // Empty, failed and error coupon results are all handled the same way, and the failure
        // code in arg1 is ignored.
        case WHAT_COUPON_FAILED:
        case WHAT_COUPON_ERROR:
          loadCouponResult(false, null);
          break;
      }
    }
  };

  View.OnClickListener mOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The click is skipped when Utils.isFastDoubleClick returns true, which stops one tap from
      // opening a screen twice.
      if (!Utils.isFastDoubleClick()) {
        switch (v.getId()) {
          case R.id.main_discover_header_llyt_more:
            Intent mIntentMore = new Intent();
            mIntentMore.setClass(MainDiscoverActivity.this,
                DiscoverActivity.class);
            startActivity(mIntentMore);
            break;
          case R.id.main_discover_header_rlyt_coupon:
            if (topCoupon != null) {
              Intent intent = new Intent(MainDiscoverActivity.this,
                  CouponDetailActivity.class);
              intent.putExtra("baseCoupon", topCoupon);
              intent.putExtra("openType", 0);
              startActivity(intent);
            }
            break;
          case R.id.main_discover_header_btn_exchange:
            if (topCoupon != null) {
              // A user who is not logged in is sent to login with loginTo 3 instead of straight to
              // the exchange screen.
              if (!AppHandler.getInstance().isLogin()) {
                Intent intent = new Intent(MainDiscoverActivity.this,
                    LoginActivity.class);
                intent.putExtra("loginTo", 3);
                startActivity(intent);
              } else {
                Intent intentGet = new Intent(MainDiscoverActivity.this,
                    CouponExchangeActivity.class);
                intentGet.putExtra("baseCoupon", topCoupon);
                startActivity(intentGet);
              }
            }
            break;
        }
      }
    }
  };

  WaterfallCommunityAdapter.OnOpenCommunityListener mOnOpenCommunityListener = new WaterfallCommunityAdapter.OnOpenCommunityListener() {

    @Override
    public void onOpenCommunity(Object item, int position, Object arg) {
      // The community comes from arg, not item. Only communities in the Online state open the
      // browse screen, and all other states are ignored.
      BaseCommunity community = (BaseCommunity) arg;
      if (community != null) {
        switch (community.getState()) {
          case Online:
            Intent intentSetup = new Intent(MainDiscoverActivity.this,
                BrowseCommunityActivity.class);
            intentSetup.putExtra("community", community);
            startActivity(intentSetup);
            break;
          default:
            break;
        }
      }
    }
  };

  AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

    @Override
    public void onUpdate(Object arg, int id) {

    }

    @Override
    public void onReLoad(Object arg, int id) {
      // Only id 14 requests a reload. It sets the flag that onResume checks.
      if (id == 14) {
        isReload = true;
      }
    }

  };

  private void loadCommunities(int index, int size, int tag) {
    final int startIndex = index;
    final int countRow = size;
    final int optTag = tag;
    // The network state is read on the UI thread before the worker starts, and it decides between
    // the online and offline branches in searchCommunities.
    final Boolean isCon = this.checkNetwork();
    new Thread() {
      @Override
      public void run() {
        mHandler.sendMessage(searchCommunities(startIndex, countRow, optTag,
            MainDiscoverActivity.this.curGps, isCon));
      }
    }.start();
  }

  private Message searchCommunities(int startIndex, int countRow, int optTag,
      GpsModel curGps, Boolean isCon) {
    Message msg = new Message();
    try {
      List<BaseCommunity> communities = null;
      if (isCon) {
        // Online, the cache is tried first when nothing is loaded yet or on a refresh. A null
        // cache result falls through to the server request.
        if (mCommunities.size() <= 0 || optTag == 1)
          communities = AppHandler.getInstance().getNativeCommunity(true);
        if (communities == null) {
          RequestCommunity request = new RequestCommunity();
          // The page index becomes an item offset. For example, page 2 with countRow 10 asks for
          // items starting at 20.
          request.setStartIndex(startIndex * countRow);
          request.setCount(countRow);
          if (curGps != null) {
            request.setLatitude(curGps.getLat());
            request.setLongitude(curGps.getLong());
          }
          ResponseCommunityList response = AppHandler.getInstance()
              .getNearbyCommunityList(request);
          if (response != null) {
            if (response.isDone()) {
              if (response.getCommunitys() != null
                  && response.getCommunitys().size() > 0) {
                // Only first-page results (empty list or refresh) overwrite the cache, so later
                // pages never replace it.
                if (mCommunities.size() <= 0
                    || optTag == 1)
                  AppHandler.getInstance().saveNativeCommunity(
                      response.getCommunitys());
                msg.what = WHAT_LOAD;
                msg.arg1 = optTag;
                msg.obj = response.getCommunitys();
              } else {
                msg.what = WHAT_LOAD_EMPTY;
                msg.arg1 = optTag;
              }
            } else {
              msg.what = WHAT_LOAD_FAILED;
              msg.arg1 = optTag;
              msg.arg2 = response.getCode();
            }
          } else {
            msg.what = WHAT_LOAD_ERROR;
            msg.arg1 = optTag;
          }
        } else {
          msg.what = WHAT_LOAD;
          msg.arg1 = optTag;
          msg.obj = communities;
        }
      } else {
        // Offline, the cache is used only when nothing is loaded yet. Otherwise, or when the cache
        // returns null, the result is a load error.
        if (mCommunities.size() <= 0)
          communities = AppHandler.getInstance().getNativeCommunity(false);
        if (communities != null) {
          msg.what = WHAT_LOAD;
          msg.arg1 = optTag;
          msg.obj = communities;
        } else {
          msg.what = WHAT_LOAD_ERROR;
          msg.arg1 = optTag;
        }
      }
    } catch (Exception e) {
      msg.what = WHAT_LOAD_ERROR;
      msg.arg1 = optTag;
    }
    return msg;
  }

  private void getTopCoupon() {
    // When there is no network, no coupon request is made and no message is sent, so the header
    // keeps its current state.
    if (this.checkNetwork()) {
      new Thread() {
        @Override
        public void run() {
          // curGps is read when the thread runs, not when getTopCoupon is called.
          mHandler.sendMessage(searchTopCoupon(MainDiscoverActivity.this.curGps));
        }
      }.start();
    }
  }

  private Message searchTopCoupon(GpsModel curGps) {
    Message msg = new Message();
    RequestCoupon request = new RequestCoupon();
    // Requests one coupon from offset 0, and the first item returned becomes the header coupon.
    request.setStartIndex(0);
    request.setCount(1);
    if (curGps != null) {
      request.setLatitude(curGps.getLat());
      request.setLongitude(curGps.getLong());
    }
    try {
      ResponseCouponList response = AppHandler.getInstance().getCouponList(
          request);
      if (response != null) {
        if (response.isDone()) {
          if (response.getCoupons() != null
              && response.getCoupons().size() > 0) {
            msg.what = WHAT_COUPON;
            msg.obj = response.getCoupons().get(0);
          } else {
            msg.what = WHAT_COUPON_EMPTY;
          }
        } else {
          msg.what = WHAT_COUPON_FAILED;
          msg.arg1 = response.getCode();
        }
      } else {
        msg.what = WHAT_COUPON_ERROR;
      }
    } catch (Exception e) {
      msg.what = WHAT_COUPON_ERROR;
    }

    return msg;
  }

  private void test() {
    BaseCommunity bCommunity = new BaseCommunity();
    BaseCommunity bCommunity2 = new BaseCommunity();
    BaseCommunity bCommunity3 = new BaseCommunity();
    BaseCommunity bCommunity4 = new BaseCommunity();
    BaseCommunity bCommunity5 = new BaseCommunity();

    this.mCommunities.add(bCommunity);
    this.mCommunities.add(bCommunity2);
    this.mCommunities.add(bCommunity3);
    this.mCommunities.add(bCommunity4);
    this.mCommunities.add(bCommunity5);
  }

}
