/*
 * Tests ProfileActivity against a freshly stored user. Nick and signature are changed through
 * ChangeProfileActivity, whose results come back to the profile, and sex is saved by its check
 * box. The avatar passes through a pick request and a crop request whose answers the test
 * supplies, and the password changes only when the old one matches. Each test begins with start(),
 * which resets the backend, adds the user and logs in, and then checks both the stored record and
 * the screen.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** The profile: nick, sex and signature, the avatar, and changing the password with the old one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {
	/**
	 * The stored record of the logged-in user; the assertions read it directly to see what was
	 * saved.
	 */
	private Store.User user;

	/**
	 * The user is added and logged in before setupActivity, so the screen opens on that user's
	 * profile.
	 */
	private ProfileActivity start() throws InterruptedException {
		user = Screens.freshUser("13800000001", "secret1", "小明");
		Screens.loginAs("13800000001", "secret1");
		return Robolectric.setupActivity(ProfileActivity.class);
	}

	/** Opens the row's ChangeProfileActivity, types the text, confirms and hands the result back. */
	private static void change(ProfileActivity profile, int row, String text) throws Exception {
		Screens.click(profile, row);
		// peek leaves the request queued, so returnResult can still take it as the next request
		// for a result.
		ChangeProfileActivity change = Screens.start(ChangeProfileActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent);
		Screens.type(change, R.id.change_edt_text, text);
		Screens.click(change, R.id.common_first_header_llyt_do);
		Screens.returnResult(profile, change);
		// The save answers later; settle lets that answer reach the profile before the next change
		// starts.
		Screens.settle();
	}

	private static void changePassword(ProfileActivity profile, String old, String now) throws Exception {
		// The password form is a popup, so each field is looked up in the latest popup window.
		Screens.click(profile, R.id.profile_rlyt_change_password_layout);
		Screens.type(Screens.popup().findViewById(R.id.change_password_pop_old_password_et), old);
		Screens.type(Screens.popup().findViewById(R.id.change_password_pop_new_password_et), now);
		// The new password goes into both new-password fields, so the two entries match.
		Screens.type(Screens.popup().findViewById(R.id.change_password_pop_new_password_second_et), now);
		Screens.click(Screens.popup(), R.id.change_password_pop_commit_btn);
	}

	@Test
	public void nickSexAndSignatureAreSavedAndShown() throws Exception {
		ProfileActivity profile = start();

		change(profile, R.id.profile_rlyt_nick_layout, "大明");
		change(profile, R.id.profile_rlyt_sign_name_layout, "爱旅行");
		profile.findViewById(R.id.profile_cb_sex_male).performClick(); // a check box: its OnCheckedChangeListener saves
		Screens.settle();

		assertEquals("大明", user.nick);
		assertEquals("爱旅行", user.signature);
		assertEquals("male", user.sex);
		// Only the toast of the last save is checked.
		assertEquals("资料已更新", ShadowToast.getTextOfLatestToast());
		// A second instance must show the saved values read back, not what the first one kept on
		// screen.
		ProfileActivity again = Robolectric.setupActivity(ProfileActivity.class);
		assertEquals("大明", ((TextView) again.findViewById(R.id.profile_tv_nick)).getText().toString());
		assertEquals("爱旅行", ((TextView) again.findViewById(R.id.profile_tv_sign_name)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.profile_cb_sex_male)).isChecked());
	}

	@Test
	public void aNewAvatarIsUploadedAndShown() throws Exception {
		ProfileActivity profile = start();

		Screens.click(profile, R.id.profile_rlyt_header_layout);
		// The header tap first requests a photo with ACTION_PICK; answering it with a content URI
		// makes the screen request a crop next.
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		// The crop's answer carries a 150×150 bitmap of one colour in its "data" extra.
		Bitmap avatar = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(0xFF3366CC);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", avatar));
		Screens.settle();

		assertTrue(user.avatar);
		// The upload is stored under "mbs/" plus the user's id and must not be empty.
		assertTrue(Backend.store().avatars.get("mbs/" + user.id).length > 0);
		ImageView shown = (ImageView) profile.findViewById(R.id.profile_iv_header_view);
		// The centre pixel, at 75,75, must be the uploaded colour, so the view shows the cropped
		// bitmap.
		assertEquals(0xFF3366CC, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(75, 75));
	}

	@Test
	public void thePasswordChangesWithTheOldOneOnly() throws Exception {
		ProfileActivity profile = start();

		// A wrong old password must show the refusal toast and leave the stored password
		// unchanged.
		changePassword(profile, "wrong1", "secret2");
		assertEquals("原密码不正确，密码没有修改", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", user.password);

		changePassword(profile, "secret1", "secret2");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("secret2", user.password);
	}
}
