/*
 * Takes a server address typed by the user, writes it by reflection into the host part of the URL
 * fields held by UrlFinals, then opens LoginActivity and closes itself. A blank address only shows
 * a tip. refreshModel walks the declared fields and rewrites only those whose modifiers are
 * exactly public and static, so later reads of those fields see the new host.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.finals.UrlFinals;
import com.belvarel.xnote.provider.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SetNetworkActivity extends ActivityBase {
	private EditText mEdtAddress;
	private Button mBtnSure;

	@Override
	protected void init() {
		setContentView(R.layout.activity_set_network_layout);
		super.init();
		setHeader();
		initView();
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.set_network_title_str);
	}

	private void initView() {
		mEdtAddress = (EditText) findViewById(R.id.set_network_edt_address);
		mBtnSure = (Button) findViewById(R.id.set_network_btn_sure);
		mBtnSure.setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String address = mEdtAddress.getText().toString();
			if (checkAddress(address)) {
				// Reflection errors are only printed, and the login screen opens anyway, so a
				// failed rewrite leaves the old URLs in place.
				try {
					refreshModel(UrlFinals.class.newInstance(), address);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				Intent intentLogout = new Intent();
				// The "loginTo" value 4 is passed through to LoginActivity unchanged.
				intentLogout.putExtra("loginTo", 4);
				intentLogout.setClass(SetNetworkActivity.this,
						LoginActivity.class);
				startActivity(intentLogout);
				finish();
			} else {
				showToast(getResources().getString(
						R.string.set_network_address_check_str));
			}
		}
	};

	/**
	 * Only blank input is refused; any other text is accepted as the address.
	 */
	private boolean checkAddress(String address) {
		return !Utils.isBlank(address);
	}

	// Replaces the host part after "http://" of every public static URL field
	private void refreshModel(Object object, String address)
			throws IllegalAccessException, IllegalArgumentException {
		// Static fields belong to the class, so the new UrlFinals instance serves only to reach
		// that class and as the target passed to get and set.
		Field[] fields = object.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			switch (fields[i].getModifiers()) {
			// The modifiers must equal exactly public plus static, so a field that is also final,
			// or that carries any other modifier, is left alone.
			case Modifier.PUBLIC | Modifier.STATIC:
				fields[i].setAccessible(true);
				String urlStr = fields[i].get(object).toString();
				int end = urlStr.indexOf('/', 7);
				if (end > 0) {
					// Only the host part between "http://" and the next slash is replaced, and the
					// new address is inserted as plain text.
					fields[i].set(object, urlStr.substring(0, 7) + address + urlStr.substring(end));
				}
				break;
			default:
				break;
			}
		}
	}

}
