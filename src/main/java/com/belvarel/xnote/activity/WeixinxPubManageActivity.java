/*
 * Lists the user's bound WeChat public accounts and lets the user activate one (by tapping a row)
 * or delete one (by a click that closes a swiped row). Each network call runs on a fresh thread
 * and reports back through a Message to mHandler, which updates the list, the adapter and the
 * per-account statusMap on the thread that created the handler. statusMap marks an account id true
 * while an activate or delete request for it is in flight, so repeated taps send one request;
 * every error path sets it back to false. Tapping the footer opens the bind screen, and a type-4
 * reload event from AppHandler makes the next onResume refetch the list.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.WeixinPubManaAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.PublicNumberModel;
import com.belvarel.xnote.model.RequestPublicNumber;
import com.belvarel.xnote.model.ResponsePublicNumber;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.swipelistview.BaseSwipeListViewListener;
import com.belvarel.xnote.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 微信公众号管理Activity
 * 
 */
public class WeixinxPubManageActivity extends ActivityBase {

	/**
	 * Message codes that the background request threads put in msg.what and that mHandler switches
	 * on; each request produces exactly one of its success or error codes.
	 */
	private final int WHAT_WEIXINPUB_LIST = 1;
	private final int WHAT_WEIXINPUB_LIST_FAILED = 2;
	private final int WHAT_WEIXINPUB_LIST_ERROR = 3;
	private final int WHAT_WEIXINPUB_ACTIVE = 4;
	private final int WHAT_WEIXINPUB_ACTIVE_ERROR = 5;
	private final int WHAT_WEIXINPUB_DELETE = 6;
	private final int WHAT_WEIXINPUB_DELETE_ERROR = 7;

	private WeixinPubManaAdapter mWeixinPubAdapter; // 列表适配器
	private SwipeListView mWeixinPubAccountsListView;// 微信公众号列表

	private View mAddAccountFooterView;// 添加公众号按钮

	private List<PublicNumberModel> mWeixinPubList = null;// 微信公众号列表
	/**
	 * Maps account id to whether a request for that account is in flight. Every id shown in the
	 * list must be a key here, because the lookups unbox the stored Boolean directly; setListData
	 * adds each listed id with false.
	 */
	private HashMap<Integer, Boolean> statusMap;
	/**
	 * Set by mUpdateListener when a type-4 reload event arrives; the refetch itself is deferred to
	 * onResume.
	 */
	private Boolean isReload=false;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before requesting so that a later resume without a new reload event
		// does not fetch again.
		if (isReload) {
			isReload = false;
			requestAccountList();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the addListener call in init so that AppHandler stops calling back into this
		// activity once it is gone.
		AppHandler.getInstance().removeListener(mUpdateListener);
		super.onDestroy();
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_weixinpub_manage_layout);
		super.init();
		setHeader();
		initListView();
		AppHandler.getInstance().addListener(mUpdateListener);

