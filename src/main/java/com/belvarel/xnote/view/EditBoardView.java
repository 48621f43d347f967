/*
 * A pop-up edit panel whose input field and suggestion list change with the edit type given to
 * setEditType. The two place types add a search flow. The first non-empty text searches around the
 * current beacon's GPS point, later text searches by keyword, and each answer comes back as a
 * Message to mHandler. The handler rebuilds one mixed list of beacons and POIs from caches keyed
 * by search word. Callers should call setEditType before setInputText, since the watcher that
 * setInputText attaches uses the place adapter, and should call setBeaconModel to reset search
 * state. Choices and edits are reported through EditBoardListener.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.MagazineContentSubTittleAdapter;
import com.belvarel.xnote.adapter.MagazineContentTittleAdapter;
import com.belvarel.xnote.adapter.MixLocationAdapter;
import com.belvarel.xnote.adapter.TextFontAdapter;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditBoardView extends LinearLayout {

	/**
	 * Message codes for mHandler: 0x01 to 0x05 answer the background beacon requests in this view,
	 * and 0x06 to 0x0b answer LocationHelper's POI and city search callback.
	 */
	private final int WHAT_BEACONLIST_BY_GPS = 0x01;
	private final int WHAT_BEACONLIST_GPS_FAILED = 0x02;
	private final int WHAT_BEACONLIST_BY_KEY = 0x03;
	private final int WHAT_BEACONLIST_BY_KEY_EMPTY = 0x04;
	private final int WHAT_BEACONLIST_KEY_FAILED = 0x05;

	private final int WHAT_POILIST_BY_GPS = 0x06;
	private final int WHAT_POILIST_BY_GPS_FAILED = 0x07;
	private final int WHAT_POILIST_BY_KEY = 0x08;
	private final int WHAT_POILIST_BY_KEY_EMPTY = 0x09;
	private final int WHAT_CITYLIST_BY_KEY = 0x0a;
	private final int WHAT_POILIST_FAILED = 0x0b;

	/**
	 * Latest nearby results from the GPS search; the handler rebuilds mLocationList from both of
	 * these lists.
	 */
	private List<BeaconModel> mBeaconsByGps;
	private List<PoiItem> mPoisByGps;
	/**
	 * Results cached by search word. mKeyBeacons is filled from the worker threads in
	 * requestBeaconsByKey, which is why initData wraps it in a synchronized map.
	 */
	private Map<String, List<BeaconModel>> mKeyBeacons;
	private Map<String, List<PoiItem>> mKeyPois;
	private Map<String, List<SuggestionCity>> mKeyCities;

	private Context mContext;
	private OnSubViewTouchedListener mListViewTouchListener;
	private OnTouchedOutsideListener mTouchedOutsideListener;
	private TextView mTextLimit;
	private EditText mEdtInput;
	private ImageView mImgSearch;
	private ImageButton mBtnPopUpCommit;
	private TextView mHeaderText;
	private TextView mFooterText;

	private ListView mPopupListView;
	private List<String> mCoverTittles = null;
	private List<String> mContentTittles = null;
	private List<String> mContentSubTittles = null;
	private TextFontAdapter mCoverTittleAdapter;
	private MagazineContentTittleAdapter mContentTittleAdapter;
	private MixLocationAdapter mLocationAdapter;
	/**
	 * The list that mLocationAdapter was built on. Code only clears and refills it, so the adapter
	 * keeps seeing the same instance and only needs refresh().
	 */
	private List<Object> mLocationList;
	private MagazineContentSubTittleAdapter mContentSubTittleAdapter;

	private BeaconModel mBeaconModel;
	private LocationHelper mLocationHelper;

	// controller
	private EditBoardListener mListener;
	/**
	 * -1 matches no edit type, so the listeners ignore input until setEditType is called.
	 */
	private int mEditType = -1;
	/**
	 * Used both for the length filter and for the "n/max" counter; 0 hides the counter.
	 */
	private int mMaxSize = 0;
	private String mInitValue = null;
	private int mPageNum = 0;
	private int mPageSize = 100;
	/**
	 * False until the first non-empty text after setBeaconModel. That first text runs the GPS
	 * search, and every later one runs a keyword search.
	 */
	private Boolean isLoadGPS = false;
	/**
	 * Set by each keyword search so late GPS answers do not overwrite keyword results; only
	 * setBeaconModel clears it.
	 */
	private boolean isIgnoreGpsResult = false;
	/**
	 * An explicit lookup from the search button is pending for lookupKey. Only while it is pending
	 * does an answer without POIs become a city suggestion list.
	 */
	private Boolean isLookup = false;
	/**
	 * The text typed before a suggested city was tapped. Its cached beacons are merged once into
	 * the results for the city-prefixed key.
	 */
	private String lastKey = null;
	private String lookupKey = null;

	/**
	 * Edit types for setEditType; 3 and 7 are the place types with search and the mixed place
	 * list.
	 */
	public static final int EDIT_COVER_TITTLE = 1;
	public static final int EDIT_COVER_PHOTO_TITTLE = 2;
	public static final int EDIT_COVER_LOCATION = 3;
	public static final int EDIT_COVER_PHOTO_DETAIL = 4;
	public static final int EDIT_CONTENT_TITTLE = 5;
	public static final int EDIT_CONTENT_DETAIL = 6;
	public static final int EDIT_CONTENT_LOCATION = 7;

	/**
	 * Delivers the search results on the thread whose looper it was built with, the one running
	 * the constructor. Every message is dropped unless the context is an ActivityBase that is not
	 * finishing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (mContext instanceof ActivityBase) {
				if (((ActivityBase) mContext).isFinishing()) {
					return;
				}
			} else {
				return;
			}
			Bundle data = null;
			String keyStr = null;
			switch (msg.what) {
			case WHAT_BEACONLIST_BY_GPS:
				// GPS beacons go first and the last GPS POIs follow. Nothing happens once a
				// keyword search has started.
				if (!isIgnoreGpsResult) {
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
			case WHAT_BEACONLIST_BY_KEY:
				// The payload is not read here: updateLocationList reads both caches itself and
				// redraws only if the key still equals the input text.
				data = msg.getData();
				keyStr = data.getString("key");
				updateLocationList(keyStr);
				break;
			case WHAT_BEACONLIST_BY_KEY_EMPTY:
				// An empty answer still redraws, so the list shows whatever the other cache holds
				// for this key, or nothing.
				keyStr = (String) msg.obj;
				updateLocationList(keyStr);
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
				data = msg.getData();
				keyStr = data.getString("key");
				// A POI answer for the pending lookup key ends that lookup, so later answers
				// without POIs are treated as empty rather than as city lists.
				if (isLookup && keyStr.equals(lookupKey)) {
					lookupKey = null;
					isLookup = false;
				}
				updateLocationList(keyStr);
				break;
			case WHAT_POILIST_BY_KEY_EMPTY:
				keyStr = (String) msg.obj;
				if (isLookup && keyStr.equals(lookupKey)) {
					lookupKey = null;
					isLookup = false;
				}
				updateLocationList(keyStr);
				break;
			case WHAT_CITYLIST_BY_KEY:
				// City suggestions replace the whole list and show the header. A tap on a row then
				// runs a new search inside that city.
				setHeaderView(true);
				mLocationList.clear();
				mLocationList.addAll((List<SuggestionCity>) msg.obj);
				mLocationAdapter.setShowType(LocationType.City);
				mLocationAdapter.refresh();
				break;
			case WHAT_POILIST_FAILED:
				// A failure only ends a matching pending lookup and leaves the current list as it
				// is.
				if (msg.obj != null) {
					String key = (String) msg.obj;
					if (isLookup && key.equals(lookupKey)) {
						lookupKey = null;
						isLookup = false;
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private View.OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.editboard_search_img:
				// The search button works only in place modes. Clearing lastKey stops any merge,
				// and lookupKey marks this key so an answer without POIs can show cities. A blank
				// key shows a hint and starts no search.
				if (mEditType == EDIT_COVER_LOCATION || mEditType == EDIT_CONTENT_LOCATION) {
					lastKey = null;
					lookupKey = getKey();
					isLookup = true;
					hideSoftKeyboard();
					if (checkInput()) {
						searchAddressByKey(lookupKey);
					}
				}
				break;
			case R.id.editboard_commit_imgbtn:
				// Other types commit any text, even empty; place types need non-blank text. No
				// BeaconModel is passed here, only from a tapped row.
				if ((mEditType != EDIT_COVER_LOCATION && mEditType != EDIT_CONTENT_LOCATION) || checkInput()) {
					hideSoftKeyboard();
					if (mListener != null) {
						mListener.onEditFinished(mEditType, getKey(), null);
					}
				}
				break;
			case R.id.editboard_listview_footer_tv:
				// The footer clears the browse history. The list and footer are emptied only when
				// AppHandler reports success.
				boolean flag = AppHandler.getInstance().clearBrowseAddress();
				if (flag) {
					mLocationList.clear();
					mLocationAdapter.setShowType(LocationType.Browse);
					mLocationAdapter.refresh();
					setBrowseView(false);
				}
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (mEditType) {
			case EDIT_COVER_TITTLE:
				// setText runs mTextWatcher first, so the listener gets onTextChaged before
				// onEditFinished.
				String cover = (String) mCoverTittleAdapter.getItem(position);
				mEdtInput.setText(cover);
				if (mListener != null) {
					mListener.onEditFinished(mEditType, cover, null);
				}
				break;
			case EDIT_COVER_LOCATION:
			case EDIT_CONTENT_LOCATION:
				if (mLocationAdapter.getShowType() == LocationType.City) {
					// Searches the tapped city for the current text. For example, city "X" and
					// text "cafe" become the key "Xcafe", while lastKey keeps "cafe" so its
					// beacons merge into the new results. setText also runs mTextWatcher, which
					// ends the pending lookup.
					Object city = mLocationList.get(position);
					if (city != null) {
						lastKey = getKey();
						String itemKey = new StringBuilder(String.valueOf(((SuggestionCity) city).getCityName()))
								.append(getKey()).toString().trim();
						mEdtInput.setText(itemKey);
						searchAddressByKey(itemKey);
					}
				} else {
					Object obj = mLocationAdapter.getItem(position); // 不同的数据对象
					// A beacon row is used as it is. A POI row is turned into a new BeaconModel by
					// setBeacon. Either way mBeaconModel changes, and the next GPS search centres
					// on its point.
					if (obj instanceof BeaconModel) {
						mBeaconModel = (BeaconModel) obj;
					} else if (obj instanceof PoiItem) {
						if (mBeaconModel == null) {
							mBeaconModel = new BeaconModel();
						}
						mBeaconModel = setBeacon(new BeaconModel(), (PoiItem) obj);
					}
					if (mBeaconModel != null && mBeaconModel.getAddress() != null) {
						// Showing the place name runs the watcher, so the listener first gets
						// onTextChaged, then onEditFinished with the chosen beacon.
						mEdtInput.setText(mBeaconModel.getAddress().getName().trim());
					}
					if (mListener != null) {
						mListener.onEditFinished(mEditType, getKey(), mBeaconModel);
					}
				}
				break;
			case EDIT_CONTENT_TITTLE:
				String conntent = (String) mContentTittleAdapter.getItem(position);
				mEdtInput.setText(conntent);
				if (mListener != null) {
					mListener.onEditFinished(mEditType, conntent, null);
				}
				break;
			case EDIT_CONTENT_DETAIL:
				String conntentSub = (String) mContentSubTittleAdapter.getItem(position);
				mEdtInput.setText(conntentSub);
				if (mListener != null) {
					mListener.onEditFinished(mEditType, conntentSub, null);
				}
				break;
			default:
				break;
			}
		}
	};
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// In place modes any edit ends a pending lookup. Empty text shows the browse history
			// in place of results; other text hides the header and footer.
			if ((mEditType == EDIT_COVER_LOCATION || mEditType == EDIT_CONTENT_LOCATION)) {
				lookupKey = null;
				isLookup = false;
				if (s.length() > 0) {
					setHeaderView(false);
				} else {
					loadBrowse();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counter text such as "7/20" for 7 characters with mMaxSize 20; blank when mMaxSize
			// is 0.
			int length = (s == null ? 0 : s.toString().length());
			String limitText = "";
			if (mMaxSize > 0) {
				limitText = new StringBuilder(String.valueOf(length)).append("/").append(mMaxSize).toString();
			}
			mTextLimit.setText(limitText);
			if (mListener != null) {
				if (s == null) {
					mListener.onTextChaged(mEditType, "");
				} else {
					mListener.onTextChaged(mEditType, s.toString());
				}
			}
			// Only non-empty text searches. The first text after setBeaconModel runs the GPS
			// search and sets isLoadGPS, so that text itself starts no keyword search; later text
			// does.
			if ((mEditType == EDIT_COVER_LOCATION || mEditType == EDIT_CONTENT_LOCATION) && s.length() > 0) {
				if (isLoadGPS) {
					searchAddressByKey(s.toString().trim());
				} else {
					searchLocationsByGps();
				}
			}
		}
	};
	private LocationHelper.OnSearchListener mOnSearchListener = new LocationHelper.OnSearchListener() {

		// Sorts each search answer by result code and keyword. With code 0 and a non-blank
		// keyword, POIs are cached and posted. No POIs for the pending lookup gives cities or a
		// failure, and otherwise gives the empty code. With code 0 and an empty keyword (the GPS
		// search) it gives the nearby POIs. All other answers are failures. Exactly one message is
		// sent per answer.
		@Override
		public void onSearch(Object owner, Object pois, Object cities, int rCode, String keyWord) {
			Log.e("gaode", "gaodeceshi");
			Message msg = new Message();
			if (rCode == 0 && keyWord != null && keyWord.trim().length() > 0) {
				if (pois != null) {
					Log.e("gaode", keyWord.trim() + "gaodeceshi-poi");
					// Keys arrive already trimmed from searchAddressByKey, so the cache key
					// matches the trimmed key that the handler looks up.
					mKeyPois.put(keyWord, (List<PoiItem>) pois);
					msg.what = WHAT_POILIST_BY_KEY;
					msg.obj = pois;
					Bundle data = new Bundle();
					data.putString("key", keyWord.trim());
					msg.setData(data);
				} else if (keyWord.trim().equals(lookupKey) && isLookup) {
					if (cities != null) {
						Log.e("KeyStr", lookupKey + isLookup + "");
						mKeyCities.put(keyWord, (List<SuggestionCity>) cities);
						msg.what = WHAT_CITYLIST_BY_KEY;
						msg.obj = cities;
						Bundle data = new Bundle();
						data.putString("key", keyWord.trim());
						msg.setData(data);
					} else {
						msg.what = WHAT_POILIST_FAILED;
						msg.obj = keyWord;
					}
				} else {
					msg.what = WHAT_POILIST_BY_KEY_EMPTY;
					msg.obj = keyWord;
				}
			} else if (rCode == 0 && keyWord.equals("")) {
				if (pois != null) {
					Log.e("gaode", keyWord.trim() + "gaodeceshi-gps");
					msg.what = WHAT_POILIST_BY_GPS;
					msg.obj = pois;
				} else {
					msg.what = WHAT_POILIST_BY_GPS_FAILED;
				}
			} else {
				msg.what = WHAT_POILIST_FAILED;
				msg.obj = keyWord;
			}
			mHandler.sendMessage(msg);
		}
	};

	public interface OnSubViewTouchedListener {
		public void onSubViewTouched(View v);
	}

	public interface OnTouchedOutsideListener {
		public void onTouchedOutside(View v);
	}

	/**
	 * onEditFinished carries a BeaconModel only for a place picked from the list, and null
	 * otherwise. onTextChaged gets the full text after each edit, and onCancelled gets the text
	 * last passed to setInputText.
	 */
	public interface EditBoardListener {
		public void onEditFinished(int EditBoardViewType, String text, Object obj);

		public void onTextChaged(int EditBoardViewType, String text);

		public void onCancelled(int EditBoardViewType, String text);
	}

	public EditBoardView(Context context) {
		this(context, null);
	}

	public EditBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The layout must be inflated before initView looks up its children, and initData must run
		// before any listener can touch the lists.
		LayoutInflater.from(context).inflate(R.layout.edit_board_view_layout, this);
		mLocationHelper = new LocationHelper();
		mLocationHelper.initSearch(context);
		mLocationHelper.setOnSearchListener(mOnSearchListener);
		initData();
		initView();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handle = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state == null) {
				handle = super.dispatchKeyEvent(event);
			} else {
				mEdtInput.clearFocus();
				handle = super.dispatchKeyEvent(event);
			}
		} else {
			handle = super.dispatchKeyEvent(event);
		}
		return handle;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch above the panel's top edge (negative y) counts as outside: focus is cleared and
		// the listener told. super still decides, so the touch is not taken here.
		if (ev.getY() < 0) {
			mEdtInput.clearFocus();
			clearFocus();
			if (mTouchedOutsideListener != null) {
				mTouchedOutsideListener.onTouchedOutside(this);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Header and footer start hidden. The touch listeners on the list and the input return false,
	 * so they only report the touch and scrolling and typing still work.
	 */
	private void initView() {
		mTextLimit = (TextView) this.findViewById(R.id.editboard_words_limits_tv);
		mEdtInput = (EditText) this.findViewById(R.id.editboard_input_et);
		mImgSearch = (ImageView) this.findViewById(R.id.editboard_search_img);
		mBtnPopUpCommit = (ImageButton) this.findViewById(R.id.editboard_commit_imgbtn);
		mPopupListView = (ListView) this.findViewById(R.id.editboard_listview);
		mHeaderText = (TextView) this.findViewById(R.id.editboard_listview_header_tv);
		mHeaderText.setVisibility(View.GONE);
		mFooterText = (TextView) this.findViewById(R.id.editboard_listview_footer_tv);
		mFooterText.setVisibility(View.GONE);

		mPopupListView.setHeaderDividersEnabled(false);

		mImgSearch.setOnClickListener(mOnClickListener);
		mBtnPopUpCommit.setOnClickListener(mOnClickListener);
		mFooterText.setOnClickListener(mOnClickListener);

		mPopupListView.setOnItemClickListener(mOnItemClickListener);

		mPopupListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mListViewTouchListener != null) {
					mListViewTouchListener.onSubViewTouched(v);
				}
				return false;
			}
		});

		mEdtInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mListViewTouchListener != null) {
					mListViewTouchListener.onSubViewTouched(v);
				}
				return false;
			}
		});

	}

	private void initData() {
		mKeyBeacons = Collections.synchronizedMap(new HashMap<String, List<BeaconModel>>());
		mKeyPois = new HashMap<String, List<PoiItem>>();
		mKeyCities = new HashMap<String, List<SuggestionCity>>();
		mBeaconsByGps = new ArrayList<BeaconModel>();
		mPoisByGps = new ArrayList<PoiItem>();
		mLocationList = new ArrayList<Object>();
	}

	/**
	 * The footer offers to clear history only when there is history to clear.
	 */
	private void setBrowseView(boolean isHasCount) {
		mHeaderText.setVisibility(View.GONE);
		if (isHasCount) {
			mFooterText.setVisibility(View.VISIBLE);
			mFooterText.setText(R.string.search_location_footer_clear_browse_str);
			mFooterText.setTag(false);
		} else {
			mFooterText.setVisibility(View.GONE);
		}
	}

	private void setHeaderView(Boolean isCity) {
		mFooterText.setVisibility(View.GONE);
		if (isCity) {
			mHeaderText.setVisibility(View.VISIBLE);
		} else {
			mHeaderText.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the stored browse history from AppHandler. With no history the list is emptied and the
	 * footer hidden.
	 */
	private void loadBrowse() {
		List<BeaconModel> browseTemp = AppHandler.getInstance().getBrowseAddress();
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
	 * Trimmed text; the key compares in the handler and updateLocationList depend on this same
	 * trimming.
	 */
	private String getKey() {
		return mEdtInput.getText().toString().trim();
	}

	/**
	 * Type 0 is one line, 45dp tall, centred. Type 1 is multi-line, 100dp tall. Anything else is
	 * multi-line with wrap-content height, the form used for place types.
	 */
	private void setInputType(int type) {
		LinearLayout.LayoutParams param = (LayoutParams) mEdtInput.getLayoutParams();
		if (type == 0) {
			param.height = Utils.dip2px(mContext, 45);
			mEdtInput.setGravity(Gravity.CENTER_VERTICAL);
			mEdtInput.setSingleLine(true);
		} else if (type == 1) {
			param.height = Utils.dip2px(mContext, 100);
			mEdtInput.setGravity(Gravity.TOP);
			mEdtInput.setSingleLine(false);
		} else {
			param.height = LayoutParams.WRAP_CONTENT;
			mEdtInput.setGravity(Gravity.TOP);
			mEdtInput.setSingleLine(false);
		}
		mEdtInput.setLayoutParams(param);
	}

	private void searchLocationsByGps() {
		// The flag is set even when there is no GPS point, so the next edit goes straight to
		// keyword search. The empty keyword is what makes onSearch treat the answer as a GPS
		// result.
		isLoadGPS = true;
		if (mBeaconModel != null && mBeaconModel.getGps() != null) {
			requestBeaconsByGpsMoldes(mBeaconModel.getGps());
			mLocationHelper.searchPoi(mBeaconModel.getGps(), "", "", mPageNum, mPageSize);
		}
	}

	private void searchAddressByKey(String key) {
		// Beacons and POIs are fetched on their own, from cache or by request. Whichever answer
		// arrives redraws with both caches, so the list may fill in two steps.
		isIgnoreGpsResult = true;
		if (mKeyBeacons.get(key) != null) {
			Message msg = new Message();
			msg.what = WHAT_BEACONLIST_BY_KEY;
			msg.obj = mKeyBeacons.get(key);
			Bundle data = new Bundle();
			data.putString("key", key);
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			requestBeaconsByKey(key);
		}
		if (mKeyPois.get(key) != null) {
			Message msg = new Message();
			msg.what = WHAT_POILIST_BY_KEY;
			msg.obj = mKeyPois.get(key);
			Bundle data = new Bundle();
			data.putString("key", key);
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			// Each new keyword search starts again from the first page.
			mPageNum = 0;
			mLocationHelper.searchPoi(key, "", null, mPageNum, mPageSize);
		}

	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mBtnPopUpCommit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fills the given beacon from a POI and returns it. The district skips a repeated name:
	 * province "P", city "P", area "D" give "PD", while province "P", city "C", area "D" give
	 * "PCD".
	 */
	private BeaconModel setBeacon(BeaconModel beacon, PoiItem poi) {
		if (poi != null) {
			AddressModel address = new AddressModel();
			address.setName(poi.getTitle());
			String district;
			if (poi.getProvinceName().equals(poi.getCityName())) {
				district = new StringBuilder(String.valueOf(poi.getCityName())).append(poi.getAdName()).toString();
			} else {
				district = new StringBuilder(String.valueOf(poi.getProvinceName())).append(poi.getCityName())
						.append(poi.getAdName()).toString();
			}
			address.setDistrict(district);
			address.setDetail(poi.getSnippet());
			GpsModel gps = new GpsModel();
			gps.setLat(poi.getLatLonPoint().getLatitude());
			gps.setLong(poi.getLatLonPoint().getLongitude());
			beacon.setGps(gps);
			beacon.setAddress(address);
		}
		return beacon;
	}

	/**
	 * Keeps every keyword beacon first, then adds the lookUp beacons whose id is not among them.
	 * For example, ids [1,2] and [2,3] give [1,2,3]. If one side is null the other is returned as
	 * it is.
	 */
	private List<BeaconModel> combinedBeaconList(List<BeaconModel> byKey, List<BeaconModel> lookUp) {
		if (byKey != null) {
			if (lookUp != null) {
				List<BeaconModel> result = new ArrayList<BeaconModel>();
				List<BeaconModel> others = new ArrayList<BeaconModel>();
				boolean isSame = false;
				for (BeaconModel bl : lookUp) {
					isSame = false;
					for (BeaconModel bk : byKey) {
						if (bl.getId() == bk.getId()) {
							isSame = true;
							break;
						}
					}
					if (!isSame) {
						others.add(bl);
					}
				}
				result.addAll(byKey);
				result.addAll(others);
				return result;
			}
			return byKey;
		} else {
			return lookUp;
		}
	}

	/**
	 * Answers for a key the user has typed past are ignored. lastKey is merged once and then
	 * cleared, so later redraws for the same key show only its own beacons. Beacons always come
	 * before POIs.
	 */
	private void updateLocationList(String keyStr) {
		if (keyStr.equals(getKey())) {
			List<BeaconModel> beacons = mKeyBeacons.get(keyStr);
			if (lastKey != null) {
				beacons = combinedBeaconList(beacons, mKeyBeacons.get(lastKey));
				lastKey = null;
			}
			List<PoiItem> pois = mKeyPois.get(keyStr);
			mLocationList.clear();
			if (beacons != null) {
				mLocationList.addAll(beacons);
			}
			if (pois != null) {
				mLocationList.addAll(pois);
			}
			mLocationAdapter.setShowType(LocationType.Search);
			mLocationAdapter.refresh();
		}
	}

	/**
	 * Runs the blocking AppHandler request on a new thread and posts the result to mHandler. A
	 * null result and any exception both become the failure code.
	 */
	private void requestBeaconsByGpsMoldes(GpsModel gps) {
		if (gps != null) {
			final RequestBeaconList request = new RequestBeaconList();
			request.setGps(gps);
			request.setRadius(2000);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						List<BeaconModel> resultList = AppHandler.getInstance().getBindListByGPS(request);
						if (resultList != null) {
							msg.what = WHAT_BEACONLIST_BY_GPS;
							msg.obj = resultList;
						} else {
							msg.what = WHAT_BEACONLIST_GPS_FAILED;
						}
					} catch (AppException e) {
						msg.what = WHAT_BEACONLIST_GPS_FAILED;
					} catch (Exception e) {
						msg.what = WHAT_BEACONLIST_GPS_FAILED;
					}
					mHandler.sendMessage(msg);
				}
			}.start();

		}
	}

	/**
	 * Checks the cache again on the worker thread and stores only non-empty results, so an empty
	 * answer is requested again next time. Any exception becomes the failure code.
	 */
	private void requestBeaconsByKey(final String key) {
		if (key != null) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						RequestBeaconList request = new RequestBeaconList();
						request.setKeyword(key);
						List<BeaconModel> resultList;
						if (mKeyBeacons.get(request.getKeyword()) != null) {
							resultList = mKeyBeacons.get(request.getKeyword());
						} else {
							resultList = AppHandler.getInstance().getBindListByKeyword(request);
							if (resultList != null && resultList.size() > 0) {
								mKeyBeacons.put(request.getKeyword(), resultList);
							}
						}
						if (resultList != null && resultList.size() > 0) {
							msg.what = WHAT_BEACONLIST_BY_KEY;
							msg.obj = resultList;
							Bundle data = new Bundle();
							data.putString("key", key);
							msg.setData(data);
						} else {
							msg.what = WHAT_BEACONLIST_BY_KEY_EMPTY;
							msg.obj = key;
						}
					} catch (AppException e) {
						msg.what = WHAT_BEACONLIST_KEY_FAILED;
					} catch (Exception e) {
						msg.what = WHAT_BEACONLIST_KEY_FAILED;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}

	}

	public void setEditBoardListener(EditBoardListener listener) {
		mListener = listener;
	}

	public void setOnEditboardListViewTouched(OnSubViewTouchedListener l) {
		mListViewTouchListener = l;
	}

	public void setOnTouchedOutsideListener(OnTouchedOutsideListener l) {
		mTouchedOutsideListener = l;
	}

	/**
	 * Sets up the field, search icon and list for one edit type. Each adapter is built only on its
	 * first use, and the place types share one adapter over mLocationList. Old header and footer
	 * states are hidden at the end.
	 */
	public void setEditType(int type, int maxSize, List<String> data) {
		mEditType = type;
		mMaxSize = maxSize;
		switch (mEditType) {
		case EDIT_COVER_TITTLE:
			mImgSearch.setVisibility(GONE);
			setInputType(0);
			mPopupListView.setVisibility(View.VISIBLE);
			if (data == null) {
				mCoverTittles = Arrays.asList(getResources().getStringArray(
						R.array.edit_magazine_default_cover_title_arr));
			} else {
				mCoverTittles = data;
			}
			if (mCoverTittleAdapter == null) {
				mCoverTittleAdapter = new TextFontAdapter(mCoverTittles, "tittle_font_pick.ttf", mContext);
			}
			mPopupListView.setAdapter(mCoverTittleAdapter);
			mPopupListView.setOnItemClickListener(mOnItemClickListener);
			break;
		case EDIT_COVER_PHOTO_TITTLE:
			mImgSearch.setVisibility(GONE);
			setInputType(0);
			mPopupListView.setVisibility(View.GONE);
			break;
		case EDIT_COVER_LOCATION:
			mImgSearch.setVisibility(VISIBLE);
			setInputType(2);
			mPopupListView.setVisibility(View.VISIBLE);
			mImgSearch.requestFocus();
			if (mLocationList == null) {
				mLocationList = new ArrayList<Object>();
			}
			mLocationList.clear();
			if (mLocationAdapter == null) {
				mLocationAdapter = new MixLocationAdapter(mLocationList, mContext,
						R.layout.magazine_location_item_layout, R.layout.magazine_content_tittle_item);
			}
			mPopupListView.setAdapter(mLocationAdapter);
			mPopupListView.setOnItemClickListener(mOnItemClickListener);
			break;
		case EDIT_COVER_PHOTO_DETAIL:
			mImgSearch.setVisibility(GONE);
			setInputType(0);
			mPopupListView.setVisibility(View.GONE);
			break;
		case EDIT_CONTENT_TITTLE:
			mImgSearch.setVisibility(GONE);
			setInputType(0);
			mPopupListView.setVisibility(View.VISIBLE);
			if (data == null) {
				mContentTittles = Arrays.asList(getResources().getStringArray(
						R.array.edit_magazine_default_content_title_arr));
			} else {
				mContentTittles = data;
			}
			if (mContentTittleAdapter == null) {
				mContentTittleAdapter = new MagazineContentTittleAdapter(mContentTittles, mContext);
			}
			mPopupListView.setAdapter(mContentTittleAdapter);
			break;
		case EDIT_CONTENT_DETAIL:
			mImgSearch.setVisibility(GONE);
			setInputType(1);
			mPopupListView.setVisibility(View.VISIBLE);
			if (data == null) {
				mContentSubTittles = Arrays.asList(getResources().getStringArray(
						R.array.edit_magazine_default_content_subtitle_arr));
			} else {
				mContentSubTittles = data;
			}
			if (mContentSubTittleAdapter == null) {
				mContentSubTittleAdapter = new MagazineContentSubTittleAdapter(mContentSubTittles, mContext);
			}
			mPopupListView.setAdapter(mContentSubTittleAdapter);
			break;
		case EDIT_CONTENT_LOCATION:
			mImgSearch.setVisibility(VISIBLE);
			setInputType(2);
			mPopupListView.setVisibility(View.VISIBLE);
			if (mLocationList == null) {
				mLocationList = new ArrayList<Object>();
			}
			mLocationList.clear();
			if (mLocationAdapter == null) {
				mLocationAdapter = new MixLocationAdapter(mLocationList, mContext,
						R.layout.magazine_location_item_layout, R.layout.magazine_content_tittle_item);
			}
			mPopupListView.setAdapter(mLocationAdapter);
			mPopupListView.setOnItemClickListener(mOnItemClickListener);
			break;
		default:
			break;
		}
		// Replaces any earlier filters: a length limit of maxSize plus Utils.emojiFilter.
		mEdtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize), Utils.emojiFilter });
		mHeaderText.setVisibility(View.GONE);
		mFooterText.setVisibility(View.GONE);
	}

	public void setInputText(String text) {
		// Removing the watcher before adding it keeps repeated calls from registering it twice.
		// setText then fires it, so the counter, listener and place list all update for the first
		// text.
		mEdtInput.removeTextChangedListener(mTextWatcher);
		mEdtInput.addTextChangedListener(mTextWatcher);
		mInitValue = text;
		mEdtInput.setText(text);
	}

	/**
	 * Resets all search state, so the next non-empty text starts again with a GPS search around
	 * this model's point.
	 */
	public void setBeaconModel(BeaconModel model) {
		isIgnoreGpsResult = false;
		isLoadGPS = false;
		isLookup = false;
		lastKey = null;
		lookupKey = null;
		mPageNum = 0;
		mBeaconModel = model;
	}

	public void show(boolean isUserAnim) {
		setVisibility(View.VISIBLE);
		if (isUserAnim) {
			// Slides the panel up into place from 300 pixels below.
			TranslateAnimation inAnimation = new TranslateAnimation(0, 0, 300, 0);
			inAnimation.setDuration(700);
			this.startAnimation(inAnimation);
		}
		mEdtInput.clearFocus();
	}

	public boolean dismiss(boolean isUserAnim) {
		if (isUserAnim) {
			TranslateAnimation outAnimation = new TranslateAnimation(0, 0, 0, 300);
			outAnimation.setDuration(600);
			this.startAnimation(outAnimation);
		}
		// The watcher is detached before clearing, so clearing starts no search and sends no
		// callbacks; setInputText attaches it again.
		mEdtInput.removeTextChangedListener(mTextWatcher);
		mEdtInput.getEditableText().clear();
		setVisibility(View.GONE);
		return true;
	}

	public void cancelEdit() {
		// Sends the text from the last setInputText, not the current text.
		if (mListener != null) {
			mListener.onCancelled(mEditType, mInitValue);
		}
	}

	/**
	 * Blank or whitespace-only input shows a hint and fails, which stops both search and a place's commit.
	 */
	public boolean checkInput() {
		if (getKey().length() == 0) {
			showToast(getResources().getString(R.string.search_location_input_location_tip));
			return false;
		}
		return true;
	}
}
