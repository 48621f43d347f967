/*
 * Shows the GroupModel list passed in the "datas" extra as a grid and returns the tapped position
 * as "index" with RESULT_OK; the header button backs out instead.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.GroupAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.model.GroupModel;

import java.util.List;

public class GalleryActivity extends ActivityBase {
	
	
	private GridView mGroupGridView;
	private GroupAdapter adapter;
	
	private List<GroupModel> mGroupList;
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			// Position in the passed list, so the caller can index its own copy of the data.
			intent.putExtra("index", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Backing out sets no result here, so the caller gets the activity's default result.
			onBackPressed();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_gallery_layout);
		super.init();
		setHeader();
		setFetcher();
		mGroupGridView = (GridView) findViewById(R.id.gallery_grid);
		// Unchecked cast: the "datas" extra must hold a serializable List of GroupModel.
		mGroupList = (List<GroupModel>) getIntent().getSerializableExtra("datas");
		adapter = new GroupAdapter(GalleryActivity.this, mGroupList, mGroupGridView);
		mGroupGridView.setAdapter(adapter);
		mGroupGridView.setOnItemClickListener(mOnItemClickListener);
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.gallery_title_str);
		mFirstLlytDo.setVisibility(View.VISIBLE);
		mFirstTvDoTip.setText(R.string.common_header_btn_cancel_str);
		mFirstLlytDo.setOnClickListener(mClickListener);
	}

	private void setFetcher() {
	}
}