		// 获取列表
		requestAccountList();
	}

	/**
	 * 处理头标
	 */
	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.weixin_pub_manage_tittle);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}

	/**
	 * 初始化微信列表
	 */
	private void initListView() {
		mWeixinPubAccountsListView = (SwipeListView) findViewById(R.id.weixinpub_mana_listview);

		// 添加一个添加公众号按钮
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer view holds the add button, and the list view shows it below the last account
		// row.
		View footerView = inflater.inflate(R.layout.add_weixinpub_layout, null);
		mAddAccountFooterView = footerView.findViewById(R.id.weixinpub_mana_add_view);
		mAddAccountFooterView.setOnClickListener(mOnClickListener);
		mWeixinPubAccountsListView.addFooterView(footerView);
		mWeixinPubList = new ArrayList<PublicNumberModel>();
		statusMap = new HashMap<Integer, Boolean>();
		// The adapter is built on the same mWeixinPubList object that setListData and deleteUpdate
		// later change in place.
		mWeixinPubAdapter = new WeixinPubManaAdapter(this, mWeixinPubList, mWeixinPubAccountsListView);
		mWeixinPubAdapter.setTransBtnClickListener(mOnTransBtnClickListener);
		mWeixinPubAccountsListView.setAdapter(mWeixinPubAdapter);
		mWeixinPubAccountsListView.setSwipeListViewListener(new MyListViewListener());
		mWeixinPubAccountsListView.setSwipeMode(3);

		mWeixinPubAccountsListView.setSwipeActionLeft(0);

		// 左滑后保留右侧 90dp 可见
		int offsetLeft = Utils.getScreenWidth(this) - Utils.dip2px(this, 90);
		// Example: if the screen is 1080 px wide and dip2px turns 90 dp into 270 px, the offset is
		// 1080 - 270 = 810 px.
		mWeixinPubAccountsListView.setOffsetLeft(offsetLeft);

		// 不使用动画
		mWeixinPubAccountsListView.setAnimationTime(0);

		mWeixinPubAccountsListView.setSwipeOpenOnLongPress(false);
	}

	/**
	 * 监听
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.weixinpub_mana_add_view:// 添加公众号
					// This is an exact string match, so only a release reported as "4.4.4" gets
					// the tip, and "4.4.2" or "4.4" still opens the bind screen.
					if (Build.VERSION.RELEASE.equals("4.4.4")) {
						// 如果是 4.4.4
						showToast(getResources().getString(R.string.weixin_pub_manage_4_4_4_tip));
					} else {
						// Type 4 is the value that mUpdateListener.onReLoad checks before it sets
						// isReload.
						AppHandler.getInstance().enableReload(null, 4);
						Intent intentWeixinPubAccount = new Intent();
						intentWeixinPubAccount.setClass(WeixinxPubManageActivity.this, WeixinPubBindActivity.class);
						startActivity(intentWeixinPubAccount);
						 
					}
					break;
			}
		}
	};

	

	/**
	 * 激活公众号点击事件处理
	 */
	WeixinPubManaAdapter.onTransBtnClickListener mOnTransBtnClickListener = new WeixinPubManaAdapter.onTransBtnClickListener() {
		@Override
		public void onTransBtnClicked(int position) {
			// The position comes from the adapter and is used without a range check here;
			// activateAccountStatus checks it only after this lookup.
			int accountId = mWeixinPubList.get(position).getId();
			// 如果已经发送过更新状态，则不再发送.
			if (!statusMap.get(accountId)) {

				activateAccountStatus(position);
			}
		}
	};

	/**
	 * 激活公众号状态
	 * 
	 * @param position
	 */
	private void activateAccountStatus(int position) {
		// Out-of-range positions, such as one that points past the list, are ignored.
		if (position < 0 || position >= mWeixinPubList.size()) {
			return;
		}
		PublicNumberModel pub = mWeixinPubList.get(position);
		
		//如果状态已经为真，则不发送
		if(statusMap.get(pub.getId())){
			return;
		}
		
		//本来就是活动状态
		if(pub.getStatus()){
			return;
		}

		// The flag is set before starting the request; if checkNetwork fails no request runs
		// and the flag is cleared again.
		statusMap.put(pub.getId(), true);

		// requestActivateAccount clears the flag itself if there is no network, and mHandler
		// clears it on an error reply or through activateUpdate on success.
		requestActivateAccount(pub.getId());
	}

	/**
	 * 列表控件点击事件
	 */
	private class MyListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			
			// A tap on the visible front of a row counts as a request to make that account the
			// active one.
			activateAccountStatus(position);
		}

		@Override
		public void onClosed(int position, boolean fromRight, Boolean isClick) {
			// 点击关闭时删除该公众号
			if (isClick) {
				// The in-flight flag is set here and cleared again by requestDelete when there is
				// no network, or by mHandler on WHAT_WEIXINPUB_DELETE_ERROR; on success
				// deleteUpdate removes the key.
				int pubId = mWeixinPubList.get(position).getId();
				// 如果已经删除过，则不重复删除
				if (statusMap.get(pubId)) {
					return;
				}
				statusMap.put(pubId, true);

				requestDelete(pubId);

			}

		}
	}

	/**
	 * 处理激活状态
	 * 
	 * @param id
	 */
	private void activateUpdate(int id) {
		// 服务器数据更新成功
		 statusMap.put(id, false);
		
		
		// Only the account with the given id is marked active and all others inactive, so at most
		// one account shows as active. If the id is no longer in the list, every account ends up
		// inactive.
		for (int i = 0; i < mWeixinPubList.size(); i++) {
			if (mWeixinPubList.get(i).getId() == id) {
				mWeixinPubList.get(i).setStatus(true);
			} else {
				mWeixinPubList.get(i).setStatus(false);
			}
		}
		mWeixinPubAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新列表
	 * 
	 * @param pubNumberList
	 */
	private void setListData(List<PublicNumberModel> pubNumberList) {
		// The list is cleared and refilled in place rather than the field being reassigned, so the
		// object handed to the adapter constructor stays the one that holds the data.
		mWeixinPubList.clear();
		mWeixinPubList.addAll(pubNumberList);
		mWeixinPubAdapter.notifyDataSetChanged();

		// Every newly listed id starts with no request in flight. Ids from an earlier list are
		// left in the map and are not removed.
		for (PublicNumberModel pub : mWeixinPubList) {
			statusMap.put(pub.getId(), false);
		}
	}

	/**
	 * 更新删除后事件
	 * 
	 * @param id
	 */
	private void deleteUpdate(int id, PublicNumberModel pubNumber) {
		// 更新数据
		for (int i = 0; i < mWeixinPubList.size(); i++) {
			// The list is walked by index so the first matching entry can be removed; the break
			// stops the loop right after the removal shifts the remaining indices.
			if (mWeixinPubList.get(i).getId() == id) {
				mWeixinPubList.remove(i);
				statusMap.remove(id);
				break;
			}
		}

		// 更新激活状态
		if (pubNumber != null) {
			// 更新状态数据
			for (int i = 0; i < mWeixinPubList.size(); i++) {
				// pubNumber comes from the delete response. When it is present, that account
				// becomes the single active one. When it is null, every status stays as it was.
				if (mWeixinPubList.get(i).getId() == pubNumber.getId()) {
					mWeixinPubList.get(i).setStatus(true);
				} else {
					mWeixinPubList.get(i).setStatus(false);
				}
			}
		}
		mWeixinPubAdapter.notifyDataSetChanged();
	}

	/************************ --网络请求进行动作-- *******************************/

	/**
	 * 请求公众号列表
	 */
	private void requestAccountList() {
		// When checkNetwork fails, no request runs and mHandler gets no message.
		if (!checkNetwork())
			return;

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// A null list gives WHAT_WEIXINPUB_LIST_FAILED with no obj, an AppException
					// gives the same code with the exception attached, and any other exception
					// gives WHAT_WEIXINPUB_LIST_ERROR.
					List<PublicNumberModel> weixinPubList = AppHandler.getInstance()
							.getAuthorList();
					if (weixinPubList != null) {
						msg.what = WHAT_WEIXINPUB_LIST;
						msg.obj = weixinPubList;
					} else {
						msg.what = WHAT_WEIXINPUB_LIST_FAILED;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = WHAT_WEIXINPUB_LIST_FAILED;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_WEIXINPUB_LIST_ERROR;
					msg.obj = e;
				}
				// The thread only builds the message. The list, statusMap and adapter are changed
				// by mHandler, not on this thread.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 请求删除微信公众号
	 * 
	 * @param id
	 */
	private void requestDelete(final int id) {
		// The flag set by onClosed is reset so that the same account can be deleted again later.
		if (!checkNetwork()) {
			statusMap.put(id, false);
			return;
		}

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				// Fill the request data
				RequestPublicNumber request = new RequestPublicNumber();
				request.setId(id);

				try {
					// Response data
					ResponsePublicNumber response = AppHandler.getInstance()
							.deletePublicNumber(request);
					// A null response throws inside the try block and lands in the generic catch,
					// which also yields WHAT_WEIXINPUB_DELETE_ERROR.
					if (response.isDone()) {
						msg.what = WHAT_WEIXINPUB_DELETE;
						msg.obj = response.getPubNumber();
						// arg1 carries the id in every branch so that mHandler can either remove
						// the account or clear its in-flight flag.
						msg.arg1 = id;
					} else {
						msg.what = WHAT_WEIXINPUB_DELETE_ERROR;
						msg.arg1 = id;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = WHAT_WEIXINPUB_DELETE_ERROR;
					msg.arg1 = id;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_WEIXINPUB_DELETE_ERROR;
					msg.arg1 = id;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 请求激活微信公众号
	 * 
	 * @param id
	 */
	private void requestActivateAccount(final int id) {
		if (!checkNetwork()) {
			statusMap.put(id, false);
			return;
		}

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				// Fill the request data
				RequestPublicNumber request = new RequestPublicNumber();
				request.setId(id);

				try {
					// Response data
					boolean isDone = AppHandler.getInstance()
							.activitePublicNumber(request);
					// The request returns only a success flag. activateUpdate then derives the new
					// statuses locally from the id in arg1.
					if (isDone) {
						msg.what = WHAT_WEIXINPUB_ACTIVE;
						msg.arg1 = id;
					} else {
						msg.what = WHAT_WEIXINPUB_ACTIVE_ERROR;
						msg.arg1 = id;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = WHAT_WEIXINPUB_ACTIVE_ERROR;
					msg.arg1 = id;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_WEIXINPUB_ACTIVE_ERROR;
					msg.arg1 = id;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/************************ --Handler-- *******************************/

	private Handler mHandler = new Handler() {
		// The casts on msg.obj rely on each code being paired with the type its sender stored: a
		// List for WHAT_WEIXINPUB_LIST and a PublicNumberModel, or null, for
		// WHAT_WEIXINPUB_DELETE.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_WEIXINPUB_LIST:// 微信公众号列表
					setListData((List<PublicNumberModel>) msg.obj);
					break;
				case WHAT_WEIXINPUB_LIST_FAILED:// 微信公众号列表请求错误
					showToast(getResources().getString(R.string.weixin_pub_manage_list_failed));
					break;
				case WHAT_WEIXINPUB_LIST_ERROR:// 微信公众号列表请求失败
					showToast(getResources().getString(R.string.weixin_pub_manage_list_error));
					break;
				case WHAT_WEIXINPUB_DELETE:// 微信公众号删除
					deleteUpdate(msg.arg1, (PublicNumberModel) msg.obj);
					break;
				case WHAT_WEIXINPUB_DELETE_ERROR:// 微信公众号删除错误
					showToast(getResources().getString(R.string.weixin_pub_manage_delete_error));
					// On either error reply the account's flag is cleared so that the user can
					// retry the same action.
					statusMap.put(msg.arg1, false);
					break;
				case WHAT_WEIXINPUB_ACTIVE:// 微信公众号更新为活动状态
					activateUpdate(msg.arg1);
					break;
				case WHAT_WEIXINPUB_ACTIVE_ERROR:
					showToast(getResources().getString(R.string.weixin_pub_manage_activate_error));
					statusMap.put(msg.arg1, false);
					break;
			}
		};
	};

	/****************************-- Transmit UpdateListener */
// 增加更新事件处理
	private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

		@Override
		public void onUpdate(Object obj, int Type) {
			
			
		}

		@Override
		public void onReLoad(Object obj, int Type) {
			// Only reload events of type 4 mark the list for refetching. This is the same value
			// the footer click passes to enableReload before it opens the bind screen.
			if (Type == 4) {
				isReload = true;
			}
		}

	};
}
