/*
 * Sets up a community management screen with a header that has a back button. Tapping the user row
 * opens UserCommunityActivity, and a checkbox is bound to a checked-change listener.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;

public class ManageCommunityActivity extends ActivityBase {

  private RelativeLayout mRlytUserCommunity;
  private CheckBox mCbInteract;

  @Override
  protected void init() {
    // The layout is set before super.init, and setHeader runs afterwards because it uses header
    // fields inherited from ActivityBase.
    this.setContentView(R.layout.activity_manage_community_layout);
    super.init();
    this.mRlytUserCommunity = (RelativeLayout) this
        .findViewById(R.id.manage_community_rlyt_user);
    this.mCbInteract = (CheckBox) this
        .findViewById(R.id.manage_community_cb_interact);
    this.setHeader();
    this.mRlytUserCommunity.setOnClickListener(this.mOnClickListener);
    this.mCbInteract.setOnCheckedChangeListener(this.mOnCheckedChangeListener);
  }

  private void setHeader() {
    this.mFirstHeader.setVisibility(View.VISIBLE);
    this.mFirstTvTitle.setVisibility(View.VISIBLE);
    this.mFirstTvTitle.setText(R.string.manage_community_title_str);
    // Unlike the discover screen, this header shows the back control with its label.
    this.mFirstLlytBack.setVisibility(View.VISIBLE);
    this.mFirstTvBack.setText(R.string.common_header_btn_back_str);
  }

  View.OnClickListener mOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Only the user row is registered with this listener, so the switch has a single case.
      switch (v.getId()) {
        case R.id.manage_community_rlyt_user:
          Intent mIntent = new Intent();
          mIntent.setClass(ManageCommunityActivity.this,
              UserCommunityActivity.class);
          startActivity(mIntent);
          break;
      }
    }
  };

  CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
  };
}
