/*
 * Shows an about screen. It fills the shared header with a title and a back control, shows the
 * app's version name after a label, and loads a background image. The content view is set before
 * the base init runs.
 */
package com.belvarel.xnote.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.provider.Utils;

public class AboutActivity extends ActivityBase {
	
	private ImageView mBackView;
	private TextView  mVersionName;

	@Override
	protected void init() {
		setContentView(R.layout.activity_about_layout);
		super.init();
		setHeader();
		mVersionName = (TextView) findViewById(R.id.about_version);
		mBackView = (ImageView) findViewById(R.id.about_iv_logo_background);
		mVersionName.setText(getVersion());
		mBackView.setImageDrawable(Utils.readBitmap(this, R.drawable.user_iv_background));
	}
	
	private void setHeader() {
		this.mFirstHeader.setVisibility(View.VISIBLE);
		this.mFirstTvTitle.setVisibility(View.VISIBLE);
		this.mFirstTvTitle.setText(R.string.about_title_str);
		this.mFirstLlytBack.setVisibility(View.VISIBLE);
		this.mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}
	
	/**
	 * Reads versionName for this app's own package with no flags and puts the label string and a
	 * space before it. For example, if versionName is 2.1 the result is the label, then " 2.1". On
	 * any exception the fallback string is returned instead, so callers always get text to show.
	 */
	public String getVersion() {
		String versionName;
	    try {
	        // ---get the package info---
	        PackageManager pm = getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
	        versionName = pi.versionName;
	        versionName = getString(R.string.about_version_name) + " " + versionName;
	    } catch (Exception e) {
	    	e.printStackTrace();
	        versionName = getString(R.string.about_can_not_find_version_name);
	    }
	    return versionName;
	}
}
