/*
 * Drives CreateCouponActivity to create coupons, refuse incomplete ones and edit them, answering
 * its pickers and checking what reaches the store. open logs in and adds one shop beacon, kept in
 * shop. common fills the fields every category shares. created waits for the nth coupon and the
 * success toast and returns the newest. Edits start from stored, which seeds an offline coupon,
 * and are reopened with offline(), the user's coupon list as AppHandler returns it.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.RequestCoupon;
import com.belvarel.xnote.provider.FormatProvider;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 13, job 3: creating coupons of each category (cover, dates, shop beacons, tips, preview, submit); a missing field refused; one edited. */
@RunWith(RobolectricTestRunner.class)
public class CreateCouponActivityTest extends CommunityCouponTestBase {
	/**
	 * Set by open or stored; read by common and created.
	 */
	private Store.Beacon shop;

	private CreateCouponActivity open() throws Exception {
		login("13800000031", "小明", "coupon:9");
		shop = Backend.store().addBeacon(me.id, "店门口", "u", 1, 1, "湖滨咖啡", 120.16, 30.25);
		return start(CreateCouponActivity.class, intent(CreateCouponActivity.class));
	}

	/** Cover, count, shop, one tip ticked and one written: what every category needs besides its own fields. */
	private void common(CreateCouponActivity a) throws Exception {
		click(a.findViewById(R.id.create_coupon_cover_rlyt_add));
		answer(a, ChooseActivity.class, new Intent().putExtra("cover", photo("coupon")));
		type(a, R.id.create_coupon_receive_edt_grand, "20");
		click(a.findViewById(R.id.create_coupon_receive_llyt_addresses));
		answer(a, BeaconChooseActivity.class, new Intent().putExtra("beacon", beacon(shop.id)));
		// Ticks a tip with performClick, not the click helper.
		a.findViewById(R.id.create_coupon_tips_cb_no_order).performClick();
		writeTip(a);
	}

	private void writeTip(CreateCouponActivity a) throws Exception {
		click(a.findViewById(R.id.create_coupon_tips_rlyt_custom));
		answer(a, ContentEditActivity.class, new Intent().putExtra("content", "凭券入场"));
	}

	/** The user's newest offline coupon as the app lists it (the manage screen's offline tab). */
	private static BaseCoupon offline() throws Exception {
		RequestCoupon request = new RequestCoupon();
		request.setCommand(1);
		request.setStartIndex(0);
		request.setCount(10);
		// The first entry is taken as the newest coupon.
		return AppHandler.getInstance().getCreateCouponList(request).getCoupons().get(0);
	}

	private static CreateCouponActivity edit() throws Exception {
		return start(CreateCouponActivity.class, intent(CreateCouponActivity.class).putExtra("isEdit", true).putExtra("coupon", offline()));
	}

	/** A coupon detail's title and tips. */
	private static String shown(CouponDetailActivity detail) {
		// Joined with "|" so one assertEquals compares title and tips.
		return ((TextView) detail.findViewById(R.id.coupon_detail_cover_tv_summary)).getText() + "|"
				+ ((TextView) detail.findViewById(R.id.coupon_detail_tips_tv_tip)).getText();
	}

	private Store.Coupon created(int n) throws Exception {
		final Store s = Backend.store();
		// Waits for both the count and the toast, since creation runs in the background.
		waitFor(() -> s.coupons.size() == n && string(R.string.create_coupon_create_success_tip).equals(toast()));
		Store.Coupon c = null;
		// Keeps the last coupon the map's iteration yields, which the test treats as the newest.
		for (Store.Coupon x : s.coupons.values()) c = x;
		assertEquals(me.id, s.images.get(c.coverId).userId);
		// Every coupon created here has the shop as its only address.
		assertEquals("[" + shop.id + "]", c.addressIds.toString());
		return c;
	}

