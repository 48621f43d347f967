/*
 * Creates two public accounts, the first one active, and checks that the settings page names the
 * active one. It then opens account management. There, tapping the second row must make it active
 * and clear the first's status. Swiping the first row left exposes a delete button that removes
 * that account from the store and from the list.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** The public-account settings page and its account management. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeixinPubSettingActivityTest extends BeaconWeixinTestBase {

	@Test
	public void accountsAreListedOneIsActivatedAndOneDeletedBySwiping() throws Exception {
		// The boolean decides which account starts active, and the header must show that one.
		Store.PublicAccount first = account("星光书店", true), second = account("星光咖啡", false);
		WeixinPubSettingActivity setting = start(WeixinPubSettingActivity.class, new Intent());
		settle();
		screenshot(setting, "weixinpub_setting");
		assertEquals("星光书店", ((TextView) setting.findViewById(R.id.weixinpub_setting_bind_name_tv)).getText().toString());

		click(setting.findViewById(R.id.weixinpub_setting_manage_rlyt));
		Intent next = shadowOf(setting).getNextStartedActivity();
		WeixinxPubManageActivity manage = start(WeixinxPubManageActivity.class, next);
		settle();
		screenshot(manage, "weixinpub_manage");
		ListView list = manage.findViewById(R.id.weixinpub_mana_listview);
		// Footer views are subtracted so that only account rows are counted.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("星光咖啡", ((TextView) list.getChildAt(1).findViewById(R.id.weixinpub_mana_name_tv)).getText().toString());

		// Position 1 and id 1 pick the second account row.
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertEquals("actd", second.status);
		assertEquals("", first.status);

		// The delete button is tapped only after the swipe has revealed it.
		swipeFirstRowLeft(list);
		list.getChildAt(0).findViewById(R.id.weixinpub_mana_delete_button).performClick();
		settle();
		assertFalse(Backend.store().publicAccounts.containsKey(first.id));
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
	}
}
