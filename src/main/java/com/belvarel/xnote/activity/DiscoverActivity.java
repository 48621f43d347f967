/*
 * Shows a paged, pull-to-refresh list of coupons and opens login, exchange or detail screens from
 * it. The list view's refresh and load-more callbacks go to startLoadCoupons, which passes a page
 * index to loadCoupons. A worker thread builds the request in searchCoupons and posts a Message
 * back to mHandler. The message's what picks the outcome and arg1 carries the operation (1
 * refresh, 2 load more), so the handler can stop the matching spinner and then either add the page
 * or show a tip. currentPage and curGps are shared across these steps: the next load-more request
 * starts at currentPage * pageSize, and curGps is only re-read on refresh or on the first load.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.CouponAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.RequestCoupon;
import com.belvarel.xnote.model.ResponseCouponList;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends ActivityBase implements WaterfallListView.IWaterfallListViewListener
{
    /**
     * Message codes set by searchCoupons: a non-empty page, an empty page, a response whose
     * isDone() is false, and a null response or a thrown exception.
     */
    private final int WHAT_LOAD = 1;
    
    private final int WHAT_LOAD_EMPTY = 2;
    
    private final int WHAT_LOAD_FAILED = 3;
    
    private final int WHAT_LOAD_ERROR = 4;
    
    private WaterfallListView mCouponView;
    
    private List<BaseCoupon> coupons;
    
    private CouponAdapter adapter;
    
    /**
     * Zero-based index of the next page to request; it counts the pages received since the last
     * refresh.
     */
    private int currentPage = 0;
    
    private int pageSize = 10;
    
    /**
     * Location sent with each request; while it is null, requests go out without latitude and
     * longitude.
     */
    private GpsModel curGps = null;
    
    /**
     * Created on the activity's thread, so handleMessage runs there and may touch the adapter and
     * list view; arg1 is always the opt value copied in by searchCoupons.
     */
    Handler mHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case WHAT_LOAD:
                    addCouponToView((List<BaseCoupon>) msg.obj, msg.arg1);
                    break;
                
                case WHAT_LOAD_EMPTY:
                    // An empty refresh result empties the list and restarts paging, while an empty
                    // load-more result keeps what is already shown.
                    if (msg.arg1 == 1)
                    {
                        coupons.clear();
                        currentPage = 0;
                        adapter.notifyDataSetChanged();
                    }
                    stopLoad(msg.arg1);
                    // With code 0, loadResult shows the no-more tip if the list still has items
                    // and the empty tip if it has none.
                    loadResult(false, 0);
                    break;
                
                case WHAT_LOAD_FAILED:
                    stopLoad(msg.arg1);
                    // arg2 is the server's code; 0 gives the same empty or no-more tip, and any
                    // other value gives the error tip.
                    loadResult(false, msg.arg2);
                    break;
                
                case WHAT_LOAD_ERROR:
                    stopLoad(msg.arg1);
                    loadResult(true, 0);
                    break;
                default:
                    break;
            }
        }
        
    };
    
    CouponAdapter.OnExchangeListener mOnExchangeListener = new CouponAdapter.OnExchangeListener()
    {
        
        @Override
        public void onExchange(Object operator, int position, Object data)
        {
            // A user who is not logged in goes to LoginActivity with loginTo 3 instead, and the
            // chosen coupon is not passed along.
            if (!AppHandler.getInstance().isLogin())
            {
                Intent intent = new Intent(DiscoverActivity.this,
                        LoginActivity.class);
                intent.putExtra("loginTo", 3);
                startActivity(intent);
            }
            else
            {
                BaseCoupon coupon = (BaseCoupon) data;
                Intent intentGet = new Intent(DiscoverActivity.this,
                        CouponExchangeActivity.class);
                intentGet.putExtra("baseCoupon", coupon);
                startActivity(intentGet);
            }
        }
        
    };
    
    CouponAdapter.OnOpenCouponListener mOnOpenCouponListener = new CouponAdapter.OnOpenCouponListener()
    {
        
        @Override
        public void onOpenCoupon(Object operator, int position, Object data)
        {
            Intent intent = new Intent(DiscoverActivity.this,
                    CouponDetailActivity.class);
            BaseCoupon coupon = (BaseCoupon) data;
            intent.putExtra("baseCoupon", coupon);
            intent.putExtra("openType", 0);
            startActivity(intent);
        }
        
    };
    
    @Override
    public void onRefresh()
    {
        
        // Without network, both spinners are stopped here, because no message will be posted to
        // stop them later.
        if (!checkNetwork())
        {
            stopLoading();
            return;
        }
        
        // A refresh always requests from index 0. currentPage is only reset when its page
        // arrives, so a failed refresh leaves paging where it was.
        startLoadCoupons(1);
    }
    
    @Override
    public void onLoadMore()
    {
        if (!checkNetwork())
        {
            stopLoading();
            return;
        }
        // Load more asks for page currentPage and reuses the last stored curGps.
        startLoadCoupons(2);
    }
    
    @Override
    public void onScroll(int num)
    {
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void init()
    {
        setContentView(R.layout.activity_discover_layout);
        // The layout must be set before setCouponView looks up the waterfall view by its id.
        super.init();
        setCouponView();
        setHeader();
        firstLoad();
    }
    
    private void setHeader()
    {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.discover_tittle_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }
    
    private void setCouponView()
    {
        mCouponView = (WaterfallListView) findViewById(R.id.discover_waterfall);
        coupons = new ArrayList<BaseCoupon>();
        mCouponView.setPullLoadEnable(true);
        mCouponView.setWaterfallListViewListener(this, 0);
        
        adapter = new CouponAdapter(this, coupons);
        adapter.setOnExchangeListener(mOnExchangeListener);
        adapter.setOnOpenCouponListener(mOnOpenCouponListener);
        mCouponView.setAdapter(adapter);
        
    }
    
    private void firstLoad()
    {
        // If the list already has items, a refresh is enough; an empty list starts with load more
        // instead, and because that path never reads the location, curGps is fetched here first.
        if (adapter.getCount() > 0)
        {
            mCouponView.startRefresh();
        }
        else
        {
            curGps = AppHandler.getInstance().getLocation();
            mCouponView.startLoadMore();
        }
    }
    
    private void startLoadCoupons(int opt)
    {
        if (opt == 1)
        {
            curGps = AppHandler.getInstance().getLocation();
        }
        
        // Example with pageSize 10: a refresh asks for page 0, while a load more after two
        // delivered pages asks for page 2, which searchCoupons turns into start index 20.
        loadCoupons(opt == 1 ? 0 : currentPage, pageSize, opt);
    }
    
    private void addCouponToView(List<BaseCoupon> coupons, int opt)
    {
        // The parameter shadows the field, so this.coupons below is the list given to the adapter
        // in setCouponView.
        if (opt == 1)
        {
            this.coupons.clear();
            currentPage = 0;
            adapter.addItemLast(coupons);
            adapter.notifyDataSetChanged();
            
        }
        else
        {
            if (coupons != null && coupons.size() > 0)
            {
                adapter.addItemLast(coupons);
                adapter.notifyDataSetChanged();
            }
        }
        // Each delivered page advances the index by one; after a refresh it goes from 0 to 1, so
        // the next load more starts at item pageSize (10).
        currentPage++;
        stopLoad(opt);
    }
    
    private void stopLoad(int opt)
    {
        if (opt == 1)
        {
            mCouponView.stopRefresh();
        }
        else
        {
            mCouponView.stopLoadMore();
        }
    }
    
    /**
     * Stops both indicators when the operation is not known, as on the no-network paths.
     */
    private void stopLoading()
    {
        mCouponView.stopRefresh();
        mCouponView.stopLoadMore();
    }
    
    private void loadResult(boolean isNormal, int checkCode)
    {
        // isNormal is true only for WHAT_LOAD_ERROR, and in that case the generic error tip is
        // shown.
        if (isNormal)
        {
            showToast(getResources().getString(R.string.discover_coupon_error_tip));
        }
        else
        {
            switch (checkCode)
            {
                case 0:
                    if (adapter.getCount() > 0)
                    {
                        showToast(getResources().getString(R.string.discover_coupon_no_more_tip));
                    }
                    else
                    {
                        showToast(getResources().getString(R.string.discover_coupon_empty_tip));
                    }
                    break;
                
                default:
                    showToast(getResources().getString(R.string.discover_coupon_error_tip));
                    break;
            }
        }
    }
    
    private void loadCoupons(final int index, final int size, final int opt)
    {
        if (checkNetwork())
        {
            // The request runs on a new thread so it stays off the UI thread; only the resulting
            // Message comes back, through mHandler.
            new Thread()
            {
                @Override
                public void run()
                {
                    // curGps is read when the thread runs, not when loadCoupons is called.
                    mHandler.sendMessage(searchCoupons(index, size, opt,
                            curGps));
                }
            }.start();
        }
    }
    
    private Message searchCoupons(int index, int size, int opt, GpsModel gps)
    {
        Message msg = new Message();
        RequestCoupon request = new RequestCoupon();
        // index is a page number, so it is scaled to an item offset: page 3 with size 10 starts at
        // item 30.
        request.setStartIndex(index * size);
        request.setCount(size);
        if (gps != null)
        {
            request.setLatitude(gps.getLat());
            request.setLongitude(gps.getLong());
        }
        
        // Every path below sets a what code, so the handler always gets one of the four outcomes
        // and stops the matching spinner.
        try
        {
            ResponseCouponList response = AppHandler.getInstance()
                    .getCouponList(request);
            if (response != null)
            {
                if (response.isDone())// 成功
                {
                    if (response.getCoupons() != null
                            && response.getCoupons().size() > 0)// 有数据
                    {
                        msg.what = WHAT_LOAD;
                        msg.arg1 = opt;
                        msg.obj = response.getCoupons();
                    }
                    else
                    {// 无数据
                        msg.what = WHAT_LOAD_EMPTY;
                        msg.arg1 = opt;
                    }
                    
                }
                else
                {
                    msg.what = WHAT_LOAD_FAILED;
                    msg.arg1 = opt;
                    msg.arg2 = response.getCode();
                }
            }
            else
            {
                msg.what = WHAT_LOAD_ERROR;
                msg.arg1 = opt;
            }
        }
        catch (Exception e)
        {
            // Any exception is reported the same way as a null response.
            msg.what = WHAT_LOAD_ERROR;
            msg.arg1 = opt;
        }
        return msg;
    }
}
