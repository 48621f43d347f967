/*
 * Shared entry point for showing CustomToast messages; each call builds and shows a fresh toast
 * through a CustomToast factory method.
 */
package com.belvarel.xnote.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvarel.xnote.view.CustomToast;

public class ToastHelper {
	private static ToastHelper sIntance = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Object synObj = new Object();

	private CustomToast mToast = null;

	public static ToastHelper getInstance() {
		// The instance is created lazily on the first call, with no locking.
		if (sIntance == null) {
			sIntance = new ToastHelper();
		}
		return sIntance;
	}

	public void showMessage(final Context context, final String message,
			final boolean bLong, final int icon) {
		CustomToast.makeToast(context, message, bLong, icon).show();
	}

	public void showShopMessage(final Context context, final String message,
			final boolean bLong, final int icon) {
		// Works like showMessage but goes through the shop-styled factory.
		CustomToast.makeShopToast(context, message, bLong, icon).show();
	}
}
