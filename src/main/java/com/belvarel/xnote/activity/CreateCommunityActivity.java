/*
 * Screen for creating a community or editing an existing one: it collects a cover image, a title,
 * a summary and a list of beacons, then passes them to a CommunityUploader and closes. init sets
 * up the header and views, reads the edit flag and the existing community from the intent, builds
 * the beacon list, and then fills the fields when editing. The cover, summary and beacons each
 * come back from a child activity through onActivityResult, routed by request code. The chosen
 * cover is kept as the tag of the cover ImageView, and both the validation and upload steps read
 * it from there.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.CouponBeaconAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.CommunityUploader;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.RequestCreateCommunity;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.WrapListView;

import java.util.ArrayList;
import java.util.List;

public class CreateCommunityActivity extends ActivityBase {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to route each
	 * child screen's result to its update method.
	 */
	private static final int COVER_SELECT = 1;
	private static final int SUMMARY_EDIT = 2;
	private static final int BEACON_SELECT = 3;

	/**
	 * Maximum number of characters the title field accepts, applied through an
	 * InputFilter.LengthFilter in initView.
	 */
	private int titleLength = 30;

	private ImageView mIvCover;
	private RelativeLayout mRlytModifyCover;
	private RelativeLayout mRlytAddCover;
	private Button mBtnModifyCover;
	private EditText mEdtTitle;
	private RelativeLayout mRlytSummary;
	private TextView mTvSummary;
	private WrapListView mBeaconsView;
	private ScrollView mScrollView;

	/**
	 * Backing list shared with mBeaconAdapter; after every change notifyDataSetChanged must be
	 * called so the list view redraws.
	 */
	private List<BeaconModel> mBeaconList;
	private CouponBeaconAdapter mBeaconAdapter;

	private BaseCommunity curCommunity;
	/**
	 * True when the intent asked to edit; curCommunity is only read from the intent in that case,
	 * and its id then goes into the request.
	 */
	private Boolean isEdit = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch acts only on RESULT_OK, so a cancelled child screen leaves the current
		// cover, summary and beacons as they were.
		switch (requestCode) {
		case COVER_SELECT:
			if (resultCode == RESULT_OK) {
				// The cover chooser returns a list of file paths under "imagesPath";
				// updateCoverView uses only the first entry.
				updateCoverView(data.getExtras().getStringArrayList("imagesPath"));
			}
			break;
		case SUMMARY_EDIT:
			if (resultCode == RESULT_OK) {
				updateSummary(data.getExtras().getString("content"));
			}
			break;
		case BEACON_SELECT:
			if (resultCode == RESULT_OK) {
				updateBeaconView((BeaconModel) data.getExtras().getSerializable("beacon"));
			}
			break;
		}
	}

	@Override
	protected void init() {
		// The layout is inflated first so the findViewById calls in setHeader and initView can
		// find their views.
		setContentView(R.layout.activity_create_community_layout);
		super.init();
		setHeader();
		initView();
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			curCommunity = (BaseCommunity) getIntent().getSerializableExtra("community");
		}
		// setBeaconView must run before setViewContent, because setBeaconList adds to mBeaconList,
		// which setBeaconView creates; in the reverse order the list would still be null.
		setBeaconView();
		setViewContent();
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.create_community_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstTvDo.setVisibility(View.VISIBLE);
		mFirstTvDo.setText(R.string.common_header_btn_ensure_str);
		mFirstTvDo.setOnClickListener(mOnClickListener);
	}

	private void initView() {
		mIvCover = (ImageView) findViewById(R.id.create_community_iv_cover_view);
		mRlytModifyCover = (RelativeLayout) findViewById(R.id.create_community_rlyt_modify_cover);
		mBtnModifyCover = (Button) findViewById(R.id.create_community_btn_modify_cover);
		mRlytAddCover = (RelativeLayout) findViewById(R.id.create_community_rlyt_add_cover);
		mEdtTitle = (EditText) findViewById(R.id.create_community_edt_title);
		mRlytSummary = (RelativeLayout) findViewById(R.id.create_community_rlyt_summary);
		mTvSummary = (TextView) findViewById(R.id.create_community_tv_summary);
		mBeaconsView = (WrapListView) findViewById(R.id.create_community_lv_beacons);
		mScrollView = (ScrollView) findViewById(R.id.create_community_scroll_view);

		// The cover area gets a 4:3 shape from the screen width, e.g. a 1080-pixel-wide screen
		// gives an 810-pixel height; the image and the modify overlay share this size so the
		// overlay lines up with it.
		int height = Utils.getScreenWidth(this) * 3 / 4;
		mIvCover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		mRlytModifyCover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		// Title input passes through Utils.emojiFilter and is capped at titleLength (30)
		// characters.
		mEdtTitle.setFilters(new InputFilter[] { Utils.emojiFilter, new InputFilter.LengthFilter(titleLength) });
		mRlytAddCover.setOnClickListener(mOnClickListener);
		mBtnModifyCover.setOnClickListener(mOnClickListener);
		mRlytSummary.setOnClickListener(mOnClickListener);
	}

	private void setViewContent() {
		if (isEdit) {
			setCoverView(curCommunity.getCover());
			mEdtTitle.setText(curCommunity.getTitle());
			mTvSummary.setText(curCommunity.getSummary());
			// An existing community may have no beacon list; only a non-null list is copied in.
			if (curCommunity.getBeacons() != null) {
				setBeaconList(curCommunity.getBeacons());
			}
		}
	}

	private void setBeaconView() {
		mBeaconList = new ArrayList<BeaconModel>();
		mBeaconAdapter = new CouponBeaconAdapter(this, mBeaconList);
		// The footer holds the "add beacon" row, which stays below the beacon rows and opens the
		// beacon chooser.
		View footerView = LayoutInflater.from(this).inflate(R.layout.add_community_beacon_footer_view_layout, null,
				false);
		RelativeLayout mRlytBeacon = (RelativeLayout) footerView.findViewById(R.id.create_community_rlyt_add_beacons);
		mRlytBeacon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBeacon();
			}
		});
		((TextView) footerView.findViewById(R.id.create_community_tv_operate))
				.setText(R.string.create_coupon_add_beacon_str);
		mBeaconsView.addFooterView(footerView);
		mBeaconsView.setAdapter(mBeaconAdapter);
	}

	private void selectBeacon() {
		Intent mIntent = new Intent(CreateCommunityActivity.this, BeaconChooseActivity.class);
		startActivityForResult(mIntent, BEACON_SELECT);
	}

	private void setBeaconList(List<BeaconModel> beacons) {
		// Items are appended to the existing list object rather than replacing it, so the adapter
		// keeps working on the same list; null or empty input changes nothing.
		if (beacons != null && beacons.size() > 0) {
			for (int i = 0; i < beacons.size(); i++) {
				mBeaconList.add(beacons.get(i));
			}
			mBeaconAdapter.notifyDataSetChanged();
		}
	}

	private void updateBeaconView(BeaconModel beacon) {
		boolean isExist = false;
		// Beacons are compared by id, so picking one whose id is already listed is ignored and
		// triggers no refresh or scroll.
		for (BeaconModel bModel : mBeaconList) {
			if (bModel.getId() == beacon.getId()) {
				isExist = true;
			}
		}
		if (!isExist) {
			mBeaconList.add(beacon);
			mBeaconAdapter.notifyDataSetChanged();
			// The scroll is posted rather than called directly, so it runs after the view has
			// handled the data change and brings the new row into view.
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	private void selectCover() {
		Intent intentPhotes = new Intent();
		intentPhotes.putExtra("type", 3);
		intentPhotes.setClass(this, ChooseActivity.class);
		startActivityForResult(intentPhotes, COVER_SELECT);
	}

	private void updateCoverView(List<String> coverStrs) {
		BaseImage image = new BaseImage();
		// Only the first selected path is used; loadWay true marks the image as a local file for
		// setCoverView.
		image.setUrl(coverStrs.get(0));
		image.setLoadWay(true);
		setCoverView(image);
	}

	private void setCoverView(BaseImage image) {
		if (image.getLoadWay()) {
			ImageProvider.Loader.displayImage("file://" + image.getUrl(), mIvCover, ImageProvider.NormalOptions);
		} else {
			ImageProvider.Loader.displayImage(image.getUrl(), mIvCover, ImageProvider.NormalOptions);
		}
		// The tag is the only record of the chosen cover: checkCommunity treats a null tag as no
		// cover, and createCommunity gives it to the uploader.
		mIvCover.setTag(image);
		mRlytAddCover.setVisibility(View.GONE);
		mRlytModifyCover.setVisibility(View.VISIBLE);
	}

	private void editSummary(String tips) {
		Intent mIntent = new Intent(this, ContentEditActivity.class);
		mIntent.putExtra("content", tips);
		// The summary editor is told to allow up to 1000 characters through the "length" extra.
		mIntent.putExtra("length", 1000);
		mIntent.putExtra("title", getResources().getString(R.string.content_edit_community_summary_title_str));
		startActivityForResult(mIntent, SUMMARY_EDIT);
	}

	private void updateSummary(String summary) {
		mTvSummary.setText(summary);
	}

	private Boolean checkCommunity() {
		// Checks run in a fixed order, and the first failure shows its own toast and returns
		// false; a value below -1 from getPermission(2) blocks creation before any field is
		// checked.
		if (AppHandler.getInstance().getUserInfo().getPermission(2) < -1) {
			showToast(getResources().getString(R.string.create_coupon_check_no_permission_str));
			return false;
		} else if (mIvCover.getTag() == null) {
			showToast(getResources().getString(R.string.create_community_check_cover_empty_str));
			return false;
		} else if (Utils.isNull(mEdtTitle)) {
			showToast(getResources().getString(R.string.create_community_check_title_str));
			return false;
		} else if (Utils.isBlank(mTvSummary.getText().toString())) {
			showToast(getResources().getString(R.string.create_community_check_summary_str));
			return false;
		} else if (mBeaconList.size() <= 0) {
			showToast(getResources().getString(R.string.create_community_check_beacons_str));
			return false;
		} else {
			return true;
		}
	}

	private RequestCreateCommunity getRequest() {
		RequestCreateCommunity request = new RequestCreateCommunity();
		// The id is set only when editing, so a new community's request carries none; the cover is
		// not in the request and goes to the uploader separately.
		if (isEdit) {
			request.setId(curCommunity.getId());
		}
		request.setName(mEdtTitle.getText().toString());
		request.setSummary(mTvSummary.getText().toString());
		request.setBeacons(mBeaconList);
		return request;
	}

	private void createCommunity() {
		// Because && short-circuits, the form is validated only after checkNetwork passes, so
		// field toasts appear only when that check succeeds.
		if (checkNetwork() && checkCommunity()) {
			CommunityUploader uploader = new CommunityUploader();
			uploader.init();
			uploader.setType(isEdit);
			uploader.setCover((BaseImage) mIvCover.getTag());
			uploader.setRquest(getRequest());
			// The screen closes right after start is called and does not wait for any result from
			// the uploader.
			uploader.start();
			finish();
		}
	}

	/**
	 * One listener serves the header confirm button, both cover controls and the summary row;
	 * clicks for which Utils.isFastDoubleClick returns true are ignored.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.common_first_header_tv_do:
					createCommunity();
					break;
				case R.id.create_community_btn_modify_cover:
					selectCover();
					break;
				case R.id.create_community_rlyt_add_cover:
					selectCover();
					break;
				case R.id.create_community_rlyt_summary:
					editSummary(mTvSummary.getText().toString());
					break;
				}
			}
		}
	};
}
