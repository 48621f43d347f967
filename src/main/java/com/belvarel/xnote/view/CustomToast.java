/*
 * Builds centred toasts from one of two custom layouts, with a message and an optional icon;
 * makeToast and makeShopToast differ only in their layout and text view ids.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;

/**
 * 积分及店铺提示
 */
public class CustomToast extends Toast {

	public CustomToast(Context context) {
		super(context);
	}

	public static CustomToast makeToast(Context context, String msg,
			boolean isLong, int iconRes) {
		return make(context, R.layout.guangdian_toast_layout,
				R.id.guangdian_toast_tv_tip, msg, isLong, iconRes);
	}

	public static CustomToast makeShopToast(Context context, String msg,
			boolean isLong, int iconRes) {
		return make(context, R.layout.guangdian_shop_toast_layout,
				R.id.guangdian_shop_toast_tv_tip, msg, isLong, iconRes);
	}

	private static CustomToast make(Context context, int layoutRes, int tipId,
			String msg, boolean isLong, int iconRes) {
		CustomToast toast = new CustomToast(context);
		// Inflating without a parent means the layout root's layout_ attributes are not applied.
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		TextView tip = (TextView) view.findViewById(tipId);
		tip.setText(msg);
		// 0 表示不显示图标
		if (iconRes != 0) {
			// The icon keeps its intrinsic size and sits to the left of the text.
			tip.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		}
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// isLong picks LENGTH_LONG, otherwise LENGTH_SHORT; the toast comes back unshown, for the
		// caller to show.
		toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		return toast;
	}
}
