/*
 * Lets the user pick a location for a note, or a POI for beacon binding, from three sources:
 * recently browsed addresses, results near a GPS point, and keyword results that mix beacons
 * fetched through AppHandler with POIs from LocationHelper. init wires the search listener and
 * builds the list with a header (use typed text / choose city) and a footer (clear history), then
 * initViews picks the starting mode from the intent extras. POI callbacks and the two background
 * beacon threads all report through Messages to mHandler, which rebuilds the shared mLocationList.
 * Keyword results are shown only for the key still in the input box, and per-key caches let
 * repeated keys skip the search. Tapping a row stores it in history, returns it through setResult
 * and finishes.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.MixLocationAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LocationHelper;
import com.belvarel.xnote.model.AddressModel;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.LocationType;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.provider.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLocationActivity extends ActivityBase {

	/**
	 * handler消息常量
	 */
	private final int WHAT_BEACONLIST_BY_GPS = 1;// GPS请求到附近beacon成功
	/**
	 * Message codes are posted by mOnSearchListener or the beacon threads and dispatched in
	 * mHandler; the three failure codes for GPS beacons, GPS POIs and keyword beacons change
	 * nothing on screen.
	 */
	private final int WHAT_BEACONLIST_GPS_FAILED = 2;// GPS请求到附近beacon失败
	private final int WHAT_BEACONLIST_BY_KEY = 3;// 依据搜索关键字请求到附近beacon成功
	private final int WHAT_BEACONLIST_BY_KEY_EMPTY = 4;// 依据搜索关键字请求到的附近beacon为空
	private final int WHAT_BEACONLIST_KEY_FAILED = 5;// 依据搜索关键字请求beacon失败

	private final int WHAT_POILIST_BY_GPS = 6;// GPS请求到POI成功
	private final int WHAT_POILIST_BY_GPS_FAILED = 7;// GPS请求到POI失败
	private final int WHAT_POILIST_BY_KEY = 8;// 依据搜索关键字请求到POI成功
	private final int WHAT_POILIST_BY_KEY_EMPTY = 9;// 依据搜索关键字请求到POI为空
	private final int WHAT_CITYLIST_BY_KEY = 10;// 依据搜索关键字请求到城市列表
	private final int WHAT_POILIST_FAILED = 11;// 依据搜索关键字请求为失败

	/**
	 * When true, beacon requests are skipped, header and footer stay hidden, and only a PoiItem
	 * row produces a result.
	 */
	private boolean mIsFromLocationBind = false;// 是否由BeaconBind界面跳转过来
	/**
	 * Read from the "beacon" extra; its GPS is the only input to searchAddressByGPS, and a tapped
	 * row replaces or fills it before it is returned.
	 */
	private BeaconModel mBeaconModel;// Beacon对象

	/**
	 * header中控件
	 */
	private LinearLayout mBackLlyt;
	private EditText mKeyEditText;
	private LinearLayout mHeaderLayout;
	private View mHeaderCreate;
	private TextView mHeaderTip;
	private TextView mHeaderSelect;
	private ImageView mSearchImage;

	private LinearLayout mFooterLayout;
	private TextView mFooterTip;

	private ListView mLocationListView;
	private MixLocationAdapter mLocationAdapter;
	private List<Object> mLocationList;

	private LocationHelper mLocationHelper;
	/**
	 * Reset to 0 by each uncached keyword search and incremented by the footer tip when its tag is
	 * true.
	 */
	private int mPageNum = 0;// 分页数
	private int mPageSize = 100;// 返回数据最大数量
	private int mInputSize = 100;// 输入框最大数量
	/**
	 * Passed back unchanged under "position"; -1 when the extra is absent.
	 */
	private int mPosition = -1;

	/**
	 * Only non-empty beacon lists are stored, so a keyword that found no beacons is requested
	 * again next time.
	 */
	private Map<String, List<BeaconModel>> mKeyBeacons;// 文字搜索到Beacon，以关键字为key
	/**
	 * Filled by onSearch when a keyword POI search returns a list; searchAddressByKey replays hits
	 * through mHandler instead of searching again.
	 */
	private Map<String, List<PoiItem>> mKeyPois;// 文字搜索到Poi，以关键字为key
	private Map<String, List<SuggestionCity>> mKeyCities;// 文字搜索到城市，以关键字为key
	/**
	 * The GPS beacon and POI answers arrive separately, so each is kept here and merged with the
	 * other, whichever arrives second.
	 */
	private List<BeaconModel> mBeaconsByGps;// GPS搜索到Beacon
	private List<PoiItem> mPoisByGps;// GPS搜索到Poi
	private String mIntentKey = null;// 从Intent中带过来的关键字

	/**
	 * While false, the first non-empty text change runs a GPS search instead of a keyword search;
	 * searchAddressByGPS and the empty-intent branch set it.
	 */
	private Boolean isLoadGPS = false;// 是否加载GPS
	/**
	 * Set by the first keyword search; from then on late GPS answers no longer replace the list,
	 * and nothing in this class resets it.
	 */
	private Boolean isIgnoreGpsResult = false;// 是否忽略GPS搜索结果
	/**
	 * isLookup and lookupKey mark an explicit search-button lookup; only for that key may an empty
	 * POI answer show city suggestions. Any edit or any answer for that key clears them.
	 */
	private Boolean isLookup = false;// 是否在搜索中
	/**
	 * The key in the box before a suggested city was prepended, so its beacons stay in the merged
	 * list.
	 */
	private String lastKey = null;// 最后一次搜索关键字
	private String lookupKey = null;// 搜索中的关键字

	@Override
	protected void init() {
		setContentView(R.layout.activity_search_location_layout);
		super.init();
		// getIntentData, initData and setLocationView must run before initViews, because initViews
		// reads the intent flags and may start searches that touch the caches, the header, the
		// footer and the adapter.
		getIntentData();
		mLocationHelper = new LocationHelper();
		mLocationHelper.initSearch(this);
		mLocationHelper.setOnSearchListener(mOnSearchListener);
		initData();
		setLocationView();
		initViews();
	}

	@Override
	protected void initHeader() {
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		mIntentKey = intent.getStringExtra("location");
		mPosition = intent.getIntExtra("position", -1);
		mIsFromLocationBind = intent.getBooleanExtra("locationBind", false);
		// Null when the extra is absent, in which case a GPS search does nothing.
		mBeaconModel = (BeaconModel) intent.getSerializableExtra("beacon");
	}

	private void initViews() {
		mSearchImage = (ImageView) findViewById(R.id.search_location_search_img);
		mKeyEditText = (EditText) findViewById(R.id.search_location_input_et);
		mBackLlyt = (LinearLayout) findViewById(R.id.search_location_header_llyt_back);
		mSearchImage.setOnClickListener(mOnClickListener);
		mBackLlyt.setOnClickListener(mOnClickListener);
		// Caps input at mInputSize characters and applies Utils.emojiFilter.
		mKeyEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(mInputSize),
				Utils.emojiFilter });
		mKeyEditText.addTextChangedListener(mTextWatcher);
		mKeyEditText.clearFocus();
		// Three start modes: bind mode shows nearby POIs only, an intent key is typed into the
		// box, otherwise history is shown.
		if (mIsFromLocationBind) {
			setBeaconBindView();
			searchAddressByGPS();
		} else {
			if (mIntentKey != null && !mIntentKey.equals("")) {
				// setText fires the watcher, so the header shows the key and, because isLoadGPS is
				// still false, afterTextChanged starts a GPS search rather than a keyword search.
				mKeyEditText.setText(mIntentKey);
			} else {
				// Set before loading history, so the first typed text goes straight to a keyword
				// search.
				isLoadGPS = true;
				loadBrowse();
			}
		}
	}

	private void initData() {
		// Only mKeyBeacons is wrapped, because requestBeaconsByKey writes it from its own thread.
		mKeyBeacons = Collections.synchronizedMap(new HashMap<String, List<BeaconModel>>());
		mKeyPois = new HashMap<String, List<PoiItem>>();
		mKeyCities = new HashMap<String, List<SuggestionCity>>();
		mBeaconsByGps = new ArrayList<BeaconModel>();
		mPoisByGps = new ArrayList<PoiItem>();
	}

	private void setLocationView() {
		mLocationListView = (ListView) findViewById(R.id.search_location_result_lv);
		mLocationList = new ArrayList<Object>();
		// The adapter is handed mLocationList itself; every later update mutates this list and
		// calls refresh.
		mLocationAdapter = new MixLocationAdapter(
				mLocationList,
				this,
				R.layout.search_location_item_layout,
				R.layout.search_location_suggested_cities_layout);
		// One header is added, which is why item clicks read mLocationList at position - 1.
		addHeaderView();
		addFooterView();
		mLocationListView.setAdapter(mLocationAdapter);
		mLocationListView.setOnItemClickListener(mOnItemClickListener);
	}

	private void addHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.search_location_header_view_layout, null, false);
		mHeaderTip = (TextView) headerView
				.findViewById(R.id.search_location_tv_header_tip);
		mHeaderCreate = headerView
				.findViewById(R.id.search_location_llyt_header_create_layout);
		mHeaderSelect = (TextView) headerView
				.findViewById(R.id.search_location_tv_header_select);
		mHeaderLayout = (LinearLayout) headerView
				.findViewById(R.id.search_location_llyt_header_layout);
		mHeaderCreate.setOnClickListener(mOnClickListener);
		// Passing false makes the header row not selectable, so its own views handle clicks.
		mLocationListView.addHeaderView(headerView, null, false);
	}

	private void addFooterView() {
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.search_location_footer_view_layout, null, false);
		mFooterTip = (TextView) footerView
				.findViewById(R.id.search_location_tv_footer_tip);
		mFooterLayout = (LinearLayout) footerView
				.findViewById(R.id.search_location_llyt_footer_layout);
		mFooterTip.setOnClickListener(mOnClickListener);
		mLocationListView.addFooterView(footerView, null, false);
	}

	/**
	 * 设置绑定beacon界面
	 */
	private void setBeaconBindView() {
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
	}

	/**
	 * header为隐藏，footer为隐藏或清除已有数据
	 */
	private void setBrowseView(boolean isHasCount) {
		mHeaderLayout.setVisibility(View.GONE);
		if (isHasCount) {
			mFooterLayout.setVisibility(View.VISIBLE);
			mFooterTip
					.setText(R.string.search_location_footer_clear_browse_str);
			// Tag false makes the footer tip's click clear the history instead of loading another
			// page.
			mFooterTip.setTag(false);
		} else {
			mFooterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置创建自定义地址或者选择城市
	 * 
	 * @param keyStr
	 * @param isCity
	 */
	private void setCreateView(String keyStr, Boolean isCity) {
		mFooterLayout.setVisibility(View.GONE);
		mHeaderLayout.setVisibility(View.VISIBLE);
		if (isCity) {
			mHeaderCreate.setVisibility(View.GONE);
			mHeaderSelect.setVisibility(View.VISIBLE);
		} else {
			mHeaderCreate.setVisibility(View.VISIBLE);
			mHeaderSelect.setVisibility(View.GONE);
			// The typed text, untrimmed, is formatted into the "use this address" tip.
			mHeaderTip.setText(String.format(

					getResources().getString(
							R.string.search_location_header_use_tip_str),
					keyStr));
		}
	}

	/**
	 * 加载历史浏览地址到ListView
	 */
	private void loadBrowse() {
		List<BeaconModel> browseTemp = AppHandler.getInstance()
				.getBrowseAddress();
		// Both branches clear the list and switch to Browse mode; the footer with the clear action
		// is shown only when history exists.
		if (browseTemp != null && browseTemp.size() > 0) {
			mLocationList.clear();
			mLocationList.addAll(browseTemp);
			mLocationAdapter.setShowType(LocationType.Browse);
			mLocationAdapter.refresh();
			setBrowseView(true);
		} else {
			mLocationList.clear();
			mLocationAdapter.setShowType(LocationType.Browse);
			mLocationAdapter.refresh();
			setBrowseView(false);
		}
	}

	/**
	 * 依据GPS搜索附近地址
	 */
	private void searchAddressByGPS() {
		// Set even when no GPS is available, so later typing goes to keyword search.
		isLoadGPS = true;
		if (mBeaconModel != null && mBeaconModel.getGps() != null) {
			// In bind mode only POIs are wanted, so no nearby beacons are requested.
			if (!mIsFromLocationBind) {
				requestBeaconsByGpsMoldes(mBeaconModel.getGps());
			}
			// The empty keyword is what onSearch uses to recognise a GPS result (rCode 0 and key
			// "").
			mLocationHelper.searchPoi(mBeaconModel.getGps(), "", "", mPageNum,
					mPageSize);
		}
	}

	/**
	 * 关键字搜索
	 */
	private void searchAddressByKey(String key) {
		// Set first so that GPS answers still in flight cannot overwrite keyword results.
		isIgnoreGpsResult = true;
		// A cached key is replayed through mHandler so it takes the same display path as a fresh
		// answer; searching "cafe" twice sends no second POI request.
		if (mKeyPois.get(key) != null) {
			Message msg = new Message();
			msg.what = WHAT_POILIST_BY_KEY;
			msg.obj = mKeyPois.get(key);
			Bundle bundleData = new Bundle();
			bundleData.putString("key", key);
			msg.setData(bundleData);
			mHandler.sendMessage(msg);
		} else {
			mPageNum = 0;
			// A keyword search always restarts at page 0.
			mLocationHelper.searchPoi(key, "", null, mPageNum, mPageSize);
		}

		if (!mIsFromLocationBind) {
			if (mKeyBeacons.get(key) != null) {
				Message msg = new Message();
				msg.what = WHAT_BEACONLIST_BY_KEY;
				msg.obj = mKeyBeacons.get(key);
				Bundle bundleData = new Bundle();
				bundleData.putString("key", key);
				msg.setData(bundleData);
				mHandler.sendMessage(msg);
			} else {
				requestBeaconsByKey(key);
			}
		}
	}

	/**
	 * 创建用户自定义地址
	 */
	private void createAddress() {
		// The typed text becomes a history entry with no GPS, so choosing it again later returns
		// no "beacon" extra.
		if (checkInput()) {
			saveBrowseAddress(getKey());
			Intent intentBack = new Intent(this, EditNoteActivity.class);
			intentBack.putExtra("location", getKey());
			intentBack.putExtra("position", mPosition);
			setResult(RESULT_OK, intentBack);
			finish();
		}
	}

	/**
	 * 存储自定义地址数据到历史浏览中
	 */
	private void saveBrowseAddress(String addressStr) {
		BeaconModel temp = new BeaconModel();
		AddressModel address = new AddressModel();
		address.setName(addressStr);
		address.setDetail(getResources().getString(
				R.string.search_location_custom_address_tip_str));
		temp.setAddress(address);
		temp.setGps(null);
		AppHandler.getInstance().saveBrowseAddress(temp);
	}

	/**
	 * 获取搜索关键字
	 */
	private String getKey() {
		// Trimmed, so "  park " gives "park" and input of only spaces counts as empty in
		// checkInput.
		return mKeyEditText.getText().toString().trim();
	}

	/**
	 * 检验输入关键字规则
	 */
	private boolean checkInput() {
		boolean result = true;
		if (getKey().length() == 0) {
			result = false;
			showToast(getResources().getString(
					R.string.search_location_input_location_tip));
		}
		return result;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Utils.isFastDoubleClick filters repeated taps before any action runs.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.search_location_header_llyt_back:
					SearchLocationActivity.this.onBackPressed();
					break;
				case R.id.search_location_search_img:
					// An explicit search drops any city merge and marks lookupKey so an empty POI
					// answer may show suggested cities.
					lastKey = null;
					lookupKey = getKey();
					isLookup = true;
					InputMethodManager imm = (InputMethodManager) SearchLocationActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before validation, so it closes even when the input
					// is empty.
					imm.hideSoftInputFromWindow(
							mKeyEditText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (checkInput()) {
						searchAddressByKey(lookupKey);
					}
					break;
				case R.id.search_location_llyt_header_create_layout:
					createAddress();
					break;
				case R.id.search_location_tv_footer_tip:
					// The tag selects the action: true loads the next POI page for the current
					// key, false clears the browse history.
					if ((Boolean) v.getTag()) {

						mPageNum++;
						mLocationHelper.searchPoi(getKey(), "", null, mPageNum,
								mPageSize);
					} else {
						// The list is emptied only when AppHandler reports the history was
						// cleared.
						if (AppHandler.getInstance().clearBrowseAddress()) {
							mLocationList.clear();
							mLocationAdapter.setShowType(LocationType.Browse);
							mLocationAdapter.refresh();
							setBrowseView(false);
						}
					}
					break;
				default:
					break;
				}
			}

		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In City mode the tapped city name is prepended with no separator: city "Hangzhou"
			// and key "West Lake" give "HangzhouWest Lake".
			if (mLocationAdapter.getShowType() == LocationType.City) {
				Object obj = mLocationList.get((position - 1));
				if (obj != null) {
					String oldKey = getKey();
					String key = (((SuggestionCity) obj).getCityName() + getKey())
							.trim();
					mKeyEditText.setText(key);
					// Assigned after setText because the text watcher resets lastKey to null.
					lastKey = oldKey;
					searchAddressByKey(key);
				}
			} else {
				Object obj = mLocationList.get((position - 1));
				Intent intentBack = new Intent();
				intentBack.putExtra("position", mPosition);
				// Bind mode returns only POIs; tapping any other row acts as Back.
				if (mIsFromLocationBind) {
					if (obj instanceof PoiItem) {
						intentBack.putExtra("poi", (PoiItem) obj);
						setResult(RESULT_OK, intentBack);
						finish();
					} else {
						onBackPressed();
					}
				} else {
					// A beacon row replaces mBeaconModel; a POI row is copied into the existing or
					// a new BeaconModel by setBeacon.
					if (obj instanceof BeaconModel) {
						mBeaconModel = (BeaconModel) obj;
						String location = mBeaconModel.getAddress().getName();
						intentBack.putExtra("location", location);
					} else if (obj instanceof PoiItem) {
						PoiItem poiItem = (PoiItem) obj;
						String location = poiItem.getTitle();
						intentBack.putExtra("location", location);
						if (mBeaconModel == null) {
							mBeaconModel = new BeaconModel();
						}
						setBeacon(mBeaconModel, poiItem);
					}
					// Each chosen address is written to the browse history before returning.
					AppHandler.getInstance().saveBrowseAddress(mBeaconModel);
					// The "beacon" extra is added only when a GPS position is known.
					if (mBeaconModel.getGps() != null) {
						intentBack.putExtra("beacon", mBeaconModel);
					}
					setResult(RESULT_OK, intentBack);
					finish();
				}
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit cancels a pending explicit lookup and the city merge.
			lookupKey = null;
			isLookup = false;
			lastKey = null;
			if (mIsFromLocationBind) {
				setBeaconBindView();
			} else {
				// Non-empty text shows the create header; clearing the box goes back to the
				// history list.
				if (s.length() > 0) {
					setCreateView(s.toString(), false);
				} else {
					loadBrowse();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text starts no search; the first non-empty change runs the GPS search if it
			// has not run yet.
			if (s.length() > 0) {
				if (isLoadGPS) {
					searchAddressByKey(s.toString().trim());
				} else {
					searchAddressByGPS();
				}
			}
		}
	};

	/**
	 * 合并两个beacon列表
	 * 
	 * @param list1
	 * @param list2
	 */
	private List<BeaconModel> combinedBeaconList(List<BeaconModel> list1,
			List<BeaconModel> list2) {
		// A null side returns the other list itself. Otherwise list1 keeps its order and is
		// followed by list2 entries whose id is absent from list1: ids [1,2] and [2,3] give
		// [1,2,3].
		if (list1 == null) {
			return list2;
		} else {
			if (list2 == null) {
				return list1;
			} else {
				List<BeaconModel> list = new ArrayList<BeaconModel>();
				List<BeaconModel> listDif = new ArrayList<BeaconModel>();
				for (BeaconModel beacon2 : list2) {
					boolean findSame = false;
					for (BeaconModel beacon1 : list1) {
						if (beacon2.getId() == beacon1.getId()) {
							findSame = true;
							break;
						}
					}
					if (!findSame) {
						listDif.add(beacon2);
					}
				}
				list.addAll(list1);
				list.addAll(listDif);
				return list;
			}
		}
	}

	/**
	 * 更新列表数据
	 * 
	 * @param keyStr
	 */
	private void updateLocationList(String keyStr) {
		// Results for any key other than the current trimmed input are dropped. Beacons are listed
		// before POIs, and both are read from the caches, not from the message.
		if (keyStr.equals(getKey())) {
			List<BeaconModel> beaconsByKey = mKeyBeacons.get(keyStr);
			if (lastKey != null) {
				// Beacons found under the key typed before a city was chosen are merged into every
				// update for the chosen key; lastKey is cleared when the text is edited again.
				beaconsByKey = combinedBeaconList(beaconsByKey, mKeyBeacons.get(lastKey));
			}
			List<PoiItem> poisByKey = mKeyPois.get(keyStr);
			mLocationList.clear();
			if (beaconsByKey != null) {
				mLocationList.addAll(beaconsByKey);
			}
			if (poisByKey != null) {
				mLocationList.addAll(poisByKey);
			}
			mLocationAdapter.setShowType(LocationType.Search);
			mLocationAdapter.refresh();
		}
	}

	private LocationHelper.OnSearchListener mOnSearchListener = new LocationHelper.OnSearchListener() {

		@Override
		public void onSearch(Object owner, Object obj, Object cities,
				int rCode, String key) {
			// With rCode 0, a non-blank key means a keyword answer and key "" means a GPS answer;
			// any other code is treated as failure.
			Message msg = new Message();
			if (rCode == 0 && key != null && key.trim().length() > 0) {
				if (obj != null) {
					// Stored under the key as received, while the message carries the trimmed key.
					mKeyPois.put(key, (List<PoiItem>) obj);
					msg.what = WHAT_POILIST_BY_KEY;
					msg.obj = obj;
					Bundle bundleData = new Bundle();
					bundleData.putString("key", key.trim());
					msg.setData(bundleData);
					Log.e("KeyStr", key.trim());
				} else {
					// Cities are reported only while the explicit search-button lookup for this
					// key is pending; otherwise an empty POI answer is posted as empty.
					if (key.trim().equals(lookupKey) && isLookup) {
						if (cities != null) {
							Log.e("KeyStr", lookupKey + isLookup + "");
							mKeyCities.put(key, (List<SuggestionCity>) cities);
							msg.what = WHAT_CITYLIST_BY_KEY;
							msg.obj = cities;
							Bundle bundleData = new Bundle();
							bundleData.putString("key", key.trim());
							msg.setData(bundleData);
						} else {
							msg.what = WHAT_POILIST_FAILED;
							msg.obj = key;
						}
					} else {
						// An empty POI answer still updates the list, so beacon results for the
						// key appear.
						msg.what = WHAT_POILIST_BY_KEY_EMPTY;
						msg.obj = key;
					}
				}

			} else if (rCode == 0 && key.equals("")) {
				if (obj != null) {
					msg.what = WHAT_POILIST_BY_GPS;
					msg.obj = obj;
				} else {
					msg.what = WHAT_POILIST_BY_GPS_FAILED;
				}
			} else {
				msg.what = WHAT_POILIST_FAILED;
				msg.obj = key;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created on the activity's main thread, so background threads and search callbacks post here
	 * and all list changes happen on that thread.
	 */
	private android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_BEACONLIST_BY_GPS:
				if (!isIgnoreGpsResult) {
					// Each GPS case replaces its own list and rebuilds the display from both,
					// beacons first.
					mBeaconsByGps.clear();
					mBeaconsByGps.addAll((List<BeaconModel>) msg.obj);
					mLocationList.clear();
					mLocationList.addAll(mBeaconsByGps);
					if (mPoisByGps != null) {
						mLocationList.addAll(mPoisByGps);
					}
					mLocationAdapter.setShowType(LocationType.Search);
					mLocationAdapter.refresh();
				}
				break;

			case WHAT_POILIST_BY_GPS:
				if (!isIgnoreGpsResult) {
					mPoisByGps.clear();
					mPoisByGps.addAll((List<PoiItem>) msg.obj);
					mLocationList.clear();
					if (mBeaconsByGps != null) {
						mLocationList.addAll(mBeaconsByGps);
					}
					mLocationList.addAll(mPoisByGps);
					mLocationAdapter.setShowType(LocationType.Search);
					mLocationAdapter.refresh();
				}
				break;

			case WHAT_POILIST_BY_KEY:
				String searchKey = msg.getData().getString("key");
				// Clearing the lookup once its key is answered stops later null POI answers for
				// that key from showing cities.
				if (isLookup && searchKey.equals(lookupKey)) {
					lookupKey = null;
					isLookup = false;
				}
				updateLocationList(searchKey);
				break;
			case WHAT_POILIST_BY_KEY_EMPTY:
				String emptyPoiKey = (String) msg.obj;
				if (isLookup && emptyPoiKey.equals(lookupKey)) {
					lookupKey = null;
					isLookup = false;
				}
				updateLocationList(emptyPoiKey);
				break;

			case WHAT_BEACONLIST_GPS_FAILED:
				break;

			case WHAT_POILIST_BY_GPS_FAILED:
				break;

			// Both beacon cases rebuild from the caches through updateLocationList, so only the
			// key is used.
			case WHAT_BEACONLIST_BY_KEY:
				String beaconKey = msg.getData().getString("key");
				updateLocationList(beaconKey);
				break;

			case WHAT_BEACONLIST_BY_KEY_EMPTY:
				String emptyBeaconKey = (String) msg.obj;
				updateLocationList(emptyBeaconKey);
				break;

			case WHAT_BEACONLIST_KEY_FAILED:
				break;

			case WHAT_CITYLIST_BY_KEY:
				// Shows the suggested cities with the "select city" header; there is no check
				// against the current key here.
				setCreateView("", true);
				mLocationList.clear();
				mLocationList.addAll((List<SuggestionCity>) msg.obj);
				mLocationAdapter.setShowType(LocationType.City);
				mLocationAdapter.refresh();
				break;

			case WHAT_POILIST_FAILED:
				if (msg.obj != null) {
					String key = (String) msg.obj;
					if (isLookup && key.equals(lookupKey)) {
						lookupKey = null;
						isLookup = false;
					}
				}
				break;

			}
		}

	};

	/**
	 * 依据用户定位请求附近的Beacon
	 * 
	 * @param gps
	 */
	private void requestBeaconsByGpsMoldes(final GpsModel gps) {
		// No thread is started without network or a GPS point.
		if (!checkNetwork()) {
			return;
		}
		if (gps == null) {
			return;
		}
		final RequestBeaconList request = new RequestBeaconList();
		request.setGps(gps);
		// The request asks for beacons within a fixed radius of 2000 around the point.
		request.setRadius(2000);
		// The request runs on its own thread; a message is posted on success and on every failure.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<BeaconModel> beaconList = AppHandler.getInstance()
							.getBindListByGPS(request);
					if (beaconList != null) {
						msg.what = WHAT_BEACONLIST_BY_GPS;
						msg.obj = beaconList;
					} else {
						msg.what = WHAT_BEACONLIST_GPS_FAILED;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = WHAT_BEACONLIST_GPS_FAILED;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_BEACONLIST_GPS_FAILED;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * 依据用户搜索关键字请求Beacon
	 */
	private void requestBeaconsByKey(final String key) {
		if (!checkNetwork()) {
			return;
		}
		if (key == null) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<BeaconModel> beaconList;
					RequestBeaconList request = new RequestBeaconList();
					request.setKeyword(key);
					// This map is also read and written on the main thread, so it is a
					// synchronized map.
					if (mKeyBeacons.get(request.getKeyword()) != null) {
						beaconList = mKeyBeacons.get(request.getKeyword());
					} else {
						beaconList = AppHandler.getInstance()
								.getBindListByKeyword(request);
						// Only non-empty lists are cached, matching the replay check in
						// searchAddressByKey.
						if (beaconList != null && beaconList.size() > 0) {
							mKeyBeacons.put(request.getKeyword(), beaconList);
						}
					}
					if (beaconList != null && beaconList.size() > 0) {
						msg.what = WHAT_BEACONLIST_BY_KEY;
						msg.obj = beaconList;
						Bundle bundleData = new Bundle();
						bundleData.putString("key", key);
						msg.setData(bundleData);
					} else {
						msg.what = WHAT_BEACONLIST_BY_KEY_EMPTY;
						msg.obj = key;
					}
				} catch (AppException e) {
					// The failure message carries no key, and mHandler ignores it.
					msg.what = WHAT_BEACONLIST_KEY_FAILED;
				} catch (Exception e) {
					msg.what = WHAT_BEACONLIST_KEY_FAILED;
				}
				mHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * Fills the given beacon in place and returns it; a null poi leaves it unchanged. The district
	 * omits the province when it equals the city, so province "Beijing", city "Beijing" and area
	 * "Chaoyang" give "BeijingChaoyang".
	 */
	private BeaconModel setBeacon(BeaconModel beacon, PoiItem poi) {
		if (poi != null) {
			AddressModel address = new AddressModel();
			address.setName(poi.getTitle());
			String district;
			if(poi.getProvinceName().equals(poi.getCityName())){
				district = poi.getCityName() + poi.getAdName();
			}else{
				district = poi.getProvinceName() + poi.getCityName()
						+ poi.getAdName();
			}
			address.setDistrict(district);
			address.setDetail(poi.getSnippet());
			GpsModel gps = new GpsModel();
			gps.setLat(poi.getLatLonPoint().getLatitude());
			gps.setLong(poi.getLatLonPoint().getLongitude());
			// GPS and address are replaced, so a beacon chosen earlier keeps its other fields but
			// points at the POI.
			beacon.setGps(gps);
			beacon.setAddress(address);
		}
		return beacon;
	}
}
