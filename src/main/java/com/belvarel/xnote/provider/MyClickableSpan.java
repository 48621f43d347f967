/*
 * Link span that opens a screen for the object it wraps. The constructor picks an action from the
 * object's type once, and onClick uses it to start a note, user or community activity. The link is
 * drawn in the given color without underline.
 */
package com.belvarel.xnote.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvarel.xnote.activity.BrowseCommunityActivity;
import com.belvarel.xnote.activity.MagazineBrowseActivity;
import com.belvarel.xnote.activity.NormalBrowseActivity;
import com.belvarel.xnote.activity.OtherNotesActivity;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.CommunityState;
import com.belvarel.xnote.model.UserModel;

public class MyClickableSpan extends ClickableSpan {
	private Context mContext;
	private int textColor;
	private Object actObject;
	/**
	 * Codes are 0 for a note, 1 for a user and 2 for a community; it stays -1 for null or any
	 * other type, so a click then does nothing.
	 */
	private int action = -1;

	public MyClickableSpan(Context context, int textColor, Object actObject) {
		this.mContext = context;
		this.textColor = textColor;
		this.actObject = actObject;
		if (this.actObject != null) {
			if (this.actObject instanceof BaseNote) {
				action = 0;
			} else if (this.actObject instanceof UserModel) {
				action = 1;
			} else if (this.actObject instanceof BaseCommunity) {
				action = 2;
			}
		}
	}

	@Override
	public void onClick(View widget) {
		switch (action) {
		case 0: {
			BaseNote tempNote = (BaseNote) actObject;
			Intent intentNote = new Intent();
			// Type 1 opens the magazine view; 0 and any other type fall back to the normal view.
			if (tempNote.getType() == 0) {
				intentNote.setClass(mContext, NormalBrowseActivity.class);
			} else if (tempNote.getType() == 1) {
				intentNote.setClass(mContext, MagazineBrowseActivity.class);
			} else {
				intentNote.setClass(mContext, NormalBrowseActivity.class);
			}
			intentNote.putExtra("note", tempNote);
			mContext.startActivity(intentNote);
		}
			break;
		case 1: {
			Intent intentOther = new Intent();
			intentOther.setClass(mContext, OtherNotesActivity.class);
			Bundle bundle = new Bundle();
			// The user travels as a Serializable in a Bundle under "user", while notes and
			// communities use direct "note" and "community" extras.
			bundle.putSerializable("user", (UserModel) actObject);
			intentOther.putExtras(bundle);
			mContext.startActivity(intentOther);
		}
			break;
		case 2: {
			BaseCommunity tempCommunity = (BaseCommunity) actObject;
			// Communities not in the Online state are ignored without any feedback.
			if (tempCommunity.getState() == CommunityState.Online) {
				Intent intentSetup = new Intent(mContext, BrowseCommunityActivity.class);
				intentSetup.putExtra("community", tempCommunity);
				mContext.startActivity(intentSetup);
			}
		}
			break;
		default:
			break;
		}

	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Runs after super, which applies the default link styling, so these two settings override
		// it.
		ds.setUnderlineText(false);
		ds.setColor(textColor);
	}

}