	@Test
	public void aCashCouponWithItsEndDateAndAutoUseBeaconIsPreviewedAndPublished() throws Exception {
		CreateCouponActivity a = open();
		common(a);
		click(a.findViewById(R.id.create_coupon_detail_sb_cash));
		type(a, R.id.create_coupon_cash_edt_value, "10");
		// Clicking the limit field first selects its option, as in the loop below.
		click(a.findViewById(R.id.create_coupon_cash_edt_limit_yes));
		type(a, R.id.create_coupon_cash_edt_limit_yes, "100");
		a.findViewById(R.id.create_coupon_auto_cb_auto).performClick();
		click(a.findViewById(R.id.create_coupon_rlyt_add_beacons));
		answer(a, BeaconChooseActivity.class, new Intent().putExtra("beacon", beacon(shop.id)));

		click(a.findViewById(R.id.create_coupon_receive_end_date));
		// peek leaves the request in place, so answer can still take it later.
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		// The real picker runs on that intent, so its own result is handed back.
		DatePickerActivity picker = start(DatePickerActivity.class, pick);
		click(((ViewGroup) picker.findViewById(R.id.datepicker_month)).getChildAt(2)); // one month on
		click(picker.findViewById(R.id.datepicker_do));
		answer(a, DatePickerActivity.class, shadowOf(picker).getResultIntent());
		// Only the first 8 characters, year and month of yyyy-MM-dd, are compared, so the picked
		// day does not matter; the expected month is three months from now.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, 3);
		String endText = FormatProvider.getFullTime(end.getTimeInMillis() / 1000, "yyyy-MM-dd");
		assertEquals(endText.substring(0, 8), ((TextView) a.findViewById(R.id.create_coupon_receive_end_date)).getText().toString().substring(0, 8));

		click(a.findViewById(R.id.create_coupon_btn_preview));
		// The preview's intent is started as a real activity to read what it shows.
		CouponDetailActivity preview = start(CouponDetailActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent);
		// The title is built from value 10 and limit 100; the tips are numbered, ticked one first,
		// joined by \r\n.
		assertEquals("10元现金券，满100元可用，全场通用|1.无需预约\r\n2.凭券入场", shown(preview));
		click(preview.findViewById(R.id.common_second_header_tv_do));
		assertTrue(preview.isFinishing());
		// The preview returns no data, and the create screen then finishes.
		answer(a, CouponDetailActivity.class, null);
		assertTrue(a.isFinishing());

		Store.Coupon c = created(1);
		// Cash is category 0.
		assertEquals(0, c.category);
		assertEquals("10", c.values.get("value1"));
		assertEquals("100", c.values.get("lower_limit"));
		assertEquals("[" + shop.id + "]", c.autoconsumeIds.toString());
		// available is the count typed in common.
		assertEquals(20, c.available);
		// endTime is in seconds and is formatted the same way as endText.
		assertEquals(endText, FormatProvider.getFullTime(c.endTime, "yyyy-MM-dd"));
		// published, it shows as previewed (the manage screen opens it so)
		assertEquals(shown(preview), shown(start(CouponDetailActivity.class, intent(CouponDetailActivity.class).putExtra("openType", 2).putExtra("baseCoupon", offline()))));
	}

	@Test
	public void eachOtherCategoryIsCreatedWithItsFields() throws Exception {
		// Only login and the shop are needed; each row starts its own activity.
		open();
		// category, what the stand-in then holds, the fields typed
		String[][] kinds = {
			{"discount", "1", "{value1=8.5}", "create_coupon_discount_edt_value=8.5"},
			{"onsale", "2", "{value1=20, value2=30, name2=拿铁}", "create_coupon_onsale_edt_name=拿铁",
				"create_coupon_onsale_edt_old_value=30", "create_coupon_onsale_edt_value=20"},
			{"gift", "3", "{value2=15, name2=杯子, lower_limit=50}", "create_coupon_gift_edt_name=杯子",
				"create_coupon_gift_edt_reach_limit=50", "create_coupon_gift_edt_value=15"},
			{"exchange", "4", "{value1=5, value2=20, name2=蛋糕, lower_limit=100}", "create_coupon_exchange_edt_name=蛋糕",
				"create_coupon_exchange_edt_limit=100", "create_coupon_exchange_edt_old_value=20", "create_coupon_exchange_edt_value=5"},
			{"other", "10", "{value1=8.0} 满50减8", "create_coupon_other_edt_content=满50减8", "create_coupon_other_edt_save=8"},
		};
		// Row k: selector suffix, expected category, expected start of values (plus the name for
		// category 10), then field=value pairs from index 3; after row k, k+1 coupons exist.
		for (int k = 0; k < kinds.length; k++) {
			CreateCouponActivity a = start(CreateCouponActivity.class, intent(CreateCouponActivity.class));
			common(a);
			click(a.findViewById(id("create_coupon_detail_sb_" + kinds[k][0])));
			for (int f = 3; f < kinds[k].length; f++) {
				// The field id is looked up by name with id().
				int field = id(kinds[k][f].split("=")[0]);
				a.findViewById(field).performClick(); // a tap on a limit field selects its option
				type(a, field, kinds[k][f].split("=")[1]);
			}
			click(a.findViewById(R.id.common_second_header_tv_do));
			Store.Coupon c = created(k + 1);
			assertEquals(kinds[k][0], Integer.parseInt(kinds[k][1]), c.category);
			// For category 10 the typed content is held as the name, so it is appended; the typed
			// save 8 is held as 8.0.
			String held = c.values + (c.category == 10 ? " " + c.name : "");
			// startsWith lets further keys follow the expected ones.
			assertTrue(held, held.startsWith(kinds[k][2]));
		}
	}

