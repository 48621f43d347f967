/*
 * Exercises the coupon detail screen for a listed coupon (openType 0), for a coupon the user holds
 * (1) and for the owner's view (2). Data is seeded in the Backend store and fetched back through
 * AppHandler, so the intents carry what the app receives. One held coupon goes through present,
 * recall and use; the screen is reopened each time, and the status the store records is read after
 * the screen finishes. Contacts answers the phone picker.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;
import standin.Store;

/** Issue 13, job 1: a coupon's detail (share it, receive it) and a held coupon's (present it to a phone number, recall it, use it; expired). */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest extends CommunityCouponTestBase {

	/** The device's contacts: one contact with one mobile number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers any query on a path under /data/phones with one number, and any other query with
		 * one contact id, so each lookup the screen makes finds one row.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				// The number has spaces; the test later expects the store to hold it without them.
				c.addRow(new Object[] {"138 0000 0099"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
			c.addRow(new Object[] {"1"});
			return c;
		}
		/**
		 * The remaining methods do nothing, since the screen only reads contacts.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * The coupon is tied to a beacon with a detail text, which the listed-coupon screen must show.
	 */
	private Store.Coupon shopCoupon() {
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		Store.Beacon b = s.addBeacon(owner.id, "店门口", "u", 1, 1, "湖滨咖啡", 120.16, 30.25);
		b.detail = "湖滨路1号";
		return s.addCoupon(owner.id, "咖啡半价", 5, 30, 10, b.id);
	}

	private CouponDetailActivity held(Store.UserCoupon uc) throws Exception {
		// Each call builds the user coupon fresh from AppHandler's list, so the screen shows the
		// status at that moment.
		return start(CouponDetailActivity.class, intent(CouponDetailActivity.class).putExtra("openType", 1)
				.putExtra("userCoupon", userCoupon(uc.id)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCouponIsSharedAndReceivedThroughTheExchangeScreen() throws Exception {
		Store.Coupon c = shopCoupon();
		login("13800000031", "小明");
		CouponDetailActivity activity = start(CouponDetailActivity.class, intent(CouponDetailActivity.class)
				.putExtra("openType", 0).putExtra("baseCoupon", coupon(c.id)));
		String shown = screen(activity);
		// The exchange-points text is formatted with 30, the coupon's third addCoupon argument.
		assertTrue(shown, shown.contains("咖啡半价") && shown.contains(string(R.string.coupon_detail_exchange_point_str, "30"))
				&& shown.contains("湖滨路1号"));
		screenshot(activity, "coupon_detail");

		click(activity.findViewById(R.id.common_second_header_iv_do));
		((GridView) popup().findViewById(R.id.share_gridview)).performItemClick(null, 2, 2); // Sina, a web share
		// Idling the main looper lets the share run and write its post to the log.
		shadowOf(Looper.getMainLooper()).idle();
		// The first log entry under this tag holds the shared text, which must name the coupon and
		// its id.
		String post = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
		assertTrue(post, post.contains("咖啡半价") && post.contains("base_id=" + c.id));

		click(activity.findViewById(R.id.coupon_detail_exchange_iv_do));
		// The exchange button starts CouponExchangeActivity with the same coupon as a serializable
		// extra.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponExchangeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(c.id, ((com.belvarel.xnote.model.BaseCoupon) next.getSerializableExtra("baseCoupon")).getId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aHeldCouponIsPresentedToAPhoneRecalledAndUsed() throws Exception {
		// Registers Contacts under the contacts authority, so the content URI handed back below
		// resolves to it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login("13800000031", "小明");
		final Store.UserCoupon uc = hold(shopCoupon(), "12345678");

		final CouponDetailActivity present = held(uc);
		click(present.findViewById(R.id.common_second_header_tv_do));
		click(popup().findViewById(R.id.coupon_present_weixin_imgbtn)); // no WeChat client here
		assertEquals("微信版本过低或无安装微信客户端", toast());
		click(present.findViewById(R.id.common_second_header_tv_do));
		click(popup().findViewById(R.id.coupon_present_phone_imgbtn));
		// A null picker accepts whichever activity was started for a result, and hands back
		// contact 1.
		answer(present, null, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		// The screen finishes once presenting is done; only then are the status and the stripped
		// number checked.
		waitFor(() -> present.isFinishing());
		assertEquals("sent", uc.status);
		assertEquals("13800000099", uc.mobile);

		final CouponDetailActivity recall = held(uc);
		assertTrue(screen(recall).contains(string(R.string.coupon_detail_state_sended_str)));
		screenshot(recall, "coupon_detail_sent");
		// In the sent state the same button recalls the coupon; after confirmation its status
		// returns to actd.
		click(recall.findViewById(R.id.coupon_detail_user_browse_btn_use));
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		waitFor(() -> recall.isFinishing());
		assertEquals("actd", uc.status);

		final CouponDetailActivity use = held(uc);
		// Once active again, the screen shows the coupon's code.
		assertTrue(screen(use).contains("12345678"));
		click(use.findViewById(R.id.coupon_detail_user_browse_btn_use));
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		waitFor(() -> use.isFinishing());
		assertEquals("used", uc.status);
	}

	@Test
	public void usingAnExpiredCouponGivesTheCodesMessage() throws Exception {
		login("13800000031", "小明");
		Store.Coupon c = shopCoupon();
		Store.UserCoupon uc = hold(c, "12345678");
		CouponDetailActivity activity = held(uc);
		// The coupon expires after the screen has opened, so the screen's own copy still looks
		// valid and the refusal comes from the store.
		c.endTime = Store.now() - 60; // it ran out while the screen was open

		click(activity.findViewById(R.id.coupon_detail_user_browse_btn_use));
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		waitFor(() -> string(R.string.coupon_detail_use_expired_tip).equals(toast()));
		// The refused use leaves the status unchanged.
		assertEquals("actd", uc.status);
	}

	@Test
	public void theOwnersDetailOfAConvertCouponShowsItsValueWithoutAFixedPrice() throws Exception {
		login("13800000021", "店主");
		Store.Beacon b = Backend.store().addBeacon(me.id, "店门口", "u", 1, 1, "湖滨咖啡", 120.16, 30.25);
		Store.Coupon c = Backend.store().addCoupon(me.id, "排队换购", 5, 30, 10, b.id);
		c.category = 11; // Convert
		c.values.put("value1", "8");
		CouponDetailActivity activity = start(CouponDetailActivity.class, intent(CouponDetailActivity.class)
				.putExtra("openType", 2).putExtra("baseCoupon", coupon(c.id)));
		TextView value = (TextView) activity.findViewById(R.id.coupon_detail_owner_browse_tv_value);
		// The value "8" is shown through the save string formatted with the double 8.0.
		assertEquals(string(R.string.coupon_detail_save_str, 8.0), value.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.coupon_detail_owner_browse_tv_fixed).getVisibility());
	}
}
