/*
 * Span that starts a phone call to its argument when tapped, drawn in the given color without
 * underline.
 */
package com.belvarel.xnote.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PhoneClickableSpan extends ClickableSpan {
	private Context mContext;
	private int textColor;
	private Object arg;

	public PhoneClickableSpan(Context context, int textColor, Object arg) {
		this.mContext = context;
		this.textColor = textColor;
		this.arg = arg;
	}

	@Override
	public void onClick(View widget) {
		// The number comes from string concatenation, so a null arg becomes "tel:null"; the intent
		// is handed to Utils.startCall.
		Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ arg));
		Utils.startCall(mContext, intentCall);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);

		ds.setUnderlineText(false);
		ds.setColor(textColor);
	}

}