	private static int id(String name) {
		// getIdentifier returns 0 when no id has that name.
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.belvarel.xnote");
	}

	@Test
	public void aMissingTypeOrValueIsRefused() throws Exception {
		CreateCouponActivity a = open();
		common(a);
		// With no category chosen, the type check fails first.
		click(a.findViewById(R.id.common_second_header_tv_do));
		assertEquals(string(R.string.create_coupon_check_type_empty_str), toast());

		click(a.findViewById(R.id.create_coupon_detail_sb_cash));
		click(a.findViewById(R.id.common_second_header_tv_do));
		// Once cash is chosen, its empty value is the next field refused.
		assertEquals(string(R.string.create_coupon_check_cash_value_empty_str), toast());
		assertFalse(a.isFinishing());
		// Lets pending work run, so a coupon sent by mistake would show in the store.
		settle();
		assertTrue(Backend.store().coupons.isEmpty());
	}

	/** An offline coupon of this category of the logged-in user, at the shop, to be edited. */
	private Store.Coupon stored(int category) {
		login("13800000031", "小明", "coupon:9");
		Store s = Backend.store();
		shop = s.addBeacon(me.id, "店门口", "u", 1, 1, "湖滨咖啡", 120.16, 30.25);
		Store.Coupon c = s.addCoupon(me.id, "", 20, 0, 30, shop.id);
		c.status = "offl";
		c.personalLimit = 20; // as many as there are: no limit per person
		c.category = category;
		return c;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCouponIsEditedAndSaved() throws Exception {
		final Store.Coupon c = stored(0);
		Store s = Backend.store();
		c.values.put("value1", "10");
		c.values.put("name1", "奶茶");
		c.descBits = 1 << 2 | 1; // 无需预约; 奶茶不可用

		CreateCouponActivity a = edit();
		// The edit screen fills its fields from the coupon's values.
		assertEquals("10", ((EditText) a.findViewById(R.id.create_coupon_cash_edt_value)).getText().toString());
		assertEquals("奶茶", ((EditText) a.findViewById(R.id.create_coupon_cash_edt_common_no_useable_no)).getText().toString());
		assertTrue(screen(a).contains("湖滨咖啡"));
		screenshot(a, "edit_coupon");

		type(a, R.id.create_coupon_cash_edt_value, "12");
		writeTip(a);
		click(a.findViewById(R.id.common_second_header_tv_do));
		// Saving changes the same coupon in place, so the store still holds one.
		waitFor(() -> "12".equals(c.values.get("value1")) && string(R.string.create_coupon_change_success_tip).equals(toast()));
		assertEquals(1, s.coupons.size());
		// edited again: still no limit per person, the written tip kept
		CreateCouponActivity again = edit();
		// A personal limit equal to the coupon count shows as the no-limit option.
		assertTrue(((RadioButton) again.findViewById(R.id.create_coupon_receive_rb_no_limit)).isChecked());
		assertEquals("凭券入场", ((TextView) again.findViewById(R.id.create_coupon_tips_tv_use)).getText().toString());
	}

	@Test
	public void aGiftCouponWithABuyLimitShowsTheLimitWhenEdited() throws Exception {
		Store.Coupon c = stored(3);
		c.values.put("name2", "杯子");
		c.values.put("value2", "15");
		c.values.put("name1", "任意饮品");

		CreateCouponActivity a = edit();
		// With name1 set, a gift coupon opens with the buy-limit option checked and the name in
		// its field.
		assertTrue(((RadioButton) a.findViewById(R.id.create_coupon_gift_rb_buy_limit)).isChecked());
		assertEquals("任意饮品", ((EditText) a.findViewById(R.id.create_coupon_gift_edt_buy_limit)).getText().toString());
	}
}
