package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.view.WaterfallListView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.model.RequestCommunity;
import com.belvarel.xnote.model.RequestCoupon;
import com.belvarel.xnote.model.RequestUserCoupon;
import com.belvarel.xnote.model.UserCoupon;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** Shared steps of the community and coupon screen tests: communities, coupons and beacons as the app gets them, pickers' answers, lists. */
public abstract class CommunityCouponTestBase extends Screens {

	/** A community as the app gets it from the stand-in: the nearby list, else the user's own list (ones under review). */
	static BaseCommunity community(int id) throws Exception {
		RequestCommunity request = new RequestCommunity();
		request.setStartIndex(0);
		request.setCount(50);
		List<BaseCommunity> all = new ArrayList<BaseCommunity>(AppHandler.getInstance().getNearbyCommunityList(request).getCommunitys());
		if (AppHandler.getInstance().isLogin()) all.addAll(AppHandler.getInstance().getCreateCommunityList(request).getCommunitys());
		for (BaseCommunity c : all) if (c.getId() == id) return c;
		throw new AssertionError("community " + id + " not listed");
	}

	/** What a picker screen would hand back: answers the activity's latest startActivityForResult to that screen (null: any, e.g. the contacts). */
	static Intent answer(Activity activity, Class<?> picker, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (picker != null) assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		return started.intent;
	}

	/** A PNG photo file on the device, as a picker returns its path. */
	static String photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** The user's bound beacons as the app lists them (what the beacon chooser offers). */
	static BeaconModel beacon(int id) throws Exception {
		for (BeaconModel b : AppHandler.getInstance().getBindList(new RequestBeaconList())) if (b.getId() == id) return b;
		throw new AssertionError("beacon " + id + " not bound");
	}

	/** An online coupon as the app gets it (the nearby list). */
	static BaseCoupon coupon(int id) throws Exception {
		RequestCoupon request = new RequestCoupon();
		request.setStartIndex(0);
		request.setCount(50);
		for (BaseCoupon c : AppHandler.getInstance().getCouponList(request).getCoupons()) if (c.getId() == id) return c;
		throw new AssertionError("coupon " + id + " not listed");
	}

	/** One of the user's coupons as the app gets it (the list of the user's usable coupons). */
	static UserCoupon userCoupon(int id) throws Exception {
		RequestUserCoupon request = new RequestUserCoupon();
		request.setCommand(4);
		request.setStartIndex(0);
		request.setCount(50);
		for (UserCoupon c : AppHandler.getInstance().getUserCouponList(request).getCoupons()) if (c.getId() == id) return c;
		throw new AssertionError("user coupon " + id + " not listed");
	}

	/** A coupon the user holds in the stand-in, with its code. */
	Store.UserCoupon hold(Store.Coupon coupon, String code) {
		Store s = Backend.store();
		Store.UserCoupon uc = new Store.UserCoupon();
		uc.id = s.nextId();
		uc.userId = me.id;
		uc.couponId = coupon.id;
		uc.code = code;
		uc.createTime = uc.updateTime = Store.now();
		s.userCoupons.put(uc.id, uc);
		return uc;
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** The items a list's adapter holds now. */
	static List<Object> items(View list) {
		ListAdapter adapter = list instanceof WaterfallListView ? ((WaterfallListView) list).getAdapter() : ((AdapterView<?>) list).getAdapter() instanceof ListAdapter ? (ListAdapter) ((AdapterView<?>) list).getAdapter() : null;
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(adapter.getItem(i));
		return out;
	}

	/** The view a user taps for a shown text: the nearest ancestor (or itself) with one of these ids. */
	static View row(View root, String text, int... ids) {
		View v = find(root, text);
		assertTrue("not shown: " + text, v != null);
		while (true) {
			for (int id : ids) if (v.getId() == id) return v;
			v = (View) v.getParent();
		}
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Clicks an entry of the quick-action menu that is showing. */
	static void menuItem(int position) {
		ListView list = (ListView) popup().findViewById(R.id.quick_menu_lv_items);
		assertTrue(list.performItemClick(null, position, position));
	}

	static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
