package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.view.WaterfallListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.Store;

/** Issue 13, job 4: the tabs list the user's coupons by state; one put offline and one online (past the limit: the tip with the phone). */
@RunWith(RobolectricTestRunner.class)
public class ManageCouponsActivityTest extends CommunityCouponTestBase {
	private ManageCouponsActivity activity;

	/** The names of the coupons a tab's list holds (the list field of that tab). */
	private List<String> tab(String list) {
		List<String> out = new ArrayList<String>();
		for (Object c : items((View) ReflectionHelpers.getField(activity, list))) out.add(((BaseCoupon) c).getTitle());
		return out;
	}

	/** Opens a tab and waits for the reload its opening starts to end. */
	private void openTab(int tabId, final String list, final String expected) throws Exception {
		click(activity.findViewById(tabId));
		final WaterfallListView view = ReflectionHelpers.getField(activity, list);
		waitFor(() -> !view.getLoadStatus() && tab(list).toString().equals(expected));
	}

	/** Opens the quick menu of a coupon in a tab and clicks one of its entries. */
	private void menu(String list, String name, int entry) {
		View content = row((View) ReflectionHelpers.getField(activity, list), name, R.id.waterfall_item_coupon_rlyt_content);
		click(content.findViewById(R.id.waterfall_item_coupon_iv_more));
		menuItem(entry);
	}

	private Store.Coupon coupon(String name, String status, int days) {
		Store.Coupon c = Backend.store().addCoupon(me.id, name, 10, 20, days);
		c.status = status;
		return c;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabsListByStateAndCouponsGoOfflineAndOnline() throws Exception {
		login("13800000031", "小明", "coupon:1");
		Backend.store().addBeacon(me.id, "店门口", "u", 1, 1, "湖滨咖啡", 120.16, 30.25);
		Store.Coupon online = coupon("上线券", "actd", 10);
		Store.Coupon offline = coupon("下线券", "offl", 10);
		coupon("审核券", "exam", 10);
		coupon("冻结券", "froz", 10);
		coupon("过期券", "actd", -1);

		activity = start(ManageCouponsActivity.class, intent(ManageCouponsActivity.class));
		waitFor(() -> tab("mOnlineView").toString().equals("[上线券]"));
		screenshot(activity, "manage_coupons");
		openTab(R.id.coupons_tab_header_llyt_verify, "mVerifyView", "[审核券]");
		openTab(R.id.coupons_tab_header_llyt_frozen, "mFrozenView", "[冻结券]");
		openTab(R.id.coupons_tab_header_llyt_expried, "mExpriedView", "[过期券]");
		openTab(R.id.coupons_tab_header_llyt_offline, "mOfflineView", "[下线券]");

		menu("mOfflineView", "下线券", 0); // 上线: past the one online coupon allowed
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(texts(popup()).contains(string(R.string.coupon_detail_online_limit_tip)));
		assertEquals("offl", offline.status);
		click(popup().findViewById(R.id.coupon_no_permission_imgbtn_close));

		openTab(R.id.coupons_tab_header_llyt_online, "mOnlineView", "[上线券]");
		menu("mOnlineView", "上线券", 0); // 下线
		waitFor(() -> "offl".equals(online.status) && string(R.string.coupon_detail_offline_success_tip).equals(toast()));
		assertTrue(tab("mOnlineView").isEmpty());

		openTab(R.id.coupons_tab_header_llyt_offline, "mOfflineView", "[下线券, 上线券]");
		menu("mOfflineView", "下线券", 0); // 上线, now within the limit
		waitFor(() -> "actd".equals(offline.status) && string(R.string.coupon_detail_online_success_tip).equals(toast()));
		assertEquals("[上线券]", tab("mOfflineView").toString());
	}
}
