/*
 * Lists the shops attached to a coupon, which arrive as a CouponBeaconListDetail extra under
 * "beaconList". init reads that extra first and builds the header and list only when it held a
 * beacon list, so a missing extra leaves the screen unfilled. The adapter reports phone and
 * address taps back through mItemClickListener, which starts a call or opens route planning.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.ShopListAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.CouponBeacon;
import com.belvarel.xnote.model.CouponBeaconListDetail;
import com.belvarel.xnote.provider.Utils;

import java.util.List;

/**
 * Shop List Activity
 */
public class ShopListActivity extends ActivityBase {

    private TextView mNumberTv;
    private ListView mShopLv;
    private ShopListAdapter mShopListAdapter;
    private List<CouponBeacon> mBeaconList;

    @Override
    protected void init() {
        setContentView(R.layout.activity_shop_list_layout);
        super.init();
        getIntentData();
        // mBeaconList stays null when the extra is absent or its list is null. initViews
        // dereferences it, so this guard must stay in front of it.
        if (mBeaconList != null) {
            setHeader();
            initViews();
        }
    }

    /**
     * get intent data
     */
    private void getIntentData() {
        CouponBeaconListDetail data = (CouponBeaconListDetail) getIntent()
                .getSerializableExtra("beaconList");
        if (data != null) {
            mBeaconList = data.getCouponBeaconList();
        }
    }

    /**
     * set header for activity
     */
    private void setHeader() {
        mFirstHeader.setVisibility(View.VISIBLE);
        mFirstTvTitle.setVisibility(View.VISIBLE);
        mFirstTvTitle.setText(R.string.shop_list_tittle_str);
        mFirstLlytBack.setVisibility(View.VISIBLE);
        mFirstTvBack.setText(R.string.common_header_btn_back_str);
    }

    /**
     * init view of activity
     */
    private void initViews() {
        mNumberTv = (TextView) findViewById(R.id.shop_list_shop_number_tv);
        mShopLv = (ListView) findViewById(R.id.shop_list_listview);

        mShopListAdapter = new ShopListAdapter(mBeaconList, this);
        mShopListAdapter.setPhoneBtnClickedListener(mItemClickListener);
        mShopLv.setAdapter(mShopListAdapter);

        // The count shown is the size of the list given to the adapter, formatted into the
        // shop_list_number_str template.
        mNumberTv.setText(String.format(
                getResources().getString(R.string.shop_list_number_str),
                mBeaconList.size()));
    }

    private ShopListAdapter.ShopListItemClickListener mItemClickListener = new ShopListAdapter.ShopListItemClickListener() {

        @Override
        public void onPhoneBtnClicked(View v, String phoneNumber) {
            // A null number, or one of at most one character, is treated as no phone. For example,
            // "-" shows the tip instead of dialing.
            if (phoneNumber == null || phoneNumber.length() <= 1) {
                showToast(getResources().getString(R.string.coupon_detail_no_phone_tip));
            } else {
                Intent intentCall = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNumber));
                Utils.startCall(ShopListActivity.this, intentCall);
            }
        }

        @Override
        public void onShopAddressClicked(View v, BeaconModel beacon) {
            // A null beacon is ignored. Otherwise the beacon travels as the "beacon" extra to
            // RoutePlanningActivity.
            if (beacon != null) {
                Intent intentNavi = new Intent(ShopListActivity.this,
                        RoutePlanningActivity.class);
                intentNavi.putExtra("beacon", beacon);
                startActivity(intentNavi);
            }

        }
    };

}
